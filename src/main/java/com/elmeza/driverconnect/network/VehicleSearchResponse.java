/*
 * Answer to searchVehicles for a CarRegistrationData body; each Vehicle's toString gives the line
 * a list shows.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.Vehicle;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleSearchResponse extends BaseResponseCompat {
	@SerializedName("Vehicles")
	private List<Vehicle> mVehicles;

	public List<Vehicle> getVehicles() {
		return mVehicles;
	}
}
