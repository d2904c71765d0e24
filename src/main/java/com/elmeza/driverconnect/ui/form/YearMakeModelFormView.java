/*
 * Compound view of three stacked spinners for a vehicle's year, make and model, where each choice
 * clears the spinners below it and loads their values from the server. Each spinner's position 0
 * is its prompt and reads as no selection; a spinner without values stays disabled, and one with a
 * single value selects it by itself. Each spinner is also a SpinnerItem that requires a real
 * choice, and getItems exposes these items. The listener hears only about selections on the
 * spinner marked last touched or last auto-set.
 */
package com.elmeza.driverconnect.ui.form;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.network.VehicleAttributesResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.selbetia.toolkit.threading.iM3AsyncTask;
import com.selbetia.toolkit.ui.form.iM3Form;
import com.selbetia.toolkit.ui.form.iM3FormValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, make and model spinners: the makes of the chosen year and the models of the chosen make
 * come from the server. Each spinner is a form item that requires a choice.
 */
public class YearMakeModelFormView extends LinearLayout {
	/**
	 * The number of years offered: if the current year is Y, the list runs from Y+1 down to Y−28.
	 */
	private static final int YEARS = 30;

	public interface OnSpinnerItemSelectedListener {
		/**
		 * Called when the user chose an item, or the view chose the only one there was.
		 */
		void onSpinnerItemSelected();
	}

	private final Spinner mYearSpinner;
	private final Spinner mMakeSpinner;
	private final Spinner mModelSpinner;
	private final List<iM3Form.Item> mItems = new ArrayList<>();
	/**
	 * Set from outside through setLastTouchedSpinner; a selection on any other spinner is not
	 * reported unless it was auto-set.
	 */
	private Spinner mLastTouchedSpinner;
	/**
	 * The spinner that setValues last selected by itself because it had a single value.
	 */
	private Spinner mLastAutoSetSpinner;
	private OnSpinnerItemSelectedListener mListener;

	public YearMakeModelFormView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mYearSpinner = addSpinner(R.string.car_registration_year);
		mMakeSpinner = addSpinner(R.string.car_registration_make);
		mModelSpinner = addSpinner(R.string.car_registration_model);

		List<String> years = new ArrayList<>();
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// Newest first; the loop stops once year reaches nextYear − YEARS, which gives exactly
		// YEARS entries.
		for (int year = nextYear; year > nextYear - YEARS; year--)
			years.add(Integer.toString(year));
		setValues(mYearSpinner, years);
		// Make and model start disabled, with only their prompts, until a year is chosen.
		setValues(mMakeSpinner, null);
		setValues(mModelSpinner, null);
	}

	private Spinner addSpinner(int promptResId) {
		final Spinner spinner = new Spinner(getContext());
		spinner.setPrompt(getContext().getString(promptResId));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onSelected(spinner);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Items are added in creation order, so getItems lists year, make, model.
		mItems.add(new SpinnerItem(spinner));
		return spinner;
	}

	/**
	 * Fills the spinner with its prompt, then the values; without values it stays disabled.
	 */
	private void setValues(Spinner spinner, List<String> values) {
		List<String> items = new ArrayList<>();
		// The prompt doubles as item 0, which getSelection reads as no choice.
		items.add(spinner.getPrompt().toString());
		if (values != null)
			items.addAll(values);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter puts the selection back on the prompt, so any earlier choice in this
		// spinner is gone.
		spinner.setAdapter(adapter);
		spinner.setEnabled(values != null && !values.isEmpty());
		// A single value is selected at position 1 and the spinner is marked auto-set, so
		// onSelected reports it; a year whose only make is auto-set then loads that make's models
		// at once.
		if (values != null && values.size() == 1) {
			mLastAutoSetSpinner = spinner;
			spinner.setSelection(1);
		}
	}

	private void onSelected(Spinner spinner) {
		// A year change clears makes and models, then loads that year's makes unless the prompt
		// was picked.
		if (spinner == mYearSpinner) {
			setValues(mMakeSpinner, null);
			setValues(mModelSpinner, null);
			if (getSelectedYear() != null)
				new LoadValuesTask(mMakeSpinner).execute(getSelectedYear());
		} else if (spinner == mMakeSpinner) {
			setValues(mModelSpinner, null);
			if (getSelectedMake() != null)
				new LoadValuesTask(mModelSpinner).execute(getSelectedYear(), getSelectedMake());
		}

		// Selections that the adapters make by themselves are not the user's
		if (mListener != null && (spinner == mLastTouchedSpinner || spinner == mLastAutoSetSpinner))
			mListener.onSpinnerItemSelected();
	}

	private static String getSelection(Spinner spinner) {
		// Position 0 is the prompt and gives null; any later position gives the item's text.
		return spinner.getSelectedItemPosition() > 0 ? (String) spinner.getSelectedItem() : null;
	}

	public String getSelectedYear() {
		return getSelection(mYearSpinner);
	}

	public String getSelectedMake() {
		return getSelection(mMakeSpinner);
	}

	public String getSelectedModel() {
		return getSelection(mModelSpinner);
	}

	public Spinner getYearSpinner() {
		return mYearSpinner;
	}

	public Spinner getMakeSpinner() {
		return mMakeSpinner;
	}

	public Spinner getModelSpinner() {
		return mModelSpinner;
	}

	public List<iM3Form.Item> getItems() {
		return mItems;
	}

	public void setLastTouchedSpinner(Spinner spinner) {
		mLastTouchedSpinner = spinner;
	}

	public void setLastAutoSetSpinner(Spinner spinner) {
		mLastAutoSetSpinner = spinner;
	}

	public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * A spinner as a form item: its value is the chosen item, or empty while the prompt shows.
	 */
	private static class SpinnerItem implements iM3Form.Item {
		private final Spinner mSpinner;
		private final List<iM3FormValidator> mValidators = new ArrayList<>();

		SpinnerItem(Spinner spinner) {
			mSpinner = spinner;
			mValidators.add(new NotEmptyValidator());
		}

		@Override
		public void addValidator(iM3FormValidator validator) {
			mValidators.add(validator);
		}

		@Override
		public boolean validate() {
			String value = getSelection(mSpinner);
			// A missing choice goes in as an empty string, which the NotEmptyValidator added in
			// the constructor rejects; the result of firstFailure is the error message, and null
			// means every validator passed.
			String message = iM3Form.firstFailure(mValidators, value == null ? "" : value);
			// The error shows on the selected row when that is a TextView; a null message clears
			// an earlier error.
			if (mSpinner.getSelectedView() instanceof TextView)
				((TextView) mSpinner.getSelectedView()).setError(message);
			return message == null;
		}
	}

	/**
	 * Loads the makes of a year, or the models of a year and make, into the spinner.
	 */
	private class LoadValuesTask extends iM3AsyncTask<String, Void, VehicleAttributesResponse> {
		private final Spinner mSpinner;

		LoadValuesTask(Spinner spinner) {
			// The view's context must be a FragmentActivity, or this cast throws
			// ClassCastException when a load starts.
			super((FragmentActivity) getContext(), LoadValuesTask.class.getSimpleName());
			mSpinner = spinner;
		}

		@Override
		protected VehicleAttributesResponse doInBackground(String... params) {
			// One parameter (a year) asks for makes; two (a year and a make) ask for models.
			return params.length == 1 ? WebServices.getVehicleMakes(params[0]) : WebServices.getVehicleModels(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(VehicleAttributesResponse response) {
			// On failure the spinner keeps the disabled, prompt-only state that onSelected gave it
			// before the load.
			if (response.isSuccessful())
				setValues(mSpinner, response.getValues());
		}
	}
}
