/*
 * Lists the kinds of app; DRIVER_CONNECT is its one constant.
 */
package com.elmeza.driverconnect.constants;

public enum AppType {
	DRIVER_CONNECT
}
