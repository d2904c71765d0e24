package com.elmeza.driverconnect.domainobjects;

/**
 * How the user logged in: CLASSIC is with the email address and password of an account.
 */
public enum AuthenticationOption {
	/**
	 * Stored by name in the session, so renaming a constant breaks saved sessions.
	 */
	CLASSIC
}
