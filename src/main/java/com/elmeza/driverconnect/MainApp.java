package com.elmeza.driverconnect;

import android.app.Application;

import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.urbanairship.UAirship;

/**
 * The application. Its state is the process's: held in static fields, which are set up again
 * whenever the application is created, or in the app's preferences.
 */
public class MainApp extends Application {
	private static final String DEVICE_ID_KEY = "deviceId";

	private static MainApp sInstance;
	private static User sUser;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		sUser = null;
		UAirship.takeOff(this);
	}

	public static MainApp getInstance() {
		return sInstance;
	}

	public String getAppId() {
		return BuildConfig.APPLICATION_ID;
	}

	/**
	 * @return The id the server assigned to this install, or null before it is registered.
	 */
	public String getDeviceId() {
		return PrefHelper.getString(DEVICE_ID_KEY);
	}

	public void setDeviceId(String deviceId) {
		PrefHelper.putString(DEVICE_ID_KEY, deviceId);
	}

	/**
	 * The user that setUser holds. Named so because Context has its own getUser(), which answers a
	 * UserHandle.
	 */
	public User getUser_2() {
		return sUser;
	}

	public void setUser(User user) {
		sUser = user;
	}

	public String getAccountId() {
		return sUser == null ? null : sUser.getAccountId();
	}

	public boolean isLoggedIn() {
		return getAccountId() != null;
	}
}
