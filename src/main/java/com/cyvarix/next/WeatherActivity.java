/*
 * Shows a weather screen built from three XML feeds: current conditions, hourly periods and daily
 * forecast. getWeather queues one fetch per feed on a shared thread pool; each parses its document
 * into item objects, posts the result to MainHandler, which updates views and list adapters on the
 * main thread, and then downloads the feed again into a file on external storage. If the network
 * fetch or parse throws, the saved file is parsed instead, and if that fails too the feed still
 * counts as done. When the third feed is counted the loading indicator hides. Condition icons are
 * cached either as files named by an MD5 of their URL or in the in-memory mWeatherThumbnails list
 * when storage is not writable, and parsers and adapters look them up the same way.
 */
package com.cyvarix.next;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.dataobjects.Thumbnail;
import com.cyvarix.next.items.CurrentWeatherItem;
import com.cyvarix.next.items.ForecastWeatherItem;
import com.cyvarix.next.items.HourlyWeatherItem;
import com.cyvarix.next.util.DeviceServicesUtil;
import com.cyvarix.next.util.StorageUtils;
import com.comscore.instrumentation.InstrumentedActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An activity whose state lives in instance fields that are written from pool threads and read on
 * the main thread; the inner adapters and MainHandler are non-static and use those fields
 * directly.
 */
public class WeatherActivity extends InstrumentedActivity {

	/**
	 * Log tag for the Log.e calls, which run only when the logging switch in globals is on.
	 */
	private static final String TAG = WeatherActivity.class.getSimpleName();
	/**
	 * Shared settings object; it also holds the last tracked page name and a text view that
	 * MainHandler updates with the temperature.
	 */
	private AppProperties appProperties = AppProperties.getSingleInstance();
	/**
	 * Supplies every feed URL, icon URL base, storage directory and the market time zone used
	 * below.
	 */
	private BaseMarket market = appProperties.getMarket();
	/**
	 * Built while the activity is constructed, so the handler is bound to that thread's looper and
	 * its handleMessage runs on the main thread.
	 */
	private Handler mMainHandler = new MainHandler();
	/**
	 * Reused across refreshes: the current-weather parser writes into it on a pool thread, so a
	 * tag missing from a new feed leaves the value from the previous one.
	 */
	CurrentWeatherItem mCurrentWeather = new CurrentWeatherItem();
	/**
	 * Used as a string map from a lower-cased condition to an icon file name; it must be filled by
	 * setupWeatherIcons before any parser runs. An unknown condition makes getString return null,
	 * which string concatenation turns into the text "null" inside the icon URL.
	 */
	Bundle mWeatherIcon = new Bundle();
	/**
	 * Written by the icon task, shown by MainHandler, recycled in onDestroy.
	 */
	Bitmap mCurrentWeatherBitmap = null;
	/**
	 * The one content container now visible; the tab listeners hide it before showing another.
	 * onStart sets it, so it is non-null by the time the tabs can be tapped.
	 */
	View mSelectedWeatherDataView = null;
	/**
	 * These two lists are the same objects the adapters wrap, so MainHandler refills them in place
	 * and calls notifyDataSetChanged.
	 */
	private ArrayList<HourlyWeatherItem> mHourlyWeatherItems = new ArrayList<HourlyWeatherItem>();
	private HourlyWeatherListArrayAdapter mHourlyWeatherListArrayAdapter = null;
	private ArrayList<ForecastWeatherItem> mForecastWeatherItems = new ArrayList<ForecastWeatherItem>();
	private ForecastWeatherListArrayAdapter mForecastWeatherListArrayAdapter = null;
	/**
	 * Memory cache of icons used only while storage is not mounted read-write; every add and scan
	 * holds its monitor because parsers add from pool threads.
	 */
	private ArrayList<Thumbnail> mWeatherThumbnails = new ArrayList<Thumbnail>();
	/**
	 * Number of feeds finished in the current round, successful or not; reaching 3 hides the
	 * loading indicator.
	 */
	private int mWeatherUpdateCount = 0;
	/**
	 * Set first thing in onDestroy; MainHandler and the failure runnable check it so nothing
	 * touches views afterwards.
	 */
	private Boolean mOnDestroyTriggered = false;
	/**
	 * Every background task runs here. The anonymous Thread objects are only used as Runnables:
	 * their run() executes on a pool worker, so Thread.interrupted() tests the worker's flag,
	 * which shutdownNow sets.
	 */
	ExecutorService mExecutorService = Executors.newFixedThreadPool(20);
	/**
	 * Registered in startWatchingExternalStorage and unregistered in onDestroy.
	 */
	BroadcastReceiver mExternalStorageReceiver;
	/**
	 * True when storage is mounted, read-only or read-write; it permits reading cached feeds and
	 * icon files.
	 */
	private boolean mExternalStorageAvailable = false;
	/**
	 * True only when mounted read-write; together with the flag above it decides between the file
	 * cache and the memory cache.
	 */
	private boolean mExternalStorageWriteable = false;
	/**
	 * Second storage receiver; the null check in registerExternalStorageListener keeps it to one
	 * instance, and onDestroy clears it.
	 */
	private BroadcastReceiver mSDCardMountEventReceiver = null;

	/**
	 * Builds the page name "Android / <app name> - <str>" and sends it to the analytics tracker
	 * only when it differs from the last name sent or force is true. For example, tapping the
	 * Hourly tab twice sends "... - Weather / Hourly" once, while the refresh button forces a
	 * resend of the same name.
	 */
	private void trackOmnitureEvent(String str, Boolean force) {
		appProperties.setOmniture(this);
		String pageName = "Android / "+market.getOAMAppName()+" - " + str;
		if (force || (!pageName.equals(appProperties.getLastOmniturePageName())))
		{
			appProperties.setLastOmniturePageName(pageName);
			appProperties.getOmniture().trackAppState(pageName);
		}
	}

	/**
	 * Cached in onCreate and read by the tab listeners and onStart to swap the tab button
	 * drawables.
	 */
	private Resources mResources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (globals.ENABLE_LOGS)
		Log.e(TAG,"onCreate");

		// The window feature has to be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather);
		mResources = getResources();

		// Storage watching starts before any fetch, because starting it also reads the current
		// storage state into the flags that the fetch and icon tasks test.
		startWatchingExternalStorage();
		registerExternalStorageListener();

