/*
 * Checks the launcher, MainActivity. On setup it starts the initialize action of DmeWebService,
 * which Robolectric only records until TestHost.runStartedServices runs it and delivers its
 * broadcast; the entries view then shows. The tests also check that a restart asks for a
 * cached-data refresh, that location permission is requested only while it is not granted, and
 * that an old versionName leads to an alert.
 */
package com.elmeza.driverconnect.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.services.DmeWebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final ShadowApplication mApplication = Shadow.extract(MainApp.getInstance());

	@Before
	public void startStandIn() throws Exception {
		TestHost.startStandIn();
	}

	@Test
	public void launcherInitializesTheAppShowsItsEntriesAndRefreshesOnReturn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertEquals(View.GONE, activity.findViewById(R.id.entries).getVisibility());
		// peek leaves the start in the queue, so runStartedServices still runs it.
		assertEquals(DmeWebService.ACTION_INITIALIZE_APP, mApplication.peekNextStartedService().getAction());

		TestHost.runStartedServices();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.entries).getVisibility());
		// The current version gives no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Going through stop and restart records a refresh; the initialize start was already taken
		// off the queue by runStartedServices.
		controller.pause().stop().restart().start().resume();
		assertEquals(DmeWebService.ACTION_REFRESH_CACHED_DATA, mApplication.getNextStartedService().getAction());
	}

	@Test
	public void launcherAsksForTheLocationPermissionOnlyWhileItIsNotGranted() {
		ShadowActivity launcher = Shadow.extract(Robolectric.setupActivity(MainActivity.class));
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				launcher.getLastRequestedPermission().requestedPermissions);

		// Once the permission is granted, a new launcher doesn't request it.
		mApplication.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		launcher = Shadow.extract(Robolectric.setupActivity(MainActivity.class));
		assertNull(launcher.getLastRequestedPermission());
	}

	@Test
	public void anOutOfDateVersionIsShownInAnAlert() {
		MainApp app = MainApp.getInstance();
		((ShadowPackageManager) Shadow.extract(app.getPackageManager()))
				.getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.6.9";
		Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.runStartedServices();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The version check's message is shown in the alert.
		assertTrue(((ShadowAlertDialog) Shadow.extract(alert)).getMessage().toString().contains("no longer supported"));
	}
}
