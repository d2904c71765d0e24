/*
 * Loads every store on creation into a list; tapping one sends the current user, with that store's
 * id as its preferred store, to the server. On success the app keeps the user from the response
 * and the chosen store, then the activity finishes with RESULT_OK. On any failure a long toast
 * shows the server's message and the list stays, so the user can pick again. Both calls run as
 * iM3AsyncTask jobs that drop their result when getActivity() gives null.
 */
package com.elmeza.driverconnect.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elmeza.driverconnect.AnalyticsTracking;
import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.StoreDetails;
import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.elmeza.driverconnect.network.AccountInfoResponse;
import com.elmeza.driverconnect.network.StoresResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.selbetia.toolkit.threading.iM3AsyncTask;

/**
 * Lists the dealer's stores; the one chosen becomes the user's preferred store, on the server and
 * in the app, and the result is RESULT_OK.
 */
public class SelectPreferredStoreActivity extends BaseActivity implements AnalyticsTracking {
	private ListView mStoreList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_preferred_store_activity);
		setActionBarTitle(getString(R.string.select_store_title));

		mStoreList = (ListView) findViewById(R.id.store_list);
		mStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's item is the StoreDetails that the adapter holds; each tap
				// starts a save of its own.
				new SavePreferredStoreTask(SelectPreferredStoreActivity.this)
						.execute((StoreDetails) parent.getItemAtPosition(position));
			}
		});
		new GetStoresTask(this).execute();
	}

	/**
	 * In the required mode that creating an account asks for, Back stays until a store is chosen.
	 */
	@Override
	public void onBackPressed() {
		// BaseActivity routes the Up arrow through onBackPressed too, so in required mode Up is
		// held back as well.
		if (getIntent().getBooleanExtra("storeSelectionRequiredMode", false))
			showToast(R.string.select_store_required);
		else
			super.onBackPressed();
	}

	@Override
	public String getScreenName() {
		return "Account - Select Preferred Store";
	}

	private static class GetStoresTask extends iM3AsyncTask<Void, Void, StoresResponse> {
		GetStoresTask(FragmentActivity activity) {
			super(activity, GetStoresTask.class.getSimpleName());
		}

		@Override
		protected StoresResponse doInBackground(Void... params) {
			// The same call the store locator makes, here with no keywords, no location and radius
			// 0.
			return WebServices.getStores(null, null, 0);
		}

		@Override
		protected void onPostExecute(StoresResponse response) {
			SelectPreferredStoreActivity activity = (SelectPreferredStoreActivity) getActivity();
			if (activity == null)
				return;
			if (response.isSuccessful())
				activity.mStoreList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, response.getStores()));
			else
				activity.showToast(response.getErrorMessage(), Toast.LENGTH_LONG);
		}
	}

	private static class SavePreferredStoreTask extends iM3AsyncTask<StoreDetails, Void, AccountInfoResponse> {
		private StoreDetails mStore;

		SavePreferredStoreTask(FragmentActivity activity) {
			super(activity, SavePreferredStoreTask.class.getSimpleName());
		}

		@Override
		protected AccountInfoResponse doInBackground(StoreDetails... stores) {
			// Kept for onPostExecute, which saves it as the preferred store on success; AsyncTask
			// makes this write visible there.
			mStore = stores[0];
			User user = MainApp.getInstance().getCurrentUser();
			// The id is set on the user that getCurrentUser returned, and updateUser sends that
			// user.
			user.setPreferredStoreId(mStore.getStoreId());
			return WebServices.updateUser(user);
		}

		@Override
		protected void onPostExecute(AccountInfoResponse response) {
			SelectPreferredStoreActivity activity = (SelectPreferredStoreActivity) getActivity();
			if (activity == null)
				return;
			if (response.isSuccessful()) {
				// The user in the response replaces the app's current user, and the chosen store
				// is kept next to it.
				activity.APP.setUser(response.getUser());
				activity.APP.setPreferredStore(mStore);
				activity.setResult(RESULT_OK);
				activity.finish();
			} else {
				activity.showToast(response.getErrorMessage(), Toast.LENGTH_LONG);
			}
		}
	}
}
