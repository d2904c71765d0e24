/*
 * Holds the email address and password that a new account is created with.
 * WebServices.createAccount sends it through Gson as the JSON body of a POST to accounts.
 */
package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

/**
 * What a new account is created with.
 */
public class AccountInfo {
	@SerializedName("EmailAddress")
	private String mEmailAddress;

	@SerializedName("Password")
	private String mPassword;

	public void setEmailAddress(String emailAddress) {
		mEmailAddress = emailAddress;
	}

	public void setPassword(String password) {
		mPassword = password;
	}
}
