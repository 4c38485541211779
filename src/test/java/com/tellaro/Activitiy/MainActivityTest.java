/*
 * Checks that the intent built by MainActivity.createIntent with a page index opens the main
 * screen with its pager already on that index, here 2.
 */
package com.tellaro.Activitiy;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.tellaro.AppTestBase;
import com.tellaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void createIntentOpensThatPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				MainActivity.createIntent(context, 2)).setup().get();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}
}
