/*
 * Answer to WebServices.getPasswordComplexity; Message holds the text of the answer.
 */
package com.elmeza.driverconnect.network;

import com.google.gson.annotations.SerializedName;

public class ConfigurationResponse extends BaseResponseCompat {
	@SerializedName("Message")
	private String mMessage;

	public String getMessage() {
		return mMessage;
	}
}
