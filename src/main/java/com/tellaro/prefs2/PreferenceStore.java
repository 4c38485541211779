/*
 * Static helpers that read and write typed preferences as strings through PrefsStore. Each call
 * builds a new PrefsStore, opens its database, stores it in the static store field and then parses
 * the returned string. An empty string counts as a missing key, and each getter then falls back to
 * a fixed default. setValue chooses between insert and update depending on whether a value is
 * already stored.
 */
package com.tellaro.prefs2;

import android.content.Context;

import com.tellaro.prefs.PrefsStore;

public class PreferenceStore {
	public static String consumptionChartMode = "consumptionchartmode";
	public static String pastDaysChartMode = "pastdayschartmode";
	public static String lastDayChartMode = "lastdaychartmode";
	public static String servicesChartMode = "serviceschartmode";
	
	private String secretKey= "SECRET_KEY_PLACEHOLDER";
	private String consumptionLineChartKey = "consumptionlinechart";
	/**
	 * Every static call overwrites this, so it holds the last store opened. Nothing in this class
	 * closes it.
	 */
	private static PrefsStore store = null;
	
	public PreferenceStore() {
		super();
	}
	
	/**
	 * Returns -1 when the key is missing or the text is not an int. For example, "12" gives 12,
	 * while "abc" or "1.5" gives -1.
	 */
	public static int getInt(Context context, String key) {
		store = new PrefsStore(context);
		store.openDatabase();
		String temp = store.getPref(key);
		int val = -1;
		try {
			if (!temp.equals("")) {
				val = Integer.valueOf(temp);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return val;
	}
	
	public static void setValue(Context context, String key, Object newValue) {
		store = new PrefsStore(context);
		store.openDatabase();
		String temp = store.getPref(key);
		// String.valueOf turns null into "null" and 3.5 into "3.5", which getDouble later parses
		// back.
		String value = String.valueOf(newValue);
		// Absence is detected by an empty read, so a key whose stored value reads back as "" also
		// goes through putPref instead of updatePref.
		if (temp.equals("")) {
			store.putPref(key, value);
		} else {
			store.updatePref(key, value);
		}
	}
	
	public static float getFloat(Context context, String key) {
		store = new PrefsStore(context);
		store.openDatabase();
		String temp = store.getPref(key);
		// Float.MIN_VALUE is the smallest positive float, not a negative number, so a missing or
		// unparsable value returns something just above zero.
		float val = Float.MIN_VALUE;
		try {
			if (!temp.equals("")) {
				val = Float.valueOf(temp);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return val;
	}
	
	public static double getDouble(Context context, String key) {
		store = new PrefsStore(context);
		store.openDatabase();
		String temp = store.getPref(key);
		// Double.MIN_VALUE is likewise the smallest positive double, so the fallback sits just
		// above zero rather than below it.
		double val = Double.MIN_VALUE;
		try {
			if (!temp.equals("")) {
				val = Double.valueOf(temp);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return val;
	}

	public static Boolean getBoolean(Context context, String key) {
		store = new PrefsStore(context);
		store.openDatabase();
		String temp = store.getPref(key);
		boolean val = false;
		try {
			if (!temp.equals("")) {
				// Boolean.valueOf never throws. Any text other than "true", ignoring case, gives
				// false, so this catch is never reached.
				val = Boolean.valueOf(temp);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return val;
	}
	
	/**
	 * Returns the raw stored string, which the other getters treat as missing when it is "".
	 */
	public static String getString(Context context, String key) {
		store = new PrefsStore(context);
		store.openDatabase();
		String temp = store.getPref(key);
		
		return temp;
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	public String getConsumptionLineChartKey() {
		return consumptionLineChartKey;
	}
	
}
