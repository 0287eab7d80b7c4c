/*
 * Runs a term search against the market's server and shows the results as an article list and a
 * photo grid, switched by two tab buttons. Each search sends two feed requests on a shared thread
 * pool, and each worker posts a message to MainHandler. MainHandler parses the JSON on the main
 * thread, refreshes the matching adapter and hides the spinner once both feeds have reported.
 * Thumbnails are fetched by further pool tasks and kept either as JPEG files on external storage,
 * when it is mounted writable, or as TaggedBitmap entries in a locked in-memory list. Storage
 * state is tracked by broadcast receivers registered in onCreate; onDestroy shuts the pool down,
 * drops pending messages, unregisters the receivers and frees the bitmaps.
 */
package com.cyvarix.next;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cyvarix.next.FavoritesActivity.TaggedBitmap;
import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.PhotoItem;
import com.cyvarix.next.util.TimeUtilities;
import com.comscore.instrumentation.InstrumentedActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends InstrumentedActivity
{
	private static final String TAG = SearchActivity.class.getSimpleName();

	// Main context object
	private Context mContext = null;
	private Resources mResources;
	
	private AppProperties appProperties = AppProperties.getSingleInstance();
	/**
	 * The market supplies the domain for the search URLs, the photo storage folder and the
	 * analytics app name.
	 */
	private BaseMarket market = appProperties.getMarket();
	
	// Main handler
	private Handler mMainHandler = new MainHandler();

	/**
	 * Screen size in pixels, read once in onCreate; a quarter of the smaller side sets the edge
	 * length of each grid thumbnail.
	 */
	private int mDisplayWidth = 0, mDisplayHeight = 0;

	/**
	 * Parsed article results. The same list object is bound to the list adapter and handed to
	 * ArticleDetailActivity, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<ContentItem> mSearchArticlesList = new ArrayList<ContentItem>();
	private ArticleListArrayAdapter mSearchArticlesListArrayAdapter = null;
	/**
	 * Raw JSON text of the last article response, written by a pool thread and parsed on the main
	 * thread when the parse message arrives.
	 */
	private String mSearchedArticlesFeed = null;
	// get the photos, parse them out, and make them available
	private String mSearchedPhotosFeed = null;
	/**
	 * Parsed photo results backing the grid; getView indexes this list by grid position.
	 */
	private ArrayList<PhotoItem> mSearchPhotosList = new ArrayList<PhotoItem>();
	/**
	 * Square thumbnails kept in memory and tagged by content id, used only when external storage
	 * is not writable. Every access holds this list's monitor because pool threads add to it while
	 * the main thread reads and clears it.
	 */
	private ArrayList<TaggedBitmap> mSearchPhotosListThumbs = new ArrayList<TaggedBitmap>();

	/**
	 * Counts finished searches, articles and photos, whether they succeed or fail. It is reset to
	 * 0 before each pair of requests, and the spinner is hidden when it reaches 2.
	 */
	private int mTypeOfDataParsed = 0;

	/**
	 * Set first thing in onDestroy so MainHandler ignores any message that arrives afterwards.
	 */
	private Boolean mOnDestroyTriggered = false;
	
	/**
	 * One pool runs every network task: both feed requests, the article thumbnails and the grid
	 * thumbnails. shutdownNow in onDestroy interrupts the tasks that are running.
	 */
	ExecutorService mExecutorService = Executors.newFixedThreadPool(20);
	
	private GridView mSearchPhotosGridView;
	private SearchPhotosGridViewAdapter mSearchPhotosGridViewAdapter;
	
	/**
	 * Kept current by both storage receivers. save_photo needs both flags true, while reads from
	 * the card need only the first.
	 */
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;
	
	/**
	 * Second storage receiver, registered once by registerExternalStorageListener and unregistered
	 * in onDestroy.
	 */
	private BroadcastReceiver mSDCardMountEventReceiver = null;
	
	/**
	 * Receiver for mount and removal broadcasts, registered by startWatchingExternalStorage and
	 * unregistered in onDestroy through stopWatchingExternalStorage.
	 */
	BroadcastReceiver mExternalStorageReceiver;


	/**
	 * Back closes the activity, and the key is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the screen and starts watching storage before any thumbnail code can read the flags.
	 * It then wires the two tab buttons, restores the last search term into the edit box and, if a
	 * term was stored, starts both searches at once with the spinner showing.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (globals.ENABLE_LOGS) Log.e(TAG, "onCreate");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		mContext = getBaseContext();

		mResources = getResources();
		
		// The display size is captured here for the thumbnail scaling done by the grid workers.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDisplayWidth = metrics.widthPixels; mDisplayHeight = metrics.heightPixels;
		
		startWatchingExternalStorage();
		
		registerExternalStorageListener();
		
		((ImageView)findViewById(R.id.search_submenu_articles)).setOnClickListener(new OnClickListener()
		{
			// Articles tab: swaps the two button images and shows the list in place of the photo
			// grid.
			public void onClick(View v)
			{
				((ImageView)findViewById(R.id.search_submenu_photos)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_photos_button));
				((ImageView)findViewById(R.id.search_submenu_articles)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_articles_button_on));
				
				findViewById(R.id.searchphotosgrid_container).setVisibility(View.GONE);
				findViewById(R.id.searcharticleslist).setVisibility(View.VISIBLE);
			}
		});

		((ImageView)findViewById(R.id.search_submenu_photos)).setOnClickListener(new OnClickListener()
		{
			// Photos tab: mirrors the articles tab, showing the grid and hiding the list.
			public void onClick(View v)
			{
				((ImageView)findViewById(R.id.search_submenu_articles)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_articles_button));
				((ImageView)findViewById(R.id.search_submenu_photos)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_photos_button_on));
				
				findViewById(R.id.searcharticleslist).setVisibility(View.GONE);
				findViewById(R.id.searchphotosgrid_container).setVisibility(View.VISIBLE);
			}
		});
		

		// The adapters and listeners must exist before searchArticles and searchPhotos below post
		// their results to MainHandler.
		init_search_view();

		((EditText)findViewById(R.id.search_editable)).setText(appProperties.getSearchTerm());

		// The spinner overlay stays visible until both feeds report; the articles tab starts
		// selected.
		findViewById(R.id.search_container).setVisibility(View.VISIBLE);
		findViewById(R.id.search_twirly).setVisibility(View.VISIBLE);
		
		findViewById(R.id.searchphotosgrid_container).setVisibility(View.GONE);
		findViewById(R.id.searcharticleslist).setVisibility(View.VISIBLE);
		
		((ImageView)findViewById(R.id.search_submenu_articles)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_articles_button_on));
		((ImageView)findViewById(R.id.search_submenu_photos)).setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_photos_button));

		stop_event_propagation();

		// Both searches below report into this counter, so it starts at zero.
		mTypeOfDataParsed = 0;

		// Unlike the editor path, a stored term is searched without checking for blank text.
		if (appProperties.getSearchTerm() != null)
		{
			searchArticles(appProperties.getSearchTerm());
			searchPhotos(appProperties.getSearchTerm());
		}

	}

	/**
	 * Gives the spinner overlay a long-click listener that returns true, so long presses on it are
	 * consumed there and not handled further.
	 */
	private void stop_event_propagation()
	{
		RelativeLayout twirly = (RelativeLayout)findViewById(R.id.search_twirly);

		twirly.setOnLongClickListener(new OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				return true;
			}
		});

	}

	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * The teardown order matters. The flag and shutdownNow stop new work and interrupt the pool
	 * threads first; then queued handler messages are removed, the receivers unregistered, and the
	 * data and bitmaps released. The thumbnail list is cleared under its lock because a worker may
	 * still be adding to it.
	 */
	@Override
	protected void onDestroy()
	{
		if (globals.ENABLE_LOGS) Log.e(TAG, "onDestroy");

		mOnDestroyTriggered = true;

		mExecutorService.shutdownNow();

		mMainHandler.removeMessages(globals.SEARCHACTIVITY_SHOW_SEARCHED_ARTICLE);
		mMainHandler.removeMessages(globals.SEARCHACTIVITY_UPDATE_SEARCH_PHOTO_GRID_THUMB);
		mMainHandler.removeMessages(globals.SEARCHACTIVITY_PARSE_SEARCHED_ARTICLES_AND_UPDATE_DATA);
		mMainHandler.removeMessages(globals.SEARCHACTIVITY_PARSE_SEARCHED_PHOTOS_AND_UPDATE_DATA);
		mMainHandler.removeMessages(globals.SEARCHACTIVITY_UPDATE_SEARCHED_ARTICLES_DATA);
		mMainHandler.removeMessages(globals.SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_ARTICLES);
		mMainHandler.removeMessages(globals.SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_PHOTOS);

		stopWatchingExternalStorage();
		
		if (mSDCardMountEventReceiver != null)
		{
			unregisterReceiver(mSDCardMountEventReceiver);
			mSDCardMountEventReceiver = null;
		}
		
		mSearchedArticlesFeed = null;
		mSearchArticlesList.clear();
		mSearchedPhotosFeed = null;
		mSearchPhotosList.clear();

		synchronized (mSearchPhotosListThumbs)
		{
			for (int i = 0; i < mSearchPhotosListThumbs.size(); i++)
			{
				mSearchPhotosListThumbs.get(i).releaseBitmap();
			}
			mSearchPhotosListThumbs.clear();
		}

		System.gc();

		super.onDestroy();
	}

	// initialize the view for this activity
	private void init_search_view()
	{
		// The list adapter wraps mSearchArticlesList itself, so parse results appear after
		// notifyDataSetChanged without rebinding the adapter.
		ListView listView = (ListView) findViewById(R.id.searcharticleslist);
		mSearchArticlesListArrayAdapter = new ArticleListArrayAdapter(this, R.layout.articlelistrow, mSearchArticlesList);
		listView.setAdapter(mSearchArticlesListArrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The tapped position travels as arg1, and MainHandler uses it as the index of the
				// selected article.
				Message m = mMainHandler.obtainMessage(globals.SEARCHACTIVITY_SHOW_SEARCHED_ARTICLE, position, 0);

				mMainHandler.sendMessage(m);
			}
		});
		// A cache colour hint of 0 turns off the solid scrolling background, and the row highlight
		// is drawn behind the row content.
		listView.setCacheColorHint(0);
		listView.setSelector(appProperties.getResources().getDrawable(R.drawable.ms_row_highlight));
		listView.setDrawSelectorOnTop(false);

		mSearchPhotosGridView = (GridView)findViewById(R.id.searchphotosgrid);
		mSearchPhotosGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mSearchPhotosGridViewAdapter = new SearchPhotosGridViewAdapter(this);
		mSearchPhotosGridView.setAdapter(mSearchPhotosGridViewAdapter);
		mSearchPhotosGridView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The gallery shows the found photos from the tapped one. Their stand-in parent has an
				// empty id, which no cached item has, so the gallery keeps them whatever the cache holds.
				ContentItem photo = new ContentItem();
				photo.set_content_id("");
				appProperties.setSelectedArticleItem(photo);
				// The result list is passed through the shared AppProperties instance, not through
				// the Intent; position becomes the index the gallery opens at.
				appProperties.getSelectedGalleryPhotos().clear();
				appProperties.getSelectedGalleryPhotos().addAll(mSearchPhotosList);

				// FLAG_ACTIVITY_CLEAR_TOP brings an existing PhotoGalleryActivity in the task to
				// the top instead of stacking another. The flags set below tell the gallery it was
				// started from here and is not showing favourites from the card.
				Intent i = new Intent(mContext, PhotoGalleryActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				appProperties.setPhotoGalleryActivityStartedFromNextActivity(true);
				appProperties.setPhotoGalleryActivityShowingFavoritePhotosFromSD(false);
				appProperties.setPhotoGalleryActivityShownPhotoIndex(position);
				startActivityForResult(i, globals.ACTIVITY_PHOTOGALLERY);	
			}
		});

		
		EditText search_editable = (EditText)findViewById(R.id.search_editable);
		search_editable.setOnEditorActionListener(new OnEditorActionListener()
		{
			// Only the keyboard's search action starts a search. The term is stored in
			// AppProperties even when blank, so it is restored on the next onCreate, but a blank
			// or whitespace-only term sends no request.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if ((actionId == EditorInfo.IME_ACTION_SEARCH))
				{
					Editable search_term = ((EditText)findViewById(R.id.search_editable)).getText();
					appProperties.setSearchTerm(search_term);

					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					if (!search_term.toString().trim().equalsIgnoreCase(""))
					{
						findViewById(R.id.search_twirly).setVisibility(View.VISIBLE);

						// The counter is reset so the spinner stays up until both new responses
						// are handled.
						mTypeOfDataParsed = 0;
						searchArticles(search_term);
						searchPhotos(search_term);
					}
				}

				// Returning false lets the default editor-action handling run as well.
				return false;
			}
		});

	}

	/**
	 * Builds the article search URL from the cleaned term and queues a pool task that downloads
	 * the whole response as text, then posts the parse message. The analytics event is sent at
	 * once, without waiting for the request.
	 */
	public void searchArticles(Editable search_term)
	{
		final String url = "http://" + market.getDomainName() + "/search/articles?term=" + preProcessSearchString(search_term) + "&api=v2";
	
		// The Thread object is used only as a Runnable. The pool runs run() on one of its own
		// threads, so Thread.interrupted below tests that pool thread, which is the one
		// shutdownNow interrupts.
		Thread t = new Thread()
		{
			public void run()
			{
				// Cleared first so that, while a request is in flight, the field never holds the
				// previous search's text.
				mSearchedArticlesFeed = null;
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
					// Prepare a request object
					HttpGet httpget = new HttpGet(url);
					// Execute the request
					HttpResponse rs = httpclient.execute(httpget);

					// Checked after the blocking request: if onDestroy's shutdownNow interrupted
					// the thread, the response is dropped and nothing is posted.
					if (Thread.interrupted()) { throw new InterruptedException(); }

					InputStream is = rs.getEntity().getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
					StringBuilder sb = new StringBuilder();
					String l;

					// readLine strips line breaks, so a multi-line body is joined into one string.
					// In valid JSON, raw newlines sit only between tokens, so dropping them leaves
					// the same document.
					while ((l = br.readLine()) != null)
					{
						sb.append(l);

					}

					mSearchedArticlesFeed = sb.toString();

					// A client is created per request, so its connection manager is shut down once
					// the body is read.
					httpclient.getConnectionManager().shutdown();

					if (mSearchedArticlesFeed != null)
					{
						mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_PARSE_SEARCHED_ARTICLES_AND_UPDATE_DATA);
					}

				}
				catch (InterruptedException e)
				{
					if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
				}
				catch (Exception e)
				{
					if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
					// A failed request (arg1 1) is reported and counted like a feed that cannot be parsed.
					mMainHandler.sendMessage(mMainHandler.obtainMessage(globals.SEARCHACTIVITY_PARSE_SEARCHED_ARTICLES_AND_UPDATE_DATA, 1, 0));
				}
			}
		};

		// The task is queued rather than started directly, so onDestroy's shutdownNow can
		// interrupt it.
		mExecutorService.execute(t);
		
		// Analytics are recorded when the search is queued, whatever its outcome.
		if (OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Search / Articles / " + search_term.toString());					
	}

	/**
	 * Sends an analytics page view unless it equals the page name stored by the previous call.
	 * Each search tracks an Articles name and then a Photos name, so repeating the same search
	 * still tracks both.
	 */
	private void trackOmnitureEvent(String tag)
	{
		appProperties.setOmniture(this);
		
		String pageName = "Android / " + market.getOAMAppName() + " - " + tag;
			
		if (!pageName.equals(appProperties.getLastOmniturePageName()))
		{
			appProperties.setLastOmniturePageName(pageName);
					
			appProperties.getOmniture().trackAppState(pageName);
		}
	}
			
	/**
	 * Turns the typed term into a query parameter. It trims the text, drops one leading and one
	 * trailing double quote, escapes inner quotes with a backslash and URL-encodes the result in
	 * UTF-8. Example: "red car" becomes red car, then red+car; say "hi" now becomes say \"hi\"
	 * now, then say+%5C%22hi%5C%22+now.
	 */
	private String preProcessSearchString(Editable search_term)
	{
		String search_string = search_term.toString().trim();

		if (search_string.startsWith("\""))
			search_string = search_string.substring(1, search_string.length());

		if (search_string.endsWith("\""))
			search_string = search_string.substring(0, search_string.length() - 1);

		search_string = search_string.replace("\"", "\\\"");
		
		try
		{
			search_string = URLEncoder.encode(search_string, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			// UTF-8 is always supported by Java, so this catch is not expected to run; if it did,
			// the unencoded string would be returned.
			e1.printStackTrace();
		}
		
		return search_string;
	}

	/**
	 * Follows the same flow as searchArticles against the photos endpoint and reports through the
	 * photo parse message. A failed request posts that message with arg1 1, which MainHandler
	 * treats like an unparseable feed.
	 */
	public void searchPhotos(Editable search_term)
	{
		final String url = "http://" + market.getDomainName() + "/search/photos?term=" + preProcessSearchString(search_term);
	
		Thread t = new Thread()
		{
			public void run()
			{
				mSearchedPhotosFeed = null;
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
					// Prepare a request object
					HttpGet httpget = new HttpGet(url);

					// Execute the request
					HttpResponse rs = httpclient.execute(httpget);

					if (Thread.interrupted()) { throw new InterruptedException(); }

					InputStream is = rs.getEntity().getContent();
					BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
					StringBuilder sb = new StringBuilder();
					String l;

					while ((l = br.readLine()) != null)
						sb.append(l);

					mSearchedPhotosFeed = sb.toString();

					httpclient.getConnectionManager().shutdown();

					if (mSearchedPhotosFeed != null)
					{
						mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_PARSE_SEARCHED_PHOTOS_AND_UPDATE_DATA);
					}

				}
				catch (InterruptedException e)
				{
					if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
				}
				catch (Exception e)
				{
					if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
					mMainHandler.sendMessage(mMainHandler.obtainMessage(globals.SEARCHACTIVITY_PARSE_SEARCHED_PHOTOS_AND_UPDATE_DATA, 1, 0));
				}
			}
		};

		mExecutorService.execute(t);
		
		if (OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Search / Photos / " + search_term.toString());		
	}

	/**
	 * Runs on the main thread from MainHandler. It refills mSearchArticlesList from the JSON array
	 * in mSearchedArticlesFeed, capped at MAX_SEARCHED_ARTICLES entries, and queues a thumbnail
	 * download per article. It returns false on any JSONException, including a missing required
	 * key; articles added before the failing one stay in the list and keep their queued downloads.
	 */
	private Boolean parseSearchArticlesFeed()
	{
		mSearchArticlesList.clear();

		try
		{
			JSONArray jsonArticles = new JSONArray(mSearchedArticlesFeed);
			for (int i = 0; i < Math.min(globals.MAX_SEARCHED_ARTICLES, jsonArticles.length()); i++)
			{
				JSONObject jsonArticle = jsonArticles.getJSONObject(i);
				ContentItem article = new ContentItem();

				article.set_content_id(jsonArticle.getString("uuid"));
				article.set_title(jsonArticle.getString("title"));
				article.set_body(jsonArticle.getString("body"));
				article.set_url(jsonArticle.getString("url"));
				article.setWeb_url(article.get_url());
				article.set_brief(jsonArticle.getString("brief"));
				article.set_credit(jsonArticle.getString("credit"));
				article.set_type(jsonArticle.getString("type"));

				// Each date is optional: a missing key falls back to whatever TimeUtilities
				// returns for an empty string, instead of failing the whole feed.
				try
				{
					article.set_created_on(TimeUtilities.getTimestampFromISO8601String(jsonArticle.getString("created_on")));
				}
				catch (JSONException e)
				{
					article.set_created_on(TimeUtilities.getTimestampFromISO8601String(""));
				}

				try
				{
					article.set_last_modified(TimeUtilities.getTimestampFromISO8601String(jsonArticle
							.getString("last_modified")));
				}
				catch (JSONException e)
				{
					article.set_last_modified(TimeUtilities.getTimestampFromISO8601String(""));
				}

				try
				{
					article.set_pub_date(TimeUtilities.getTimestampFromISO8601String(jsonArticle.getString("pub_date")));
				}
				catch (JSONException e)
				{
					article.set_pub_date(TimeUtilities.getTimestampFromISO8601String(""));
				}

				// The sort timestamp is last_modified when that is non-zero; otherwise blog posts
				// use created_on and other types use pub_date. For example, a blogpost with
				// last_modified 0 and created_on 1000 gets timestamp 1000.
				if (article.get_last_modified() == 0)
				{
					if (article.get_type().equalsIgnoreCase("blogpost")) article.set_timestamp(article.get_created_on());
					else article.set_timestamp(article.get_pub_date());
				}
				else
					article.set_timestamp(article.get_last_modified());

				// Type-specific fields: blog posts need a nested blog object, and articles need
				// thumbnail sizes and URLs plus num_photos. A missing key aborts the parse, and
				// other types get neither set of fields.
				if (article.get_type().equalsIgnoreCase("blogpost"))
				{
					JSONObject jsonBlog = jsonArticle.getJSONObject("blog");

					article.set_blog_uuid(jsonBlog.getString("uuid"));
					article.set_blog_name(jsonBlog.getString("name"));
					article.set_blog_url(jsonBlog.getString("url"));
					article.set_blog_tagline(jsonBlog.getString("tagline"));
					article.set_blog_type(jsonBlog.getString("type"));
				}
				else if (article.get_type().equalsIgnoreCase("article"))
				{
					article.set_thumbnail_width(jsonArticle.getInt("thumbnail_width"));
					article.set_thumbnail_height(jsonArticle.getInt("thumbnail_height"));
					article.set_thumbnail(jsonArticle.getString("thumbnail"));
					article.setThumbnail_url(article.get_thumbnail());

					article.set_lead_thumbnail_width(jsonArticle.getInt("lead_thumbnail_width"));
					article.set_lead_thumbnail_height(jsonArticle.getInt("lead_thumbnail_height"));
					article.set_lead_thumbnail(jsonArticle.getString("lead_thumbnail"));
					article.setAlternate_thumbnail_url(article.get_lead_thumbnail());

					article.set_num_photos(jsonArticle.getInt("num_photos"));

				}

				mSearchArticlesList.add(article);

				// The first result downloads its larger lead thumbnail and the others their normal
				// thumbnail; an empty URL skips the download.
				if (i == 0)
				{
					if (!article.get_lead_thumbnail().equalsIgnoreCase(""))
					{
						// The article is copied into a final local so the anonymous runnable can
						// use it after the loop moves on.
						final ContentItem article_copy = article;
						Thread getThumb = new Thread(new Runnable()
						{
							public void run()
							{
								try
								{
									String stringUrl = article_copy.get_lead_thumbnail();

									// Card cache files are named by content id plus a suffix, so a
									// later search that returns the same article reads the file
									// instead of downloading again.
									String filename = article_copy.get_content_id() + "-lead-thumbnail.jpg";

									Bitmap bm;

									// photo_saved is false when the card is not mounted or the
									// name cannot be resolved, in which case the download path is
									// taken.
									if (photo_saved(filename))
									{
										bm = get_photo_from_sdcard(filename);
									}
									else
									{
										HttpGet httpRequest = new HttpGet(stringUrl);
										HttpClient httpclient = new DefaultHttpClient();
										HttpResponse response = httpclient.execute(httpRequest);

										if (Thread.interrupted()) { throw new InterruptedException(); }

										HttpEntity entity = response.getEntity();
										BufferedHttpEntity bufHttpEntity = null;

										bufHttpEntity = new BufferedHttpEntity(entity);

										InputStream instream = bufHttpEntity.getContent();
										bm = BitmapFactory.decodeStream(instream);

										// save_photo writes only when the card is writable and the
										// bitmap decoded; otherwise it does nothing.
										save_photo(bm, filename);
									}

									if (bm != null)
									{
										article_copy.set_lead_thumbnailbitmap(null);
										article_copy.set_lead_thumbnailbitmap(bm);
									}

									// The list is refreshed on the main thread, through
									// MainHandler, after each thumbnail arrives.
									Message m = mMainHandler.obtainMessage(globals.SEARCHACTIVITY_UPDATE_SEARCHED_ARTICLES_DATA, 0, 0);

									mMainHandler.sendMessage(m);
								}
								catch (InterruptedException e)
								{
									if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
								}
								catch (Exception e)
								{
									if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
								}
							}
						});

						mExecutorService.execute(getThumb);
					}
				}
				else
				{
					if (!article.get_thumbnail().equalsIgnoreCase(""))
					{
						
						final ContentItem article_copy = article;
						Thread getThumb = new Thread(new Runnable()
						{
							public void run()
							{
								try
								{
									String stringUrl = article_copy.get_thumbnail();

									// This suffix differs from the lead thumbnail's, so both sizes
									// for one article can be cached side by side.
									String filename = article_copy.get_content_id() + "-thumbnail.jpg";

									Bitmap bm;

									if (photo_saved(filename))
									{
										bm = get_photo_from_sdcard(filename);
									}
									else
									{
										HttpGet httpRequest = new HttpGet(stringUrl);
										HttpClient httpclient = new DefaultHttpClient();
										HttpResponse response = httpclient.execute(httpRequest);

										if (Thread.interrupted()) { throw new InterruptedException(); }

										HttpEntity entity = response.getEntity();
										BufferedHttpEntity bufHttpEntity = null;

										bufHttpEntity = new BufferedHttpEntity(entity);

										InputStream instream = bufHttpEntity.getContent();
										bm = BitmapFactory.decodeStream(instream);

										save_photo(bm, filename);
									}

									if (bm != null)
									{
										article_copy.set_thumbnailbitmap(null);
										article_copy.set_thumbnailbitmap(bm);
									}

									Message m = mMainHandler.obtainMessage(globals.SEARCHACTIVITY_UPDATE_SEARCHED_ARTICLES_DATA, 0, 0);

									mMainHandler.sendMessage(m);
								}
								catch (InterruptedException e)
								{
									if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
								}
								catch (Exception e)
								{
									if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
								}
							}
						});

						mExecutorService.execute(getThumb);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Runs on the main thread. It frees and clears the previous result's in-memory thumbnails
	 * under the list lock, then refills mSearchPhotosList from mSearchedPhotosFeed. It returns
	 * false on a JSONException, keeping any photos already added.
	 */
	private Boolean parseSearchPhotosFeed()
	{
		mSearchPhotosList.clear();

		synchronized (mSearchPhotosListThumbs)
		{
			for (int i = 0; i < mSearchPhotosListThumbs.size(); i++)
			{
				mSearchPhotosListThumbs.get(i).releaseBitmap();
			}
			mSearchPhotosListThumbs.clear();
		}

		try
		{
			JSONArray jsonPhotos = new JSONArray(mSearchedPhotosFeed);
			for (int i = 0; i < jsonPhotos.length(); i++)
			{
				JSONObject jsonPhoto = jsonPhotos.getJSONObject(i);
				PhotoItem photo = new PhotoItem();

				// Entries with an empty thumbnail URL are skipped, since getView downloads each
				// cell's thumbnail from this URL.
				String thumb_url = jsonPhoto.getString("thumbnail");

				if (!thumb_url.equalsIgnoreCase(""))
				{
					photo.set_thumbnail(thumb_url);

					photo.set_uuid(jsonPhoto.getString("uuid"));
					photo.set_slug(jsonPhoto.getString("slug"));
					photo.set_title(jsonPhoto.getString("title"));
					photo.set_body(jsonPhoto.getString("body"));
					photo.set_url(jsonPhoto.getString("url"));
					photo.set_brief(jsonPhoto.getString("brief"));
					photo.set_credit(jsonPhoto.getString("credit"));
					photo.set_created_on(jsonPhoto.getString("created_on"));
					photo.set_type(jsonPhoto.getString("type"));
					photo.set_pub_date(jsonPhoto.getString("pub_date"));
					photo.set_file_url(jsonPhoto.getString("file_url"));
					photo.setPhotoservice_url(photo.get_file_url());

					mSearchPhotosList.add(photo);

					// The break fires only when the entry at JSON index 49 is kept. With every
					// thumbnail present the list ends with 50 photos, indexes 0 to 49; if that
					// entry is skipped, the loop runs on through the rest of the array.
					if (i == 49)
						break;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Maps the storage state string to the two flags: MEDIA_MOUNTED gives readable and writable,
	 * MEDIA_MOUNTED_READ_ONLY gives readable only, and any other state gives neither.
	 */
	void updateExternalStorageState()
	{
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else
		{
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
	}

	/**
	 * Registers for mount and removal broadcasts and reads the current state once straight away,
	 * so the flags are correct before any broadcast arrives.
	 */
	void startWatchingExternalStorage()
	{
		mExternalStorageReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{	
				updateExternalStorageState();
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		
		registerReceiver(mExternalStorageReceiver, filter);
		
		updateExternalStorageState();
	}
	
	/**
	 * Must follow startWatchingExternalStorage, because unregistering a receiver that was never
	 * registered throws.
	 */
	void stopWatchingExternalStorage()
	{
		unregisterReceiver(mExternalStorageReceiver);
	}
	
	/**
	 * Registers a second receiver for eject, mount, unmount, share and removal, and every one of
	 * these actions refreshes the flags. The file data scheme is added because these media
	 * broadcasts carry the volume as a file URI, and a filter without a scheme would not match
	 * them. The null check keeps the receiver from being registered twice.
	 */
	private void registerExternalStorageListener()
	{
		if (mSDCardMountEventReceiver == null)
		{
			mSDCardMountEventReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_EJECT))
					{
						
					}
					else if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
					{
						
					}
					else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
					{
						
					}
					else if (action.equals(Intent.ACTION_MEDIA_SHARED))
					{
						
					}
					else if (action.equals(Intent.ACTION_MEDIA_REMOVED))
					{
						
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
	 * Resolves a file name inside the market's photo folder on external storage. It returns null
	 * if the canonical path falls outside that folder or cannot be computed. The separator
	 * appended to the base stops a sibling folder from passing the prefix test: with base
	 * /sdcard/photos, /sdcard/photos2/x.jpg would otherwise match, and a name such as ../x.jpg
	 * resolves outside the folder and is refused.
	 */
	private File photo_file(String filename)
	{
		String sdpath = Environment.getExternalStorageDirectory().toString();
		File dir = new File(sdpath + market.getStorageDirectoryPhotos());
		File f = new File(dir, filename);
		try
		{
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) base = base + File.separator;
			if (!f.getCanonicalPath().startsWith(base)) return null;
		}
		catch (IOException e)
		{
			return null;
		}
		return f;
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 75, only when the card is mounted writable and the
	 * bitmap is non-null. A null path or any write error returns silently, without telling the
	 * caller.
	 */
	private void save_photo(Bitmap bitmap, String filename)
	{
		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			if (bitmap != null)
			{
				try
				{
					File imageFile = photo_file(filename);
					if (imageFile == null) return;
					FileOutputStream fos = new FileOutputStream(imageFile);
					bitmap.compress(CompressFormat.JPEG, 75, fos);
					fos.flush();
					fos.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
		
	/**
	 * True only when the card is readable and the resolved file exists.
	 */
	private Boolean photo_saved(String filename)
	{
		Boolean return_value = false;
		
		if (mExternalStorageAvailable)
		{
			File f = photo_file(filename);
			return_value = f != null && f.exists();
		}
		
		return return_value;
	}
			 
	/**
	 * Decodes the cached file. It returns null when the card is not readable, the name does not
	 * resolve or the decode fails.
	 */
	private Bitmap get_photo_from_sdcard(String filename)
	{
		Bitmap bitmap = null;
		
		if (mExternalStorageAvailable)
		{
			File f = photo_file(filename);
			
			if (f != null)
				bitmap = BitmapFactory.decodeFile(f.getPath());
		}
		
		return bitmap;
	}
	
	/**
	 * Grid adapter sized by mSearchPhotosList. getView shows a thumbnail that is already cached;
	 * otherwise it queues a download that stores a square thumbnail and posts a grid refresh, so
	 * the next getView for that cell finds it. The cache is the TaggedBitmap list when the card is
	 * not writable, and JPEG files on the card when it is.
	 */
	class SearchPhotosGridViewAdapter extends BaseAdapter
	{
		/**
		 * Shadows the activity's mContext; the workers use it only to load the fallback image
		 * resource.
		 */
		private Context mContext;

		public SearchPhotosGridViewAdapter(Context c)
		{
			mContext = c;
		}

		public int getCount()
		{
			return mSearchPhotosList != null ? mSearchPhotosList.size() : 0;
		}

		/**
		 * Cells are looked up by position in mSearchPhotosList directly, so this class does not
		 * call getItem or getItemId.
		 */
		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Cells reuse convertView. The image is reset to a transparent drawable first, so a
			// recycled cell does not keep showing another photo while its own loads.
			if (convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.favoritephotosgridcell, null);
			}

			ImageView image = (ImageView)convertView.findViewById(R.id.favoritephotosgridcellimage);
			image.setImageDrawable(mResources.getDrawable(R.drawable.transparent));
			
			// Memory mode: the card cannot take files, so thumbnails are looked up in
			// mSearchPhotosListThumbs by the photo's content id.
			if (!mExternalStorageAvailable || !mExternalStorageWriteable)
			{
				Boolean available = false;
				
				int i;
				synchronized (mSearchPhotosListThumbs)
				{
					// After the loop, i is the index of the match, or the list size when nothing
					// matched. The lock is released before i is used, which is why the size is
					// checked again below.
					for (i = 0; i < mSearchPhotosListThumbs.size(); i++)
					{
						if (mSearchPhotosListThumbs.get(i).getTag().equalsIgnoreCase(mSearchPhotosList.get(position).get_content_id()))
						{
							available = true;
							break;
						}
					}
				}
	
				if (available)
				{
					if (i < mSearchPhotosListThumbs.size())
					{
						Bitmap bm = mSearchPhotosListThumbs.get(i).getBitmap();
		
						ImageView imageView = (ImageView)convertView.findViewById(R.id.favoritephotosgridcellimage);
						imageView.setImageBitmap(null);
						imageView.setImageBitmap(bm);
					}
				}
				else
				{
					// No thumbnail yet. A download is queued each time getView runs for this cell
					// until one arrives, so several workers may fetch the same photo; each worker
					// re-checks the list under the lock.
					final String url = mSearchPhotosList.get(position).get_thumbnail();
	
					final String uuid = mSearchPhotosList.get(position).get_content_id();
	
					Thread getImageT = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								HttpGet httpRequest = new HttpGet(url);
								HttpClient httpclient = new DefaultHttpClient();
								HttpResponse response = httpclient.execute(httpRequest);
	
								if (Thread.interrupted()) { throw new InterruptedException(); }
	
								HttpEntity entity = response.getEntity();
								BufferedHttpEntity bufHttpEntity = null;
								
								bufHttpEntity = new BufferedHttpEntity(entity);
								
								InputStream instream = bufHttpEntity.getContent();
								Bitmap bmap;
								
								bmap = BitmapFactory.decodeStream(instream);
								
								// An undecodable response falls back to the bundled no-image
								// picture.
								if (bmap == null)
								{
									bmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ms_noimage);
								}
									
								if (bmap != null)
								{
									int width = bmap.getWidth();
									int height = bmap.getHeight();
									Bitmap croppedBitmap;
	
									// Centre-crops to a square on the shorter side, then scales it
									// to a quarter of the smaller screen dimension. For example, a
									// 400x300 image gives offset (400-300)/2 = 50 and a 300x300
									// crop; on a 720x1280 screen the cell edge is 720/4 = 180, so
									// a scale of 0.6 yields 180x180.
									if (width > height)
									{
										croppedBitmap = Bitmap.createBitmap(bmap, (width - height) / 2, 0, height, height);
									}
									else
									{
										croppedBitmap = Bitmap.createBitmap(bmap, 0, (height - width) / 2, width, width);
									}
	
									int container_size = Math.min(mDisplayWidth, mDisplayHeight) / 4;
									int cropped_width = croppedBitmap.getWidth();
	
									float scale = (float) container_size / cropped_width;
									Matrix matrix = new Matrix();
									matrix.postScale(scale, scale);
									Bitmap resizedCroppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, cropped_width,
											cropped_width, matrix, true);
	
									// Workers add thumbnails while the screen thread reads or clears them: each holds the list's lock.
									synchronized (mSearchPhotosListThumbs)
									{
										// Another worker may have stored this id since getView
										// checked, so the list is searched again. Only the first
										// result is kept, and a duplicate's bitmaps are all
										// recycled.
										Boolean available = false;
										int i;
										for (i = 0; i < mSearchPhotosListThumbs.size(); i++)
										{
											if (mSearchPhotosListThumbs.get(i).getTag().equalsIgnoreCase(uuid))
											{
												available = true;
												break;
											}
										}
	
										if (!available)
										{
											TaggedBitmap tbmap = new TaggedBitmap();
											tbmap.setTag(uuid);
											tbmap.setBitmap(null);
											tbmap.setBitmap(resizedCroppedBitmap);
											mSearchPhotosListThumbs.add(tbmap);
											// Only the scaled copy is kept; the full and cropped
											// intermediate bitmaps are recycled at once.
											bmap.recycle();
											croppedBitmap.recycle();
										}
										else
										{
											bmap.recycle();
											croppedBitmap.recycle();
											resizedCroppedBitmap.recycle();
										}
									}
	
									// The refresh makes getView run again, and this time it finds
									// the tagged bitmap.
									mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_UPDATE_SEARCH_PHOTO_GRID_THUMB);
								}
								else
								{
									
								}
							}
							catch (InterruptedException e)
							{
								if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
							}
							catch (Exception e)
							{
								// Any failure during download or decoding stores the no-image
								// picture under this id, so the cell stops requesting and shows
								// that placeholder. The crop and scale steps repeat the ones
								// above.
								if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
								Bitmap bmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ms_noimage);
								
								int width = bmap.getWidth();
								int height = bmap.getHeight();
								Bitmap croppedBitmap;
	
								if (width > height)
								{
									croppedBitmap = Bitmap.createBitmap(bmap, (width - height) / 2, 0, height, height);
								}
								else
								{
									croppedBitmap = Bitmap.createBitmap(bmap, 0, (height - width) / 2, width, width);
								}
	
								int container_size = Math.min(mDisplayWidth, mDisplayHeight) / 4;
								int cropped_width = croppedBitmap.getWidth();
	
								float scale = (float) container_size / cropped_width;
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								Bitmap resizedCroppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, cropped_width,
										cropped_width, matrix, true);
	
								synchronized (mSearchPhotosListThumbs)
								{
									Boolean available = false;
									int i;
									for (i = 0; i < mSearchPhotosListThumbs.size(); i++)
									{
										if (mSearchPhotosListThumbs.get(i).getTag().equalsIgnoreCase(uuid))
										{
											available = true;
											break;
										}
									}
	
									if (!available)
									{
										TaggedBitmap tbmap = new TaggedBitmap();
										tbmap.setTag(uuid);
										tbmap.setBitmap(null);
										tbmap.setBitmap(resizedCroppedBitmap);
										mSearchPhotosListThumbs.add(tbmap);
										bmap.recycle();
										croppedBitmap.recycle();
									}
									else
									{
										bmap.recycle();
										croppedBitmap.recycle();
										resizedCroppedBitmap.recycle();
									}
								}
	
								mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_UPDATE_SEARCH_PHOTO_GRID_THUMB);
							}
						}
					});
	
					mExecutorService.execute(getImageT);
				}
			}
			else
			{
				// Card mode: the thumbnail is cached as a file named by content id with a
				// -thumb.jpg suffix.
				String filename = mSearchPhotosList.get(position).get_content_id() + "-thumb.jpg";
				
				Boolean available = photo_saved(filename);
				
				// Missing file: a worker downloads, crops and scales as in memory mode, then
				// writes the result with save_photo, recycles every bitmap and posts a grid
				// refresh. The cell then reads the file on its next getView.
				if (!available)
				{
					final String filename_copy = filename;
					final String url = mSearchPhotosList.get(position).get_thumbnail();
		
					Thread getImageT = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								HttpGet httpRequest = new HttpGet(url);
								HttpClient httpclient = new DefaultHttpClient();
								HttpResponse response = httpclient.execute(httpRequest);
	
								if (Thread.interrupted()) { throw new InterruptedException(); }
	
								HttpEntity entity = response.getEntity();
								BufferedHttpEntity bufHttpEntity = null;
								
								bufHttpEntity = new BufferedHttpEntity(entity);

								InputStream instream = bufHttpEntity.getContent();
								Bitmap bmap;
								
								bmap = BitmapFactory.decodeStream(instream);
								
								if (bmap == null)
								{
									bmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ms_noimage);									
								}
								
								if (bmap != null)
								{
									int width = bmap.getWidth();
									int height = bmap.getHeight();
									Bitmap croppedBitmap;
		
									if (width > height)
									{
										croppedBitmap = Bitmap.createBitmap(bmap, (width - height) / 2, 0, height, height);
									}
									else
									{
										croppedBitmap = Bitmap.createBitmap(bmap, 0, (height - width) / 2, width, width);
									}
		
									int container_size = Math.min(mDisplayWidth, mDisplayHeight) / 4;
									int cropped_width = croppedBitmap.getWidth();
		
									float scale = (float) container_size / cropped_width;
									Matrix matrix = new Matrix();
									matrix.postScale(scale, scale);
									Bitmap resizedCroppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, cropped_width,
											cropped_width, matrix, true);
									
									// The bitmap is recycled right after saving, so this mode
									// keeps no thumbnail in memory and the file is the only copy.
									save_photo(resizedCroppedBitmap, filename_copy);
									
									bmap.recycle();
									croppedBitmap.recycle();
									resizedCroppedBitmap.recycle();
								
									mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_UPDATE_SEARCH_PHOTO_GRID_THUMB);
								}
								else
								{
									
								}
							}
							catch (InterruptedException e)
							{
								if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
							}
							catch (Exception e)
							{
								// On failure, the no-image picture is written under this file
								// name, so the next getView finds a file and stops downloading.
								if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
								Bitmap bmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ms_noimage);
								
								int width = bmap.getWidth();
								int height = bmap.getHeight();
								Bitmap croppedBitmap;
	
								if (width > height)
								{
									croppedBitmap = Bitmap.createBitmap(bmap, (width - height) / 2, 0, height, height);
								}
								else
								{
									croppedBitmap = Bitmap.createBitmap(bmap, 0, (height - width) / 2, width, width);
								}
	
								int container_size = Math.min(mDisplayWidth, mDisplayHeight) / 4;
								int cropped_width = croppedBitmap.getWidth();
	
								float scale = (float) container_size / cropped_width;
								Matrix matrix = new Matrix();
								matrix.postScale(scale, scale);
								Bitmap resizedCroppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, cropped_width,
										cropped_width, matrix, true);
	
								save_photo(resizedCroppedBitmap, filename_copy);
								
								bmap.recycle();
								croppedBitmap.recycle();
								resizedCroppedBitmap.recycle();
									
								mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_UPDATE_SEARCH_PHOTO_GRID_THUMB);
							}
						}
					});
	
					mExecutorService.execute(getImageT);
				}
				else
				{
					// The file is decoded on the main thread each time the cell is drawn; a failed
					// decode leaves the transparent placeholder.
					Bitmap bm = get_photo_from_sdcard(filename);
					
					ImageView imageView = (ImageView)convertView.findViewById(R.id.favoritephotosgridcellimage);
										
					if (bm != null)
					{
						imageView.setImageBitmap(null);
						imageView.setImageBitmap(bm);
					}
				}
			}

			return convertView;
		}
	}

	/**
	 * Runs on the main thread's looper, since the activity and its fields are created there. Every
	 * UI change and both feed parses happen here, and all messages are ignored once onDestroy has
	 * set its flag.
	 */
	private class MainHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			if (!mOnDestroyTriggered)
			{
				switch (msg.what)
				{				
					case globals.SEARCHACTIVITY_SHOW_SEARCHED_ARTICLE:
						
						// The detail screen receives the article index, the whole result list and
						// the raw feed through AppProperties, not through the Intent.
						appProperties.setSelectedArticle(msg.arg1);
						appProperties.setSelectedArticlesList(mSearchArticlesList);
						appProperties.setSelectedArticlesFeed(mSearchedArticlesFeed);
	
						Intent searched_article_detail_intent = new Intent(mContext, ArticleDetailActivity.class);
						searched_article_detail_intent.putExtra("banner_text","SEARCH RESULTS");
						
						startActivityForResult(searched_article_detail_intent, globals.ACTIVITY_ARTICLEDETAIL);
						
						break;
	
					case globals.SEARCHACTIVITY_UPDATE_SEARCH_PHOTO_GRID_THUMB:
	
						// Redraws the grid so getView picks up newly stored thumbnails.
						mSearchPhotosGridViewAdapter.notifyDataSetChanged();
						
						break;
					
					case globals.SEARCHACTIVITY_UPDATE_SEARCHED_ARTICLES_DATA:
						
						mSearchArticlesListArrayAdapter.notifyDataSetChanged();
						
						break;
						
					case globals.SEARCHACTIVITY_PARSE_SEARCHED_ARTICLES_AND_UPDATE_DATA:
					{
					 
						// arg1 1 marks a failed request and skips parsing; a JSON error from the
						// parser takes the same path. Either way, a separate message shows the
						// error toast.
						if (msg.arg1 == 1 || !parseSearchArticlesFeed())
						{
							// A feed that failed to parse may have emptied the list.
							mSearchArticlesListArrayAdapter.notifyDataSetChanged();
							mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_ARTICLES);
						}
						else
						{	 					
							mSearchArticlesListArrayAdapter.notifyDataSetChanged();
							// A successful parse that yields no entries shows its own notice.
							if (mSearchArticlesList.size() == 0)
							{
								Toast.makeText(SearchActivity.this, "No articles found.", Toast.LENGTH_SHORT).show();
							}
						}	

						// Counted whatever the outcome, so the spinner is hidden once both feeds
						// have reported, even if one failed. For example, articles fail (count 1),
						// then photos succeed (count 2), and the spinner is hidden.
						mTypeOfDataParsed++;

						if (mTypeOfDataParsed == 2)
							findViewById(R.id.search_twirly).setVisibility(View.GONE);

						break;
					}
						
					case globals.SEARCHACTIVITY_PARSE_SEARCHED_PHOTOS_AND_UPDATE_DATA:
					{
					 
						if (msg.arg1 == 1 || !parseSearchPhotosFeed())
						{
							mSearchPhotosGridViewAdapter.notifyDataSetChanged();
							mMainHandler.sendEmptyMessage(globals.SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_PHOTOS);
						}
						else
						{	 					
							mSearchPhotosGridViewAdapter.notifyDataSetChanged();
							if (mSearchPhotosList.size() == 0)
							{
								Toast.makeText(SearchActivity.this, "No photos found.", Toast.LENGTH_SHORT).show();
							}
						}	
					
	
					// Photo counterpart of the counter step above; the order in which the two
					// feeds finish does not matter.
					mTypeOfDataParsed++;
	
					if (mTypeOfDataParsed == 2)
						findViewById(R.id.search_twirly).setVisibility(View.GONE);
					
					break;
					}
						
					case globals.SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_ARTICLES:
						
						Toast.makeText(SearchActivity.this, "Cannot load searched articles.", Toast.LENGTH_SHORT).show();
						
						break;
						
					case globals.SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_PHOTOS:
						
						Toast.makeText(SearchActivity.this, "Cannot load searched photos.", Toast.LENGTH_SHORT).show();
						
						break;
												
					default:
						break;
				}
			}
		}
	}
}
