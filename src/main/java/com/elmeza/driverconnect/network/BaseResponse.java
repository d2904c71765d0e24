package com.elmeza.driverconnect.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selbetia.toolkit.network.iM3HttpResponse;
import com.selbetia.toolkit.utils.iM3Logger;

/**
 * A web service answer: the fields its JSON body fills, and the HTTP answer it came from.
 */
public class BaseResponse {
	/**
	 * Transient, so Gson neither fills nor writes it.
	 */
	private transient iM3HttpResponse mHttpResponse;

	/**
	 * Reads the answer's JSON body into a new response of the given type. A body that is missing
	 * or not JSON leaves the fields empty.
	 */
	static <T extends BaseResponse> T create(iM3HttpResponse httpResponse, Class<T> type) {
		T response = null;
		try {
			// A null body skips parsing. A parse error is logged and also ends in an empty
			// response, never an exception.
			if (httpResponse.getBody() != null)
				response = new Gson().fromJson(httpResponse.getBody(), type);
		} catch (JsonParseException e) {
			iM3Logger.d(e);
		}

		try {
			if (response == null)
				response = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		response.setHttpResponse(httpResponse);
		return response;
	}

	protected void setHttpResponse(iM3HttpResponse httpResponse) {
		mHttpResponse = httpResponse;
	}

	/**
	 * @return Whether nothing answered the request.
	 */
	public boolean connectionError() {
		// Status 0 is taken to mean no answer at all.
		return mHttpResponse == null || mHttpResponse.getStatus() == 0;
	}

	private boolean isHttpSuccess() {
		// Only 2xx passes. For example, 200 and 204 pass, while 304 and 404 do not.
		return !connectionError() && mHttpResponse.getStatus() / 100 == 2;
	}

	public boolean isSuccessful() {
		return isHttpSuccess() && getError() == null;
	}

	public String getError() {
		// For example, "HTTP 404", or "HTTP 0" when nothing answered.
		return isHttpSuccess() ? null : "HTTP " + (mHttpResponse == null ? 0 : mHttpResponse.getStatus());
	}

	public String getErrorDescription() {
		return getError();
	}

	public String getErrorMessage() {
		return getErrorDescription();
	}
}
