package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

/**
 * One of the dealer's stores.
 */
public class StoreDetails {
	/**
	 * Stays 0 when StoreId is missing from the JSON.
	 */
	@SerializedName("StoreId")
	private int mStoreId;

	@SerializedName("Name")
	private String mName;

	/** Miles from the place searched for; null unless the stores were searched by location. */
	@SerializedName("Distance")
	private Double mDistance;

	public int getStoreId() {
		return mStoreId;
	}

	public String getName() {
		return mName;
	}

	public Double getDistance() {
		return mDistance;
	}

	/**
	 * @return The name, as lists show the store.
	 */
	@Override
	public String toString() {
		// Answers null for a store without a name.
		return mName;
	}
}
