/*
 * Follows a geofence refresh from enqueue to stored result and back.
 * GeofenceTracker.refreshGeofences enqueues job 100 for GeofenceRefreshService. runRefresh
 * confirms that job, cancels it, and calls onHandleWork directly with a matching intent. The test
 * then reads the "storeGeofences" preference and the alarm the service set, and firing that alarm
 * must enqueue job 100 again.
 */
package com.elmeza.driverconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.elmeza.driverconnect.GeofenceTracker;
import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.utils.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GeofenceRefreshTest {
	private final MainApp mApp = MainApp.getInstance();
	private final JobScheduler mJobScheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	private final ShadowAlarmManager mAlarms = Shadow.extract(mApp.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void startStandIn() throws Exception {
		TestHost.startStandIn();
		// Drops enqueuers kept from earlier tests' applications, so that refreshGeofences
		// schedules on this application's JobScheduler.
		TestHost.forgetEnqueuedWork();
	}

	/** Runs the enqueued refresh as the host runs a JobIntentService's work. */
	private void runRefresh(String storeId) {
		JobInfo job = mJobScheduler.getPendingJob(100);
		assertEquals(GeofenceRefreshService.class.getName(), job.getService().getClassName());
		// Cancelling here means a later getPendingJob(100) can only see a job enqueued after this
		// point, such as the one from the alarm.
		mJobScheduler.cancelAll();
		// The intent is rebuilt by hand, with the store id refreshGeofences was given: null for
		// the call without an id, "17" for the call with one.
		Intent work = new Intent(mApp, GeofenceRefreshService.class).setAction(GeofenceRefreshService.ACTION_REFRESH_GEOFENCES)
				.putExtra(GeofenceRefreshService.STORE_ID, storeId);
		// onHandleWork runs on the test thread, so the preference and the alarm are set when this
		// returns.
		Robolectric.buildService(GeofenceRefreshService.class).create().get().onHandleWork(work);
	}

	@Test
	public void refreshStoresTheStoresGeofencesAndSetsTheAlarmThatRefreshesThemAgain() {
		// Fetches store 12 from the server and makes it the preferred store, which the refresh
		// without an id then uses.
		mApp.setPreferredStore(WebServices.getStoreDetails("12").getStoreDetails());
		GeofenceTracker.refreshGeofences(mApp);
		runRefresh(null);
		// The stored JSON holds the geofence id "store-12" in quotes.
		assertTrue(PrefHelper.getString("storeGeofences").contains("\"store-12\""));

		ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The alarm is an RTC one set in the future; nothing below depends on its exact time.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		// The alarm's broadcast reaches GeofenceRefreshRequestReceiver, which enqueues the next refresh
		mAlarms.fireAlarm(alarm);
		// Runs the queued main-thread work, so that GeofenceRefreshRequestReceiver gets the
		// alarm's broadcast.
		Robolectric.flushForegroundThreadScheduler();
		assertNotNull(mJobScheduler.getPendingJob(100));

		// A store without geofences clears the stored ones
		GeofenceTracker.refreshGeofences(mApp, "17");
		runRefresh("17");
		// Store 17 has no geofences, so the stored value becomes an empty JSON array rather than
		// keeping store 12's.
		assertEquals("[]", PrefHelper.getString("storeGeofences"));
	}
}
