package com.elmeza.driverconnect;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elmeza.driverconnect.domainobjects.AppModules;
import com.elmeza.driverconnect.domainobjects.DeviceInfo;
import com.elmeza.driverconnect.domainobjects.StoreDetails;
import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.elmeza.driverconnect.services.DmeWebService;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selbetia.toolkit.utils.iM3VersionHelper;
import com.urbanairship.UAirship;

import java.util.List;

/**
 * The application. Its state is the process's: held in static fields, which are set up again
 * whenever the application is created, or in the app's preferences.
 */
public class MainApp extends Application {
	/**
	 * The preference key of the install's id. Changing it strands the id stored under the old key,
	 * and getDeviceId then answers null until the id is set again.
	 */
	private static final String DEVICE_ID_KEY = "deviceId";

	private static MainApp sInstance;
	private static User sUser;
	private static StoreDetails sPreferredStore;
	private static List<AppModules.Module> sModules;
	private static String sPasswordComplexity;
	private static Bitmap sStoreLogo;

	private GoogleApiClient mApiClient;

	/**
	 * The instance is set as soon as it has its context, before the manifest's components are
	 * created.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Cleared so that each creation of the application starts with no user, store, modules,
		// complexity or logo. Whoever loads these sets them again.
		sUser = null;
		sPreferredStore = null;
		sModules = null;
		sPasswordComplexity = null;
		sStoreLogo = null;
		// Push setup runs once per creation of the application, after the fields are cleared.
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
	public User getCurrentUser() {
		return sUser;
	}

	public void setUser(User user) {
		sUser = user;
	}

	public String getAccountId() {
		// A user held without an account id counts the same as no user, so isLoggedIn answers
		// false for either.
		return sUser == null ? null : sUser.getAccountId();
	}

	public boolean isLoggedIn() {
		return getAccountId() != null;
	}

	public String getPasswordComplexity() {
		return sPasswordComplexity;
	}

	public void setPasswordComplexity(String passwordComplexity) {
		sPasswordComplexity = passwordComplexity;
	}

	/**
	 * @return Whether the app serves one store only, the one of R.string.storeId. The setting
	 * "singleStoreMode" overrides the build's R.bool.single_store_mode.
	 */
	public boolean isSingleStoreMode() {
		// The stored setting wins whenever it is present. The resource value applies only while
		// the key has never been written.
		return PrefHelper.getSharedPreferences().getBoolean("singleStoreMode", getResources().getBoolean(R.bool.single_store_mode));
	}

	public StoreDetails getPreferredStore() {
		return sPreferredStore;
	}

	public void setPreferredStore(StoreDetails store) {
		sPreferredStore = store;
	}

	public void clearPreferredStore() {
		sPreferredStore = null;
	}

	public boolean isPreferredStoreSet() {
		return sPreferredStore != null;
	}

	public String getPreferredStoreId() {
		// The id as text, the form the store calls take it in. For example, 42 gives "42".
		return sPreferredStore == null ? null : Integer.toString(sPreferredStore.getStoreId());
	}

	public List<AppModules.Module> getModules() {
		return sModules;
	}

	public void setModules(List<AppModules.Module> modules) {
		sModules = modules;
	}

	/**
	 * @return The title the dealer gives the module of that key, or null without one.
	 */
	public String getModuleTitle(String key) {
		// Null modules, meaning none loaded yet, give null, and so does a key no module has. If
		// keys repeat, the first match wins. The key must not be null.
		if (sModules != null)
			for (AppModules.Module module : sModules)
				if (key.equals(module.getKey()))
					return module.getTitle();
		return null;
	}

	public Bitmap getStoreLogo() {
		return sStoreLogo;
	}

	public void setStoreLogo(Bitmap storeLogo) {
		sStoreLogo = storeLogo;
	}

	/**
	 * The client, shared by the app, that reaches Play services' location services.
	 */
	public synchronized GoogleApiClient getApiClient() {
		// Built on first use and kept for the life of this object. Synchronized so that two
		// threads never build two clients. The client is built here but not connected.
		if (mApiClient == null)
			mApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
		return mApiClient;
	}

	/**
	 * Sends the server this install's push channel, account and app version, in the background.
	 */
	public void startDeviceUpdateService(String channelId) {
		// The device id is null before registration, and the account id is null while logged out.
		// Both are sent as they are.
		DeviceInfo deviceInfo = new DeviceInfo(getDeviceId(), channelId, getAccountId(), iM3VersionHelper.getAppVersionName(this));
		Intent intent = new Intent(this, DmeWebService.class);
		intent.setAction(DmeWebService.ACTION_DEVICE_UPDATE);
		intent.putExtra("deviceInfo", deviceInfo);
		// The call runs in DmeWebService, not on this thread. The DeviceInfo travels in the intent
		// as a Parcelable.
		startService(intent);
	}
}
