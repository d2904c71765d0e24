package com.elmeza.driverconnect.services;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.elmeza.driverconnect.domainobjects.AccountInfo;
import com.elmeza.driverconnect.network.AccountInfoResponse;
import com.elmeza.driverconnect.network.WebServices;

/**
 * Caches the response, so a restart redelivers it instead of sending a second create-account
 * request.
 */
public class CreateAccountLoader extends AsyncTaskLoader<AccountInfoResponse> {

    // We hold a reference to the Loader's data here.
    private AccountInfoResponse mAccountInfoResponse;
    private String mEmail;
    private String mPassword;

    public CreateAccountLoader(Context context, String email, String password) {
        super(context);
        mEmail = email;
        mPassword = password;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mAccountInfoResponse != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mAccountInfoResponse);
        }

        if (takeContentChanged() || mAccountInfoResponse == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    public AccountInfoResponse loadInBackground() {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setEmailAddress(mEmail);
        accountInfo.setPassword(mPassword);

        // Runs on a background thread. The result is whatever WebServices.createAccount returns.
        return WebServices.createAccount(accountInfo);
    }

    @Override
    public void deliverResult(AccountInfoResponse accountInfoResponse) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
        return;
        }

        // Cached even while stopped, so the next start delivers it without a new request.
        mAccountInfoResponse = accountInfoResponse;

        if (isStarted()) {
            // If the Loader is in a started state, deliver the results to the
            // client.  The superclass method does this for us.
            super.deliverResult(accountInfoResponse);
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader has been stopped.
        onStopLoading();

        // Clearing the cache makes the next start send createAccount again.
        if (mAccountInfoResponse != null) {
            mAccountInfoResponse = null;
        }
    }
}
