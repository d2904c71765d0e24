/*
 * Static UI helpers that need no fragment: toasts through the application and hiding the soft
 * keyboard.
 */
package com.elmeza.driverconnect.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elmeza.driverconnect.MainApp;

public final class ActivityHelper {
	private ActivityHelper() {
	}

	public static void showToast(String message, int length) {
		// The application context lets a toast be shown after the activity is gone.
		Toast.makeText(MainApp.getInstance(), message, length).show();
	}

	public static void hideSoftKeyboard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The system service can be null, and then the call is skipped.
		if (manager != null)
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
