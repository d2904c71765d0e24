package com.elmeza.driverconnect.network;

import com.google.gson.annotations.SerializedName;

public class AccountLoyaltyResponse extends BaseResponseCompat {
	/** Missing when the account has no loyalty program. */
	@SerializedName("LoyaltyPoints")
	private Integer mLoyaltyPoints;

	/**
	 * Zero points still counts as loyalty data. Only a missing field does not.
	 */
	public boolean hasLoyaltyData() {
		return mLoyaltyPoints != null;
	}
}
