/*
 * Holds one slide image address, filled by Gson from the JSON key ImageURL and passed between
 * components as a Parcelable whose Parcel carries just that one string.
 */
package com.elmeza.driverconnect.network.legacy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The address of one of the Digital Garage's slide images.
 */
public class SlideImageUrlsBean implements Parcelable {
	@SerializedName("ImageURL")
	private String mImageUrl;

	public String getImageUrl() {
		return mImageUrl;
	}

	@Override
	public int describeContents() {
		// Zero: the bean holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mImageUrl);
	}

	/**
	 * Android rebuilds beans through CREATOR, which reads back the single string that
	 * writeToParcel wrote, in the same slot.
	 */
	public static final Creator<SlideImageUrlsBean> CREATOR = new Creator<SlideImageUrlsBean>() {
		@Override
		public SlideImageUrlsBean createFromParcel(Parcel source) {
			SlideImageUrlsBean bean = new SlideImageUrlsBean();
			bean.mImageUrl = source.readString();
			return bean;
		}

		@Override
		public SlideImageUrlsBean[] newArray(int size) {
			return new SlideImageUrlsBean[size];
		}
	};
}
