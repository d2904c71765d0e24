package com.elmeza.driverconnect;

import com.elmeza.driverconnect.domainobjects.AccessToken;
import com.elmeza.driverconnect.domainobjects.AuthenticationOption;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.google.gson.Gson;

/**
 * The user's session, kept in the app's preferences.
 */
public final class SessionManager {
	/**
	 * The keys under which the session lives in the preferences. Renaming one loses the value
	 * saved under the old name.
	 */
	private static final String ACCESS_TOKEN_KEY = "session.accessToken";
	private static final String REFRESH_TOKEN_KEY = "session.refreshToken";
	private static final String LOGIN_TYPE_KEY = "session.loginType";
	private static final String OAUTH_TOKEN_ENDPOINT_URL_KEY = "session.oAuthTokenEndpointUrl";

	private static final SessionManager INSTANCE = new SessionManager();

	private SessionManager() {
	}

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	public AccessToken getAccessToken() {
		// Gson answers null for a null string, so without a stored token this answers null.
		return new Gson().fromJson(PrefHelper.getString(ACCESS_TOKEN_KEY), AccessToken.class);
	}

	public void setAccessToken(AccessToken accessToken) {
		// Stored as JSON and read back by getAccessToken. Null is passed through when there is no
		// token.
		PrefHelper.putString(ACCESS_TOKEN_KEY, accessToken == null ? null : new Gson().toJson(accessToken));
	}

	public String getRefreshToken() {
		return PrefHelper.getString(REFRESH_TOKEN_KEY);
	}

	public void setRefreshToken(String refreshToken) {
		PrefHelper.putString(REFRESH_TOKEN_KEY, refreshToken);
	}

	/**
	 * @return How the user logged in, or null without a session.
	 */
	public AuthenticationOption getLoginType() {
		String loginType = PrefHelper.getString(LOGIN_TYPE_KEY);
		// valueOf throws for a name AuthenticationOption no longer has. Renaming a constant
		// therefore breaks sessions saved under the old name.
		return loginType == null ? null : AuthenticationOption.valueOf(loginType);
	}

	public void setLoginType(AuthenticationOption loginType) {
		// Stored by name(), the form valueOf reads back.
		PrefHelper.putString(LOGIN_TYPE_KEY, loginType == null ? null : loginType.name());
	}

	/**
	 * @return Where access tokens are asked for, as the modules give it: a URL, or a path on the
	 * API's base URL.
	 */
	public String getOAuthTokenEndpointUrl() {
		return PrefHelper.getString(OAUTH_TOKEN_ENDPOINT_URL_KEY);
	}

	public void setOAuthTokenEndpointUrl(String url) {
		PrefHelper.putString(OAUTH_TOKEN_ENDPOINT_URL_KEY, url);
	}
}
