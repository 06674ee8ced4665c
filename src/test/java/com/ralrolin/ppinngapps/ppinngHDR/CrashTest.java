/*
 * Checks the crash handler from two sides. An exception left uncaught on a worker thread while the
 * camera screen runs must write a LOG_Crash*.txt log, finish the activity and still reach the
 * default handler that setUp installs; once the screen is destroyed, no default handler is left.
 * When the handler is given a URL, its report must arrive at a local HTTP server as a form body.
 */
package com.ralrolin.ppinngapps.ppinngHDR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrolin.ppinngapps.ppinngHDR.listeners.CrashHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	/**
	 * Each test gets a fresh instance, so this list holds only the exceptions that reached the
	 * default handler during that test.
	 */
	private final List<Throwable> passedOn = new ArrayList<>();

	@Before
	public void setUp() {
		Phone.setUp();
		// Installed before the screen launches, so this lambda is the default handler the app's
		// handler finds and passes exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
	}

	@Test
	public void crashIsLoggedEndsTheScreenAndIsPassedOn() throws Exception {
		ActivityController<CameraActivity> controller = Phone.launch();
		CameraActivity activity = controller.get();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		// The uncaught handler runs on the dying worker thread, so joining it makes sure the log
		// is written before the assertions read it.
		worker.join();
		File[] logs = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("LOG_Crash") && name.endsWith(".txt"));
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("IllegalStateException: boom"));
		assertTrue(activity.isFinishing());
		assertEquals("boom", passedOn.get(0).getMessage());
		controller.pause().stop().destroy();
		// Destroying the screen leaves no default handler, not even the lambda from setUp.
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void reportIsPostedWhenAUrlIsSet() throws Exception {
		final List<String> bodies = new ArrayList<>();
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			bodies.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			new CrashHandler(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/")
					.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
		} finally {
			server.stop(0);
		}
		// The (?s) flag lets .* span the stack trace's newlines; \d{14} demands exactly fourteen
		// digits between LOG_Crash and .txt.
		assertTrue(bodies.get(0), bodies.get(0).matches("(?s)filename=LOG_Crash\\d{14}\\.txt&stacktrace=java.lang.RuntimeException: boom.*"));
		// Even with a null first argument, the exception still reaches the default handler from
		// setUp exactly once.
		assertEquals(1, passedOn.size());
	}
}
