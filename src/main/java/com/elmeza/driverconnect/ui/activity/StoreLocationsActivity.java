/*
 * Store locator. The fields hold the current search (keyword or location mode, place, radius,
 * keywords) and the sort order; each search change updates them and calls search(), which starts a
 * SearchStoresTask from a snapshot of them. A successful result goes through showStores, which
 * keeps a sorted copy in mStores and rebinds the list. Choosing a new sort order re-sorts that
 * copy without asking the server again.
 */
package com.elmeza.driverconnect.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elmeza.driverconnect.AnalyticsTracking;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.domainobjects.StoreDetails;
import com.elmeza.driverconnect.network.StoresResponse;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.ui.fragment.LocationSearchDialog;
import com.elmeza.driverconnect.ui.fragment.LocationSortDialog;
import com.selbetia.toolkit.threading.iM3AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The dealer's stores, searched by keywords or by distance from a place, and sorted.
 */
public class StoreLocationsActivity extends BaseActivity implements View.OnClickListener, AnalyticsTracking,
		LocationSearchDialog.EventListener, LocationSortDialog.EventListener {
	/**
	 * True only after onLocationSearch; it decides whether mLocationName is sent.
	 */
	private boolean mIsLocationSearch;
	private String mLocationName;
	private int mSearchRadius = LocationSearchDialog.DEFAULT_SEARCH_RADIUS;
	private String mKeywords;
	private LocationSortDialog.SortOrder mSortOrder = LocationSortDialog.SortOrder.ALPHABETICALLY_ASCENDING;
	/**
	 * The last stores shown. It starts empty, so a sort chosen before any result just shows an
	 * empty list.
	 */
	private List<StoreDetails> mStores = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_locations_activity);
		setActionBarTitle(getString(R.string.store_locations_title));
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_sort).setOnClickListener(this);
		search();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			// The dialog is seeded with the current values, including a place and radius kept from
			// an earlier location search.
			LocationSearchDialog dialog = LocationSearchDialog.newInstance(mIsLocationSearch, mLocationName, mSearchRadius, mKeywords);
			dialog.setEventListener(this);
			dialog.show(getSupportFragmentManager(), LocationSearchDialog.TAG);
		} else if (v.getId() == R.id.btn_sort) {
			LocationSortDialog dialog = LocationSortDialog.newInstance(mSortOrder);
			dialog.setEventListener(this);
			dialog.show(getSupportFragmentManager(), LocationSortDialog.TAG);
		}
	}

	@Override
	public void onLocationSearch(String locationName, int radius, String keywords) {
		mIsLocationSearch = true;
		mLocationName = locationName;
		mSearchRadius = radius;
		mKeywords = keywords;
		search();
	}

	@Override
	public void onKeywordSearch(String keywords) {
		// The location name and radius stay in the fields for the next dialog, but no location is
		// sent while this is false.
		mIsLocationSearch = false;
		mKeywords = keywords;
		search();
	}

	@Override
	public void onClearClick() {
		mIsLocationSearch = false;
		mLocationName = null;
		mSearchRadius = LocationSearchDialog.DEFAULT_SEARCH_RADIUS;
		mKeywords = null;
		search();
	}

	@Override
	public void onSortOrderSelected(LocationSortDialog.SortOrder sortOrder) {
		mSortOrder = sortOrder;
		// Re-sorts the last results only; no request is made.
		showStores(mStores);
	}

	private void search() {
		new SearchStoresTask(this).execute();
	}

	/**
	 * Shows the stores in the sort order; by distance, stores without one come last.
	 */
	private void showStores(List<StoreDetails> stores) {
		// Sorting a copy leaves the caller's list untouched.
		mStores = new ArrayList<>(stores);
		Comparator<StoreDetails> byName = new Comparator<StoreDetails>() {
			@Override
			public int compare(StoreDetails a, StoreDetails b) {
				// Case is ignored, so apple sorts before Banana.
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		switch (mSortOrder) {
			case DISTANCE_ASCENDING:
				Collections.sort(mStores, new Comparator<StoreDetails>() {
					@Override
					public int compare(StoreDetails a, StoreDetails b) {
						// A missing distance counts as Double.MAX_VALUE, so distances null, 2.5,
						// 1.0 sort as 1.0, 2.5, null; Collections.sort is stable, so two stores
						// without a distance keep the server's order.
						double aDistance = a.getDistance() == null ? Double.MAX_VALUE : a.getDistance();
						double bDistance = b.getDistance() == null ? Double.MAX_VALUE : b.getDistance();
						return Double.compare(aDistance, bDistance);
					}
				});
				break;
			case ALPHABETICALLY_ASCENDING:
				Collections.sort(mStores, byName);
				break;
			case ALPHABETICALLY_DESCENDING:
				// Reversing the name comparator gives Z to A, still ignoring case.
				Collections.sort(mStores, Collections.reverseOrder(byName));
				break;
		}
		((ListView) findViewById(R.id.store_list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mStores));
	}

	@Override
	public String getScreenName() {
		return "Store Locations";
	}

	private static class SearchStoresTask extends iM3AsyncTask<Void, Void, StoresResponse> {
		private final String mKeywords;
		private final String mLocationName;
		private final int mRadius;

		SearchStoresTask(StoreLocationsActivity activity) {
			super(activity, SearchStoresTask.class.getSimpleName());
			// The values are read once at construction, so changes to the activity's fields after
			// this don't alter a search already running.
			mKeywords = activity.mKeywords;
			// Keywords and radius are always sent; the location name only in location mode, and
			// null otherwise.
			mLocationName = activity.mIsLocationSearch ? activity.mLocationName : null;
			mRadius = activity.mSearchRadius;
		}

		@Override
		protected StoresResponse doInBackground(Void... params) {
			return WebServices.getStores(mKeywords, mLocationName, mRadius);
		}

		@Override
		protected void onPostExecute(StoresResponse response) {
			StoreLocationsActivity activity = (StoreLocationsActivity) getActivity();
			if (activity == null)
				return;
			// A failed search leaves the current list on screen and shows the server's message.
			if (response.isSuccessful())
				activity.showStores(response.getStores());
			else
				activity.showToast(response.getErrorMessage(), Toast.LENGTH_LONG);
		}
	}
}
