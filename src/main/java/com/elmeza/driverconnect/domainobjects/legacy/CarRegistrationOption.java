package com.elmeza.driverconnect.domainobjects.legacy;

import com.google.gson.annotations.SerializedName;

/**
 * A way the dealer lets users identify their vehicle when adding it.
 */
public class CarRegistrationOption {
	public enum Key {
		VIN,
		LICENSE_PLATE,
		INVOICE_NUMBER,
		/** A key this version of the app does not know. */
		UNKNOWN
	}

	/** Null when the server sends a key that Key does not name. */
	@SerializedName("Key")
	private Key mKey;

	public Key getKey() {
		// Callers never see null here. A missing key and an unknown key both read as UNKNOWN.
		return mKey == null ? Key.UNKNOWN : mKey;
	}
}
