/*
 * Runs one vehicle search on the server with the CarRegistrationData that the starting intent
 * carries. The search runs in an iM3AsyncTask, and its result then replaces the progress bar with
 * an error, a no-match note or the list of vehicles. Every view change goes through the activity
 * that getActivity() returns.
 */
package com.elmeza.driverconnect.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.driverconnect.AnalyticsTracking;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.CarRegistrationData;
import com.elmeza.driverconnect.network.VehicleSearchResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.utils.MiscUtils;
import com.selbetia.toolkit.threading.iM3AsyncTask;

/**
 * Shows the dealer's vehicles that match what the user entered in CarRegistrationActivity.
 */
public class CarRegistrationSearchActivity extends BaseActivity implements AnalyticsTracking {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_registration_search_activity);
		setActionBarTitle(getString(R.string.car_registration_search_title));
		// The extra under carRegistrationData becomes data[0] of the task; a new search starts on
		// each onCreate, including after the activity is recreated.
		new SearchTask(this).execute((CarRegistrationData) getIntent().getSerializableExtra("carRegistrationData"));
	}

	@Override
	public String getScreenName() {
		return "My Cars - Add Vehicle - Search";
	}

	private static class SearchTask extends iM3AsyncTask<CarRegistrationData, Void, VehicleSearchResponse> {
		SearchTask(FragmentActivity activity) {
			super(activity, SearchTask.class.getSimpleName());
		}

		@Override
		protected VehicleSearchResponse doInBackground(CarRegistrationData... data) {
			return WebServices.searchVehicles(data[0]);
		}

		@Override
		protected void onPostExecute(VehicleSearchResponse response) {
			FragmentActivity activity = getActivity();
			// Without an activity the result is dropped and no view is touched.
			if (activity == null)
				return;
			// The progress bar hides in every outcome; the message view stays only in the error
			// and no-match cases.
			activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			TextView message = (TextView) activity.findViewById(R.id.message);
			if (!response.isSuccessful()) {
				message.setText(response.getErrorMessage());
			} else if (MiscUtils.isEmpty(response.getVehicles())) {
				message.setText(R.string.car_registration_search_no_match);
			} else {
				// Each vehicle appears as its toString() in a plain list row.
				message.setVisibility(View.GONE);
				((ListView) activity.findViewById(R.id.vehicle_list))
						.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, response.getVehicles()));
			}
		}
	}
}
