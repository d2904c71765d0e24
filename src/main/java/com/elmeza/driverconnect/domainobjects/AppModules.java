/*
 * Gson fills this from the AppModules object of a ModulesResponse. The modules list pairs each Key
 * with the Title the dealer gives it, and MainApp.getModuleTitle searches that list by key.
 */
package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The app's modules as the dealer configures them, with the app-wide settings sent beside them.
 */
public class AppModules {
	@SerializedName("Modules")
	private List<Module> mModules;

	/**
	 * Gson leaves this flag and DisplayRecall false when the JSON omits them, since both are
	 * primitives.
	 */
	@SerializedName("DisplayDCBrandedMessage")
	private boolean mDisplayDCBrandedMessage;

	@SerializedName("DisplayRecall")
	private boolean mDisplayRecall;

	/**
	 * Has the form that SessionManager.getOAuthTokenEndpointUrl answers: a URL, or a path resolved
	 * against the API's base URL. While the session holds no endpoint, WebServices.getAccessToken
	 * uses oauth/token.
	 */
	@SerializedName("OAuthTokenEndpointUrl")
	private String mOAuthTokenEndpointUrl;

	public List<Module> getModules() {
		return mModules;
	}

	public boolean displayDCBrandedMessage() {
		return mDisplayDCBrandedMessage;
	}

	public boolean displayRecall() {
		return mDisplayRecall;
	}

	public String getOAuthTokenEndpointUrl() {
		return mOAuthTokenEndpointUrl;
	}

	public static class Module {
		@SerializedName("Key")
		private String mKey;

		@SerializedName("Title")
		private String mTitle;

		public String getKey() {
			return mKey;
		}

		public String getTitle() {
			return mTitle;
		}
	}
}
