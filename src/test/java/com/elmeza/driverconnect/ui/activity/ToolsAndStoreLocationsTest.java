/*
 * Robolectric tests that drive the loan calculator and the store locations screens through their
 * views the way a user would: typing into fields, clicking buttons, then reading the result text,
 * the latest toast or the store list. Before each test, TestHost starts its server and MainApp
 * gets the modules that WebServices fetches. Store results may arrive after the click that asks
 * for them, so the store tests compare the list through waitForStores rather than at once.
 * openDialog reaches the search and sort dialogs by clicking their buttons, flushing the fragment
 * transactions and looking the dialog up by tag.
 */
package com.elmeza.driverconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.ui.fragment.LocationSearchDialog;
import com.elmeza.driverconnect.ui.fragment.LocationSortDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToolsAndStoreLocationsTest {
	@Before
	public void startStandIn() throws Exception {
		// The server is started before the modules are read, and the modules are set on MainApp
		// before any activity is built, so every screen made in a test finds them.
		TestHost.startStandIn();
		MainApp.getInstance().setModules(WebServices.getModules().getAppModules().getModules());
	}

	/**
	 * Sets the text directly, so text watchers and formatting run as they would for typing, but no
	 * key events or focus changes happen.
	 */
	private static void type(View root, int fieldId, String text) {
		((EditText) root.findViewById(fieldId)).setText(text);
	}

	@Test
	public void loanCalculatorGivesTheMonthlyPaymentOrSaysWhatIsMissing() {
		ToolsActivity activity = Robolectric.setupActivity(ToolsActivity.class);
		assertEquals("Loan Calculator", activity.getSupportActionBar().getTitle());
		View tools = activity.findViewById(android.R.id.content);
		TextView result = (TextView) tools.findViewById(R.id.result);
		View calculate = tools.findViewById(R.id.btn_calculate);

		// The amount field treats typed digits as cents: "1200000" is 1,200,000 / 100 = 12,000.00,
		// shown with currency formatting.
		type(tools, R.id.loan_amount, "1200000");
		assertEquals("$12,000.00", ((EditText) tools.findViewById(R.id.loan_amount)).getText().toString());
		type(tools, R.id.interest_rate, "6");
		type(tools, R.id.months, "12");
		calculate.performClick();
		// An amortised payment: 12,000 at 6% a year is r = 0.005 a month, and 12,000 × 0.005 / (1
		// − 1.005^−12) ≈ 60 / 0.0581 ≈ 1,032.80.
		assertEquals("$1,032.80 per month", result.getText().toString());
		// With the focus in the rate field, which now shows "6%", Calculate still takes its rate
		assertTrue(tools.findViewById(R.id.interest_rate).requestFocus());
		calculate.performClick();
		assertEquals("$1,032.80 per month", result.getText().toString());

		// At a zero rate the payment is plain division, 12,000 / 12 = 1,000.00.
		type(tools, R.id.interest_rate, "0");
		calculate.performClick();
		assertEquals("$1,000.00 per month", result.getText().toString());

		// Each invalid case below gives its own toast: an empty month count, then zero months,
		// then a zero amount with valid months.
		type(tools, R.id.months, "");
		calculate.performClick();
		assertEquals(activity.getString(R.string.loan_missing_criteria), ShadowToast.getTextOfLatestToast());
		type(tools, R.id.months, "0");
		calculate.performClick();
		assertEquals(activity.getString(R.string.loan_amount_duration_error), ShadowToast.getTextOfLatestToast());
		type(tools, R.id.loan_amount, "0");
		type(tools, R.id.months, "12");
		calculate.performClick();
		assertEquals(activity.getString(R.string.loan_amount_minimum_error), ShadowToast.getTextOfLatestToast());
		// A refused calculation leaves the last good result in place rather than clearing it.
		assertEquals("$1,000.00 per month", result.getText().toString());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void loanCalculatorReadsTheAmountInTheLocalesFormat() {
		// The German locale groups with dots and uses a decimal comma. Only the leading number is
		// checked, so the currency sign's form and position do not matter.
		View tools = Robolectric.setupActivity(ToolsActivity.class).findViewById(android.R.id.content);
		type(tools, R.id.loan_amount, "1200000");
		assertTrue(((EditText) tools.findViewById(R.id.loan_amount)).getText().toString().startsWith("12.000,00"));
		type(tools, R.id.interest_rate, "6");
		type(tools, R.id.months, "12");
		tools.findViewById(R.id.btn_calculate).performClick();
		assertTrue(((TextView) tools.findViewById(R.id.result)).getText().toString().startsWith("1.032,80"));
	}

	/**
	 * Joins the adapter items' toString values with ", ". Before the list has an adapter this
	 * gives "", so a wait can compare names before the first answer arrives.
	 */
	private static String names(StoreLocationsActivity activity) {
		ListAdapter stores = ((ListView) activity.findViewById(R.id.store_list)).getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; stores != null && i < stores.getCount(); i++)
			names.append(names.length() > 0 ? ", " : "").append(stores.getItem(i));
		return names.toString();
	}

	private static void waitForStores(StoreLocationsActivity activity, String names) throws Exception {
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(200));
		TestHost.waitFor(() -> names.equals(names(activity)));
	}

	private static View openDialog(StoreLocationsActivity activity, int buttonId, String tag) {
		activity.findViewById(buttonId).performClick();
		// Showing a dialog only commits its fragment transaction. Without executing the pending
		// transactions, findFragmentByTag would find nothing and getView would not be reached.
		activity.getSupportFragmentManager().executePendingTransactions();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	@Test
	public void storeSearchFindsTheStandInsStoresByKeywordsAndByDistance() throws Exception {
		StoreLocationsActivity activity = Robolectric.setupActivity(StoreLocationsActivity.class);
		// With no criteria the search lists every store.
		waitForStores(activity, "Elmeza Motors Decatur, Elmeza Motors Downtown, Elmeza Motors Westside");

		View search = openDialog(activity, R.id.btn_search, LocationSearchDialog.TAG);
		// The location fields stay hidden until the location toggle is checked.
		assertEquals(View.GONE, search.findViewById(R.id.location_search_container).getVisibility());
		type(search, R.id.keywords, "service");
		search.findViewById(R.id.btn_search).performClick();
		// The keyword filter keeps only stores whose name, address, city or keywords text contains
		// the word.
		waitForStores(activity, "Elmeza Motors Decatur, Elmeza Motors Downtown");

		// The dialog opens with the current criteria; the seek bar steps by 10 from 10
		search = openDialog(activity, R.id.btn_search, LocationSearchDialog.TAG);
		assertEquals("service", ((EditText) search.findViewById(R.id.keywords)).getText().toString());
		((CompoundButton) search.findViewById(R.id.search_by_location_toggle)).setChecked(true);
		assertEquals(View.VISIBLE, search.findViewById(R.id.location_search_container).getVisibility());
		// Clearing the keywords leaves the place and the radius as the only filters, so the result
		// below comes from distance alone.
		type(search, R.id.keywords, "");
		type(search, R.id.location_name, "Springfield");
		((SeekBar) search.findViewById(R.id.search_radius_seekbar)).setProgress(0);
		assertEquals("10", ((TextView) search.findViewById(R.id.search_radius)).getText().toString());
		search.findViewById(R.id.btn_search).performClick();
		waitForStores(activity, "Elmeza Motors Downtown, Elmeza Motors Westside");

		search = openDialog(activity, R.id.btn_search, LocationSearchDialog.TAG);
		((SeekBar) search.findViewById(R.id.search_radius_seekbar)).setProgress(3);
		search.findViewById(R.id.btn_search).performClick();
		waitForStores(activity, "Elmeza Motors Decatur, Elmeza Motors Downtown, Elmeza Motors Westside");

		// Clear resets the dialog and lists every store
		search = openDialog(activity, R.id.btn_search, LocationSearchDialog.TAG);
		type(search, R.id.keywords, "parts");
		// Clear resets the toggle, the keywords and the radius shown, and also runs a new search
		// without further input.
		search.findViewById(R.id.btn_clear).performClick();
		assertFalse(((CompoundButton) search.findViewById(R.id.search_by_location_toggle)).isChecked());
		assertEquals("", ((EditText) search.findViewById(R.id.keywords)).getText().toString());
		assertEquals("20", ((TextView) search.findViewById(R.id.search_radius)).getText().toString());
		waitForStores(activity, "Elmeza Motors Decatur, Elmeza Motors Downtown, Elmeza Motors Westside");
	}

	/**
	 * Asserts that the given checkmark is visible and that the other two are not.
	 */
	private static void assertCheckmark(View sort, int shownId) {
		for (int id : new int[] { R.id.distance_ascending_checkmark, R.id.alphabetically_ascending_checkmark,
				R.id.alphabetically_descending_checkmark })
			assertEquals(id == shownId, sort.findViewById(id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void storeSortMovesTheCheckmarkAndReordersTheList() throws Exception {
		StoreLocationsActivity activity = Robolectric.setupActivity(StoreLocationsActivity.class);
		// Calls the activity's search callback directly instead of going through the dialog.
		activity.onLocationSearch("Decatur", 40, "");
		waitForStores(activity, "Elmeza Motors Decatur, Elmeza Motors Downtown");

		View sort = openDialog(activity, R.id.btn_sort, LocationSortDialog.TAG);
		// A new search comes back sorted alphabetically ascending.
		assertCheckmark(sort, R.id.alphabetically_ascending_checkmark);
		sort.findViewById(R.id.btn_alphabetically_descending).performClick();
		assertCheckmark(sort, R.id.alphabetically_descending_checkmark);
		// The reorder is checked with no wait, so sorting works on the list already loaded and
		// happens at once.
		assertEquals("Elmeza Motors Downtown, Elmeza Motors Decatur", names(activity));
		sort.findViewById(R.id.btn_distance_ascending).performClick();
		assertCheckmark(sort, R.id.distance_ascending_checkmark);
		assertEquals("Elmeza Motors Decatur, Elmeza Motors Downtown", names(activity));

		// Done removes the dialog; the transactions are flushed before the fragment manager is
		// checked for it.
		sort.findViewById(R.id.btn_done).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(LocationSortDialog.TAG) == null);
	}
}
