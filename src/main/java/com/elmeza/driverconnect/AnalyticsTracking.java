package com.elmeza.driverconnect;

/**
 * A screen that analytics reports under its name.
 */
public interface AnalyticsTracking {
	/**
	 * The name this screen's analytics events are reported under.
	 */
	String getScreenName();
}
