/*
 * Answer to WebServices.getDigitalGarage, filled by Gson from the body of the digitalgarage call.
 * Any field the JSON omits stays null.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.network.legacy.SlideImageUrlsBean;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What the Digital Garage screen shows of the dealer's app, and where the app is found.
 */
public class DigitalGarageResponse extends BaseResponseCompat {
	@SerializedName("Title")
	private String mTitle;

	/** HTML. */
	@SerializedName("Download")
	private String mDownload;

	@SerializedName("Intro")
	private String mIntro;

	/**
	 * Gson matches names case-sensitively, so the JSON must spell IconURL exactly this way.
	 */
	@SerializedName("IconURL")
	private String mIconUrl;

	/**
	 * This is null, not empty, when the JSON has no ImageSlide, so callers must check before
	 * iterating.
	 */
	@SerializedName("ImageSlide")
	private ArrayList<SlideImageUrlsBean> mImageSlide;

	@SerializedName("AppUrl")
	private String mAppUrl;

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Returns raw HTML, which is meant to be rendered as markup rather than shown as plain text.
	 */
	public String getDownload() {
		return mDownload;
	}

	public String getIntro() {
		return mIntro;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public ArrayList<SlideImageUrlsBean> getImageSlide() {
		return mImageSlide;
	}

	public String getAppUrl() {
		return mAppUrl;
	}
}
