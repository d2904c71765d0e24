/*
 * Drives the actions of DmeWebService under Robolectric. run starts the service with an action,
 * and TestHost.runStartedServices builds a DmeWebService for each recorded start, calls
 * handleIntent on the test thread, and then idles the main looper so local broadcasts arrive.
 * listen records every initialize, refresh and version-check broadcast in mBroadcasts. The tests
 * then check what the service stored on MainApp and the ApiStandIn, and what it announced.
 * JobIntentService's static map of enqueuers from earlier tests' applications is cleared first, so
 * a geofence refresh enqueues against this test's scheduler.
 */
package com.elmeza.driverconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.PrivacyPolicyManager;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.domainobjects.StoreDetails;
import com.elmeza.driverconnect.domainobjects.legacy.StatusMessage;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class DmeWebServiceTest {
	private final MainApp mApp = MainApp.getInstance();
	/**
	 * Holds broadcasts in arrival order, so index 0 is the first run's.
	 */
	private final List<Intent> mBroadcasts = new ArrayList<>();
	/**
	 * Kept so that tests can look up what the server stored for a device id.
	 */
	private ApiStandIn mStandIn;

	@Before
	public void listen() throws Exception {
		mStandIn = ApiStandIn.startShared();
		// This must come before anything enqueues a geofence refresh, because JobIntentService
		// keeps its enqueuers in a static map.
		TestHost.forgetEnqueuedWork();
		IntentFilter filter = new IntentFilter(DmeWebService.ACTION_INITIALIZE_APP);
		filter.addAction(DmeWebService.ACTION_REFRESH_CACHED_DATA);
		filter.addAction(DmeWebService.ACTION_VERSION_CHECK);
		// Registered with LocalBroadcastManager, so it sees only broadcasts sent in this process
		// through that manager.
		LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mBroadcasts.add(intent);
			}
		}, filter);
	}

	private void run(String action) {
		// Robolectric only records startService, and runStartedServices performs the work
		// synchronously, so the service has finished when run returns.
		mApp.startService(new Intent(mApp, DmeWebService.class).setAction(action));
		TestHost.runStartedServices();
	}

	private boolean geofenceRefreshEnqueued() {
		// Job id 100 is the pending job that GeofenceRefreshTest finds pointing at
		// GeofenceRefreshService.
		return ((JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(100) != null;
	}

	@Test
	public void initializeAppRegistersTheDeviceAndLoadsWhatTheAppNeeds() {
		// Stored before the service runs, so initialization reads singleStoreMode as true.
		PrefHelper.getSharedPreferences().edit().putBoolean("singleStoreMode", true).apply();
		// This test has registered no device yet, so the call is refused; the success after
		// initialization shows that a device was registered.
		assertFalse(WebServices.getModules().isSuccessful());

		run(DmeWebService.ACTION_INITIALIZE_APP);

		// The device id is kept and sent: the stand-in refuses unregistered devices
		assertNotNull(mStandIn.getDevice(mApp.getDeviceId()));
		assertTrue(WebServices.getModules().isSuccessful());
		// Each of the values below is filled in by the single initialize run: on MainApp, in
		// preferences, on SessionManager and on PrivacyPolicyManager.
		assertEquals("Passwords need at least 8 characters.", mApp.getPasswordComplexity());
		assertEquals("12", mApp.getPreferredStoreId());
		assertNotNull(mApp.getStoreLogo());
		assertEquals("Tools", mApp.getModules().get(0).getKey());
		assertTrue(PrefHelper.getSharedPreferences().getBoolean("showPoweredByFooter", false));
		assertFalse(PrefHelper.getSharedPreferences().getBoolean("displayRecalls", true));
		assertEquals("oauth/token", SessionManager.getInstance().getOAuthTokenEndpointUrl());
		assertTrue(PrivacyPolicyManager.getInstance().showLink("ADD_VEHICLE_BY_NAME"));
		// The initialize broadcast is sent once the loading is done.
		assertEquals(DmeWebService.ACTION_INITIALIZE_APP, mBroadcasts.get(0).getAction());
	}

	@Test
	public void refreshCachedDataRefreshesThePreferredStoreAndItsGeofencesOnlyWhenOneIsSet() throws Exception {
		// Registers the device so that the refresh's calls are accepted.
		TestHost.startStandIn();
		// With no preferred store, modules still load, but no store refresh and no geofence job
		// follow.
		run(DmeWebService.ACTION_REFRESH_CACHED_DATA);
		assertNotNull(mApp.getModules());
		assertFalse(mApp.isPreferredStoreSet());
		assertFalse(geofenceRefreshEnqueued());

		// A store with id 14 and a stale name; the refresh replaces it with the server's details
		// for store 14 and enqueues the geofence job.
		mApp.setPreferredStore(new Gson().fromJson("{\"StoreId\":14,\"Name\":\"Old name\"}", StoreDetails.class));
		run(DmeWebService.ACTION_REFRESH_CACHED_DATA);
		assertEquals("Elmeza Motors Westside", mApp.getPreferredStore().getName());
		assertTrue(geofenceRefreshEnqueued());
		// One broadcast for each refresh run, two in all.
		assertEquals(2, mBroadcasts.size());
	}

	@Test
	public void deviceUpdateSendsTheDeviceInfoOnlyWithAConnection() throws Exception {
		TestHost.startStandIn();
		// Records a DmeWebService start carrying the channel id; the next line runs it.
		mApp.startDeviceUpdateService("channel-1");
		TestHost.runStartedServices();
		assertEquals("channel-1", mStandIn.getDevice(mApp.getDeviceId()).get("ChannelId").getAsString());

		ShadowConnectivityManager connectivity = Shadow.extract(mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null active network means no connection, so the second update sends nothing and the
		// server keeps channel-1.
		connectivity.setActiveNetworkInfo(null);
		mApp.startDeviceUpdateService("channel-2");
		TestHost.runStartedServices();
		assertEquals("channel-1", mStandIn.getDevice(mApp.getDeviceId()).get("ChannelId").getAsString());
	}

	@Test
	public void versionCheckBroadcastsTheVersionsStatusAndNothingWhenItFails() throws Exception {
		TestHost.startStandIn();
		run(DmeWebService.ACTION_VERSION_CHECK);
		// The result arrives as a StatusMessage in the "statusMessage" extra; the installed
		// version gives status 0.
		StatusMessage current = mBroadcasts.get(0).getParcelableExtra("statusMessage");
		assertEquals(0, current.getStatus());

		ShadowPackageManager packageManager = Shadow.extract(mApp.getPackageManager());
		PackageInfo packageInfo = packageManager.getInternalMutablePackageInfo(mApp.getPackageName());
		// Edits Robolectric's package info in place, so the next check sends "3.6.9" and gets
		// status 2 with a different message.
		packageInfo.versionName = "3.6.9";
		run(DmeWebService.ACTION_VERSION_CHECK);
		StatusMessage outOfDate = mBroadcasts.get(1).getParcelableExtra("statusMessage");
		assertEquals(2, outOfDate.getStatus());
		assertNotEquals(current.getMessage(), outOfDate.getMessage());

		// A failed check broadcasts nothing, so the count stays at the two from before.
		TestHost.withNothingAnswering(() -> run(DmeWebService.ACTION_VERSION_CHECK));
		assertEquals(2, mBroadcasts.size());
	}
}
