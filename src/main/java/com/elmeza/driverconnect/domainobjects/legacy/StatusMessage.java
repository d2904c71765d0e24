/*
 * Gson fills this from the Status and Message fields of a response. Parcelable lets a status
 * travel in an Intent or Bundle.
 */
package com.elmeza.driverconnect.domainobjects.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The server's status for a call: Status 0 is success, 1 an error; Message describes it.
 */
public class StatusMessage implements Parcelable {
	@SerializedName("Status")
	private int mStatus;

	@SerializedName("Message")
	private String mMessage;

	public int getStatus() {
		return mStatus;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the int and then the string in this same order, so the two
		// methods must change together.
		dest.writeInt(mStatus);
		dest.writeString(mMessage);
	}

	public static final Creator<StatusMessage> CREATOR = new Creator<StatusMessage>() {
		@Override
		public StatusMessage createFromParcel(Parcel source) {
			// The class has no setters, so this uses the implicit no-argument constructor and
			// fills the fields directly.
			StatusMessage statusMessage = new StatusMessage();
			statusMessage.mStatus = source.readInt();
			statusMessage.mMessage = source.readString();
			return statusMessage;
		}

		@Override
		public StatusMessage[] newArray(int size) {
			return new StatusMessage[size];
		}
	};
}
