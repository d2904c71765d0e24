/*
 * Reads and writes strings in the app's default shared preferences, opened through MainApp.
 */
package com.elmeza.driverconnect.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elmeza.driverconnect.MainApp;

public final class PrefHelper {
	private PrefHelper() {
	}

	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());
	}

	public static String getString(String key) {
		// A missing key gives null.
		return getSharedPreferences().getString(key, null);
	}

	public static void putString(String key, String value) {
		// apply writes to disk in the background, but later reads already see the new value.
		getSharedPreferences().edit().putString(key, value).apply();
	}
}
