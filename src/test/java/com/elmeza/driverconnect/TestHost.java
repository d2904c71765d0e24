package com.elmeza.driverconnect;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.elmeza.driverconnect.domainobjects.legacy.User;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.services.DmeWebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * The host's part that Robolectric leaves to the tests.
 */
public final class TestHost {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private TestHost() {
	}

	/**
	 * Starts the API stand-in and registers this install with it, as the app's start does.
	 */
	public static ApiStandIn startStandIn() throws IOException {
		// The device id is kept on the app. A second call in the same test reuses it and does not
		// register another device.
		ApiStandIn standIn = ApiStandIn.startShared();
		if (MainApp.getInstance().getDeviceId() == null)
			MainApp.getInstance().setDeviceId(WebServices.deviceRegister().getDeviceId());
		return standIn;
	}

	/**
	 * Logs the account in as the app does before it holds an access token: by its id.
	 */
	public static void logIn(String accountId) {
		User user = new User();
		user.setAccountId(accountId);
		MainApp.getInstance().setUser(user);
	}

	/**
	 * Runs the work with the app's web services pointed at a port where nothing answers.
	 */
	public static void withNothingAnswering(Runnable work) throws IOException {
		String url = System.getProperty(WebServices.BASE_URL_PROPERTY);
		// Port 0 picks a free port. The socket closes when this try ends, so nothing listens there
		// while the work runs and every call is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(WebServices.BASE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
		}
		try {
			work.run();
		} finally {
			// The property must have been set before the call, because System.setProperty rejects
			// a null value.
			System.setProperty(WebServices.BASE_URL_PROPERTY, url);
		}
	}

	/**
	 * Forgets the job schedulers that JobIntentService keeps, statically, from earlier tests'
	 * applications.
	 */
	public static void forgetEnqueuedWork() throws ReflectiveOperationException {
		// This relies on JobIntentService keeping that static map under this exact name. If it
		// doesn't, getDeclaredField throws NoSuchFieldException.
		Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		enqueuers.setAccessible(true);
		((Map<?, ?>) enqueuers.get(null)).clear();
	}

	/**
	 * Delivers what background work posts to the main thread, with the clock moving on as the wait
	 * does, until the condition holds, for ten seconds at most.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		ShadowLooper mainLooper = Shadow.extract(Looper.getMainLooper());
		// The loop runs 500 rounds of 20 ms, which is ten seconds. The real sleep lets background
		// threads progress, and idleFor moves the main looper's clock by the same 20 ms so that
		// delayed posts come due.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			mainLooper.idleFor(Duration.ofMillis(20));
		}
		// The condition is checked once more here, so a condition that first holds after the last
		// round still passes.
		assertTrue("Timed out", condition.getAsBoolean());
	}

	/**
	 * Runs the services that the app started, which Robolectric only records, and delivers what
	 * they broadcast.
	 */
	public static void runStartedServices() {
		ShadowApplication application = Shadow.extract(RuntimeEnvironment.getApplication());
		Intent intent;
		// Each service runs to completion on this thread. Any service it starts is picked up by
		// the same loop, until none are left.
		while ((intent = application.getNextStartedService()) != null)
			Robolectric.buildIntentService(DmeWebService.class, intent).create().handleIntent();
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
	}
}
