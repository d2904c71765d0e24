package com.elmeza.driverconnect.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.domainobjects.AppModules;
import com.elmeza.driverconnect.domainobjects.AuthenticationOption;
import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.elmeza.driverconnect.network.AccessTokenResponse;
import com.elmeza.driverconnect.network.AccountLoyaltyResponse;
import com.elmeza.driverconnect.network.GetTokenRequest;
import com.elmeza.driverconnect.network.ModulesResponse;
import com.elmeza.driverconnect.network.StoreDetailsResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.utils.ActivityHelper;
import com.elmeza.driverconnect.utils.NetHelper;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.elmeza.driverconnect.views.ProgressDialog;
import com.urbanairship.UAirship;

/**
 * Gets a token, then loads the user, preferred store, modules and loyalty on the background thread
 * before delivering the result.
 */
public class LoginLoader extends AsyncTaskLoader<AccessTokenResponse> {
	private static final MainApp APP = MainApp.getInstance();
	private AccessTokenResponse mAccessTokenResponse;
	private GetTokenRequest mGetTokenRequest;
	private AuthenticationOption mAuthenticationOption;

	public interface LoginHost {
		void onLoginSuccessful();
	}

	/**
	 * Shows a progress dialog when the loader is created and handles the result. The host activity
	 * must implement LoginHost.
	 */
	public abstract static class Callbacks implements LoaderManager.LoaderCallbacks<AccessTokenResponse> {
		private AuthenticationOption mAuthOption;

		public Callbacks(AuthenticationOption authOption) {
			mAuthOption = authOption;
		}

		@Override
		public Loader<AccessTokenResponse> onCreateLoader(int id, Bundle args) {
			if (getHostActivity() != null)
				ProgressDialog.show(getHostActivity(), APP.getString(R.string.login_logging_in));
			return createLoader(args);
		}

		@Override
		public void onLoadFinished(Loader<AccessTokenResponse> loader, AccessTokenResponse data) {
			// With no host activity the result is dropped: no dialog dismissal and no session.
			if (getHostActivity() != null) {
				ProgressDialog.dismiss(getHostActivity());
				onLoginComplete(data);
			}
		}

		@Override
		public void onLoaderReset(Loader<AccessTokenResponse> loader) {
		}

		/**
		 * The host is cast to LoginHost on success, which throws ClassCastException if it does not
		 * implement it.
		 */
		private void onLoginComplete(AccessTokenResponse tokenResponse) {
			if (!tokenResponse.isSuccessful()) {
				ActivityHelper.showToast(tokenResponse.getErrorMessage(), Toast.LENGTH_LONG);
			} else {
				// The session is stored before the device update and the host callback, so both
				// run with the new token.
				createUserSession(tokenResponse);
				APP.startDeviceUpdateService(UAirship.shared().getPushManager().getChannelId());
				((LoginHost) getHostActivity()).onLoginSuccessful();
			}
		}

		private void createUserSession(AccessTokenResponse tokenResponse) {
			SessionManager sessionManager = SessionManager.getInstance();
			sessionManager.setLoginType(mAuthOption);
			// BaseRequest reads this token when each request is built, so only requests built
			// after this point carry the Bearer header.
			sessionManager.setAccessToken(tokenResponse.constructAccessToken());
			sessionManager.setRefreshToken(tokenResponse.getRefreshToken());
		}

		public AuthenticationOption getAuthOption() {
			return mAuthOption;
		}

		protected abstract Loader<AccessTokenResponse> createLoader(Bundle args);

		protected abstract FragmentActivity getHostActivity();
	}

	public LoginLoader(Context context, GetTokenRequest getTokenRequest, AuthenticationOption authenticationOption) {
		super(context);
		mGetTokenRequest = getTokenRequest;
		mAuthenticationOption = authenticationOption;
	}

	@Override
	protected void onStartLoading() {
		if (mAccessTokenResponse != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mAccessTokenResponse);
		}

		if (takeContentChanged() || mAccessTokenResponse == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	@Override
	public AccessTokenResponse loadInBackground() {
		// Without a connection the empty response is delivered, and reads as a connection error
		AccessTokenResponse accessTokenResponse = new AccessTokenResponse();

		// Only calls the server when connected, otherwise the empty response stays.
		if (NetHelper.hasConnection())
			accessTokenResponse = WebServices.getAccessToken(mGetTokenRequest);

		if(accessTokenResponse.isSuccessful() && accessTokenResponse.getUserId() != null) {
			// Temporarily store the ID so the next API call is authenticated.
			User person = new User();
			person.setAccountId(accessTokenResponse.getUserId());
			APP.setUser(person);

			// Continue loading.
			if (NetHelper.hasConnection()) loadUserData();
		}

		return accessTokenResponse;
	}

	public AuthenticationOption getAuthenticationOption() {
		return mAuthenticationOption;
	}

	/**
	 * Returns early if no user comes back, leaving the placeholder user with only the account ID.
	 */
	protected void loadUserData() {
		// Get the user information and set it to the APP singleton
		User person = WebServices.getUserInfo().getUser();

		if (person == null) {
			return;
		}

		APP.setUser(person);

		// locally store preferred store
		APP.clearPreferredStore();
		if (person.getPreferredStoreId() != -1) {
			StoreDetailsResponse storeResponse = WebServices.getStoreDetails(Integer.toString(person.getPreferredStoreId()));

			if (storeResponse.isSuccessful()) {
				// Save the preferred store.
				APP.setPreferredStore(storeResponse.getStoreDetails());
				// Modules are only refreshed after the preferred store loads successfully.
				refreshAppModules();
			}
		}

		if (NetHelper.hasConnection()) {
			// Get loyalty data.
			AccountLoyaltyResponse loyaltyResponse = WebServices.getLoyaltySummary();

			if (loyaltyResponse.isSuccessful()) {
				person.setHasLoyalty(loyaltyResponse.hasLoyaltyData());
			}
		}
	}

	private void refreshAppModules() {
		ModulesResponse modulesResponse = WebServices.getModules();

		if(modulesResponse.isSuccessful()) {
			AppModules appModules = modulesResponse.getAppModules();
			APP.setModules(appModules.getModules());

			SharedPreferences.Editor editor = PrefHelper.getSharedPreferences().edit();
			// These keys are plain strings, so readers elsewhere must use the same names.
			editor.putBoolean("showPoweredByFooter", appModules.displayDCBrandedMessage());
			editor.putBoolean("displayRecalls", appModules.displayRecall());
			editor.apply();

			SessionManager.getInstance().setOAuthTokenEndpointUrl(appModules.getOAuthTokenEndpointUrl());
		}
	}

	@Override
	public void deliverResult(AccessTokenResponse accessTokenResponse) {
		if (isReset()) {
			// An async query came in while the loader is stopped.  We
			// don't need the result.
		return;
		}

		// Cached, so a restart delivers this response without logging in again.
		mAccessTokenResponse = accessTokenResponse;

		if (isStarted()) {
			// If the Loader is in a started state, deliver the results to the
			// client.  The superclass method does this for us.
			super.deliverResult(mAccessTokenResponse);
		}
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		// Ensure the loader has been stopped.
		onStopLoading();

		// Clearing the cache makes the next start perform a new login.
		if (mAccessTokenResponse != null) {
			mAccessTokenResponse = null;
		}
	}
}
