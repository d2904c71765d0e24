package com.elmeza.driverconnect.network;

import com.google.gson.JsonObject;

/**
 * Asks the OAuth token endpoint for an access token with an account's email address and password.
 */
public class GetTokenRequest extends BaseRequest {
	private final String mUsername;
	private final String mPassword;

	public GetTokenRequest(String username, String password) {
		super(RequestMethod.POST);
		mUsername = username;
		mPassword = password;
	}

	@Override
	public String getBody() {
		JsonObject body = new JsonObject();
		// The OAuth password grant, with the account's email address as username. The body is sent
		// as JSON.
		body.addProperty("grant_type", "password");
		body.addProperty("username", mUsername);
		body.addProperty("password", mPassword);
		return body.toString();
	}
}
