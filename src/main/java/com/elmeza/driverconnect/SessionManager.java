package com.elmeza.driverconnect;

import com.elmeza.driverconnect.domainobjects.AccessToken;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.google.gson.Gson;

/**
 * The user's session, kept in the app's preferences.
 */
public final class SessionManager {
	private static final String ACCESS_TOKEN_KEY = "session.accessToken";

	private static final SessionManager INSTANCE = new SessionManager();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	public AccessToken getAccessToken() {
		return new Gson().fromJson(PrefHelper.getString(ACCESS_TOKEN_KEY), AccessToken.class);
	}

	public void setAccessToken(AccessToken accessToken) {
		PrefHelper.putString(ACCESS_TOKEN_KEY, accessToken == null ? null : new Gson().toJson(accessToken));
	}
}
