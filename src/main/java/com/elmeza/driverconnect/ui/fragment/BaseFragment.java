/*
 * Gives every app fragment helpers that pass through to its activity (title, toasts, keyboard) and
 * a reference to MainApp.
 */
package com.elmeza.driverconnect.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.elmeza.driverconnect.AnalyticsTracking;
import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.ui.activity.BaseActivity;
import com.elmeza.driverconnect.utils.ActivityHelper;

/**
 * What the app's fragments share.
 */
public abstract class BaseFragment extends Fragment implements AnalyticsTracking {
	protected final MainApp APP = MainApp.getInstance();

	public void setActionBarTitle(String title) {
		// The title can only be set through a BaseActivity; under any other activity, or when
		// detached and getActivity() is null, nothing happens.
		if (getActivity() instanceof BaseActivity)
			((BaseActivity) getActivity()).setActionBarTitle(title);
	}

	public void showToast(String message) {
		// Uses the short duration by default.
		showToast(message, Toast.LENGTH_SHORT);
	}

	public void showToast(String message, int length) {
		Toast.makeText(getActivity(), message, length).show();
	}

	public void hideSoftKeyboard(View view) {
		ActivityHelper.hideSoftKeyboard(getActivity(), view);
	}
}
