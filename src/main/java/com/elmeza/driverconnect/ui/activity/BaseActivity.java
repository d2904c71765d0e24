/*
 * Base for the app's activities: it takes the MainApp instance once per activity and sends the Up
 * arrow through onBackPressed, so a subclass that overrides Back also governs Up. It adds small
 * helpers for the title, toasts, an OK-only alert and a tablet check.
 */
package com.elmeza.driverconnect.ui.activity;

import android.app.AlertDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elmeza.driverconnect.MainApp;

/**
 * What every activity of the app shares.
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected final MainApp APP = MainApp.getInstance();

	/**
	 * The Up arrow goes back, as Back does.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		// True tells the framework that Up was handled here.
		return true;
	}

	public void setActionBarTitle(String title) {
		ActionBar actionBar = getSupportActionBar();
		// Themes without an action bar give null, and then the title is skipped.
		if (actionBar != null)
			actionBar.setTitle(title);
	}

	public void showToast(int messageResId) {
		showToast(getString(messageResId), Toast.LENGTH_SHORT);
	}

	public void showToast(String message, int length) {
		Toast.makeText(this, message, length).show();
	}

	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public boolean isTablet() {
		// A smallest width of 600 dp or more counts as a tablet, whatever the orientation.
		return getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
