/*
 * Static network helpers: checks for a connection through the system service and URL-encodes
 * values as UTF-8.
 */
package com.elmeza.driverconnect.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elmeza.driverconnect.MainApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NetHelper {
	private NetHelper() {
	}

	public static boolean hasConnection() {
		ConnectivityManager manager = (ConnectivityManager) MainApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both give false.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static String utfEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this cannot happen; wrapping it as unchecked spares
			// callers a try block.
			throw new IllegalStateException(e);
		}
	}
}
