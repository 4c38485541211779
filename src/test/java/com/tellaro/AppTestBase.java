package com.tellaro;

import android.content.Context;

import com.tellaro.Util.GlobalClass;
import com.tellaro.datalayer.DatabaseManager;
import com.tellaro.datalayer.DatabasePrefsHelper;
import com.tellaro.datalayer.table.Apps;
import com.tellaro.prefs.PrefsDbHelper;
import com.tellaro.usage.DateRangeFragment;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's Robolectric tests. The prefs helpers and the pages' date range are static
 * and outlive a test (a phone has one process, a test run many apps), so each test starts the
 * app again on fresh databases and state, as a new install would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context context;

	@Before
	public void startApp() throws Exception {
		for (Object[] singleton : new Object[][] { { PrefsDbHelper.class, "instance" },
				{ DatabasePrefsHelper.class, "mInstance" }, { DateRangeFragment.class, "rangeStart" },
				{ DateRangeFragment.class, "rangeEnd" }, { DateRangeFragment.class, "selectionStart" },
				{ DateRangeFragment.class, "selectionEnd" } }) {
			java.lang.reflect.Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			field.set(null, field.getType() == long.class ? (Object) 0L : null);
		}
		GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
		app.onCreate();
		context = app;
	}

	/** Stores an apps row as AddRemoveReceiver would, named as the package in capitals. */
	protected static void app(DateTime date, String pkg, Apps.AppStatus status) {
		Apps a = new Apps();
		a.setDate(date);
		a.setPackageName(pkg);
		a.setAppName(pkg.toUpperCase());
		a.setStatus(status.ordinal());
		DatabaseManager.getInstance().addApps(a);
	}
}
