/*
 * Answer to getStores; a store's Distance is set only when the stores were searched by location.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.StoreDetails;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoresResponse extends BaseResponseCompat {
	@SerializedName("Stores")
	private List<StoreDetails> mStores;

	public List<StoreDetails> getStores() {
		return mStores;
	}
}
