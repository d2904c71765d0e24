/*
 * Builds the shared part of an outgoing request: method, URL, header map and body. Construction
 * always adds the identity headers first. Setting the method then adds a JSON Accept or
 * Content-Type header only where none is present yet, so a header the caller put before setMethod
 * is kept.
 */
package com.elmeza.driverconnect.network;

import android.util.Base64;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.domainobjects.AccessToken;
import com.selbetia.toolkit.network.NameValuePair;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest {
	/**
	 * These fields are transient, which keeps Gson from writing them when a request object is
	 * serialized.
	 */
	private transient RequestMethod mMethod;
	private transient String mUrl;
	private transient Map<String, String> mHeaders = new HashMap<String, String>();

	public BaseRequest() {
		initDefaultHeaders();
	}

	public BaseRequest(RequestMethod method) {
		this();
		setMethod(method);
	}

	public RequestMethod getMethod() {
		return mMethod;
	}

	public void setMethod(RequestMethod value) {
		mMethod = value;
		initContentTypeHeaders();
	}

	private void initDefaultHeaders() {
		MainApp app = MainApp.getInstance();
		// For app id A and device id D, the token is the Base64 of "A:D". Once logged in with
		// account 7, it becomes the Base64 of "A:D:7". The same value is sent in both ApiToken and
		// Authorization.
		String token = app.getAppId() + ":" + app.getDeviceId();
		if (app.isLoggedIn())
			token += ":" + app.getAccountId();
		token = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
		putHeaders(new NameValuePair("ApiToken", token));
		putHeaders(new NameValuePair("Authorization", token));

		// Add Bearer header when an OAuth access token is available
		AccessToken oAuth = SessionManager.getInstance().getAccessToken();
		if (oAuth != null)
			putHeaders(new NameValuePair("Bearer", oAuth.getValue()));
	}

	private void initContentTypeHeaders() {
		// mMethod must not be null here, because a switch on a null enum throws
		// NullPointerException. Methods not listed add no header.
		switch (mMethod) {
			case GET:
			case DELETE:
				putHeaderIfDoesntExist(new NameValuePair("Accept", "application/json"));
				break;
			case PUT:
			case POST:
				putHeaderIfDoesntExist(new NameValuePair("Content-Type", "application/json"));
				break;
		}
	}

	private void putHeaderIfDoesntExist(NameValuePair header) {
		if (mHeaders == null || !mHeaders.containsKey(header.getName()))
			putHeaders(header);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String value) {
		mUrl = value;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	/**
	 * Replaces the map outright, so later putHeader calls write into the caller's map.
	 */
	public void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	public void putHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public void putHeaders(NameValuePair... headers) {
		for (NameValuePair header : headers)
			mHeaders.put(header.getName(), header.getValue());
	}

	/**
	 * The base request carries no body.
	 */
	public String getBody() {
		return null;
	}
}
