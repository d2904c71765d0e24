/*
 * Runs InvoiceDetailsLoader the way a screen does, through the support LoaderManager of a
 * FragmentActivity, and takes the result from the first onLoadFinished. load clears mInvoices and
 * then waits with TestHost.waitFor, which sleeps and advances the main looper in 20 ms steps for
 * up to ten seconds, because the loader works off the main thread and delivers on it. The test
 * covers loading by vehicle and invoice id, loading from a list of links, and an unknown invoice.
 */
package com.elmeza.driverconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.domainobjects.Link;
import com.elmeza.driverconnect.network.InvoiceDetailsResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDetailsLoaderTest {
	/**
	 * Null until a load finishes, so a non-null value is the signal to stop waiting.
	 */
	private List<InvoiceDetailsResponse> mInvoices;

	/** Runs the loader through the support LoaderManager of an activity, as a screen would. */
	private List<InvoiceDetailsResponse> load(final Loader<List<InvoiceDetailsResponse>> loader) throws Exception {
		mInvoices = null;
		// A new activity is used each time, because initLoader with id 1 would reuse a loader that
		// already exists under that id.
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		activity.getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<List<InvoiceDetailsResponse>>() {
			@Override
			public Loader<List<InvoiceDetailsResponse>> onCreateLoader(int id, Bundle args) {
				return loader;
			}

			@Override
			public void onLoadFinished(Loader<List<InvoiceDetailsResponse>> l, List<InvoiceDetailsResponse> invoices) {
				mInvoices = invoices;
			}

			@Override
			public void onLoaderReset(Loader<List<InvoiceDetailsResponse>> l) {
			}
		});
		TestHost.waitFor(() -> mInvoices != null);
		return mInvoices;
	}

	private static Link link(String href) {
		// The href is put into the JSON without escaping, so it must not contain a quote.
		return new Gson().fromJson("{\"Href\":\"" + href + "\"}", Link.class);
	}

	@Test
	public void loadsTheOwnersInvoicesByIdAndByTheirLinks() throws Exception {
		ApiStandIn standIn = TestHost.startStandIn();
		// Account 1001 owns vehicle V100 at the ApiStandIn.
		TestHost.logIn("1001");
		MainApp app = MainApp.getInstance();

		InvoiceDetailsResponse invoice = load(new InvoiceDetailsLoader(app, "V100", "INV-5001")).get(0);
		assertTrue(invoice.isSuccessful());
		assertEquals(89.95, invoice.getTotal(), 0.001);

		// A relative href, a null entry and an absolute URL: both kinds of link load, the null
		// yields no result, and results keep the list's order (INV-5002, then INV-5001).
		List<InvoiceDetailsResponse> invoices = load(new InvoiceDetailsLoader(app, Arrays.asList(
				link("vehicles/V100/invoices/INV-5002"), null, link(standIn.getUrl() + "vehicles/V100/invoices/INV-5001"))));
		assertEquals(2, invoices.size());
		assertEquals("INV-5002", invoices.get(0).getInvoiceId());
		assertEquals("INV-5001", invoices.get(1).getInvoiceId());

		invoice = load(new InvoiceDetailsLoader(app, "V100", "INV-9999")).get(0);
		assertFalse(invoice.isSuccessful());
		// An unknown invoice gives an unsuccessful response in the list, with the server's
		// message, not an empty list.
		assertEquals("No such invoice.", invoice.getErrorMessage());
	}
}
