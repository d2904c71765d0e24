/*
 * Launcher screen that asks DmeWebService to initialize the app and check the version, then
 * listens for its local broadcasts. The initialize broadcast swaps the progress bar for the entry
 * buttons, and a version check with a non-zero status opens an alert. On first creation it also
 * asks for fine location permission; it refreshes cached data each time it comes back from being
 * stopped and turns entry taps into screens. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.elmeza.driverconnect.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.legacy.StatusMessage;
import com.elmeza.driverconnect.network.DigitalGarageResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.services.DmeWebService;
import com.selbetia.toolkit.threading.iM3AsyncTask;

/**
 * The launcher. It has the app initialized and its version checked, then shows the app's entries.
 */
public class MainActivity extends BaseActivity {
	private static final int REQUEST_LOCATION = 1;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter in onCreate lets in only these two actions, so the else branch handles
			// version checks alone.
			if (DmeWebService.ACTION_INITIALIZE_APP.equals(intent.getAction())) {
				findViewById(R.id.progress_bar).setVisibility(View.GONE);
				findViewById(R.id.entries).setVisibility(View.VISIBLE);
			} else {
				// Status 0 is a current version; any other status tells the user to update
				StatusMessage status = intent.getParcelableExtra("statusMessage");
				// A missing statusMessage extra shows nothing, just as a current version does.
				if (status != null && status.getStatus() != 0)
					showAlertDialog(getString(R.string.version_check_title), status.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		IntentFilter filter = new IntentFilter(DmeWebService.ACTION_INITIALIZE_APP);
		filter.addAction(DmeWebService.ACTION_VERSION_CHECK);
		// The receiver is registered before the services are started, so no broadcast from them
		// can come before it exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

		// Only on a first creation; after recreation neither the service requests nor the
		// permission prompt run again.
		if (savedInstanceState == null) {
			startDmeWebService(DmeWebService.ACTION_INITIALIZE_APP);
			startDmeWebService(DmeWebService.ACTION_VERSION_CHECK);
			// The stores' geofences are handed to Play services only with this permission
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						REQUEST_LOCATION);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when the activity returns from being stopped, not on its first
		// start, so cached data is refreshed only on coming back.
		startDmeWebService(DmeWebService.ACTION_REFRESH_CACHED_DATA);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so LocalBroadcastManager keeps no reference to
		// a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Opens the screen of the entry tapped.
	 */
	public void onEntryClick(View entry) {
		// Ids not listed do nothing; the Digital Garage entry starts a fetch, and its screen opens
		// only when the fetch succeeds.
		switch (entry.getId()) {
			case R.id.btn_login:
				startActivity(new Intent(this, LoginActivity.class));
				break;
			case R.id.btn_create_account:
				startActivity(new Intent(this, CreateAccountActivity.class));
				break;
			case R.id.btn_add_vehicle:
				startActivity(new Intent(this, CarRegistrationActivity.class));
				break;
			case R.id.btn_digital_garage:
				new GetDigitalGarageTask(this).execute();
				break;
			case R.id.btn_tools:
				startActivity(new Intent(this, ToolsActivity.class));
				break;
			case R.id.btn_store_locations:
				startActivity(new Intent(this, StoreLocationsActivity.class));
				break;
		}
	}

	private void startDmeWebService(String action) {
		// Each service request is an intent that differs only by its action.
		startService(new Intent(this, DmeWebService.class).setAction(action));
	}

	/**
	 * Fetches the Digital Garage's content and opens the screen that shows it.
	 */
	private static class GetDigitalGarageTask extends iM3AsyncTask<Void, Void, DigitalGarageResponse> {
		GetDigitalGarageTask(FragmentActivity activity) {
			super(activity, GetDigitalGarageTask.class.getSimpleName());
		}

		@Override
		protected DigitalGarageResponse doInBackground(Void... params) {
			return WebServices.getDigitalGarage();
		}

		@Override
		protected void onPostExecute(DigitalGarageResponse response) {
			// Only MainActivity constructs this task, in onEntryClick, so the cast holds.
			MainActivity activity = (MainActivity) getActivity();
			if (activity == null)
				return;
			// On failure the server's message shows in a long toast, and no screen opens.
			if (!response.isSuccessful()) {
				activity.showToast(response.getErrorMessage(), Toast.LENGTH_LONG);
				return;
			}
			// These extra keys are what the receiving activity has to read back.
			activity.startActivity(new Intent(activity, DigitalGarageActivity.class)
					.putExtra("Title", response.getTitle())
					.putExtra("Download", response.getDownload())
					.putExtra("Intro", response.getIntro())
					.putExtra("IconURL", response.getIconUrl())
					.putParcelableArrayListExtra("ImageSlide", response.getImageSlide())
					.putExtra("appUrl", response.getAppUrl()));
		}
	}
}
