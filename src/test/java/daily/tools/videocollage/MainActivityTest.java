/*
 * Checks the start screen. The launcher intent opens MainActivity with its animated ripple set up
 * from its attributes, and the start button opens the frame grid. The online video list is fetched
 * only while a network is active: that test serves JSON from a local HTTP server, points
 * VideoItems.listUrl at it, and counts requests to show that the offline activity sent none.
 */
package daily.tools.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app as the launcher does; README names this test as the way to start it. */
	@Test
	public void launcherStartsTheRippleStartScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so this also checks that
		// declaration.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		RippleBackground ripple = (RippleBackground) activity.findViewById(R.id.content);
		int circles = 0;
		for (int i = 0; i < ripple.getChildCount(); i++) {
			View child = ripple.getChildAt(i);
			if (child instanceof RippleBackground.RippleCircleView) {
				circles++;
				// radius 40dp and stroke 3dp at density 1, the stroke kept by the stroke type
				assertEquals(86, child.getLayoutParams().width);
				assertEquals(86, child.getLayoutParams().height);
				assertEquals(View.VISIBLE, child.getVisibility());
			}
		}
		assertEquals(4, circles);
		// The parsed attribute values are private, so they are read by reflection.
		assertEquals(40f, ReflectionHelpers.getField(ripple, "radius"), 0f);
		assertEquals(3f, ReflectionHelpers.getField(ripple, "strokeWidth"), 0f);
		assertEquals(0xFFE91E63, (int) ReflectionHelpers.getField(ripple, "rippleColor"));
		assertEquals(4000, (int) ReflectionHelpers.getField(ripple, "duration"));
		assertEquals(5f, ReflectionHelpers.getField(ripple, "scale"), 0f);
		assertTrue(ripple.isAnimating());
	}

	@Test
	public void startOpensTheGridAfterTheAd() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.start).performClick();
		assertEquals(GridActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void videoListIsFetchedOnlyWithANetwork() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/videos.json", exchange -> {
			requests.incrementAndGet();
			byte[] body = ("[{\"title\":\"Sea\",\"url\":\"http://localhost/sea.mp4\"},"
					+ "{\"title\":\"Sky\",\"url\":\"http://localhost/sky.mp4\"}]").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// listUrl is a public static field, so setting it before the activity is created
			// redirects the fetch to this server.
			VideoItems.listUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/videos.json";
			MainActivity online = Robolectric.setupActivity(MainActivity.class);
			// fetchItems returns its list at once and fills it on another thread, so the test
			// polls for up to 100 × 50 ms = 5 s.
			for (int i = 0; i < 100 && online.items.size() < 2; i++) {
				Thread.sleep(50);
			}
			assertEquals(2, online.items.size());
			assertEquals("Sea", online.items.get(0).title);
			assertEquals("http://localhost/sea.mp4", online.items.get(0).url);
			assertEquals("Sky", online.items.get(1).title);
			assertEquals("http://localhost/sky.mp4", online.items.get(1).url);

			// The activity is built but not set up, so the network can be removed before onCreate
			// runs.
			ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class);
			shadowOf((ConnectivityManager) offline.get()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			offline.setup();
			// The pause gives any fetch thread time to reach the server; a request count still at
			// 1 shows that the offline activity sent none.
			Thread.sleep(300);
			assertTrue(offline.get().items.isEmpty());
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}
}
