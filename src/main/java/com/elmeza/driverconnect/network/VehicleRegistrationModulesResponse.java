/*
 * Answer to getCarRegistrationOptions: the dealer's ways of identifying a vehicle. For an option
 * whose key this app does not know, getKey reports UNKNOWN.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.legacy.CarRegistrationOption;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleRegistrationModulesResponse extends BaseResponseCompat {
	@SerializedName("RegistrationOptions")
	private List<CarRegistrationOption> mRegistrationOptions;

	public List<CarRegistrationOption> getRegistrationOptions() {
		return mRegistrationOptions;
	}
}
