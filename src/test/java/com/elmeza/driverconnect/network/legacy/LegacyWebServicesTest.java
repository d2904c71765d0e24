package com.elmeza.driverconnect.network.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("The current password is incorrect.", LegacyWebServices.changePassword(EMAIL, "wrong", "Another1!"));

		assertNull(LegacyWebServices.changePassword(EMAIL, "Passw0rd!", "Another1!"));
		assertEquals("The current password is incorrect.", LegacyWebServices.changePassword(EMAIL, "Passw0rd!", "Third3!!"));
		assertNull(LegacyWebServices.changePassword(EMAIL, "Another1!", "Passw0rd!"));
	}

	@Test
	public void forgotPasswordEmailGoesOnlyToAKnownAddress() {
		assertTrue(LegacyWebServices.sendForgotPasswordEmail(EMAIL));
		assertFalse(LegacyWebServices.sendForgotPasswordEmail("nobody@example.com"));
	}
}
