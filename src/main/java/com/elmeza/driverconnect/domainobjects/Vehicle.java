package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

/**
 * One of the dealer's vehicles.
 */
public class Vehicle {
	@SerializedName("Year")
	private String mYear;

	@SerializedName("Make")
	private String mMake;

	@SerializedName("Model")
	private String mModel;

	@SerializedName("Vin")
	private String mVin;

	/**
	 * @return The year, make, model and VIN, as lists show the vehicle.
	 */
	@Override
	public String toString() {
		// Gives two lines. A missing field shows as "null", which is how string concatenation
		// writes null.
		return mYear + " " + mMake + " " + mModel + "\n" + mVin;
	}
}
