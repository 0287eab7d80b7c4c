/*
 * Tests WeatherActivity opened from the launcher's weather bar: its three feeds (current, hourly,
 * forecast) and their tabs, refresh, the feed copies saved in external storage, and what is shown
 * when parts of the server cannot be reached. Network failures are made by replacing the JVM's
 * default ProxySelector, so that chosen URL paths go through a proxy that refuses the connection
 * or holds it. tearDown puts back the selector captured when the class loaded. The launcher is
 * kept in the field main, so a test that opens the screen twice reuses it, and only the first open
 * starts the server and waits for start-up. waitForFeeds treats a hidden weather_loading view as
 * all three feeds being done.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Job 18: WeatherActivity, opened from the grid's weather bar. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest extends TestSupport {

	/**
	 * Captured when the class loads, before any test replaces the default selector, so tearDown
	 * can always restore it.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	private next main;

	@After
	public void tearDown() {
		ProxySelector.setDefault(DIRECT);
	}

	/** Launches next, taps the weather bar and builds the started screen. */
	private WeatherActivity openFromWeatherBar() {
		// Only the first open in a test builds the launcher. Later calls tap the same bar again
		// and build a fresh WeatherActivity from the new intent.
		if (main == null) {
			TestSupport.startServer();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			main = Robolectric.buildActivity(next.class).setup().get();
			ViewPager pager = (ViewPager) main.findViewById(R.id.my_scrollview);
			TestSupport.waitFor(() -> TestSupport.started(main) && TestSupport.find(pager, GridView.class) != null);
		}
		main.findViewById(2).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(WeatherActivity.class, started).setup().get();
	}

	private static void waitForFeeds(WeatherActivity weather) {
		TestSupport.waitFor(() -> weather.findViewById(R.id.weather_loading).getVisibility() == View.GONE);
	}

	private static String text(WeatherActivity weather, int id) {
		return ((TextView) weather.findViewById(id)).getText().toString();
	}

	private static ListView list(WeatherActivity weather, int id) {
		return (ListView) weather.findViewById(id);
	}

	@Test
	public void theWeatherBarOpensCurrentHourlyAndForecastTabsAndRefreshes() throws InterruptedException {
		WeatherActivity weather = openFromWeatherBar();
		waitForFeeds(weather);
		assertEquals("72\u00B0 F Partly Cloudy", text(weather, R.id.weather_current_temp_conditions));
		assertEquals("Wind NW at 8 mph", text(weather, R.id.weather_current_wind));
		assertEquals("48%", text(weather, R.id.weather_current_humidity));
		assertEquals("72\u00B0 F", ((TextView) main.findViewById(99)).getText().toString()); // the grid's bar
		ImageView icon = (ImageView) weather.findViewById(R.id.weather_current_icon);
		// The icon is set after the text, so the test waits for it separately.
		TestSupport.waitFor(() -> icon.getDrawable() != null);

		ListView hourly = list(weather, R.id.weather_hourly_list);
		// The hourly list has 12 rows and the forecast list has 7, as served by the stub server.
		assertEquals(12, hourly.getAdapter().getCount());
		View row = hourly.getAdapter().getView(4, null, hourly);
		assertEquals("Light Rain", ((TextView) row.findViewById(R.id.hourlyweatherlistrowconditions)).getText().toString());
		ListView forecast = list(weather, R.id.weather_forecast_list);
		assertEquals(7, forecast.getAdapter().getCount());
		row = forecast.getAdapter().getView(3, null, forecast);
		assertEquals("75\u00B0 / 61\u00B0 F", ((TextView) row.findViewById(R.id.hourlyweatherlistrowtemperature)).getText().toString());

		// Choosing a tab shows its container and hides the one shown before.
		weather.findViewById(R.id.weather_submenu_hourly).performClick();
		assertEquals(View.VISIBLE, weather.findViewById(R.id.weather_hourly_container).getVisibility());
		assertEquals(View.GONE, weather.findViewById(R.id.weather_current_container).getVisibility());
		weather.findViewById(R.id.weather_submenu_forecast).performClick();
		assertEquals(View.VISIBLE, weather.findViewById(R.id.weather_forecast_container).getVisibility());
		assertEquals(View.GONE, weather.findViewById(R.id.weather_hourly_container).getVisibility());

		// the refreshed feeds are parsed while the screen's thread is busy: its rows change only on that thread
		ThreadPoolExecutor downloads = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// A single-thread executor replaces the screen's own, so the three feed downloads run one
		// after another and the test can count the completed ones.
		weather.mExecutorService = downloads;
		Object shown = forecast.getAdapter().getItem(0);
		weather.findViewById(R.id.weather_refresh_button).performClick();
		assertEquals(View.VISIBLE, weather.findViewById(R.id.weather_loading).getVisibility());
		// Waits up to 20 seconds without failing for three completed downloads. During this wait
		// the test holds the main thread and never idles the looper.
		for (long end = System.currentTimeMillis() + 20000; downloads.getCompletedTaskCount() < 3 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		// All three feeds are parsed by now, yet the row still holds the same object, because the
		// rows change only once the main thread runs what was posted.
		assertSame(shown, forecast.getAdapter().getItem(0));
		waitForFeeds(weather);
		// After waitForFeeds idles the looper, the posted update has run and row 0 is a new
		// object.
		assertNotSame(shown, forecast.getAdapter().getItem(0));
		assertTrue(text(weather, R.id.weather_last_updated).startsWith("Last updated: "));
		downloads.shutdown();
	}

	@Test
	public void withTheServerUnreachableTheSavedFeedsShowAlsoPeriodsWithoutConditions() throws Exception {
		// Without icons nothing else makes the weather folder.
		unreachable("/weather/icons/");
		// The first open has only the icons path unreachable, so the three feeds download and
		// their copies are saved.
		waitForFeeds(openFromWeatherBar());
		// The test waits for all three copies before changing them on disk.
		TestSupport.waitFor(() -> saved("current.xml").exists() && saved("hourly.xml").exists() && saved("forecast.xml").exists());
		// A period that names no conditions.
		dropFirstConditions(saved("hourly.xml"));
		dropFirstConditions(saved("forecast.xml"));

		// The prefix "/" matches every path, so the second open cannot reach the server and must
		// fall back to the saved copies.
		unreachable("/");
		WeatherActivity weather = openFromWeatherBar();
		waitForFeeds(weather);
		assertEquals("72\u00B0 F Partly Cloudy", text(weather, R.id.weather_current_temp_conditions));
		ListView hourly = list(weather, R.id.weather_hourly_list);
		assertEquals(12, hourly.getAdapter().getCount());
		View row = hourly.getAdapter().getView(0, null, hourly);
		// The period whose conditions were removed shows an empty conditions text but still shows
		// its temperature.
		assertEquals("", ((TextView) row.findViewById(R.id.hourlyweatherlistrowconditions)).getText().toString());
		assertEquals("72\u00B0 F", ((TextView) row.findViewById(R.id.hourlyweatherlistrowtemperature)).getText().toString());
		ListView forecast = list(weather, R.id.weather_forecast_list);
		assertEquals(7, forecast.getAdapter().getCount());
		row = forecast.getAdapter().getView(0, null, forecast);
		assertEquals("76\u00B0 / 60\u00B0 F", ((TextView) row.findViewById(R.id.hourlyweatherlistrowtemperature)).getText().toString());
	}

	@Test
	public void theLoadingIndicatorWaitsForAllThreeFeedsNotForIcons() throws Exception {
		// The current conditions' request is held until the icons are in, then fails; no copy is saved.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(20000);
			proxied("/weather/current.xml", server.getLocalPort());
			WeatherActivity weather = openFromWeatherBar();
			// Blocks until the app's request for the current feed arrives.
			Socket request = server.accept();
			TestSupport.waitFor(() -> list(weather, R.id.weather_hourly_list).getAdapter().getCount() == 12
					&& list(weather, R.id.weather_forecast_list).getAdapter().getCount() == 7);
			ThreadPoolExecutor downloads = (ThreadPoolExecutor) weather.mExecutorService;
			// A single active task with an empty queue means only the held current-feed request is
			// still running, so the icon downloads have ended.
			TestSupport.waitFor(() -> downloads.getActiveCount() == 1 && downloads.getQueue().isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
			// saved("") is the weather folder itself; it must hold at least one .png icon.
			assertTrue(saved("").list((folder, name) -> name.endsWith(".png")).length > 0);
			// The loading view stays visible while one feed is still pending, even though the
			// icons are done.
			assertEquals(View.VISIBLE, weather.findViewById(R.id.weather_loading).getVisibility());
			// Closing the accepted socket makes the held request fail.
			request.close();
			server.close();
			// the failed feed counts as done: the loading indicator hides, which lets refresh work again
			waitForFeeds(weather);
		}
	}

	@Test
	public void storageRemovedStopsSavingFeeds() throws Exception {
		WeatherActivity weather = openFromWeatherBar();
		waitForFeeds(weather);
		TestSupport.waitFor(() -> saved("hourly.xml").exists() && saved("forecast.xml").exists());
		// The copies are deleted so that any file found later must come from a new write.
		assertTrue(saved("hourly.xml").delete() && saved("forecast.xml").delete());

		// The storage-state receiver's broadcast (no data, unlike the mount listener's).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Idling the looper after the broadcast delivers it to the screen's receiver before
		// refresh is clicked.
		weather.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED));
		shadowOf(Looper.getMainLooper()).idle();
		weather.findViewById(R.id.weather_refresh_button).performClick();
		waitForFeeds(weather);
		// Drains the downloads and delivers their results, so no late write can happen after the
		// check below.
		finishBackgroundWork(weather);
		assertFalse(saved("hourly.xml").exists() || saved("forecast.xml").exists());
	}

	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "mido/weather/" + name);
	}

	private static void dropFirstConditions(File feed) throws Exception {
		String xml = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
		// Removes only the first <wx>…</wx> element whose content contains no '<', leaving the
		// rest of the feed as it was.
		Files.write(feed.toPath(), xml.replaceFirst("<wx>[^<]*</wx>", "").getBytes(StandardCharsets.UTF_8));
	}

	/** Makes every URL whose path starts with the given one fail to connect, as a server that is down. */
	private static void unreachable(String pathPrefix) {
		// Reuses proxied with port 1, relying on nothing listening there, so every matching
		// connection is refused.
		proxied(pathPrefix, 1);
	}

	/** Sends every URL whose path starts with the given one through the proxy on the given local port. */
	private static void proxied(String pathPrefix, int port) {
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPath().startsWith(pathPrefix)
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {}
		});
	}

	/** Lets the screen's downloads end and delivers what they posted. */
	private static void finishBackgroundWork(WeatherActivity weather) throws InterruptedException {
		// shutdown stops the executor taking new tasks, and awaitTermination waits up to 20
		// seconds for running ones. The looper idle then delivers what they posted.
		weather.mExecutorService.shutdown();
		assertTrue(weather.mExecutorService.awaitTermination(20, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
