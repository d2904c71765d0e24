package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

/**
 * One of the dealer's stores.
 */
public class StoreDetails {
	@SerializedName("StoreId")
	private int mStoreId;

	@SerializedName("Name")
	private String mName;

	public int getStoreId() {
		return mStoreId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * @return The name, as lists show the store.
	 */
	@Override
	public String toString() {
		return mName;
	}
}
