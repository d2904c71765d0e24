/*
 * Answer to getStoreDetails for one store id; StoreDetails is null if the body lacks that object.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.StoreDetails;
import com.google.gson.annotations.SerializedName;

public class StoreDetailsResponse extends BaseResponseCompat {
	@SerializedName("StoreDetails")
	private StoreDetails mStoreDetails;

	public StoreDetails getStoreDetails() {
		return mStoreDetails;
	}
}
