/*
 * Login screen: a form checks the email and password fields, and a valid form starts a LoginLoader
 * built from the field values with the CLASSIC authentication option. onLoginSuccessful, from
 * LoginHost, ends the activity with RESULT_OK for its caller. One fixed loader id ties each new
 * login and the reattach in onCreate to the same loader.
 */
package com.elmeza.driverconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.View;

import com.elmeza.driverconnect.AnalyticsTracking;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.AuthenticationOption;
import com.elmeza.driverconnect.network.AccessTokenResponse;
import com.elmeza.driverconnect.network.GetTokenRequest;
import com.elmeza.driverconnect.services.LoginLoader;
import com.elmeza.driverconnect.ui.form.EmailValidator;
import com.elmeza.driverconnect.ui.form.NotEmptyValidator;
import com.selbetia.toolkit.ui.form.iM3Form;
import com.selbetia.toolkit.ui.form.iM3FormEditText;

/**
 * Logs the user in with an account's email address and password.
 */
public class LoginActivity extends BaseActivity implements LoginLoader.LoginHost, AnalyticsTracking {
	/**
	 * Used by restartLoader, getLoader and initLoader alike, so a recreated activity finds the
	 * login that is already running.
	 */
	private static final int LOGIN_LOADER_ID = 103;

	private iM3FormEditText mEmailField;
	private iM3FormEditText mPasswordField;
	private final iM3Form mForm = new iM3Form();

	private final LoginLoader.Callbacks mLoginCallbacks = new LoginLoader.Callbacks(AuthenticationOption.CLASSIC) {
		@Override
		protected Loader<AccessTokenResponse> createLoader(Bundle args) {
			// The fields are read when the loader is created, at each restartLoader, so the
			// request carries what was typed when login was tapped.
			return new LoginLoader(LoginActivity.this, new GetTokenRequest(mEmailField.getValue(), mPasswordField.getValue()),
					getAuthOption());
		}

		@Override
		protected FragmentActivity getHostActivity() {
			return LoginActivity.this;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		setActionBarTitle(getString(R.string.login_title));

		mEmailField = (iM3FormEditText) findViewById(R.id.email_field);
		mPasswordField = (iM3FormEditText) findViewById(R.id.password_field);
		// The email must be non-blank and match Android's email pattern once trimmed; the password
		// only needs non-blank text.
		mForm.addItem(mEmailField, new NotEmptyValidator(), new EmailValidator());
		mForm.addItem(mPasswordField, new NotEmptyValidator());

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// restartLoader drops any earlier login loader and starts a new one, so each valid
				// tap sends a fresh request.
				if (mForm.validateAll())
					getSupportLoaderManager().restartLoader(LOGIN_LOADER_ID, null, mLoginCallbacks);
			}
		});
		findViewById(R.id.btn_create_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever is in the email field, empty or not, is handed on as accountEmail.
				startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class)
						.putExtra("accountEmail", mEmailField.getValue()));
			}
		});

		// Reattaches to a login still running, for example after a rotation
		if (getSupportLoaderManager().getLoader(LOGIN_LOADER_ID) != null)
			getSupportLoaderManager().initLoader(LOGIN_LOADER_ID, null, mLoginCallbacks);
	}

	@Override
	public void onLoginSuccessful() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public String getScreenName() {
		return "Account - Login";
	}
}
