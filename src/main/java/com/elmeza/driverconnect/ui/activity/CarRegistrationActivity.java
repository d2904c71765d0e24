/*
 * Builds a vehicle lookup form whose fields come from a server list, then passes what the user
 * typed to the search screen. onCreate wires the Cancel and Continue buttons and starts
 * GetRegistrationOptionsTask, which shows a progress bar, fetches the options and, on success,
 * calls showRegistrationOptions. That method adds VIN, license plate and invoice rows as listed,
 * then always adds a required last-name row and the year/make/model view; an error or empty list
 * shows a toast and finishes instead. Every row is inserted above the spacer view, registered in
 * mForm, and tagged with its label resource id so buildRegistrationData can read it back when
 * Continue passes validation. Focus and touch listeners keep the year/make/model view's
 * last-touched and last-auto-set spinner state in step with where the user is working.
 */
package com.elmeza.driverconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmeza.driverconnect.AnalyticsTracking;
import com.elmeza.driverconnect.PrivacyPolicyManager;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.CarRegistrationData;
import com.elmeza.driverconnect.domainobjects.legacy.CarRegistrationOption;
import com.elmeza.driverconnect.network.VehicleRegistrationModulesResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.ui.form.NotEmptyValidator;
import com.elmeza.driverconnect.ui.form.YearMakeModelFormView;
import com.elmeza.driverconnect.utils.ActivityHelper;
import com.elmeza.driverconnect.utils.MiscUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selbetia.toolkit.threading.iM3AsyncTask;
import com.selbetia.toolkit.ui.form.iM3Form;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.selbetia.toolkit.ui.form.iM3FormValidator;

import java.util.List;

/**
 * Activity to gather information from the user for searching for car/coupons.
 *
 */
public class CarRegistrationActivity extends BaseActivity implements AnalyticsTracking {
  /**
   * Each label resource id is also used as the view tag of its field, so getField and
   * onActivityResult find a field with findViewWithTag using the same id.
   */
  private static final int LAST_NAME_LABEL = R.string.account_last_name;
  private static final int VIN_LABEL = R.string.my_cars_vin;
  private static final int LICENSE_PLATE_LABEL = R.string.car_registration_license_plate_label;
  private static final int INVOICE_NUMBER_LABEL = R.string.car_registration_invoice_number_label;

