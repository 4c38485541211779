// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from this app's
// calls; it is not the SDK's source. No ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner slot of a layout; it stays empty. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With no ad, the slot takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** Asks for an ad; none ever comes. */
	public void loadAd(AdRequest request) {
	}
}
