/*
 * Answer to the POST to devices; DeviceId is the id the server assigned to this install.
 */
package com.elmeza.driverconnect.network;

import com.google.gson.annotations.SerializedName;

public class DeviceRegistrationResponse extends BaseResponseCompat {
	@SerializedName("DeviceId")
	private String mDeviceId;

	public String getDeviceId() {
		return mDeviceId;
	}
}
