/*
 * Answer to WebServices.getModules; getAppModules is null when the body has no AppModules object.
 */
package com.elmeza.driverconnect.network;

import com.elmeza.driverconnect.domainobjects.AppModules;
import com.google.gson.annotations.SerializedName;

public class ModulesResponse extends BaseResponseCompat {
	@SerializedName("AppModules")
	private AppModules mAppModules;

	public AppModules getAppModules() {
		return mAppModules;
	}
}
