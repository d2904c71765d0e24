/*
 * Gson fills this from a StoreGeofencesResponse. toGmsGeofence turns it into a Play services
 * geofence that uses the same id.
 */
package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

/**
 * A circle around a store whose entering and leaving Play services reports.
 */
public class Geofence {
	@SerializedName("Id")
	private String mId;

	@SerializedName("Latitude")
	private double mLatitude;

	@SerializedName("Longitude")
	private double mLongitude;

	@SerializedName("Radius")
	private float mRadius;

	public String getId() {
		return mId;
	}

	/**
	 * The fence never expires and reports both entering and leaving. Its id becomes the request id
	 * by which Play services names the fence in its events.
	 */
	public com.google.android.gms.location.Geofence toGmsGeofence() {
		return new com.google.android.gms.location.Geofence.Builder()
				.setRequestId(mId)
				.setCircularRegion(mLatitude, mLongitude, mRadius)
				.setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
				.setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
						| com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
				.build();
	}

	/**
	 * Two geofences are equal when they share id, centre and radius. hashCode uses the id alone,
	 * which stays consistent because equal objects always share an id.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Geofence))
			return false;
		Geofence other = (Geofence) o;
		return mLatitude == other.mLatitude && mLongitude == other.mLongitude && mRadius == other.mRadius
				&& (mId == null ? other.mId == null : mId.equals(other.mId));
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}
}
