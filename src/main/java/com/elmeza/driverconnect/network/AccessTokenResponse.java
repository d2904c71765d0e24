/*
 * Holds the OAuth token endpoint's answer, which WebServices.getAccessToken reads.
 * constructAccessToken wraps the token string in the AccessToken that SessionManager stores as
 * JSON.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.AccessToken;
import com.google.gson.annotations.SerializedName;

public class AccessTokenResponse extends BaseResponseCompat {
	@SerializedName("access_token")
	private String mAccessToken;

	@SerializedName("refresh_token")
	private String mRefreshToken;

	@SerializedName("user_id")
	private String mUserId;

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public String getUserId() {
		return mUserId;
	}

	/**
	 * Returns a new AccessToken on each call; if the answer had no access_token, the token holds
	 * null.
	 */
	public AccessToken constructAccessToken() {
		return new AccessToken(mAccessToken);
	}
}
