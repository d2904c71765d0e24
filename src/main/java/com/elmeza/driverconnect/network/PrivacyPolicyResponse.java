package com.elmeza.driverconnect.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivacyPolicyResponse extends BaseResponseCompat {
	/**
	 * The link opens this URL, which is null when the answer has none.
	 */
	@SerializedName("PrivacyPolicyUrl")
	private String mUrl;

	/** The keys of the screens that show a link to the policy. */
	@SerializedName("PrivacyPolicyLinks")
	private List<String> mLinks;

	public String getUrl() {
		return mUrl;
	}

	public List<String> getLinks() {
		return mLinks;
	}
}
