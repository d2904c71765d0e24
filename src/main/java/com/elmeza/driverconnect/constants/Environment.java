package com.elmeza.driverconnect.constants;

/**
 * The server environments a build can talk to, each with the base URL of its web API.
 */
public enum Environment {
	/**
	 * Each base URL ends in a slash, so relative paths resolve beneath DriverConnect/ instead of
	 * replacing it.
	 */
	PRODUCTION("https://api.autoservice.example/DriverConnect/"),
	STAGE("https://stage-api.autoservice-stage.example/DriverConnect/"),
	DEVELOP("https://dev-api.autoservice.example/DriverConnect/"),
	UAT("https://uat-api.autoservice-uat.example/DriverConnect/");

	private final String mBaseUrl;

	Environment(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}
}
