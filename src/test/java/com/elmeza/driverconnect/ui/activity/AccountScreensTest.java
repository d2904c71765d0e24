/*
 * Exercises the screens for login, account creation, preferred-store choice and additional user
 * info against ApiStandIn. Helpers fill iM3FormEditText fields and click the screen's button.
 * Because the requests run in the background, each test waits with TestHost.waitFor for a visible
 * outcome, such as the activity finishing, a toast or a dialog, before it checks MainApp,
 * SessionManager or what the server stored. newEmail gives each new account a random address, so a
 * created account doesn't clash with one made earlier.
 */
package com.elmeza.driverconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.domainobjects.AccountInfo;
import com.elmeza.driverconnect.domainobjects.AuthenticationOption;
import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.elmeza.driverconnect.services.DmeWebService;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.elmeza.driverconnect.network.WebServices;
import com.selbetia.toolkit.ui.form.iM3FormEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private final MainApp mApp = MainApp.getInstance();
	/**
	 * Reads the service starts that Robolectric records for the app without running them.
	 */
	private final ShadowApplication mApplication = Shadow.extract(mApp);

	@Before
	public void startStandIn() throws Exception {
		TestHost.startStandIn();
	}

	/**
	 * Sets the field's value directly, without key events.
	 */
	private static void type(Activity activity, int fieldId, String value) {
		((iM3FormEditText) activity.findViewById(fieldId)).setValue(value);
	}

	private static ShadowActivity shadow(Activity activity) {
		return Shadow.extract(activity);
	}

	private static String newEmail() {
		return UUID.randomUUID() + "@example.com";
	}

	private static AccountInfo newAccount() {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setEmailAddress(newEmail());
		accountInfo.setPassword("Secret123");
		return accountInfo;
	}

	/**
	 * Returns right after the click, while the login request may still be running.
	 */
	private LoginActivity logIn(String email, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.email_field, email);
		type(login, R.id.password_field, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/**
	 * The email comes in through the "accountEmail" extra, and only the two password fields are
	 * typed; the controller is returned so that a test can recreate the activity.
	 */
	private ActivityController<CreateAccountActivity> createAccount(String email, String password, String confirmation) {
		ActivityController<CreateAccountActivity> controller = Robolectric.buildActivity(CreateAccountActivity.class,
				new Intent().putExtra("accountEmail", email)).setup();
		type(controller.get(), R.id.password_field, password);
		type(controller.get(), R.id.confirm_password_field, confirmation);
		controller.get().findViewById(R.id.btn_create_account).performClick();
		return controller;
	}

	@Test
	public void loginWithTheRightPasswordStartsTheSession() throws Exception {
		LoginActivity login = logIn("pat.driver@example.com", "Passw0rd!");
		// Finishing is the sign that the login completed.
		TestHost.waitFor(login::isFinishing);

		SessionManager session = SessionManager.getInstance();
		assertEquals(AuthenticationOption.CLASSIC, session.getLoginType());
		assertNotNull(session.getAccessToken());
		assertNotNull(session.getRefreshToken());
		User user = mApp.getCurrentUser();
		assertEquals("Driver", user.getLastName());
		assertEquals("12", mApp.getPreferredStoreId());
		assertEquals("Tools", mApp.getModules().get(0).getKey());
		assertTrue(user.hasLoyalty());
		// Login records a device-update start, which this test leaves unrun.
		assertEquals(DmeWebService.ACTION_DEVICE_UPDATE, mApplication.getNextStartedService().getAction());
		assertEquals(Activity.RESULT_OK, shadow(login).getResultCode());
	}

	@Test
	public void aSecondAccountLoggingInOnThisInstallHoldsItsOwnUserAndStore() throws Exception {
		// The second account is prepared through WebServices without any screen, and preferred
		// store 14 is saved for it on the server.
		String email = newEmail();
		AccountInfo second = newAccount();
		second.setEmailAddress(email);
		User user = WebServices.createAccount(second).getUser();
		user.setPreferredStoreId(14);
		mApp.setUser(user);
		assertTrue(WebServices.updateUser(user).isSuccessful());

		LoginActivity first = logIn("pat.driver@example.com", "Passw0rd!");
		TestHost.waitFor(first::isFinishing);
		// Logging in as the second account after the first must replace the first account's user
		// and store, not keep them.
		LoginActivity login = logIn(email, "Secret123");
		TestHost.waitFor(login::isFinishing);
		assertEquals(email, mApp.getCurrentUser().getEmail());
		assertEquals("14", mApp.getPreferredStoreId());
	}

	@Test
	public void loginWithAWrongPasswordShowsTheStandInsMessage() throws Exception {
		LoginActivity login = logIn("pat.driver@example.com", "wrong-password");
		// The login runs in the background, so the test waits for its toast.
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The email address or password is incorrect.", ShadowToast.getTextOfLatestToast());
		assertNull(SessionManager.getInstance().getAccessToken());
		assertFalse(login.isFinishing());

		// Without a network the login says so, and its progress dialog goes
		ShadowConnectivityManager connectivity = Shadow.extract(mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null active network means no connection.
		connectivity.setActiveNetworkInfo(null);
		login.findViewById(R.id.btn_login).performClick();
		// Waits until the progress dialog the click opened has gone.
		TestHost.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(login.getString(R.string.error_network_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createAccountRefusesAnInvalidFormWithoutARequest() {
		// Each invalid form puts its error on the offending field: an empty address, an address
		// that is not an email, and passwords that don't match.
		CreateAccountActivity activity = createAccount("", "Secret123", "Secret123").get();
		assertNotNull(((iM3FormEditText) activity.findViewById(R.id.email_field)).getError());
		activity = createAccount("not-an-address", "Secret123", "Secret123").get();
		assertEquals(activity.getString(R.string.form_error_email),
				((iM3FormEditText) activity.findViewById(R.id.email_field)).getError().toString());
		activity = createAccount(newEmail(), "Secret123", "Secret124").get();
		assertEquals(activity.getString(R.string.login_error_password_do_not_match),
				((iM3FormEditText) activity.findViewById(R.id.confirm_password_field)).getError().toString());
		// No loader with id 101 exists on the screen whose form was refused.
		assertNull(activity.getSupportLoaderManager().getLoader(101));
	}

	@Test
	public void createAccountMakesTheAccountThenAsksForTheStore() throws Exception {
		String email = newEmail();
		ActivityController<CreateAccountActivity> controller = createAccount(email, "Secret123", "Secret123");
		CreateAccountActivity activity = controller.get();
		// The test waits until the screen starts its next activity, the store selection.
		TestHost.waitFor(() -> shadow(activity).peekNextStartedActivity() != null);

		assertEquals(email, mApp.getCurrentUser().getEmail());
		// 102 is the screen's result code, and 108 is the request code for the store selection;
		// the tests below use the same values.
		assertEquals(102, shadow(activity).getResultCode());
		ShadowActivity.IntentForResult storeSelection = shadow(activity).getNextStartedActivityForResult();
		assertEquals(SelectPreferredStoreActivity.class.getName(), storeSelection.intent.getComponent().getClassName());
		assertEquals(108, storeSelection.requestCode);
		// Turning the screen doesn't ask for the store a second time
		controller.recreate();
		assertNull(shadow(controller.get()).getNextStartedActivityForResult());

		// The store screen it asks for can't be left by Back until a store is chosen
		SelectPreferredStoreActivity selection = Robolectric.buildActivity(SelectPreferredStoreActivity.class,
				storeSelection.intent).setup().get();
		// Back is refused until a store is chosen, and a toast explains why.
		selection.onBackPressed();
		assertFalse(selection.isFinishing());
		assertEquals(selection.getString(R.string.select_store_required), ShadowToast.getTextOfLatestToast());

		// The same address again is refused with the stand-in's message
		CreateAccountActivity again = createAccount(email, "Secret123", "Secret123").get();
		// Waits until the latest dialog is no longer the progress dialog, which means the message
		// alert has replaced it.
		TestHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("An account already exists for " + email + ".",
				((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
		assertFalse(again.isFinishing());
	}

	@Test
	public void theUpArrowGoesBack() {
		CreateAccountActivity activity = Robolectric.setupActivity(CreateAccountActivity.class);
		// Sends the up arrow as the options-menu item android.R.id.home.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inSingleStoreModeTheNewAccountGoesStraightToAdditionalInfo() throws Exception {
		// With singleStoreMode set, store selection is skipped.
		PrefHelper.getSharedPreferences().edit().putBoolean("singleStoreMode", true).apply();
		CreateAccountActivity activity = createAccount(newEmail(), "Secret123", "Secret123").get();
		TestHost.waitFor(activity::isFinishing);
		assertEquals(AdditionalUserInfoActivity.class.getName(),
				shadow(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosingThePreferredStoreLeadsToAdditionalInfoAndTheDeviceUpdate() throws Exception {
		mApp.setUser(WebServices.createAccount(newAccount()).getUser());
		SelectPreferredStoreActivity selection = Robolectric.setupActivity(SelectPreferredStoreActivity.class);
		ListView stores = (ListView) selection.findViewById(R.id.store_list);
		// The adapter is set only once the store list has loaded.
		TestHost.waitFor(() -> stores.getAdapter() != null);
		// Position 1 is the store with id 14, which both MainApp and the server then hold.
		stores.performItemClick(null, 1, 1);
		TestHost.waitFor(selection::isFinishing);
		assertEquals(Activity.RESULT_OK, shadow(selection).getResultCode());
		assertEquals("14", mApp.getPreferredStoreId());
		assertEquals(14, WebServices.getUserInfo().getUser().getPreferredStoreId());

		CreateAccountActivity activity = Robolectric.setupActivity(CreateAccountActivity.class);
		// Delivers the store screen's result by hand, with request 108 and RESULT_OK; this starts
		// the additional info screen and records a device update.
		activity.onActivityResult(108, Activity.RESULT_OK, null);
		assertEquals(AdditionalUserInfoActivity.class.getName(),
				shadow(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(DmeWebService.ACTION_DEVICE_UPDATE, mApplication.getNextStartedService().getAction());
	}

	@Test
	public void additionalInfoIsSavedAndDecliningTheVehicleEndsTheHost() throws Exception {
		mApp.setUser(WebServices.createAccount(newAccount()).getUser());
		AdditionalUserInfoActivity activity = Robolectric.setupActivity(AdditionalUserInfoActivity.class);
		type(activity, R.id.first_name, "Robin");
		type(activity, R.id.last_name, "Lane");
		type(activity, R.id.mobile_phone, "555-0199");
		activity.findViewById(R.id.btn_save).performClick();
		// The vehicle prompt shows only after the save has gone through.
		TestHost.waitFor(() -> activity.findViewById(R.id.vehicle_prompt).isShown());

		User saved = WebServices.getUserInfo().getUser();
		assertEquals("Robin", saved.getFirstName());
		assertEquals("555-0199", saved.getMobilePhone());
		assertEquals("Lane", mApp.getCurrentUser().getLastName());

		// Choosing not to add a vehicle finishes the screen.
		activity.findViewById(R.id.btn_not_now).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onTabletsAdditionalInfoIsADialogOverCreateAccount() {
		CreateAccountActivity activity = Robolectric.setupActivity(CreateAccountActivity.class);
		activity.onActivityResult(108, Activity.RESULT_OK, null);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AdditionalUserInfoFragment"));
		assertFalse(activity.isFinishing());
	}
}
