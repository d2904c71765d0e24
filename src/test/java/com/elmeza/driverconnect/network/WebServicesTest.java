package com.elmeza.driverconnect.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.SessionManager;
import com.elmeza.driverconnect.TestHost;
import com.elmeza.driverconnect.domainobjects.AccessToken;
import com.elmeza.driverconnect.domainobjects.legacy.User;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {
	private ApiStandIn mStandIn;

	@Before
	public void startStandIn() throws Exception {
		mStandIn = TestHost.startStandIn();
	}

	private static void logIn(String accountId) {
		User user = new User();
		user.setAccountId(accountId);
		MainApp.getInstance().setUser(user);
	}

	@Test
	public void getModulesSendsTheTokensTheStandInChecks() {
		ModulesResponse response = WebServices.getModules();
		assertTrue(response.isSuccessful());
		assertEquals("Tools", response.getAppModules().getModules().get(0).getKey());

		logIn("1001");
		assertTrue(WebServices.getModules().isSuccessful());
	}

	@Test
	public void refusalsGiveTheStandInsStatusMessage() {
		logIn("no-such-account");
		ModulesResponse response = WebServices.getModules();
		assertFalse(response.isSuccessful());
		assertEquals("The ApiToken names an unknown account.", response.getError());
		assertEquals("The ApiToken names an unknown account.", response.getErrorMessage());

		logIn("1001");
		SessionManager.getInstance().setAccessToken(new AccessToken("not-issued"));
		assertEquals("The access token is not valid.", WebServices.getModules().getErrorMessage());
	}

	@Test
	public void nothingAnsweringGivesTheNetworkUnavailableMessage() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty(ApiStandIn.BASE_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/");
		try {
			ModulesResponse response = WebServices.getModules();
			assertTrue(response.connectionError());
			assertEquals(MainApp.getInstance().getString(R.string.error_network_unavailable), response.getErrorMessage());
		} finally {
			System.setProperty(ApiStandIn.BASE_URL_PROPERTY, mStandIn.getUrl());
		}
	}
}
