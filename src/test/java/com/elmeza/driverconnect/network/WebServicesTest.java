/*
 * Checks WebServices.getModules against the ApiStandIn server, which TestHost.startStandIn starts
 * before each test after registering a device id if the app has none. The tests cover a call made
 * with and without an account id set by logIn, refusals whose message ends up in the response, and
 * a base URL that points at a closed port.
 */
package com.elmeza.driverconnect.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.domainobjects.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
	@Before
	public void startStandIn() throws Exception {
		TestHost.startStandIn();
	}

	@Test
	public void getModulesSendsTheTokensTheStandInChecks() {
		// No account is logged in yet, and the call still succeeds; the first module's key comes
		// from the ApiStandIn's data.
		ModulesResponse response = WebServices.getModules();
		assertTrue(response.isSuccessful());
		assertEquals("Tools", response.getAppModules().getModules().get(0).getKey());

		TestHost.logIn("1001");
		assertTrue(WebServices.getModules().isSuccessful());
	}

	@Test
	public void refusalsGiveTheStandInsStatusMessage() {
		// The ApiStandIn refuses an account id it doesn't know, and its message appears in both
		// getError and getErrorMessage.
		TestHost.logIn("no-such-account");
		ModulesResponse response = WebServices.getModules();
		assertFalse(response.isSuccessful());
		assertEquals("The ApiToken names an unknown account.", response.getError());
		assertEquals("The ApiToken names an unknown account.", response.getErrorMessage());

		TestHost.logIn("1001");
		// A known account with a token that was never issued gets a different refusal, so the
		// token is checked apart from the account id.
		SessionManager.getInstance().setAccessToken(new AccessToken("not-issued"));
		assertEquals("The access token is not valid.", WebServices.getModules().getErrorMessage());
	}

	@Test
	public void nothingAnsweringGivesTheNetworkUnavailableMessage() throws Exception {
		// withNothingAnswering binds port 0, reads the port and closes the socket before the work
		// runs, so the connection is refused; the response flags connectionError and carries the
		// app's own network-unavailable string.
		TestHost.withNothingAnswering(() -> {
			ModulesResponse response = WebServices.getModules();
			assertTrue(response.connectionError());
			assertEquals(MainApp.getInstance().getString(R.string.error_network_unavailable), response.getErrorMessage());
		});
	}
}
