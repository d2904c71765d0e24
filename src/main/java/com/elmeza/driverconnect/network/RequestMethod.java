/*
 * The HTTP verbs; WebServices.send passes each verb's name() as the method string.
 */
package com.elmeza.driverconnect.network;

public enum RequestMethod {
	GET,
	POST,
	PUT,
	DELETE
}
