/*
 * Tests that starting the home activity sends the push registration id to a local HTTP server.
 * Setup points App_Config.GCM_REG_URL at that server, and teardown puts the saved URL back. The
 * server's handler pushes each raw query string into a queue. The test waits on that queue and
 * then waits again for the stored sync flag.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bridalor.android.ui.util.App_Config;
import org.bridalor.android.ui.util.App_DB;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen sends the push registration id with the user's parameters to the registration
 * URL, keeps it where App_DB reads it, and marks it sent once the server took it.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaPushRegistrationTest {

	private HttpServer server;
	private String regUrl;
	/**
	 * A capacity of 4 leaves room for a few requests. add throws once the queue is full, so extra
	 * sends show up as a handler error.
	 */
	private final BlockingQueue<String> queries = new ArrayBlockingQueue<String>(4);

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port. The port actually used is read back when the
		// URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/libAPI/api_gcm_add.asp", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				queries.add(ex.getRequestURI().getRawQuery());
				// A length of -1 sends a 200 response with no body.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		// GCM_REG_URL is a static field shared by every test in the process. Saving it here lets
		// tearDown restore it.
		regUrl = App_Config.GCM_REG_URL;
		// The registration server of the test in place of the app's host.
		App_Config.GCM_REG_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/libAPI/api_gcm_add.asp";
	}

	@After
	public void tearDown() {
		App_Config.GCM_REG_URL = regUrl;
		server.stop(0);
	}

	@Test
	public void registrationIdIsSentWithTheUserAndStored() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		App_DB.setLibraryID(context, "LIB1");
		App_DB.setID(context, "member1");

		Robolectric.buildActivity(AbookaMain_Activity.class).setup();
		// Waits up to 10 seconds for the request and returns null on timeout, which the assertion
		// below reports.
		String query = queries.poll(10, TimeUnit.SECONDS);

		assertNotNull(query);
		String gcmId = App_DB.getGcmID(context);
		assertTrue(gcmId.length() > 0);
		assertTrue(query, query.startsWith("libid=LIB1&id=member1&app_name=" + context.getPackageName() + "&app_ver="));
		assertTrue(query, query.endsWith("&os=A&gcmid=" + gcmId));
		// The flag is written after the server has answered, on another thread. The loop polls
		// about every 100 ms for up to about 5 seconds before the final check.
		for (int i = 0; i < 50 && !"Y".equals(PreferenceManager.getDefaultSharedPreferences(context).getString(App_DB.CFG_GCM_SYNC_YN, "")); i++) {
			Thread.sleep(100);
		}
		assertEquals("Y", PreferenceManager.getDefaultSharedPreferences(context).getString(App_DB.CFG_GCM_SYNC_YN, ""));
	}
}
