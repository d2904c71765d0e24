/*
 * Adds support for a legacy StatusMessage object on top of the base response. After the base class
 * has taken the HTTP response, the raw body is parsed as JSON, and its StatusMessage is read with
 * Gson if it is present and not already filled. The error getters then derive their results from
 * that one object.
 */
package com.elmeza.driverconnect.network;

import android.content.Context;
import android.text.TextUtils;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.legacy.StatusMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selbetia.toolkit.network.iM3HttpResponse;
import com.selbetia.toolkit.utils.iM3Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseCompat extends BaseResponse {
	private static final String SUCCESS = "Success";

	@SerializedName("StatusMessage")
	private StatusMessage mStatusMessage;

	public StatusMessage getStatusMessage() {
		return mStatusMessage;
	}

	@Override
	public String getError() {
		// Only status 1 counts as an error here. Any other status, or a missing status object,
		// gives null.
		if (mStatusMessage != null && mStatusMessage.getStatus() == 1) {
			return mStatusMessage.getMessage();
		}
		return null;
	}

	@Override
	protected void setHttpResponse(iM3HttpResponse httpResponse) {
		super.setHttpResponse(httpResponse);

		// Get the status (StatusMessage)
		try {
			String body = httpResponse.getBody();
			if (body != null) {
				JSONObject json = new JSONObject(body);

				// Legacy StatusMessage support.
				if (mStatusMessage == null && json.has("StatusMessage") && !json.isNull("StatusMessage")) {
					Gson gson = new Gson();
					JSONObject statusMsgObj = json.getJSONObject("StatusMessage");
					String statusMsgJson = statusMsgObj.toString();
					mStatusMessage = gson.fromJson(statusMsgJson, StatusMessage.class);
				}
			}
		} catch (JSONException e) {
			iM3Logger.d(e);
		}
	}

	/**
	 * @return The error description.
	 */
	@Override
	public String getErrorDescription() {
		String description = null;
		// Any message other than "Success", compared case-insensitively, is treated as an error
		// description. A null message gives null, since equalsIgnoreCase(null) is false.
		if (mStatusMessage != null && !SUCCESS.equalsIgnoreCase(getStatusMessage().getMessage())) {
			description = getStatusMessage().getMessage();
		}
		
		return description;
	}
	
    @Override
    public String getErrorMessage() {
    	Context context = MainApp.getInstance();
    	String message = null;
        // Precedence is the server description first, then the network-unavailable text when
        // connectionError() holds, else the unknown-error text. For example, a message of
        // "success" with a working connection yields the unknown-error string.
        if (!TextUtils.isEmpty(getErrorDescription()))
        	message = getErrorDescription();
        else if (connectionError())
        	message = context.getString(R.string.error_network_unavailable);
        else
        	message = context.getString(R.string.error_unknown);

        return message;
    }
}