		((ImageView)findViewById(R.id.weather_submenu_current)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.weather_submenu_hourly)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_hourly_button));
				((ImageView)findViewById(R.id.weather_submenu_forecast)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_forecast_button));
				((ImageView)findViewById(R.id.weather_submenu_current)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_current_button_on));

				// The old container is hidden before the new one is shown, and trackScreenView
				// runs last because it picks the page name from whichever container is visible.
				mSelectedWeatherDataView.setVisibility(View.GONE);
				findViewById(R.id.weather_current_container).setVisibility(View.VISIBLE);
				mSelectedWeatherDataView = findViewById(R.id.weather_current_container);
				trackScreenView();
			}
		});

		((ImageView)findViewById(R.id.weather_submenu_hourly)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.weather_submenu_current)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_current_button));
				((ImageView)findViewById(R.id.weather_submenu_forecast)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_forecast_button));
				((ImageView)findViewById(R.id.weather_submenu_hourly)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_hourly_button_on));

				// Same sequence as the Current tab: swap drawables, hide the old container, show
				// the hourly one, then track.
				mSelectedWeatherDataView.setVisibility(View.GONE);
				findViewById(R.id.weather_hourly_container).setVisibility(View.VISIBLE);
				mSelectedWeatherDataView = findViewById(R.id.weather_hourly_container);
				trackScreenView();
			}
		});

		((ImageView)findViewById(R.id.weather_submenu_forecast)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView)findViewById(R.id.weather_submenu_hourly)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_hourly_button));
				((ImageView)findViewById(R.id.weather_submenu_current)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_current_button));
				((ImageView)findViewById(R.id.weather_submenu_forecast)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_forecast_button_on));

				// Same sequence for the forecast container.
				mSelectedWeatherDataView.setVisibility(View.GONE);
				findViewById(R.id.weather_forecast_container).setVisibility(View.VISIBLE);
				mSelectedWeatherDataView = findViewById(R.id.weather_forecast_container);
				trackScreenView();
			}
		});

		((ImageView)findViewById(R.id.weather_refresh_button)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh is ignored while the loading view is visible, so a round of three
				// fetches is never restarted midway with its counter reset.
				if (findViewById(R.id.weather_loading).getVisibility() == View.GONE)
				{
					// Passing true makes the screen view tracked again even if the page name is
					// unchanged.
					getWeather(true);
				}
			}
		});

		// The icon map and both adapters must exist before getWeather, because parser threads read
		// mWeatherIcon and MainHandler calls the adapters as soon as results arrive.
		setupWeatherIcons();
		setupHourlyWeatherList();
		setupForecastWeatherList();
		getWeather();

		// The ad slot is the top or the bottom container depending on the market setting.
		AdMobDFP.Ad.INSTANCE.initAd(this, market.showAdsTop()?R.id.dfp_adtop_container:R.id.dfp_adbottom_container, null);
		
	}

	/**
	 * Back finishes the activity and then still passes the key to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every time the screen becomes visible it returns to the Current tab: tab drawables reset,
	 * the previous container hidden, the current container shown, and the view tracked.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		((ImageView)findViewById(R.id.weather_submenu_current)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_current_button_on));
		((ImageView)findViewById(R.id.weather_submenu_hourly)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_hourly_button));
		((ImageView)findViewById(R.id.weather_submenu_forecast)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_forecast_button));

		// Null on the first start, before any container has been selected.
		if (mSelectedWeatherDataView != null)
		{
			mSelectedWeatherDataView.setVisibility(View.GONE);
		}
		mSelectedWeatherDataView = findViewById(R.id.weather_current_container);
		mSelectedWeatherDataView.setVisibility(View.VISIBLE);

		trackScreenView();

		// The outer weather container is made visible only after the tab state has been set up.
		findViewById(R.id.weather_container).setVisibility(View.VISIBLE);
	}

	/**
	 * Teardown order matters: the flag comes first so late handler work is ignored, the pool is
	 * stopped so tasks can see the interrupt, then queued messages are dropped and bitmaps
	 * recycled.
	 */
	protected void onDestroy()
	{
		if (globals.ENABLE_LOGS)
		Log.e(TAG,"onDestroy");

		mOnDestroyTriggered = true;

		// Interrupts running workers and drops queued tasks; the tasks check Thread.interrupted()
		// after their network calls and then stop without posting anything.
		mExecutorService.shutdownNow();

		// removeMessages drops queued messages by what code only; runnables posted by
		// weatherFeedFailed stay queued and rely on mOnDestroyTriggered instead.
		mMainHandler.removeMessages(MainHandler.MH_UPDATE_CURRENT_WEATHER_TEXT);
		mMainHandler.removeMessages(MainHandler.MH_UPDATE_CURRENT_WEATHER_ICON);
		mMainHandler.removeMessages(MainHandler.MH_UPDATE_HOURLY_WEATHER_LIST);
		mMainHandler.removeMessages(MainHandler.MH_UPDATE_FORECAST_WEATHER_LIST);
		
		// The lock is held while recycling because a download task may still be adding or filling
		// an entry.
		synchronized (mWeatherThumbnails)
		{
			for (int i = 0; i < mWeatherThumbnails.size(); i++)
			{
				Bitmap bm = mWeatherThumbnails.get(i).getBitmap();
				if (bm != null)
				{
					bm.recycle();
				}
			}
			mWeatherThumbnails.clear();
		}

		if (mCurrentWeatherBitmap != null)
		{
			mCurrentWeatherBitmap.recycle();
		}

		// Pairs with startWatchingExternalStorage in onCreate.
		stopWatchingExternalStorage();
		
		if (mSDCardMountEventReceiver != null)
		{
			unregisterReceiver(mSDCardMountEventReceiver);
			mSDCardMountEventReceiver = null;
		}
		
		// Asks the runtime to collect garbage after the bitmaps have been released.
		System.gc();
		
		super.onDestroy();

	}

	/**
	 * Initial load from onCreate, which does not force the tracking call.
	 */
	private void getWeather()
	{
		getWeather(false);
	}
	
	/**
	 * Order is required: the loading view is shown and the counter reset before the three fetches
	 * are queued, so a fast feed cannot be counted against the previous round.
	 */
	private void getWeather(boolean forceTrack)
	{
		findViewById(R.id.weather_loading).setVisibility(View.VISIBLE);

		resetWeatherUpdateCount();

		getWeatherCurrent();
		getWeatherHourly();
		getWeatherForecast();

		trackScreenView(forceTrack);
	}

	private void trackScreenView()
	{
		trackScreenView(false);
	}
	
	/**
	 * Does nothing while tracking is off. Otherwise it checks the containers in the order current,
	 * hourly, forecast and tracks the first visible one; if none is visible, nothing is sent.
	 */
	private void trackScreenView(boolean force)
	{
		if (OmnitureGlobals.ENABLE_OAM)
		{
			if (findViewById(R.id.weather_current_container).getVisibility() == View.VISIBLE)
			{
				trackOmnitureEvent("Weather / Current", force);
			}
			else if (findViewById(R.id.weather_hourly_container).getVisibility() == View.VISIBLE)
			{
				trackOmnitureEvent("Weather / Hourly", force);
			}
			else if (findViewById(R.id.weather_forecast_container).getVisibility() == View.VISIBLE)
			{
				trackOmnitureEvent("Weather / Forecast", force);
			}
		}
	}
	
	/**
	 * The adapter wraps mHourlyWeatherItems itself, so later updates go through that list; tapping
	 * a row does nothing.
	 */
	private void setupHourlyWeatherList()
	{
		ListView lv = (ListView) findViewById(R.id.weather_hourly_list);
		mHourlyWeatherListArrayAdapter = new HourlyWeatherListArrayAdapter(this, R.layout.hourlyweatherlistrow, mHourlyWeatherItems);
		lv.setAdapter(mHourlyWeatherListArrayAdapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
	}

	private void setupForecastWeatherList()
	{
		ListView lv = (ListView) findViewById(R.id.weather_forecast_list);
		// The forecast list uses the hourly row layout too; its getView inflates that same layout
		// and its views.
		mForecastWeatherListArrayAdapter = new ForecastWeatherListArrayAdapter(this, R.layout.hourlyweatherlistrow, mForecastWeatherItems);
		lv.setAdapter(mForecastWeatherListArrayAdapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
	}

	/**
	 * Reports whether an icon file with this name already exists in the market's weather directory
	 * on external storage; returns false when storage is not mounted.
	 */
	private Boolean weather_photo_saved(String filename) {

		Boolean return_value = false;

		if (mExternalStorageAvailable)
		{
			String sdpath = Environment.getExternalStorageDirectory().toString();
			String fullpath = sdpath+market.getStorageDirectoryWeather();

			File f = new File(fullpath, filename);
			return_value = f.exists();
		}
		return return_value;
	}

	/**
	 * Decodes the cached icon; the result is null when storage is unavailable or when the file
	 * cannot be decoded.
	 */
	private Bitmap get_weather_photo_from_sdcard(String filename) {

		Bitmap bitmap;
		
		if (mExternalStorageAvailable)
		{
			String sdpath = Environment.getExternalStorageDirectory().toString();

			String fullpath = sdpath+market.getStorageDirectoryWeather();
			bitmap = BitmapFactory.decodeFile(fullpath+"/"+filename);
		}
		else
		{
			bitmap = null;
		}

		return bitmap;

	}	

	/**
	 * Queues a task that parses the current-conditions XML straight from the URL stream, updates
	 * the screen, and queues a second download that saves the feed as current.xml. Any exception
	 * other than an interrupt falls back to parsing the saved current.xml; if that is missing or
	 * storage is unavailable, weatherFeedFailed counts the feed so the loading view can still
	 * hide. An interrupt ends the task silently.
	 */
	private void getWeatherCurrent()  {

		Thread t = new Thread() {

			public void run() {

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					URL url = new URL(market.getWeatherCurrentUrl());
					Document doc = db.parse(new InputSource(url.openStream()));

					// Thread.interrupted() also clears the flag. The check sits after the blocking
					// parse, so a shutdown during the download stops the task before it touches
					// shared state.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}			    	

					parseAndUpdateCurrentWeather(doc);

					// The feed is fetched a second time as a string, only to be written out as the
					// offline copy.
					getWeatherAndSaveToSD(market.getWeatherCurrentUrl(),"current.xml");

				} catch (Exception e) {
					// An interrupt means the activity is going away, so neither the fallback nor
					// the failure count runs.
					if (!(e instanceof InterruptedException))
					{
						e.printStackTrace();
						if (globals.ENABLE_LOGS)
						Log.e(TAG, "--- weather --- try loading current weather from SD card");

						//
						// Try loading the file from the SD card
						//
						if (mExternalStorageAvailable)
						{
							try {
								// Parses the file saved by an earlier successful fetch; only the
								// network attempt is replaced, and the same parse-and-post path
								// follows.
								DocumentBuilder db = dbf.newDocumentBuilder();

								String sdpath = Environment.getExternalStorageDirectory().toString();
								String fullpath = sdpath+market.getStorageDirectoryWeather();
								Document doc = db.parse(new File(fullpath+"/current.xml"));
								parseAndUpdateCurrentWeather(doc);

							} catch (Exception ex) {
								ex.printStackTrace();
								weatherFeedFailed();
							}
						}
						else
						{
							weatherFeedFailed();
						}
					}
				}
			}
		};
		mExecutorService.execute(t);

	}	

	/**
	 * Same fetch, save and fallback flow as getWeatherCurrent, using the hourly URL and
	 * hourly.xml.
	 */
	private void getWeatherHourly() {
		Thread t = new Thread() {
			public void run() {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					URL url = new URL(market.getWeatherHourlyUrl());
					Document doc = db.parse(new InputSource(url.openStream()));

					if (Thread.interrupted()) {
						throw new InterruptedException();
					}			    	

					parseAndUpdateHourlyWeather(doc);
					
					getWeatherAndSaveToSD(market.getWeatherHourlyUrl(),"hourly.xml");

				} catch (Exception e) {
					if (!(e instanceof InterruptedException))
					{
						e.printStackTrace();

						if (globals.ENABLE_LOGS)
						Log.e(TAG, "--- weather --- try loading hourly weather from SD card");

						//
						// Try loading the file from the SD card
						//
						if (mExternalStorageAvailable)
						{
							try {
								DocumentBuilder db = dbf.newDocumentBuilder();

								String sdpath = Environment.getExternalStorageDirectory().toString();
								String fullpath = sdpath+market.getStorageDirectoryWeather();
								Document doc = db.parse(new File(fullpath+"/hourly.xml"));
								parseAndUpdateHourlyWeather(doc);

							} catch (Exception ex) {
								ex.printStackTrace();
								weatherFeedFailed();
							}
						}
						else
						{
							weatherFeedFailed();
						}
					}
				}
			}
		};
		mExecutorService.execute(t);

	}


	/**
	 * Same flow again for the daily forecast, using forecast.xml as the offline copy.
	 */
	private void getWeatherForecast() {
		Thread t = new Thread() {
			public void run() {
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					URL url = new URL(market.getWeatherForecastUrl());
					Document doc = db.parse(new InputSource(url.openStream()));

					if (Thread.interrupted()) {
						throw new InterruptedException();
					}			    	

					parseAndUpdateForecastWeather(doc);

					getWeatherAndSaveToSD(market.getWeatherForecastUrl(),"forecast.xml");

				} catch (Exception e) {
					if (!(e instanceof InterruptedException))
					{
						e.printStackTrace();
						if (globals.ENABLE_LOGS)
						Log.e(TAG, "--- weather --- try loading forecast weather from SD card");

						//
						// Try loading the file from the SD card
						//
						if (mExternalStorageAvailable)
						{
							try {
								DocumentBuilder db = dbf.newDocumentBuilder();

								String sdpath = Environment.getExternalStorageDirectory().toString();
								String fullpath = sdpath+market.getStorageDirectoryWeather();
								Document doc = db.parse(new File(fullpath+"/forecast.xml"));
								parseAndUpdateForecastWeather(doc);

							} catch (Exception ex) {
								ex.printStackTrace();
								if (globals.ENABLE_LOGS)
								Log.e(TAG, "--- weather --- failed loading forecast weather from SD card");
								weatherFeedFailed();
							}
						}
						else
						{
							weatherFeedFailed();
						}
					}
				}
			}
		};
		mExecutorService.execute(t);

	}

	/**
	 * Queues a download of the feed as text and writes it to the given file name.
	 * BasicResponseHandler throws for HTTP status 300 or higher, so an error page is never saved;
	 * on any failure the file from the previous success is left as it was.
	 */
	private void getWeatherAndSaveToSD(final String url_copy, final String filename_copy) {

		Thread t = new Thread() {
			public void run() {

				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url_copy);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String feed = httpclient.execute(httpget, responseHandler);

					if (Thread.interrupted()) {
						throw new InterruptedException();
					}			    			    	

					// Releases the client's connections once the body has been read.
					httpclient.getConnectionManager().shutdown();

					if (feed != null)
					{
						save_weather_feed_to_sdcard(filename_copy, feed);
					}

				} catch (InterruptedException e) {
					if (globals.ENABLE_LOGS)
					Log.e(TAG, "Interrupted by InterruptedException " + this);

				} catch (Exception e) {
					if (globals.ENABLE_LOGS)
					Log.e(TAG, "Interrupted by Exception " + this);

				}

			}
		};

		mExecutorService.execute(t);
	}	

	/**
	 * Writes only when storage is mounted read-write. It creates the weather directory if needed
	 * and overwrites the file, using the platform default charset.
	 */
	private void save_weather_feed_to_sdcard(String filename, String feed)
	{
		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			try 
			{
				String sdpath = Environment.getExternalStorageDirectory().toString();
				String fullpath = sdpath+market.getStorageDirectoryWeather();
				StorageUtils.checkMakeDir(fullpath);

				File f = new File(fullpath, filename);

				FileOutputStream fOut = new FileOutputStream(f);
				OutputStreamWriter  osw = new OutputStreamWriter(fOut); 
				osw.write(feed);

				osw.flush();
				osw.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the icon folder for the screen density, using the usual Android density buckets. For
	 * example, density 2.0 gives "xhdpi/", 1.33 gives "hdpi/" and 0.75 gives "ldpi/". The result
	 * goes between the icon URL base and the file name.
	 */
	private String getDensityExtension() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String density = "mdpi/";
		if (metrics.density <= 0.75) {
			density = "ldpi/";
		} else if (metrics.density <= 1) {
			density = "mdpi/";		
		} else if (metrics.density <= 1.5) {
			density= "hdpi/";		
		} else if (metrics.density > 1.5) {
			density= "xhdpi/";
		}		

		return density;
	} 

	/**
	 * Reads the request_time attribute from the root, then matches the root's direct element
	 * children by tag name, ignoring case. Each tag fills one field, with the units attribute
	 * added where the feed supplies one. The text update is posted only after the loop, so all
	 * fields are set before MainHandler reads them.
	 */
	private void parseAndUpdateCurrentWeather(Document doc)
	{
		try {
			Element Root = doc.getDocumentElement();
			mCurrentWeather.setLastUpdatedTime(Root.getAttribute("request_time"));

			NodeList nodes = Root.getChildNodes();
			if (nodes.getLength() > 0)
			{
				for(int i=0; i<nodes.getLength(); i++) {
					Node node = nodes.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						if(((Element)node).getTagName().equalsIgnoreCase("temp"))
						{				    		
							// String plus char concatenates: text "72" with units "F" becomes "72°
							// F".
							mCurrentWeather.setTemperature(getCharacterDataFromElement((Element)node)+'\u00B0'+" "+((Element)node).getAttribute("units"));
						}			       			    
						if(((Element)node).getTagName().equalsIgnoreCase("wx"))
						{				    		
							mCurrentWeather.setConditions(getCharacterDataFromElement((Element)node));
							// Conditions are lower-cased for the map lookup, for example "Partly
							// Cloudy" becomes "partly cloudy". The icon URL is the current-icon
							// base plus the density folder plus the mapped file name, and it is
							// set before load_current_weather_icon reads it.
							mCurrentWeather.setIconUrl(market.getWeatherCurrentIconUrlBase()+getDensityExtension()+mWeatherIcon.getString(getCharacterDataFromElement((Element)node).toLowerCase()));
							load_current_weather_icon();
						}
						if(((Element)node).getTagName().equalsIgnoreCase("wnd_dir"))
						{				    		
							mCurrentWeather.setWindDirection(getCharacterDataFromElement((Element)node));
						}
						if(((Element)node).getTagName().equalsIgnoreCase("wnd_spd"))
						{				    		
							mCurrentWeather.setWindSpeed(getCharacterDataFromElement((Element)node)+" "+((Element)node).getAttribute("units"));
						}
						if(((Element)node).getTagName().equalsIgnoreCase("sunrise"))
						{				    		
							mCurrentWeather.setSunrise(getCharacterDataFromElement((Element)node));
						}
						if(((Element)node).getTagName().equalsIgnoreCase("sunset"))
						{				    		
							mCurrentWeather.setSunset(getCharacterDataFromElement((Element)node));
						}
						if(((Element)node).getTagName().equalsIgnoreCase("visibility"))
						{				    		
							mCurrentWeather.setVisibility(getCharacterDataFromElement((Element)node)+" "+((Element)node).getAttribute("units"));
						}
						if(((Element)node).getTagName().equalsIgnoreCase("dewp"))
						{				    		
							mCurrentWeather.setDewpoint(getCharacterDataFromElement((Element)node)+" "+((Element)node).getAttribute("units"));
						}
						if(((Element)node).getTagName().equalsIgnoreCase("press"))
						{				    		
							mCurrentWeather.setBarometer(getCharacterDataFromElement((Element)node)+" "+((Element)node).getAttribute("units"));
						}
						if(((Element)node).getTagName().equalsIgnoreCase("rh"))
						{				    		
							// Humidity has no units attribute; a literal percent sign is appended
							// instead, so "65" becomes "65%".
							mCurrentWeather.setHumidity(getCharacterDataFromElement((Element)node)+"%");
						}
					}
				}
			}

			mMainHandler.sendEmptyMessage(MainHandler.MH_UPDATE_CURRENT_WEATHER_TEXT);

		} catch (Exception e) {
			e.printStackTrace();			
		}
	}

	/**
	 * Treats the input as a GMT clock time and shifts it by the market zone's offset as of now, so
	 * today's daylight saving applies. Example: "11:30" becomes "11:30 GMT", and with an offset of
	 * minus 5 hours (-18,000,000 ms) the result is "06:30 AM". The output formatter is set to GMT
	 * because the shifted instant already holds the local clock time. If parsing fails, the input
	 * with " GMT" appended is returned.
	 */
	private String getGMTConvertedToMarketSpecificTime(String time)
	{
		SimpleDateFormat  in_formatter= new SimpleDateFormat("HH:mm zz");
		SimpleDateFormat out_formatter= new SimpleDateFormat("hh:mm a");
		out_formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		time+=" GMT";

		try {
			Date d1 = in_formatter.parse(time);
			long market_tz_offset_from_gmt = TimeZone.getTimeZone(market.getTimeZone()).getOffset(System.currentTimeMillis());
			d1.setTime(d1.getTime() + market_tz_offset_from_gmt);
			time = out_formatter.format(d1.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * Collects every forecast_period element anywhere under the root, in document order, and turns
	 * each one that has children into one row. The rows are built in a new list and handed to the
	 * main thread in the message, so the list the adapter is drawing is never changed from this
	 * thread. For each period's wx it also makes sure the small icon is cached, downloading it if
	 * needed.
	 */
	private void parseAndUpdateHourlyWeather(Document doc) {
		try {
			
			ArrayList<HourlyWeatherItem> items = new ArrayList<HourlyWeatherItem>();
			Element Root = doc.getDocumentElement();

			NodeList fpnodes = Root.getElementsByTagName("forecast_period");
			if (fpnodes.getLength() > 0)
			{
				for (int outer_i = 0; outer_i < fpnodes.getLength(); outer_i++) {

					Node fpnode = fpnodes.item(outer_i);
					NodeList nodes = fpnode.getChildNodes();
					if (nodes.getLength() > 0)
					{
						HourlyWeatherItem item = new HourlyWeatherItem();
						for(int inner_i=0; inner_i<nodes.getLength(); inner_i++) {
							Node node = nodes.item(inner_i);

							if (node.getNodeType() == Node.ELEMENT_NODE)
							{
								if(((Element)node).getTagName().equalsIgnoreCase("temp"))
								{				    		
									item.setTemperature(getCharacterDataFromElement((Element)node)+'\u00B0'+" "+((Element)node).getAttribute("units"));
								}
								if(((Element)node).getTagName().equalsIgnoreCase("day_valid"))
								{				    		
									item.setDay(getCharacterDataFromElement((Element)node));
								}
								if(((Element)node).getTagName().equalsIgnoreCase("time_valid"))
								{				    		
									item.setTime(getCharacterDataFromElement((Element)node));
								}
								if(((Element)node).getTagName().equalsIgnoreCase("wx"))
								{				    		
									item.setConditions(getCharacterDataFromElement((Element)node));			

									final String thumb_url = market.getWeatherSmallIconUrlBase()+mWeatherIcon.getString(item.getConditions().toLowerCase());
									// The file name is the MD5 of the icon URL plus ".png", so one
									// URL always maps to one file; hourly rows, forecast rows and
									// the adapters all find the same cached icon.
									final String filename = DeviceServicesUtil.getMd5Hash(thumb_url)+".png";

									Boolean available = false;
									// Memory mode, used when storage is not writable, scans the
									// thumbnail list under its lock; file mode just checks whether
									// the file exists.
									if (!mExternalStorageAvailable || !mExternalStorageWriteable)
									{
										synchronized (mWeatherThumbnails)
										{
											for (int idx = 0; idx< mWeatherThumbnails.size(); idx++)
											{
												if (mWeatherThumbnails.get(idx).getUrl().equalsIgnoreCase(thumb_url))
												{
													available = true;
													break;
												}
											}
										}
									}
									else
									{
										available = weather_photo_saved(filename);
									}

									// In memory mode a placeholder marked not downloaded is added
									// at once, so later periods with the same URL in this parse
									// find it and do not queue another download.
									if (!available)
									{
										Thumbnail thumb = new Thumbnail();
										if (!mExternalStorageAvailable || !mExternalStorageWriteable)
										{
											thumb.setUrl(thumb_url);
											thumb.setDownloaded(false);
											// The hourly and forecast parsers add icons from pool threads while the screen thread reads them.
											synchronized (mWeatherThumbnails)
											{
												mWeatherThumbnails.add(thumb);
											}
										}

										final Thumbnail thumb_copy = thumb;

										Thread getImageT = new Thread(new Runnable() {
											@Override
											public void run() {

												try {

													HttpGet httpRequest = new HttpGet (thumb_url); 	      
													HttpClient httpclient = new DefaultHttpClient();
													HttpResponse response = httpclient.execute(httpRequest);
													if (Thread.interrupted()) {
														throw new InterruptedException();
													}
													HttpEntity entity = response.getEntity();
													BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
													InputStream instream = bufHttpEntity.getContent();			

													// In file mode the bitmap is written out and then
													// recycled by save_weather_photo, so the adapter
													// reads it back from the file; in memory mode it is
													// stored on the placeholder instead.
													Bitmap bm = BitmapFactory.decodeStream(instream);

													if (mExternalStorageAvailable && mExternalStorageWriteable)
													{
														save_weather_photo(bm, filename);
													}
													else
													{
														thumb_copy.setDownloaded(true);
														thumb_copy.setBitmap(null);
														thumb_copy.setBitmap(bm);
													}
													// arg1 1 with no obj asks the handler only to redraw
													// the list so the new icon appears; it does not
													// count as a feed arriving.
													mMainHandler.sendMessage(mMainHandler.obtainMessage(MainHandler.MH_UPDATE_HOURLY_WEATHER_LIST, 1, 0));

												} catch (InterruptedException e) {
													if (globals.ENABLE_LOGS)
													Log.e(TAG, "Interrupted by InterruptedException " + this);

												} catch (Exception e) {
													if (globals.ENABLE_LOGS)
													Log.e(TAG, "Interrupted by Exception " + this);

												}
											}
										});
										mExecutorService.execute(getImageT);
									}
								}
							}
						}
						items.add(item);
					}
				}
			}

			// arg1 defaults to 0 here, so this message both replaces the rows and counts the
			// hourly feed as done.
			mMainHandler.sendMessage(mMainHandler.obtainMessage(MainHandler.MH_UPDATE_HOURLY_WEATHER_LIST, items));

		} catch (Exception e) {
			e.printStackTrace();
			if (globals.ENABLE_LOGS)
			Log.e(TAG, "--- weather --- failed parsing hourly weather");
		}
	}


	/**
	 * Same structure as the hourly parser, using daily_summary elements with high, low,
	 * summary_date and wx children, and MH_UPDATE_FORECAST_WEATHER_LIST messages.
	 */
	private void parseAndUpdateForecastWeather(Document doc) {
		try {
			ArrayList<ForecastWeatherItem> items = new ArrayList<ForecastWeatherItem>();
			Element Root = doc.getDocumentElement();

			NodeList fpnodes = Root.getElementsByTagName("daily_summary");
			if (fpnodes.getLength() > 0)
			{
				for (int outer_i = 0; outer_i < fpnodes.getLength(); outer_i++) {

					Node fpnode = fpnodes.item(outer_i);
					NodeList nodes = fpnode.getChildNodes();
					if (nodes.getLength() > 0)
					{
						ForecastWeatherItem item = new ForecastWeatherItem();
						for(int inner_i=0; inner_i<nodes.getLength(); inner_i++) {
							Node node = nodes.item(inner_i);

							if (node.getNodeType() == Node.ELEMENT_NODE)
							{
								if(((Element)node).getTagName().equalsIgnoreCase("high"))
								{				    		
									item.setHigh(getCharacterDataFromElement((Element)node));
								}
								if(((Element)node).getTagName().equalsIgnoreCase("low"))
								{
									item.setLow(getCharacterDataFromElement((Element)node));
								}
								if(((Element)node).getTagName().equalsIgnoreCase("summary_date"))
								{
									item.setDate(getCharacterDataFromElement((Element)node));
								}
								if(((Element)node).getTagName().equalsIgnoreCase("wx"))
								{
									item.setConditions(getCharacterDataFromElement((Element)node));									

									// Built exactly as in the hourly parser and the adapters, so
									// an icon already cached for an hourly row is reused here.
									final String thumb_url = market.getWeatherSmallIconUrlBase()+mWeatherIcon.getString(item.getConditions().toLowerCase());
									final String filename = DeviceServicesUtil.getMd5Hash(thumb_url)+".png";

									Boolean available = false;
									if (!mExternalStorageAvailable || !mExternalStorageWriteable)
									{
										synchronized (mWeatherThumbnails)
										{
											for (int idx = 0; idx< mWeatherThumbnails.size(); idx++)
											{
												if (mWeatherThumbnails.get(idx).getUrl().equalsIgnoreCase(thumb_url))
												{
													available = true;
													break;
												}
											}
										}
									}
									else
									{
										available = weather_photo_saved(filename);
									}

									if (!available)
									{
										Thumbnail thumb = new Thumbnail();
										if (!mExternalStorageAvailable || !mExternalStorageWriteable)
										{
											thumb.setUrl(thumb_url);
											thumb.setDownloaded(false);
											synchronized (mWeatherThumbnails)
											{
												mWeatherThumbnails.add(thumb);
											}
										}

										final Thumbnail thumb_copy = thumb;

										Thread getImageT = new Thread(new Runnable() {
											@Override
											public void run() {

												try {

													HttpGet httpRequest = new HttpGet (thumb_url); 	      
													HttpClient httpclient = new DefaultHttpClient();
													HttpResponse response = httpclient.execute(httpRequest);
													if (Thread.interrupted()) {
														throw new InterruptedException();
													}
													HttpEntity entity = response.getEntity();
													BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
													InputStream instream = bufHttpEntity.getContent();			

													Bitmap bm = BitmapFactory.decodeStream(instream);

													if (mExternalStorageAvailable && mExternalStorageWriteable)
													{
														save_weather_photo(bm, filename);
													}
													else
													{
														thumb_copy.setDownloaded(true);
														thumb_copy.setBitmap(null);
														thumb_copy.setBitmap(bm);
													}
													mMainHandler.sendMessage(mMainHandler.obtainMessage(MainHandler.MH_UPDATE_FORECAST_WEATHER_LIST, 1, 0));

												} catch (InterruptedException e) {
													if (globals.ENABLE_LOGS)
													Log.e(TAG, "Interrupted by InterruptedException " + this);

												} catch (Exception e) {
													if (globals.ENABLE_LOGS)
													Log.e(TAG, "Interrupted by Exception " + this);

												}
											}
										});
										mExecutorService.execute(getImageT);
									}
								}
							}
						}
						items.add(item);
					}
				}
			}

			mMainHandler.sendMessage(mMainHandler.obtainMessage(MainHandler.MH_UPDATE_FORECAST_WEATHER_LIST, items));

		} catch (Exception e) {
			e.printStackTrace();
			if (globals.ENABLE_LOGS)
			Log.e(TAG, "--- weather --- failed parsing forecast weather");
		}
	}

	/**
	 * Inner class, so getView can use the activity's icon map, storage flags and thumbnail list.
	 * items is the same list passed to super, which is mHourlyWeatherItems.
	 */
	class HourlyWeatherListArrayAdapter extends ArrayAdapter<HourlyWeatherItem> {

		private ArrayList<HourlyWeatherItem> items;

		public HourlyWeatherListArrayAdapter(Context context, int rowLayoutResourceId, ArrayList<HourlyWeatherItem> rowItemList) {
			super(context, rowLayoutResourceId, rowItemList);
			this.items = rowItemList;
		}

        /**
         * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
         * calls.
         */
        private class ViewHolder {
            TextView timeandday;
            TextView conditions;
            TextView temperature;
            ImageView thumbnail;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when the list has none to recycle; a recycled row gets
			// its holder back from the tag.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.hourlyweatherlistrow, null);
				holder = new ViewHolder();
				holder.timeandday = (TextView) convertView.findViewById(R.id.hourlyweatherlistrowtimeandday);
				holder.conditions = (TextView) convertView.findViewById(R.id.hourlyweatherlistrowconditions);
				holder.temperature = (TextView) convertView.findViewById(R.id.hourlyweatherlistrowtemperature);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.hourlyweatherlistrowthumbnail);					        	
				convertView.setTag(holder);
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
			
			HourlyWeatherItem item = items.get(position);
			if (item != null)
			{
				// Time and day are joined before formatting, for example "14:00:00" and "Tuesday"
				// become "14:00:00 Tuesday".
				holder.timeandday.setText(format_weather_hourly_date(item.getTime()+" "+item.getDay()));
				holder.conditions.setText(item.getConditions());
				holder.temperature.setText(item.getTemperature());

				if (item.getConditions() != null)
				{
					// Repeats the parser's lookup: same URL, same MD5 file name, same choice
					// between memory and file cache.
					final String thumb_url = market.getWeatherSmallIconUrlBase()+mWeatherIcon.getString(item.getConditions().toLowerCase());
					final String filename = DeviceServicesUtil.getMd5Hash(thumb_url)+".png";

					Boolean available = false;
					int idx = 0;
					if (!mExternalStorageAvailable || !mExternalStorageWriteable)
					{
						synchronized (mWeatherThumbnails)
						{
							// idx is declared outside the loop so that, in memory mode, it still
							// points at the matching entry after the break.
							for (idx = 0; idx< mWeatherThumbnails.size(); idx++)
							{
								if (mWeatherThumbnails.get(idx).getUrl().equalsIgnoreCase(thumb_url))
								{
									available = true;
									break;
								}
							}
						}
					}
					else
					{
						available = weather_photo_saved(filename);
					}

					if (available)
					{
						// In memory mode, an entry whose download has not finished yields null
						// here and the image is left unchanged; the arg1 1 redraw sent after the
						// download fills it in.
						Bitmap bm = null;

						if (mExternalStorageAvailable && mExternalStorageWriteable)
						{
							bm = get_weather_photo_from_sdcard(filename);
						}
						else
						{
							if (mWeatherThumbnails.get(idx).getDownloaded())
							{
								bm = mWeatherThumbnails.get(idx).getBitmap();
							}
						}
						if (bm != null)
						{
							holder.thumbnail.setImageBitmap(null);
							holder.thumbnail.setImageBitmap(bm);
						}
					}
				}

			
			}
			
			// Rows alternate colors by position: even rows are opaque light gray, odd rows opaque
			// white.
			if (position % 2 == 0)
			{
				convertView.setBackgroundColor(0xffd0d0d0);
			}
			else
			{
				convertView.setBackgroundColor(0xffffffff);
			}
			
			return convertView;
		}
	}

	/**
	 * Same design as the hourly adapter, showing a forecast date, conditions and a high/low pair.
	 */
	class ForecastWeatherListArrayAdapter extends ArrayAdapter<ForecastWeatherItem> {

		private ArrayList<ForecastWeatherItem> items;

		public ForecastWeatherListArrayAdapter(Context context, int rowLayoutResourceId, ArrayList<ForecastWeatherItem> rowItemList) {
			super(context, rowLayoutResourceId, rowItemList);
			this.items = rowItemList;
		}

        private class ViewHolder {
            TextView timeandday;
            TextView conditions;
            TextView temperature;
            ImageView thumbnail;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.hourlyweatherlistrow, null);
				holder = new ViewHolder();
				holder.timeandday = (TextView) convertView.findViewById(R.id.hourlyweatherlistrowtimeandday);
				holder.conditions = (TextView) convertView.findViewById(R.id.hourlyweatherlistrowconditions);
				holder.temperature = (TextView) convertView.findViewById(R.id.hourlyweatherlistrowtemperature);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.hourlyweatherlistrowthumbnail);					        	
				convertView.setTag(holder);
			} else {
			    holder = (ViewHolder) convertView.getTag();
			}
			
			ForecastWeatherItem item = items.get(position);
			if (item != null)
			{
				// The feed's date goes through format_weather_forecast_date; if it cannot be
				// parsed, the raw text is shown.
				holder.timeandday.setText(format_weather_forecast_date(item.getDate()));
				holder.conditions.setText(item.getConditions());
				// The unit is the fixed text "F", not taken from the feed: high "81" and low "64"
				// give "81° / 64° F".
				holder.temperature.setText(item.getHigh()+'\u00B0'+" / "+item.getLow()+'\u00B0'+" F");

				if (item.getConditions() != null)
				{
					// Same icon lookup as the hourly adapter, so both lists read from one cache.
					final String thumb_url = market.getWeatherSmallIconUrlBase()+mWeatherIcon.getString(item.getConditions().toLowerCase());
					final String filename = DeviceServicesUtil.getMd5Hash(thumb_url)+".png";

					Boolean available = false;
					int idx = 0;
					if (!mExternalStorageAvailable || !mExternalStorageWriteable)
					{
						synchronized (mWeatherThumbnails)
						{
							for (idx = 0; idx< mWeatherThumbnails.size(); idx++)
							{
								if (mWeatherThumbnails.get(idx).getUrl().equalsIgnoreCase(thumb_url))
								{
									available = true;
									break;
								}
							}
						}
					}
					else
					{
						available = weather_photo_saved(filename);
					}

					if (available)
					{
						Bitmap bm = null;

						if (mExternalStorageAvailable && mExternalStorageWriteable)
						{
							bm = get_weather_photo_from_sdcard(filename);
						}
						else
						{
							if (mWeatherThumbnails.get(idx).getDownloaded())
							{
								bm = mWeatherThumbnails.get(idx).getBitmap();
							}
						}
						if (bm != null)
						{
							holder.thumbnail.setImageBitmap(null);
							holder.thumbnail.setImageBitmap(bm);
						}
					}
				}

			}
			
			if (position % 2 == 0)
			{
				convertView.setBackgroundColor(0xffd0d0d0);
			}
			else
			{
				convertView.setBackgroundColor(0xffffffff);
			}
			
			return convertView;
		}
	}

	/**
	 * Queues a task that reads the icon URL just set by the current-weather parser. It loads the
	 * icon from a PNG named by that URL's MD5 in the photos directory, or downloads it, keeps it
	 * in mCurrentWeatherBitmap and saves a copy. It then posts MH_UPDATE_CURRENT_WEATHER_ICON.
	 */
	private void load_current_weather_icon() {

		Thread getThumb = new Thread(new Runnable() {
			@Override
			public void run() {

				try {

					String stringUrl = mCurrentWeather.getIconUrl();
					final String filename = DeviceServicesUtil.getMd5Hash(stringUrl)+".png";

					// The large icon is cached in the photos directory, not the weather directory
					// the small list icons use.
					if (photo_saved(filename))
					{
						mCurrentWeatherBitmap = get_photo_from_sdcard(filename);
					}
					else
					{
						HttpGet httpRequest = new HttpGet (stringUrl); 	      
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse response = httpclient.execute(httpRequest);
						if (Thread.interrupted()) {
							throw new InterruptedException();
						}
						HttpEntity entity = response.getEntity();
						BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
						InputStream instream = bufHttpEntity.getContent();			

						mCurrentWeatherBitmap = BitmapFactory.decodeStream(instream);
						// save_photo_png does not recycle the bitmap, which is needed because the
						// handler is about to show it.
						save_photo_png(mCurrentWeatherBitmap, filename);
					}

					mMainHandler.sendEmptyMessage(MainHandler.MH_UPDATE_CURRENT_WEATHER_ICON);

				} catch (InterruptedException e) {
					if (globals.ENABLE_LOGS)
					Log.e(TAG, "Interrupted by InterruptedException " + this);

				} catch (Exception e) {
					if (globals.ENABLE_LOGS)
					Log.e(TAG, "Interrupted by Exception " + this);

				}
			}
		});
		mExecutorService.execute(getThumb);

	}

	/**
	 * Applies all background results on the main thread; once onDestroy has set its flag, every
	 * message is ignored.
	 */
	private class MainHandler extends Handler {	   

		/**
		 * These what codes double as the keys onDestroy uses to remove pending messages.
		 */
		public static final int MH_UPDATE_CURRENT_WEATHER_TEXT = 400;
		public static final int MH_UPDATE_CURRENT_WEATHER_ICON = 401;
		public static final int MH_UPDATE_HOURLY_WEATHER_LIST = 402;
		public static final int MH_UPDATE_FORECAST_WEATHER_LIST = 403;

		public void handleMessage(Message msg) {
			
			if (!mOnDestroyTriggered)
			{
				switch (msg.what) {
	
				case MH_UPDATE_HOURLY_WEATHER_LIST:
					// A parsed feed's rows (obj) replace the list's here, on the thread that draws it.
					if (msg.obj != null) {
						mHourlyWeatherItems.clear();
						mHourlyWeatherItems.addAll((ArrayList<HourlyWeatherItem>) msg.obj);
					}
					// Runs even when obj is null, which is how an icon download gets its row
					// redrawn.
					mHourlyWeatherListArrayAdapter.notifyDataSetChanged();
					// An icon download (arg1 1) refreshes the list but is not a feed arriving.
					if (msg.arg1 == 0) updateWeatherCount();
					break;
	
				case MH_UPDATE_FORECAST_WEATHER_LIST:
					if (msg.obj != null) {
						mForecastWeatherItems.clear();
						mForecastWeatherItems.addAll((ArrayList<ForecastWeatherItem>) msg.obj);
					}
					mForecastWeatherListArrayAdapter.notifyDataSetChanged();
					// An icon download (arg1 1) refreshes the list but is not a feed arriving.
					if (msg.arg1 == 0) updateWeatherCount();
					break;
	
				// The placeholder background is swapped for a transparent drawable before the
				// bitmap is set, whether or not the bitmap loaded.
				case MH_UPDATE_CURRENT_WEATHER_ICON:
					ImageView imageView = (ImageView)findViewById(R.id.weather_current_icon);
					imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
					if (mCurrentWeatherBitmap != null)
					{
						imageView.setImageBitmap(null);
						imageView.setImageBitmap(mCurrentWeatherBitmap);
					}
					break;
	
				// Also updates the weather button text view held in appProperties. "Last updated"
				// shows the device time at the moment the message is handled, as an hour and
				// minute with AM or PM, followed by the weekday, month name and two-digit day.
				case MH_UPDATE_CURRENT_WEATHER_TEXT:
					if (mCurrentWeather != null)
					{
						appProperties.getWeatherButtonText().setText(mCurrentWeather.getTemperature());
	
						Date now = new Date();
						SimpleDateFormat formatter_out= new SimpleDateFormat("h:mm a, EEEE, MMMM dd");
						((TextView)findViewById(R.id.weather_last_updated)).setText("Last updated: "+formatter_out.format(now));
	
						((TextView)findViewById(R.id.weather_current_temp_conditions)).setText(mCurrentWeather.getTemperature()+" "+mCurrentWeather.getConditions());
						((TextView)findViewById(R.id.weather_current_wind)).setText("Wind "+mCurrentWeather.getWindDirection()+" at "+mCurrentWeather.getWindSpeed());
	
						((TextView)findViewById(R.id.sunrise)).setText("Sunrise at "+getGMTConvertedToMarketSpecificTime(mCurrentWeather.getSunrise()));
						((TextView)findViewById(R.id.sunset)).setText("Sunset at "+getGMTConvertedToMarketSpecificTime(mCurrentWeather.getSunset()));
	
						((TextView)findViewById(R.id.weather_current_humidity)).setText(mCurrentWeather.getHumidity());
						((TextView)findViewById(R.id.weather_current_barometer)).setText(mCurrentWeather.getBarometer());
						((TextView)findViewById(R.id.weather_current_dewpoint)).setText(mCurrentWeather.getDewpoint());
						((TextView)findViewById(R.id.weather_current_visibility)).setText(mCurrentWeather.getVisibility());
					}
	
					// The current feed counts as done here, after its views are filled.
					updateWeatherCount();
					break;
				}
			}
		}
	}

	/**
	 * Returns the first child's data when it is character data, such as text or CDATA; otherwise
	 * it returns an empty string. Only the first child is read, so text split over several child
	 * nodes returns just the first part.
	 */
	public static String getCharacterDataFromElement(Element e) {

		String data = "";
		Node child = e.getFirstChild();
		if(child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	/**
	 * Keys are lower case because the lookups lower-case the feed's conditions. Several conditions
	 * share one file name, and any condition not listed gets null from getString.
	 */
	public void setupWeatherIcons()
	{
		mWeatherIcon.putString("ice fog","07.png");
		mWeatherIcon.putString("freezing spray","12.png");
		mWeatherIcon.putString("smoke","06.png");
		mWeatherIcon.putString("volcanic ash","06.png");
		mWeatherIcon.putString("water spouts","14.png");
		mWeatherIcon.putString("freezing fog","07.png");
		mWeatherIcon.putString("snow showers","10.png");
		mWeatherIcon.putString("ice pellets","09.png");
		mWeatherIcon.putString("blowing snow","11.png");
		mWeatherIcon.putString("ice crystals","11.png");
		mWeatherIcon.putString("frost","11.png");
		mWeatherIcon.putString("rain showers","08.png");
		mWeatherIcon.putString("blowing sand","06.png");
		mWeatherIcon.putString("overcast","04.png");
		mWeatherIcon.putString("clear","01.png");
		mWeatherIcon.putString("mostly clear","02.png");
		mWeatherIcon.putString("partly cloudy","03.png");
		mWeatherIcon.putString("mostly cloudy","05.png");
		mWeatherIcon.putString("cloudy","04.png");
		mWeatherIcon.putString("blowing dust","06.png");
		mWeatherIcon.putString("haze","07.png");
		mWeatherIcon.putString("drizzle","08.png");
		mWeatherIcon.putString("fog","07.png");
		mWeatherIcon.putString("freezing drizzle","09.png");
		mWeatherIcon.putString("freezing rain","12.png");
		mWeatherIcon.putString("heavy drizzle","08.png");
		mWeatherIcon.putString("heavy rain","08.png");
		mWeatherIcon.putString("heavy snow","09.png");
		mWeatherIcon.putString("light drizzle","08.png");
		mWeatherIcon.putString("light fog","07.png");
		mWeatherIcon.putString("light rain","08.png");
		mWeatherIcon.putString("light snow","11.png");
		mWeatherIcon.putString("patchy fog","07.png");
		mWeatherIcon.putString("rain","08.png");
		mWeatherIcon.putString("sleet","12.png");
		mWeatherIcon.putString("snow","10.png");
		mWeatherIcon.putString("thunderstorms","13.png");		

	}

	/**
	 * Parses "MM/dd/yyyy" and reformats the date as the full weekday, the month name and the day
	 * without a leading zero. On a parse error the input is returned unchanged.
	 */
	public String format_weather_forecast_date(String in)
	{
		SimpleDateFormat formatter_in = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		String out = in;

		try {
			date = formatter_in.parse(in);
		} catch (ParseException e) {
			if (globals.ENABLE_LOGS)
			Log.e(TAG, "date parse exception: "+e);
		}

		if (date != null)
		{
			SimpleDateFormat formatter_out = new SimpleDateFormat("EEEE, MMMM d");
			out = formatter_out.format(date);
		}

		return out;
	}

	/**
	 * The feed time has no zone, so "-0000" is appended to read it as GMT, for example "14:00:00
	 * Tuesday-0000". The output is formatted in the device's default zone, so on a GMT device this
	 * shows "2 PM Tuesday". Unparseable input is returned unchanged.
	 */
	public String format_weather_hourly_date(String in)
	{
		SimpleDateFormat formatter_in = new SimpleDateFormat("HH:mm:ss EEEEZ");
		Date date = null;
		String out = in;

		try {
			date = formatter_in.parse(in+"-0000");
		} catch (ParseException e) {
			if (globals.ENABLE_LOGS)
			Log.e(TAG, "date parse exception: "+e);
		}

		if (date != null)
		{
			SimpleDateFormat formatter_out = new SimpleDateFormat("h a EEEE");
			out = formatter_out.format(date);
		}

		return out;
	}

	/**
	 * Maps the storage state onto the two flags: mounted gives both true, read-only gives
	 * available only, and anything else gives both false. A change during a session switches later
	 * lookups between the file cache and the memory cache.
	 */
	void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}

	/**
	 * Registers for mount and removal broadcasts, then reads the state at once so the flags are
	 * right before the first fetch.
	 */
	void startWatchingExternalStorage() {
		mExternalStorageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateExternalStorageState();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		registerReceiver(mExternalStorageReceiver, filter);
		updateExternalStorageState();
	}

	void stopWatchingExternalStorage() {
		unregisterReceiver(mExternalStorageReceiver);
	}

	/**
	 * All branches on the action are empty, so every matching broadcast ends in the same state
	 * refresh. Media broadcasts carry a file: data URI, so the filter names that scheme in order
	 * to match them.
	 */
	private void registerExternalStorageListener() {
		if (mSDCardMountEventReceiver == null) {
			mSDCardMountEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
					} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
					} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					} else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
					} else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
					}

					updateExternalStorageState(); 
				} 
			}; 

			IntentFilter iFilter = new IntentFilter(); 
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT); 
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED); 
			iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); 
			iFilter.addAction(Intent.ACTION_MEDIA_SHARED); 
			iFilter.addAction(Intent.ACTION_MEDIA_REMOVED); 
			iFilter.addDataScheme("file"); 
			registerReceiver(mSDCardMountEventReceiver, iFilter); 
		} 
	} 

	/**
	 * Synchronized on the activity, like updateWeatherCount, so the reset and the increments do
	 * not interleave.
	 */
	private synchronized void resetWeatherUpdateCount()
	{
		mWeatherUpdateCount = 0;
	}

	// A feed that neither the server nor the SD card gave is done all the same: it counts on the
	// screen's thread, so the loading indicator hides and refresh works again.
	private void weatherFeedFailed()
	{
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mOnDestroyTriggered) updateWeatherCount();
			}
		});
	}

	/**
	 * Runs on the main thread through the handler or weatherFeedFailed. Only the exact count of 3
	 * hides the loading view; for example, two successful feeds plus one failed feed reach 3 and
	 * hide it.
	 */
	private synchronized void updateWeatherCount()
	{
		mWeatherUpdateCount++;
		if (mWeatherUpdateCount == 3)
		{
			findViewById(R.id.weather_loading).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Writes the icon as PNG, where the quality value 75 is ignored because PNG is lossless. The
	 * finally block recycles the bitmap even if the write failed, so the caller must not use it
	 * afterwards; the download tasks call this only in file mode, where the bitmap is not kept.
	 */
	private void save_weather_photo(Bitmap bitmap, String filename) {

		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			try {

				String sdpath = Environment.getExternalStorageDirectory().toString();
				String fullpath = sdpath+market.getStorageDirectoryWeather();
				StorageUtils.checkMakeDir(fullpath);

				File imageFile = new File(fullpath,filename);

				FileOutputStream fos = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
				fos.flush();
				fos.close();

			} catch(Exception e) {
				e.printStackTrace();

			} finally {
				if (bitmap != null)
				{
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Checks the photos directory, the same place load_current_weather_icon saves to, so a saved
	 * current-weather icon is found on the next load.
	 */
	private Boolean photo_saved(String filename) {

		Boolean return_value = false;

		if (mExternalStorageAvailable)
		{
			String sdpath = Environment.getExternalStorageDirectory().toString();
			String fullpath = sdpath+market.getStorageDirectoryPhotos();

			File f = new File(fullpath, filename);
			return_value = f.exists();
		}

		return return_value;

	}	

	/**
	 * Returns null when storage is unavailable or the file does not decode, and the caller then
	 * posts the icon message with no bitmap.
	 */
	private Bitmap get_photo_from_sdcard(String filename) {

		Bitmap bitmap;
		
		if (mExternalStorageAvailable)
		{
			String sdpath = Environment.getExternalStorageDirectory().toString();

			String fullpath = sdpath+market.getStorageDirectoryPhotos();
			bitmap = BitmapFactory.decodeFile(fullpath+"/"+filename);
		}
		else
		{
			bitmap = null;
		}

		return bitmap;

	}	

	/**
	 * Saves only a non-null bitmap on writable storage and leaves the bitmap usable, since the
	 * current-weather icon is still displayed after being saved.
	 */
	private void save_photo_png(Bitmap bitmap, String filename) {

		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			if (bitmap !=null)
			{
				try {
					String sdpath = Environment.getExternalStorageDirectory().toString();
					String fullpath = sdpath+market.getStorageDirectoryPhotos();

					File imageFile = new File(fullpath,filename);

					FileOutputStream fos = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
					fos.flush();
					fos.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
