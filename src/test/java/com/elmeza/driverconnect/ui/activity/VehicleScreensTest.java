/*
 * Robolectric tests of the add-vehicle form, the vehicle search results and the digital garage
 * screen, all fed by the server TestHost starts. Before each test, account "1001" logs in and
 * MainApp gets the user that WebServices fetches, which the form uses to prefill its fields. A
 * flow moves from one screen to the next by taking the intent the shadow activity recorded as
 * started and building the next activity from it. Waits go through TestHost.waitFor wherever
 * options, lists or images load after the call that asks for them.
 */
package com.elmeza.driverconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.domainobjects.CarRegistrationData;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.ui.form.YearMakeModelFormView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest {
	@Before
	public void logIn() throws Exception {
		// Order matters here: the server must run before logging in, and the login must come
		// before the user is fetched.
		TestHost.startStandIn();
		TestHost.logIn("1001");
		MainApp.getInstance().setUser(WebServices.getUserInfo().getUser());
	}

	private static ShadowActivity shadow(Activity activity) {
		return Shadow.extract(activity);
	}

	/**
	 * Waits until the spinner has more than one entry, which means its options have loaded. The
	 * spinner is marked as last touched before its selection changes, so the form handles the
	 * change as coming from it. If no entry equals value, the selection stays put and the final
	 * wait never succeeds.
	 */
	private static void choose(YearMakeModelFormView form, Spinner spinner, String value) throws Exception {
		TestHost.waitFor(() -> spinner.getAdapter().getCount() > 1);
		form.setLastTouchedSpinner(spinner);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (value.equals(spinner.getAdapter().getItem(i)))
				spinner.setSelection(i);
		TestHost.waitFor(() -> value.equals(spinner.getSelectedItem()));
	}

	@Test
	public void addVehicleFollowsTheOptionsValidatesTheFormAndSearches() throws Exception {
		CarRegistrationActivity activity = Robolectric.setupActivity(CarRegistrationActivity.class);
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.content_container);
		// The form is shown only once its registration options have loaded.
		TestHost.waitFor(() -> content.isShown());

		// The stand-in's order: license plate, VIN, an option the app does not know, invoice number
		View plate = content.findViewWithTag(R.string.car_registration_license_plate_label);
		iM3FormEditText vin = (iM3FormEditText) content.findViewWithTag(R.string.my_cars_vin);
		View invoice = content.findViewWithTag(R.string.car_registration_invoice_number_label);
		// Each known option adds two children. That puts the VIN two after the plate, and the
		// invoice field at +4 shows that the unknown option between them adds no child.
		int plateRow = content.indexOfChild((View) plate.getParent());
		assertEquals(plateRow + 2, content.indexOfChild((View) vin.getParent()));
		assertEquals(plateRow + 4, content.indexOfChild((View) invoice.getParent()));
		iM3FormEditText lastName = (iM3FormEditText) content.findViewWithTag(R.string.account_last_name);
		// The last name is prefilled from the logged-in user.
		assertEquals("Driver", lastName.getValue());

		// A scan fills the VIN; a cancelled one leaves it
		activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1HGCV1F34KA012345"));
		// A cancelled scan is ignored even though it carries a SCAN_RESULT, so the VIN keeps the
		// first scan's value.
		activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent().putExtra("SCAN_RESULT", "OTHER"));
		assertEquals("1HGCV1F34KA012345", vin.getValue());

		// Continue refuses a short VIN, an empty last name and unchosen spinners
		vin.setValue("1HGCV1F34");
		lastName.setValue("");
		activity.findViewById(R.id.btn_continue).performClick();
		assertEquals(activity.getString(R.string.car_registration_invalid_vin), vin.getError().toString());
		assertEquals(activity.getString(R.string.form_error_required), lastName.getError().toString());
		// The failed checks start no activity.
		assertNull(shadow(activity).getNextStartedActivity());
		vin.setValue("1HGCV1F34KA012345");
		lastName.setValue("Driver");
		activity.findViewById(R.id.btn_continue).performClick();
		// A valid VIN and last name are not enough while the year, make and model spinners are
		// unchosen.
		assertNull(shadow(activity).getNextStartedActivity());

		// The makes and models come from the stand-in
		YearMakeModelFormView form = (YearMakeModelFormView) content.getChildAt(plateRow + 8);
		// Chosen in order because each list depends on the previous choice: the makes are fetched
		// for a year, and the models for a year and a make.
		choose(form, form.getYearSpinner(), "2019");
		choose(form, form.getMakeSpinner(), "Honda");
		choose(form, form.getModelSpinner(), "Accord");
		activity.findViewById(R.id.btn_continue).performClick();

		Intent search = shadow(activity).getNextStartedActivity();
		// Gson turns the serializable extra into a JSON tree, so the assertions check the field
		// names the search sends.
		JsonObject data = new Gson().toJsonTree(search.getSerializableExtra("carRegistrationData")).getAsJsonObject();
		assertEquals("Driver", data.get("LastName").getAsString());
		assertEquals("pat.driver@example.com", data.get("Email").getAsString());
		assertEquals("1HGCV1F34KA012345", data.get("Vin").getAsString());
		assertEquals("Accord", data.get("Model").getAsString());
		// The plate was left empty, and Gson leaves out null fields, so no LicensePlate field
		// appears.
		assertNull(data.get("LicensePlate"));

		// The search screen is built from the exact intent that Continue started.
		CarRegistrationSearchActivity results = Robolectric.buildActivity(CarRegistrationSearchActivity.class, search).setup().get();
		ListView vehicles = (ListView) results.findViewById(R.id.vehicle_list);
		TestHost.waitFor(() -> vehicles.getAdapter() != null);
		assertEquals(1, vehicles.getAdapter().getCount());
		assertTrue(vehicles.getAdapter().getItem(0).toString().startsWith("2019 Honda Accord"));
	}

	@Test
	public void searchSaysWhenNoVehicleMatches() throws Exception {
		CarRegistrationData data = new CarRegistrationData();
		data.setLastName("Nobody");
		// Only a last name is given, and no vehicle has that owner, so the screen shows its
		// no-match message.
		CarRegistrationSearchActivity results = Robolectric.buildActivity(CarRegistrationSearchActivity.class,
				new Intent().putExtra("carRegistrationData", data)).setup().get();
		TextView message = (TextView) results.findViewById(R.id.message);
		TestHost.waitFor(() -> message.getText().length() > 0);
		assertEquals(results.getString(R.string.car_registration_search_no_match), message.getText().toString());
	}

	@Test
	public void withoutOptionsAddVehicleEndsWithItsToast() throws Exception {
		CarRegistrationActivity[] activity = new CarRegistrationActivity[1];
		// The one-element array carries the activity out of the lambda, because a lambda cannot
		// assign to a local variable.
		TestHost.withNothingAnswering(() -> activity[0] = Robolectric.setupActivity(CarRegistrationActivity.class));
		TestHost.waitFor(activity[0]::isFinishing);
		assertEquals(activity[0].getString(R.string.car_registration_error_loading_options), ShadowToast.getTextOfLatestToast());
	}

	private static int pixel(View image) {
		// Reads the top-left pixel of the image. It requires the drawable to be a BitmapDrawable,
		// as Picasso sets it.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void digitalGarageShowsTheStandInsContentAndOpensTheStore() throws Exception {
		// Picasso takes its application context from this provider, so it must be set up before
		// any image loads.
		Robolectric.setupContentProvider(PicassoProvider.class);
		// Granted, so that the launcher starts no permission request
		((ShadowApplication) Shadow.extract(MainApp.getInstance())).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
		launcher.findViewById(R.id.btn_digital_garage).performClick();
		// Peeking leaves the intent in place until the wait has seen it; getNextStartedActivity
		// then takes it.
		TestHost.waitFor(() -> shadow(launcher).peekNextStartedActivity() != null);
		Intent intent = shadow(launcher).getNextStartedActivity();

		DigitalGarageActivity garage = Robolectric.buildActivity(DigitalGarageActivity.class, intent).setup().get();
		assertEquals("Elmeza Motors Digital Garage", ((TextView) garage.findViewById(R.id.TXT_Title)).getText().toString());
		assertEquals("Download the Digital Garage app", ((TextView) garage.findViewById(R.id.TXT_DownloadText)).getText().toString());
		assertTrue(((TextView) garage.findViewById(R.id.TXT_Intro)).getText().toString().startsWith("Keep your vehicle's records"));
		assertEquals(3, ((ViewPager) garage.findViewById(R.id.Pager_ImageSlide)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) garage.findViewById(R.id.indicator)).getChildCount());

		// Picasso loads the icon and the slides shown from the stand-in
		ImageView icon = (ImageView) garage.findViewById(R.id.IMG_AppIcon);
		ViewGroup pager = (ViewGroup) garage.findViewById(R.id.Pager_ImageSlide);
		// The ViewPager creates only the current page and its neighbour, so at page 0 just two of
		// the three slides have views.
		TestHost.waitFor(() -> icon.getDrawable() != null && pager.getChildCount() == 2
				&& ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
		// The expected colours tell the icon and the first two slides apart, which shows each view
		// received its own image.
		assertEquals(0xff2e7d32, pixel(icon));
		assertEquals(0xffc62828, pixel(pager.getChildAt(0)));
		assertEquals(0xffef6c00, pixel(pager.getChildAt(1)));

		garage.findViewById(R.id.LL_NewAPPNavigation).performClick();
		Intent store = shadow(garage).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link opens the intent's appUrl with ACTION_VIEW.
		assertEquals(Uri.parse(intent.getStringExtra("appUrl")), store.getData());

		// Without appUrl, the same click shows a toast and starts nothing.
		intent.removeExtra("appUrl");
		garage = Robolectric.buildActivity(DigitalGarageActivity.class, intent).setup().get();
		garage.findViewById(R.id.LL_NewAPPNavigation).performClick();
		assertEquals("Unable to Connect Try Again...", ShadowToast.getTextOfLatestToast());
	}
}
