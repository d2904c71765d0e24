/*
 * Refreshes the stored geofences for one store in the background. The store id comes from the
 * intent extra, or from the preferred store when the extra is missing or empty. A successful
 * lookup with a non-null geofence list is handed to a new GeofenceTracker.
 */
package com.elmeza.driverconnect.services;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.elmeza.driverconnect.GeofenceTracker;
import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.network.StoreGeofencesResponse;
import com.elmeza.driverconnect.network.WebServices;

public class GeofenceRefreshService extends JobIntentService {

    public static final String ACTION_REFRESH_GEOFENCES = "intent.action.REFRESH_GEOFENCES";
	public static final String STORE_ID = "store_id";	

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// Intents with any other action are ignored.
		if (intent.getAction() != null && intent.getAction().equals(ACTION_REFRESH_GEOFENCES)) {
			MainApp app = MainApp.getInstance();
			String preferredStoreId = app.getPreferredStoreId();
			String storeId = intent.getStringExtra(STORE_ID);

			// use pref store id if one wasn't passed in as a string
			if (storeId == null || storeId.length() < 1) {
				storeId = preferredStoreId;
			}

			// refresh geofences for the store
			if (storeId != null && storeId.length() > 0) {
				StoreGeofencesResponse response = WebServices.getStoreGeofences(storeId);

				// A failed response or a null list skips updateGeofences, so the current geofences
				// are left as they are.
				if (response.isSuccessful() && response.getGeofences() != null) {
					GeofenceTracker geofenceTracker = new GeofenceTracker();
					geofenceTracker.updateGeofences(response.getGeofences());
				}
			}
		}
	}
}
