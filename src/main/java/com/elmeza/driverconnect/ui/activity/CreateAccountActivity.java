/*
 * Collects an email, a password and its confirmation, validates them, and creates the account
 * through CreateAccountLoader under loader id 101. The Create button, when a network connection
 * exists, and the keyboard send action both go through handleCreateClick, which restarts the
 * loader only when every validator passes. The loader callbacks show and dismiss a progress
 * dialog, destroy the loader, and on success store the user and the classic login type. In
 * single-store mode the flow then opens the additional-info screen; otherwise it clears the
 * preferred store and starts store selection for request 108. An OK result from store selection
 * leads to the same additional-info screen and a device update with the push channel id.
 */
package com.elmeza.driverconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.driverconnect.AnalyticsTracking;
import com.elmeza.driverconnect.BuildConfig;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.domainobjects.AuthenticationOption;
import com.elmeza.driverconnect.network.AccountInfoResponse;
import com.elmeza.driverconnect.services.CreateAccountLoader;
import com.elmeza.driverconnect.ui.form.EmailValidator;
import com.elmeza.driverconnect.ui.form.NotEmptyValidator;
import com.elmeza.driverconnect.ui.fragment.AdditionalUserInfoFragment;
import com.elmeza.driverconnect.utils.NetHelper;
import com.elmeza.driverconnect.views.ProgressDialog;
import com.selbetia.toolkit.ui.form.iM3Form;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.selbetia.toolkit.ui.form.iM3FormValidator;
import com.urbanairship.UAirship;

