package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

/**
 * A link the server gives to one of its resources: a URL, or a path on the API's base URL.
 */
public class Link {
	/**
	 * Passed to followLink, which resolves it against the base URL the same way as paths.
	 */
	@SerializedName("Href")
	private String mHref;

	public String getHref() {
		return mHref;
	}
}
