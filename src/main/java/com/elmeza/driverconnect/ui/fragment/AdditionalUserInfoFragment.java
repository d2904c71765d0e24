/*
 * Shows a form for a user's first name, last name and mobile phone, saves them to the server, and
 * on success swaps the form for a prompt about adding a vehicle. The save button validates the
 * form and then starts SaveUserInfoTask. That task sends an edited copy of the current user and,
 * when the server accepts it, stores the returned user in MainApp. The prompt then either opens
 * car registration and finishes the activity, or closes this fragment and tells a
 * VehiclePrepopHost activity.
 */
package com.elmeza.driverconnect.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.elmeza.driverconnect.network.AccountInfoResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.ui.activity.CarRegistrationActivity;
import com.elmeza.driverconnect.ui.form.NotEmptyValidator;
import com.elmeza.driverconnect.utils.ActivityHelper;
import com.google.gson.Gson;
import com.selbetia.toolkit.threading.iM3AsyncTask;
import com.selbetia.toolkit.ui.form.iM3Form;
import com.selbetia.toolkit.ui.form.iM3FormEditText;

/**
 * Asks a new user's names and phone and saves them, then offers to add a vehicle.
 */
public class AdditionalUserInfoFragment extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * The screen that shows this fragment, told when the user declines to add a vehicle.
	 */
	public interface VehiclePrepopHost {
		void onVehiclePrepopCanceled();
	}

	private iM3FormEditText mFirstName;
	private iM3FormEditText mLastName;
	private iM3FormEditText mPhone;
	private final iM3Form mForm = new iM3Form();
	private View mInfoForm;
	private View mVehiclePrompt;

	public static AdditionalUserInfoFragment newInstance() {
		return new AdditionalUserInfoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.additional_user_info_fragment, container, false);
		mFirstName = (iM3FormEditText) view.findViewById(R.id.first_name);
		mLastName = (iM3FormEditText) view.findViewById(R.id.last_name);
		mPhone = (iM3FormEditText) view.findViewById(R.id.mobile_phone);
		mInfoForm = view.findViewById(R.id.info_form);
		mVehiclePrompt = view.findViewById(R.id.vehicle_prompt);
		// Only the two names must be non-empty; the phone is sent exactly as typed.
		mForm.addItem(mFirstName, new NotEmptyValidator());
		mForm.addItem(mLastName, new NotEmptyValidator());
		view.findViewById(R.id.btn_save).setOnClickListener(this);
		view.findViewById(R.id.btn_not_now).setOnClickListener(this);
		view.findViewById(R.id.btn_add_vehicle).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_save) {
			// validateAll checks every item, so each field shows its own error; the request starts
			// only when all of them pass.
			if (mForm.validateAll())
				new SaveUserInfoTask(getActivity()).execute();
		} else if (v.getId() == R.id.btn_add_vehicle) {
			startActivity(new Intent(getActivity(), CarRegistrationActivity.class).putExtra("isFromPrepop", true));
			// Finishing the activity takes it off the back stack, so leaving car registration does
			// not come back to this prompt.
			getActivity().finish();
		} else if (v.getId() == R.id.btn_not_now) {
			// getDialog() is null when the fragment is embedded in a layout rather than shown as a
			// dialog, and dismiss applies only to the dialog case.
			if (getDialog() != null)
				dismiss();
			if (getActivity() instanceof VehiclePrepopHost)
				((VehiclePrepopHost) getActivity()).onVehiclePrepopCanceled();
		}
	}

	@Override
	public String getScreenName() {
		return "Account - Additional Info";
	}

	private class SaveUserInfoTask extends iM3AsyncTask<Void, Void, AccountInfoResponse> {
		/**
		 * The user is copied through JSON, so these edits never touch MainApp's current user; that
		 * user changes only through setUser after the server succeeds.
		 */
		private final User mUser = new Gson().fromJson(new Gson().toJson(MainApp.getInstance().getCurrentUser()), User.class);

		SaveUserInfoTask(FragmentActivity activity) {
			super(activity, SaveUserInfoTask.class.getSimpleName());
			// The fields are read here on the UI thread, because doInBackground must not touch
			// views; the field initializer above has already made mUser.
			mUser.setFirstName(mFirstName.getValue());
			mUser.setLastName(mLastName.getValue());
			mUser.setMobilePhone(mPhone.getValue());
		}

		@Override
		protected AccountInfoResponse doInBackground(Void... params) {
			return WebServices.updateUser(mUser);
		}

		@Override
		protected void onPostExecute(AccountInfoResponse response) {
			// The request may finish after the fragment has been detached, and then its views are
			// no longer shown and must not be updated.
			if (!isAdded())
				return;
			if (response.isSuccessful()) {
				MainApp.getInstance().setUser(response.getUser());
				mInfoForm.setVisibility(View.GONE);
				mVehiclePrompt.setVisibility(View.VISIBLE);
			} else {
				// This toast uses the application context, so it does not depend on the fragment's
				// activity.
				ActivityHelper.showToast(response.getErrorMessage(), Toast.LENGTH_LONG);
			}
		}
	}
}
