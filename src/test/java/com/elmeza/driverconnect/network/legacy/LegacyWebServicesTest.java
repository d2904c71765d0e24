/*
 * Calls the password methods of LegacyWebServices directly against ApiStandIn, using the account
 * at EMAIL. changePassword returns null when it succeeds and a message string when it fails, and
 * sendForgotPasswordEmail returns whether the address is known. The change test ends by putting
 * the original password back.
 */
package com.elmeza.driverconnect.network.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class LegacyWebServicesTest {
	private static final String EMAIL = "pat.driver@example.com";

	@Before
	public void startStandIn() throws Exception {
		ApiStandIn.startShared();
	}

	@Test
	public void changePasswordTakesTheNewPasswordAndRefusesTheOld() {
		// A wrong current password is refused, and nothing is changed.
		assertEquals("The current password is incorrect.", LegacyWebServices.changePassword(EMAIL, "wrong", "Another1!"));

		assertNull(LegacyWebServices.changePassword(EMAIL, "Passw0rd!", "Another1!"));
		// Once the change has been made, the old password no longer counts as current.
		assertEquals("The current password is incorrect.", LegacyWebServices.changePassword(EMAIL, "Passw0rd!", "Third3!!"));
		// Restores "Passw0rd!" for the tests that log in with it.
		assertNull(LegacyWebServices.changePassword(EMAIL, "Another1!", "Passw0rd!"));
	}

	@Test
	public void changePasswordReportsAFailureWhenNothingAnswersOrTheAnswerHasNoStatus() throws Exception {
		// BASE_AUTH_URL is a private static field, so it is read and set by reflection; the
		// finally block puts the first value back so later calls reach the server again.
		Field url = LegacyWebServices.class.getDeclaredField("BASE_AUTH_URL");
		url.setAccessible(true);
		Object standIn = url.get(null);
		// Closing the socket frees the port, so nothing listens at the URL set here.
		try (ServerSocket socket = new ServerSocket(0)) {
			url.set(null, "http://127.0.0.1:" + socket.getLocalPort() + "/");
		}
		try {
			// Both a refused connection and a JSON reply with no SecurityStatus give the same
			// generic message.
			assertEquals("An unknown error occurred.", LegacyWebServices.changePassword(EMAIL, "Passw0rd!", "Another1!"));
			// The stand-in's answer to a call it doesn't know is JSON without a SecurityStatus
			url.set(null, standIn + "unknown/");
			assertEquals("An unknown error occurred.", LegacyWebServices.changePassword(EMAIL, "Passw0rd!", "Another1!"));
		} finally {
			url.set(null, standIn);
		}
	}

	@Test
	public void forgotPasswordEmailGoesOnlyToAKnownAddress() {
		assertTrue(LegacyWebServices.sendForgotPasswordEmail(EMAIL));
		assertFalse(LegacyWebServices.sendForgotPasswordEmail("nobody@example.com"));
	}
}
