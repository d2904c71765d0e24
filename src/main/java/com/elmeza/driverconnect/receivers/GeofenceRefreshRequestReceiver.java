/*
 * Turns a geofence-refresh broadcast into queued background work. When the action matches, it
 * enqueues GeofenceRefreshService with the service's own action.
 */
package com.elmeza.driverconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.services.GeofenceRefreshService;

public class GeofenceRefreshRequestReceiver extends BroadcastReceiver {
	/**
	 * The action is prefixed with the app's package name, so only broadcasts using this exact
	 * string match.
	 */
	public static final String ACTION_REQUEST_GEOFENCES_REFRESH = MainApp.getInstance().getPackageName() + ".action.REFRESH_GEOFENCES";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction() != null && intent.getAction().equals(ACTION_REQUEST_GEOFENCES_REFRESH)) {
			Intent serviceIntent = new Intent(context, GeofenceRefreshService.class);
			serviceIntent.setAction(GeofenceRefreshService.ACTION_REFRESH_GEOFENCES);
			// JobIntentService expects one job id per service class, so 100 must match any other
			// enqueueWork call for GeofenceRefreshService.
			JobIntentService.enqueueWork(context, GeofenceRefreshService.class, 100, serviceIntent);
		}
	}
}
