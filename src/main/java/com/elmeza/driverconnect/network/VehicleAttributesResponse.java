package com.elmeza.driverconnect.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The makes of a year, or the models of a year's make.
 */
public class VehicleAttributesResponse extends BaseResponseCompat {
	/**
	 * Makes or models as plain strings, in the server's order.
	 */
	@SerializedName("Values")
	private List<String> mValues;

	public List<String> getValues() {
		return mValues;
	}
}
