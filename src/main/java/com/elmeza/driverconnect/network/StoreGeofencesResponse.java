/*
 * Answer to getStoreGeofences. Each Geofence converts to a Play services fence, and the list is
 * null when the JSON omits it.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.Geofence;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreGeofencesResponse extends BaseResponseCompat {
	@SerializedName("Geofences")
	private List<Geofence> mGeofences;

	public List<Geofence> getGeofences() {
		return mGeofences;
	}
}