public class CreateAccountActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
    AdditionalUserInfoFragment.VehiclePrepopHost, AnalyticsTracking {
  private iM3FormEditText mEmailField;
  private iM3FormEditText mPasswordField;
  private iM3FormEditText mConfirmPasswordField;

  private iM3Form mForm = new iM3Form();

  /**
   * Compares against the password field's value at the moment of validation. For example, "abc1"
   * against "abc2" fails with the passwords-do-not-match message.
   */
  private iM3FormValidator mConfirmPasswordValidator = new iM3FormValidator() {
    @Override
    public boolean isValid(String value) {
      return value.equals(mPasswordField.getValue());
    }

    @Override
    public String getMessage() {
      return getString(R.string.login_error_password_do_not_match);
    }
  };

  private LoaderManager.LoaderCallbacks<AccountInfoResponse> mLoaderCallbacks =
      new LoaderManager.LoaderCallbacks<AccountInfoResponse>() {
        @Override
        public Loader<AccountInfoResponse> onCreateLoader(int id, Bundle args) {
          // Email and password are read when the loader is created, so the request uses what the
          // form held when validation passed.
          ProgressDialog.show(CreateAccountActivity.this, R.string.create_account_creating_account);
          return new CreateAccountLoader(CreateAccountActivity.this, mEmailField.getValue(),
              mPasswordField.getValue());
        }

        @Override
        public void onLoadFinished(Loader<AccountInfoResponse> loader, AccountInfoResponse response) {
          ProgressDialog.dismiss(CreateAccountActivity.this);
          // Handled once: a rotation must not deliver this result again
          getSupportLoaderManager().destroyLoader(101);

          if (response.isSuccessful()) {
            // Set login type in SessionManager
            SessionManager.getInstance().setLoginType(AuthenticationOption.CLASSIC);

            // Result code 102 tells the caller that an account was created.
            CreateAccountActivity.this.setResult(102);
            APP.setUser(response.getUser());

            // Single-store mode skips store selection and goes straight to the additional-info
            // step.
            if (APP.isSingleStoreMode()) {
              showAdditionalInfoScreen();
            } else {
              // Clear out any previous user's Selected Preferred Store (if present)
              APP.setPreferredStore(null);
              // Store selection is started for request 108, which onActivityResult handles.
              launchSelectPreferredStore();
            }
          } else {
            showErrorMessage(response.getErrorMessage());
          }
        }

        // Falls back to the generic creation error when the server message is null or empty.
        private void showErrorMessage(String errorMessage) {

          if (!TextUtils.isEmpty(errorMessage)) {
            showAlertDialog(getString(R.string.common_error), errorMessage);
          } else {
            showAlertDialog(getString(R.string.common_error), getString(R.string.create_account_error_creating_account));
          }
        }

        @Override
        public void onLoaderReset(Loader<AccountInfoResponse> loader) {
        }
      };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.create_account_activity);

    setActionBarTitle(getString(R.string.create_account_title));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    initViews();
    initForm();
    populateFields();

    // Re-attaches only to a loader that already exists, so that a request started before
    // recreation still reaches these callbacks. Opening the screen fresh starts no request.
    if (getSupportLoaderManager().getLoader(101) != null) {
      getSupportLoaderManager().initLoader(101, null, mLoaderCallbacks);
    }
  }

  private void initViews() {
    mEmailField = (iM3FormEditText) findViewById(R.id.email_field);
    mPasswordField = (iM3FormEditText) findViewById(R.id.password_field);
    mConfirmPasswordField = (iM3FormEditText) findViewById(R.id.confirm_password_field);

    // The confirm field's send key is labelled "create" and raises IME_ACTION_SEND, which
    // onEditorAction treats like the Create button.
    mConfirmPasswordField.setImeActionLabel(getString(R.string.common_create), EditorInfo.IME_ACTION_SEND);
    mConfirmPasswordField.setOnEditorActionListener(this);

    findViewById(R.id.btn_create_account).setOnClickListener(this);

    TextView passwordComplexityText = (TextView) findViewById(R.id.password_complexity);
    // The password-complexity text is hidden when the app has none to show.
    if (!TextUtils.isEmpty(APP.getPasswordComplexity())) {
      passwordComplexityText.setText(APP.getPasswordComplexity());
    } else {
      passwordComplexityText.setVisibility(View.GONE);
    }
  }

  private void initForm() {
    // Validators are listed in order for each field: emptiness first, then format or match.
    mForm.addItem(mEmailField, new NotEmptyValidator(), new EmailValidator());
    mForm.addItem(mPasswordField, new NotEmptyValidator());
    mForm.addItem(mConfirmPasswordField, new NotEmptyValidator(), mConfirmPasswordValidator);
  }

  private void populateFields() {
    mEmailField.setText(getIntent().getStringExtra("accountEmail"));

    // When the build config supplies a test password, both password fields are pre-filled with it
    // so they pass the match check.
    if (BuildConfig.TEST_ACCOUNT_PASSWORD != null) {
      mPasswordField.setText(BuildConfig.TEST_ACCOUNT_PASSWORD);
      mConfirmPasswordField.setText(BuildConfig.TEST_ACCOUNT_PASSWORD);
    }
  }

  //--------------------------------------------------------------------------------------------------------------------
  //  Click Handling
  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_create_account) {
      // The connection check applies only to the button; the send-key path in onEditorAction calls
      // handleCreateClick directly.
      if (NetHelper.hasConnection()) {
        handleCreateClick();
      } else {
        showToast("Network Unavailable", Toast.LENGTH_LONG);
      }
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEND) {
      handleCreateClick();
    }
    // Returning false leaves the editor's default handling of the action in place.
    return false;
  }

  //--------------------------------------------------------------------------------------------------------------------
  //  Core Logic
  //--------------------------------------------------------------------------------------------------------------------
  private void handleCreateClick() {
    if (mForm.validateAll()) {
      getSupportLoaderManager().restartLoader(101, null, mLoaderCallbacks);
    }
  }

  //--------------------------------------------------------------------------------------------------------------------
  //  Launcher Management
  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 108 is the request code used by launchSelectPreferredStore, and only a successful store
    // choice continues the flow.
    if (requestCode == 108 && resultCode == RESULT_OK) {
      showAdditionalInfoScreen();
      APP.startDeviceUpdateService(UAirship.shared().getPushManager().getChannelId());
    }
  }

  private void launchSelectPreferredStore() {
    Intent intent = new Intent(CreateAccountActivity.this, SelectPreferredStoreActivity.class);
    // Extras open store selection in required, create-account mode without its prompt.
    intent.putExtra("storeSelectionRequiredMode", true);
    intent.putExtra("showPrompt", false);
    intent.putExtra("createMode", true);
    startActivityForResult(intent, 108, null);
  }

  private void showAdditionalInfoScreen() {
    // On tablets the dialog fragment is shown and this activity stays open. On phones the
    // additional-info activity replaces this one.
    if (isTablet()) {
      AdditionalUserInfoFragment.newInstance().show(getSupportFragmentManager(), "AdditionalUserInfoFragment", true);
    } else {
      startActivity(new Intent(this, AdditionalUserInfoActivity.class));
      finish();
    }
  }

  @Override
  public void onVehiclePrepopCanceled() {
    finish();
  }

  //--------------------------------------------------------------------------------------------------------------------
  //  AnalyticsTracking Implementing
  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public String getScreenName() {
    // Fixed name this screen reports through AnalyticsTracking.
    return "Account - Creation";
  }

}
