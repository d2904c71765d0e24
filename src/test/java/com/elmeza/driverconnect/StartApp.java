package com.elmeza.driverconnect;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmeza.driverconnect.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;

/**
 * Starts the app as its host runs it here. Robolectric is the host: it creates MainApp from the
 * manifest. This class does the rest of the host's part: it starts the API stand-in, launches the
 * launcher, runs the services that the app starts, and prints what the launcher's screen shows.
 * The default test run leaves it out; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// This comes before setup, which takes the launcher through create, start and resume.
		ApiStandIn.startShared();
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records services that are started, so they are run here, after the
		// launcher has asked for them.
		TestHost.runStartedServices();

		System.out.println("== " + launcher.getSupportActionBar().getTitle());
		print(launcher.findViewById(android.R.id.content), "");
		// Only the most recently created dialog is printed, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	private static void print(View view, String indent) {
		// Views that are not visible are skipped, along with everything inside them.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out, and each level of nesting adds two spaces of indent.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
