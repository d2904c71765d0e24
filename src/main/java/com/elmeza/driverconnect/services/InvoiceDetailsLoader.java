package com.elmeza.driverconnect.services;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.elmeza.driverconnect.domainobjects.Link;
import com.elmeza.driverconnect.network.InvoiceDetailsResponse;
import com.elmeza.driverconnect.network.RequestMethod;
import com.elmeza.driverconnect.network.WebServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads invoices either by following links or by one vehicle/invoice ID pair. The links win
 * whenever the list is non-null.
 */
public class InvoiceDetailsLoader extends AsyncTaskLoader<List<InvoiceDetailsResponse>> {
    private List<InvoiceDetailsResponse> mInvoices;
    private String mVehicleId;
    private String mInvoiceId;
    private List<Link> mLinkList;


    /**
     * The IDs stay null, so only the links are used.
     */
    public InvoiceDetailsLoader(Context context, List<Link> linkList) {
        super(context);
        mLinkList = linkList;
    }

    /**
     * The link list stays null, so loadInBackground fetches this single invoice.
     */
    public InvoiceDetailsLoader(Context context, String vehicleId, String invoiceId) {
        super(context);
        mVehicleId = vehicleId;
        mInvoiceId = invoiceId;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mInvoices != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mInvoices);
        }

        if (takeContentChanged() || mInvoices == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    public List<InvoiceDetailsResponse> loadInBackground() {
        List<InvoiceDetailsResponse> invoices = new ArrayList<>();
        // Any non-null list, even an empty one, takes this branch. An empty list gives an empty
        // result.
        if (mLinkList != null)
            for (Link link : mLinkList) {
                // Null links are skipped, so the result can be shorter than the list. Order
                // follows the list.
                if (link == null)
                    continue;
                // Links are fetched one after another with GET on the loader's background thread.
                invoices.add(InvoiceDetailsResponse.create(WebServices.followLink(RequestMethod.GET, link)));
            }
        else {
            invoices.add(WebServices.getInvoiceDetails(mVehicleId, mInvoiceId));
        }

        return invoices;
    }

    @Override
    public void deliverResult(List<InvoiceDetailsResponse> invoices) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
        return;
        }

        // Cached while stopped, so a restart redelivers the list without fetching it again.
        mInvoices = invoices;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client.  The superclass method does this for us.
            super.deliverResult(mInvoices);
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader has been stopped.
        onStopLoading();

        // Clearing the cache makes the next start fetch every invoice again.
        if (mInvoices != null) {
            mInvoices = null;
        }
    }
}
