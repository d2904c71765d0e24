/*
 * Holds the account's profile as the server sends it. AccountInfoResponse carries one, and
 * WebServices.updateUser sends one back as JSON. MainApp holds the logged-in user, and that user's
 * account id decides isLoggedIn.
 */
package com.elmeza.driverconnect.domainobjects.legacy;

import com.google.gson.annotations.SerializedName;

public class User {
	/**
	 * MainApp.getAccountId reads this field; while it is null, MainApp.isLoggedIn answers false.
	 */
	@SerializedName("AccountId")
	private String mAccountId;

	@SerializedName("Email")
	private String mEmail;

	@SerializedName("FirstName")
	private String mFirstName;

	@SerializedName("LastName")
	private String mLastName;

	@SerializedName("MobilePhone")
	private String mMobilePhone;

	@SerializedName("HomePhone")
	private String mHomePhone;

	@SerializedName("WorkPhone")
	private String mWorkPhone;

	@SerializedName("Street")
	private String mStreet;

	@SerializedName("City")
	private String mCity;

	@SerializedName("State")
	private String mState;

	/**
	 * Serialized as ZipCode, whereas CarRegistrationData sends the same detail as Zip.
	 */
	@SerializedName("ZipCode")
	private String mZipCode;

	/** -1 while the user has no preferred store. */
	@SerializedName("PreferredStoreId")
	private int mPreferredStoreId = -1;

	/**
	 * Being transient, Gson skips this field both ways. It is false after parsing until
	 * setHasLoyalty sets it, and updateUser never sends it.
	 */
	private transient boolean mHasLoyalty;

	public String getAccountId() {
		return mAccountId;
	}

	public void setAccountId(String accountId) {
		mAccountId = accountId;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getMobilePhone() {
		return mMobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
	}

	public String getHomePhone() {
		return mHomePhone;
	}

	public String getWorkPhone() {
		return mWorkPhone;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getCity() {
		return mCity;
	}

	public String getState() {
		return mState;
	}

	public String getZipCode() {
		return mZipCode;
	}

	public int getPreferredStoreId() {
		return mPreferredStoreId;
	}

	/**
	 * Pass -1 to mean that the user has no preferred store.
	 */
	public void setPreferredStoreId(int preferredStoreId) {
		mPreferredStoreId = preferredStoreId;
	}

	public boolean hasLoyalty() {
		return mHasLoyalty;
	}

	public void setHasLoyalty(boolean hasLoyalty) {
		mHasLoyalty = hasLoyalty;
	}
}
