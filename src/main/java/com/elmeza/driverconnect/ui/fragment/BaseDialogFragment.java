package com.elmeza.driverconnect.ui.fragment;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.elmeza.driverconnect.AnalyticsTracking;

/**
 * What the app's dialogs share.
 */
public abstract class BaseDialogFragment extends DialogFragment implements AnalyticsTracking {
	/**
	 * @param allowStateLoss Whether the dialog may be shown after the activity saved its state,
	 * at the risk of being lost with it.
	 */
	public void show(FragmentManager manager, String tag, boolean allowStateLoss) {
		// The plain show commits normally, and that throws once the activity has saved its state.
		if (allowStateLoss)
			manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
		else
			show(manager, tag);
	}
}
