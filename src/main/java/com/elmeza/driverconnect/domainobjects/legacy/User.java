package com.elmeza.driverconnect.domainobjects.legacy;

import com.google.gson.annotations.SerializedName;

public class User {
	@SerializedName("AccountId")
	private String mAccountId;

	public String getAccountId() {
		return mAccountId;
	}

	public void setAccountId(String accountId) {
		mAccountId = accountId;
	}
}
