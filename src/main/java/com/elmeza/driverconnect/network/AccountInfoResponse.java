/*
 * Carries the User that createAccount, getUserInfo and updateUser get back; it is null when the
 * body has no User.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.google.gson.annotations.SerializedName;

public class AccountInfoResponse extends BaseResponseCompat {
	@SerializedName("User")
	private User mUser;

	public User getUser() {
		return mUser;
	}
}
