package com.elmeza.driverconnect.views;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One progress dialog per activity, shown while the activity waits for the server.
 */
public final class ProgressDialog {
	/**
	 * Keyed by activity, so each activity has at most one dialog here.
	 */
	private static final Map<Activity, android.app.ProgressDialog> DIALOGS = new WeakHashMap<>();

	private ProgressDialog() {
	}

	public static void show(Activity activity, int messageResId) {
		show(activity, activity.getString(messageResId));
	}

	/**
	 * Shows the message, in place of the dialog the activity already shows.
	 */
	public static void show(Activity activity, String message) {
		// Dismissing first keeps an earlier dialog from staying on screen with nothing left to
		// close it.
		dismiss(activity);
		// Indeterminate and not cancelable, so only dismiss closes it.
		DIALOGS.put(activity, android.app.ProgressDialog.show(activity, null, message, true, false));
	}

	public static void dismiss(Activity activity) {
		android.app.ProgressDialog dialog = DIALOGS.remove(activity);
		// When no dialog is shown this does nothing.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
