/*
 * Handles geofence transition intents from Play services on the IntentService worker thread, and
 * only logs them. A missing or failed event logs its error code and stops; otherwise each
 * triggering fence is logged with its request id and the transition type.
 */
package com.elmeza.driverconnect.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.selbetia.toolkit.utils.iM3Logger;

/**
 * Receives Play services' reports of the device entering or leaving a store's geofence.
 */
public class GeofencesTransitionService extends IntentService {
	private static final String TAG = "GEOFENCE";

	public GeofencesTransitionService() {
		// The name passed to super names the IntentService worker thread.
		super(GeofencesTransitionService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (event == null || event.hasError()) {
			iM3Logger.d(TAG, "Geofence transition error: " + (event == null ? "no event" : event.getErrorCode()));
			return;
		}

		for (Geofence geofence : event.getTriggeringGeofences())
			iM3Logger.d(TAG, "Geofence " + geofence.getRequestId() + " transition " + event.getGeofenceTransition());
	}
}
