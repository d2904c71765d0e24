/*
 * MainApp.startDeviceUpdateService builds one and puts it in an Intent extra for DmeWebService.
 * WebServices.deviceUpdate sends it as JSON in a PUT to devices/ followed by the encoded device
 * id. Parcelable carries it across the Intent, and the Gson names give its JSON form.
 */
package com.elmeza.driverconnect.domainobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What the server keeps of this install: its push channel, account and app version.
 */
public class DeviceInfo implements Parcelable {
	@SerializedName("DeviceId")
	private String mDeviceId;

	@SerializedName("ChannelId")
	private String mChannelId;

	@SerializedName("AccountId")
	private String mAccountId;

	@SerializedName("AppVersion")
	private String mAppVersion;

	public DeviceInfo(String deviceId, String channelId, String accountId, String appVersion) {
		mDeviceId = deviceId;
		mChannelId = channelId;
		mAccountId = accountId;
		mAppVersion = appVersion;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read in the order written here: device id, channel, account, app
		// version. Swapping two lines swaps those values.
		dest.writeString(mDeviceId);
		dest.writeString(mChannelId);
		dest.writeString(mAccountId);
		dest.writeString(mAppVersion);
	}

	public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
		@Override
		public DeviceInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the four reads fill the constructor's
			// parameters in writeToParcel's order.
			return new DeviceInfo(source.readString(), source.readString(), source.readString(), source.readString());
		}

		@Override
		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};
}
