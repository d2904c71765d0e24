package com.elmeza.driverconnect.domainobjects;

/**
 * An OAuth access token, sent as the Bearer header while the session holds it.
 */
public class AccessToken {
	/**
	 * Gson saves this field by its Java name in the session. Renaming it makes saved tokens read
	 * back with no value.
	 */
	private String mValue;

	public AccessToken(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