  /**
   * Collects every field added by the row builders, with their validators, so validateAll on
   * Continue checks them all at once.
   */
  private iM3Form mForm = new iM3Form();
  private LinearLayout mContentContainer;
  private YearMakeModelFormView mYearMakeModelForm;
  /**
   * Shared by all text rows, including the VIN field, so that moving into any of them resets the
   * spinner tracking.
   */
  private View.OnFocusChangeListener mFocusableFieldFocusChangedListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        // a text field took focus, so forget the spinner tracking state
        mYearMakeModelForm.setLastTouchedSpinner(null);
        mYearMakeModelForm.setLastAutoSetSpinner(null);
      }
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // The zxing IntentIntegrator returns null for results that do not come from its scan request,
    // so other activity results are ignored here.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,
        intent);
    if (resultCode != RESULT_CANCELED && result != null) {
      String scanResult = result.getContents();
      // If the server list had no VIN option, no view carries the VIN tag, the lookup returns null
      // and the scan result is dropped.
      EditText vinField = (EditText) mContentContainer.findViewWithTag(VIN_LABEL);
      if (vinField != null) {
        vinField.setText(scanResult);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.car_registration_activity);

    setActionBarTitle(getString(R.string.car_registration_title));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.btn_continue:
            onContinueClick();
            break;
          case R.id.btn_cancel:
            setResult(RESULT_CANCELED);
            finish();
            break;
        }
      }
    };

    mContentContainer = (LinearLayout) findViewById(R.id.content_container);
    findViewById(R.id.btn_cancel).setOnClickListener(listener);
    findViewById(R.id.btn_continue).setOnClickListener(listener);

    // A caller that sets "isFromPrepop" gets the post-prepopulation instruction text in place of
    // the layout's default.
    boolean isFromPrepop = getIntent().getBooleanExtra("isFromPrepop", false);
    if (isFromPrepop) {
      TextView instructionText = (TextView) findViewById(R.id.instructions);
      instructionText.setText(R.string.car_registration_post_prepop_instructions);
    }

    // Support Privacy Policy link requirement for Vehicle Add
    if (PrivacyPolicyManager.getInstance().showLink("ADD_VEHICLE_BY_NAME")) {
      PrivacyPolicyManager.setupLink(this, findViewById(R.id.privacy_policy_link));
    }

    // Form rows are built only when this task finishes; until then the content container stays
    // hidden behind the progress bar.
    new GetRegistrationOptionsTask(this).execute();
  }

  private void onContinueClick() {
    // Only when every registered validator passes is the search screen started; otherwise the user
    // stays here.
    if (mForm.validateAll()) {
      Intent i = new Intent(this, CarRegistrationSearchActivity.class);
      i.putExtra("carRegistrationData", buildRegistrationData());
      startActivity(i);
    }
  }

  /**
   * Contact and address fields come from the signed-in user, if there is one. Text fields go
   * through getFieldValue, so blank or absent rows give null, and year, make and model are the
   * spinner selections.
   */
  private CarRegistrationData buildRegistrationData() {

    CarRegistrationData data = new CarRegistrationData();

    if (APP.getCurrentUser() != null) {

      data.setEmail(APP.getCurrentUser().getEmail());
      data.setHomePhone(APP.getCurrentUser().getHomePhone());
      data.setMobilePhone(APP.getCurrentUser().getMobilePhone());
      data.setWorkPhone(APP.getCurrentUser().getWorkPhone());
      data.setStreet(APP.getCurrentUser().getStreet());
      data.setCity(APP.getCurrentUser().getCity());
      data.setState(APP.getCurrentUser().getState());
      data.setZip(APP.getCurrentUser().getZipCode());
    }

    data.setLastName(getFieldValue(LAST_NAME_LABEL));
    data.setVin(getFieldValue(VIN_LABEL));
    data.setLicensePlate(getFieldValue(LICENSE_PLATE_LABEL));
    data.setInvoiceNumber(getFieldValue(INVOICE_NUMBER_LABEL));
    data.setYear(mYearMakeModelForm.getSelectedYear());
    data.setMake(mYearMakeModelForm.getSelectedMake());
    data.setModel(mYearMakeModelForm.getSelectedModel());
    return data;
  }

  /**
   * Returns null both for a field that was never added and for one left blank. For example, an
   * empty optional license plate yields null rather than "".
   */
  private String getFieldValue(@StringRes int labelRes) {
    String fieldValue = null;
    iM3FormEditText field = getField(labelRes);
    if (field != null && !TextUtils.isEmpty(field.getValue())) {
      fieldValue = field.getValue();
    }
    return fieldValue;
  }

  private iM3FormEditText getField(@StringRes int labelRes) {
    // setTag and findViewWithTag both box the int id to an Integer, and View compares tags with
    // equals, so the same label id finds the field.
    return (iM3FormEditText) mContentContainer.findViewWithTag(labelRes);
  }

  private void addDivider() {
    View divider = getLayoutInflater().inflate(R.layout.horizontal_gray_divider, mContentContainer, false);
    // The spacer index is read after the row was inserted, so the divider lands directly below
    // that row and still above the spacer.
    mContentContainer.addView(divider, getRowInsertionIndex());
  }

  /**
   * Required rows get the required hint and a NotEmptyValidator. Optional rows get no validator,
   * so a blank value passes validation.
   */
  private void addEditTextRow(@StringRes int labelRes, boolean required) {
    View editableFieldRow = getLayoutInflater().inflate(R.layout.form_edittext_list_item, mContentContainer, false);
    TextView labelView = (TextView) editableFieldRow.findViewById(R.id.label);
    labelView.setText(labelRes);
    iM3FormEditText field = (iM3FormEditText) editableFieldRow.findViewById(R.id.field);
    field.setTag(labelRes);
    if (required) {
      field.setHint(R.string.common_required_hint);
      field.addValidator(new NotEmptyValidator());
    }
    field.setOnFocusChangeListener(mFocusableFieldFocusChangedListener);
    mForm.addItem(field);

    // The insertion index is recomputed on every call. Because the spacer moves down as rows go in
    // above it, rows appear in the order they are added.
    mContentContainer.addView(editableFieldRow, getRowInsertionIndex());
    addDivider();
  }

  private void addVinOption() {
    View editableFieldRow = getLayoutInflater().inflate(R.layout.vin_entry_list_item, mContentContainer, false);
    iM3FormEditText vinField = (iM3FormEditText) editableFieldRow.findViewById(R.id.vin_field);
    vinField.setTag(VIN_LABEL);
    vinField.addValidator(new iM3FormValidator() {
      @Override
      public boolean isValid(String value) {
        // VIN is optional: an empty value passes, and any other value must be exactly 17
        // characters, so a 16-character entry fails with the invalid-VIN message.
        return TextUtils.isEmpty(value) || 17 == value.length();
      }

      @Override
      public String getMessage() {
        return getString(R.string.car_registration_invalid_vin);
      }
    });
    mForm.addItem(vinField);
    vinField.setOnFocusChangeListener(mFocusableFieldFocusChangedListener);
    View btnScanner = editableFieldRow.findViewById(R.id.btn_scanner);
    btnScanner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        IntentIntegrator integrator = new IntentIntegrator(CarRegistrationActivity.this);
        // The scan is limited to one-dimensional barcode formats, and the result comes back
        // through onActivityResult.
        integrator.initiateScan(IntentIntegrator.ONE_D_CODE_TYPES);
      }
    });

    mContentContainer.addView(editableFieldRow, getRowInsertionIndex());
    addDivider();
  }

  private void addYearMakeModelOption() {
    mYearMakeModelForm = new YearMakeModelFormView(this);
    mYearMakeModelForm.setBackgroundColor(getResources().getColor(R.color.gray_bg_normal));
    mContentContainer.addView(mYearMakeModelForm, getRowInsertionIndex());

    // The year/make/model view's own items join mForm, so validateAll checks the spinners along
    // with the text rows.
    mForm.addItems(mYearMakeModelForm.getItems());

    // Touching a spinner drops focus from any text field and closes the keyboard. It also records
    // that spinner as the one the user touched. Returning true consumes the event, so the click
    // has to be fired by hand, once per tap, when it is released.
    View.OnTouchListener onSpinnerTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (getCurrentFocus() != null) {
          hideFocus();
        }
        mYearMakeModelForm.setLastTouchedSpinner((Spinner) v);
        mYearMakeModelForm.setLastAutoSetSpinner(null);
        if (event.getAction() == MotionEvent.ACTION_UP) {
          v.performClick();
        }
        return true;
      }
    };

    mYearMakeModelForm.getYearSpinner().setOnTouchListener(onSpinnerTouchListener);
    mYearMakeModelForm.getMakeSpinner().setOnTouchListener(onSpinnerTouchListener);
    mYearMakeModelForm.getModelSpinner().setOnTouchListener(onSpinnerTouchListener);

    // Picking a spinner item also clears text focus and closes the keyboard.
    mYearMakeModelForm.setOnSpinnerItemSelectedListener(new YearMakeModelFormView.OnSpinnerItemSelectedListener() {
      @Override
      public void onSpinnerItemSelected() {
        hideFocus();
      }
    });
  }

  /**
   * Every inserted row goes directly above the spacer view, so the layout's spacer must be a child
   * of the content container.
   */
  private int getRowInsertionIndex() {
    return mContentContainer.indexOfChild(findViewById(R.id.spacer));
  }

  private void hideFocus() {
    // getCurrentFocus is read before clearFocus, because clearing focus changes what it returns.
    if (getCurrentFocus() != null) {
      ActivityHelper.hideSoftKeyboard(CarRegistrationActivity.this, getCurrentFocus());
      getCurrentFocus().clearFocus();
    }
  }

  /**
   * This visibility swap is reversed by showRegistrationOptions once the options arrive.
   */
  private void showProgressBar() {
    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    mContentContainer.setVisibility(View.GONE);
  }

  private void showRegistrationOptions(List<CarRegistrationOption> regOptions) {
    findViewById(R.id.progress_bar).setVisibility(View.GONE);
    mContentContainer.setVisibility(View.VISIBLE);

    // Add fields as specified by registration option list
    for (CarRegistrationOption option : regOptions) {
      // Keys other than VIN, LICENSE_PLATE and INVOICE_NUMBER add nothing. A key repeated in the
      // list adds its row twice, and tag lookups then find only the first copy.
      switch (option.getKey()) {
        case VIN:
          addVinOption();
          break;

        case LICENSE_PLATE:
          addEditTextRow(LICENSE_PLATE_LABEL, false);
          break;

        case INVOICE_NUMBER:
          addEditTextRow(INVOICE_NUMBER_LABEL, false);
          break;
      }
    }

    // Always add last name (required) and year-make-model fields - must always be present, even if not
    // in registration options
    addEditTextRow(LAST_NAME_LABEL, true);
    addYearMakeModelOption();

    // The IME Next action on last name hides the keyboard and opens the year spinner. It marks the
    // year spinner as last touched, just as a tap on it would.
    getField(LAST_NAME_LABEL).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          ActivityHelper.hideSoftKeyboard(CarRegistrationActivity.this, view);
          mYearMakeModelForm.setLastTouchedSpinner(mYearMakeModelForm.getYearSpinner());
          mYearMakeModelForm.getYearSpinner().performClick();
          return true;
        }
        return false;
      }
    });

    // Pre-populate last name from account info
    if (APP.getCurrentUser() != null) {
      // The last-name field is filled from the account after the row exists, so getField finds it.
      getField(LAST_NAME_LABEL).setValue(APP.getCurrentUser().getLastName());
    }
  }

  //--------------------------------------------------------------------------------------------------------------------
  //  AnalyticsTracking Implementing
  //--------------------------------------------------------------------------------------------------------------------
  @Override
  public String getScreenName() {
    // Fixed name this screen reports through AnalyticsTracking.
    return "My Cars - Add Vehicle";
  }

  /**
   * Declared static, so it holds no implicit reference to the activity; it reaches the activity
   * only through the base task's getActivity.
   */
  private static class GetRegistrationOptionsTask extends iM3AsyncTask<Void, Void, VehicleRegistrationModulesResponse> {

    GetRegistrationOptionsTask(FragmentActivity activity) {
      super(activity, GetRegistrationOptionsTask.class.getSimpleName());
    }

    @Override
    protected void onPreExecute() {
      getActivity().showProgressBar();
    }

    @Override
    protected VehicleRegistrationModulesResponse doInBackground(Void... params) {
      // Background step of the task; the response is handled in onPostExecute.
      return WebServices.getCarRegistrationOptions();
    }

    @Override
    protected void onPostExecute(VehicleRegistrationModulesResponse response) {
      // Both a failed response and an empty option list end the screen with an error toast, so the
      // form is never shown without server options.
      if (response.isSuccessful() && !MiscUtils.isEmpty(response.getRegistrationOptions())) {
        getActivity().showRegistrationOptions(response.getRegistrationOptions());
      } else {
        getActivity().showToast(R.string.car_registration_error_loading_options);
        getActivity().finish();
      }
    }

    @Override
    public CarRegistrationActivity getActivity() {
      // Narrows the base activity to this class so the task can call its private helpers. In this
      // file the task is only ever constructed with a CarRegistrationActivity.
      return (CarRegistrationActivity) super.getActivity();
    }
  }
}
