/*
 * Drives the main activity through Robolectric. Each test calls launch, which starts TestSupport's
 * server, builds and sets up the activity, and waits until TestSupport.started reports it ready.
 * The test then works the pager, grid tiles, headlines, section lists, settings and reorder
 * overlays with simulated clicks, key presses and touches. Results are read from started intents,
 * view text, shared preferences and the AppProperties singleton, which holds the selected article
 * list and index, the search term and the market. The controller field links launch to restart, so
 * restart must follow a launch in the same test.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.mido.MIDOMarket;
import com.google.ads.doubleclick.DfpAdView;
import com.xtify.sdk.api.XtifySDK;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3-11 of the main activity `next`, run from its start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

	/**
	 * Shared singleton read by the assertions. It is not reset between tests, so the test that
	 * swaps its market restores it in a finally block.
	 */
	private final AppProperties props = AppProperties.getSingleInstance();

	@Test
	public void headlinesListTheSectionsAndOpenTheirItems() {
		next a = launch(null);
		// Grid tile 0 opens the headlines overlay. Its list has six rows, and row 3 is checked for
		// both a title and a thumbnail background to show the row view fills both.
		clickTile(a, 0);
		AdapterView<?> headlines = (AdapterView<?>) a.findViewById(R.id.headlineslist);
		assertEquals(6, headlines.getCount());
		View row = headlines.getAdapter().getView(3, null, headlines);
		assertEquals("Entertainment", text(row, R.id.headlineslistrowtitle));
		assertNotNull(row.findViewById(R.id.headlineslistrowthumbnail).getBackground());

		// openHeadlinesSection clicks row 3 and waits until the progress bar is gone and the
		// section list has more than three rows, so the banner and rows read below are loaded.
		AdapterView<?> section = openHeadlinesSection(a, 3);
		assertEquals("Entertainment", text(a, R.id.section_sectionbanner));
		Intent article = clickRow(a, section, 0);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("Entertainment", article.getStringExtra("banner_text"));
		// The selected article is found by indexing the selected list with the selected index, so
		// this checks that the click set both.
		assertEquals("4001", props.getSelectedArticlesList().get(props.getSelectedArticle()).get_content_id());
		// row 3 of Entertainment is the columnist Bob Critic
		Intent columns = clickRow(a, section, 3);
		assertEquals(NestedContentListActivity.class.getName(), columns.getComponent().getClassName());
		assertEquals("5102", columns.getStringExtra(NestedContentListActivity.COLUMNIST_ID));

		// Back closes only the section overlay, leaving the headlines list to pick index 4, whose
		// first row must carry its own banner text.
		back(a);
		section = openHeadlinesSection(a, 4);
		assertEquals("Latest", clickRow(a, section, 0).getStringExtra("banner_text"));
	}

	@Test
	public void sectionRowsOpenBlogPostsAndColumnists() {
		next a = launch(null);
		showSection(a, 3);
		ListView entertainment = sectionList(a, 3);
		// the next page, Columnists, is still loading when the row is tapped
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Async tasks are held on the paused executor, so paging to 4 queues its load but runs
		// none of it until runAll. The tap on Entertainment's row therefore lands while page 4 is
		// still loading.
		showSection(a, 4);
		Intent blog = clickRow(a, entertainment, 2);
		// Releasing the held tasks and then waiting for page 4's list shows that the pending load
		// finishes after the tap without disturbing the opened article.
		background.runAll();
		sectionList(a, 4);
		assertEquals(ArticleDetailActivity.class.getName(), blog.getComponent().getClassName());
		assertEquals("4003", props.getSelectedArticlesList().get(props.getSelectedArticle()).get_content_id());
		// Entertainment's row 3 still opens the columnist list after the other page's load has
		// ended.
		assertEquals("5102", clickRow(a, entertainment, 3).getStringExtra(NestedContentListActivity.COLUMNIST_ID));
	}

	@Test
	public void aColumnistSubsectionListsThatColumnistsColumns() {
		next a = launch(null);
		showSection(a, 5);
		// View 2004 lives on page 5, following the 2000-plus-page-index numbering that sectionList
		// also uses. Its parent is the page, and the Button found there shows a dialog from which
		// a subsection is picked.
		View page = (View) a.findViewById(2004).getParent();
		TestSupport.find(page, Button.class).performClick();
		shownText("Ann Writer").performClick();
		// Picking the subsection fills page 4 with that columnist's list. Footer rows are
		// subtracted so only the 13 content rows count.
		final ListView columns = sectionList(a, 4);
		TestSupport.waitFor(() -> columns.getCount() - columns.getFooterViewsCount() == 13);
		assertEquals("Column", ((ContentItem) columns.getItemAtPosition(0)).get_type());
		// the same subsection opened from the headlines while the grid is selected
		showSection(a, 0);
		clickTile(a, 0);
		assertEquals(13, openHeadlinesSection(a, 4).getCount());
	}

	@Test
	public void settingsKeepTheTextSizeAndSwitchPush() {
		next a = launch(null);
		ListView settings = openSettings(a);
		// with the paywall on there is no offline row: Customization comes first
		assertEquals("Customization", text(settings.getAdapter().getView(0, null, settings), R.id.header_row));
		// Row 1 is the text-size row. Its dialog's options sit in a ListView, found as the parent
		// of the 14pt text, and option 4 is picked.
		clickRow(a, settings, 1);
		((ListView) shownText("14pt").getParent()).performItemClick(null, 4, 4);
		// The choice is kept both in the static next.mTextSize and in the preferences file under
		// the article text-size key.
		assertEquals(14, next.mTextSize);
		assertEquals(14, prefs(a).getInt("cyvarix_newsapp_article_text_size", 0));

		// Row 3 toggles push notifications. The first click turns them off and the row's value
		// reads OFF; the second turns them back on, so the test relies on starting from enabled.
		clickRow(a, settings, 3);
		assertFalse(XtifySDK.isNotificationEnabled(a));
		assertEquals("OFF", text(settings.getAdapter().getView(3, null, settings), R.id.settingslistitemlistrowvalue));
		clickRow(a, settings, 3);
		assertTrue(XtifySDK.isNotificationEnabled(a));
	}

	@Test
	public void settingsInfoAndContactRows() {
		next a = launch(null);
		ListView settings = openSettings(a);
		// Row 8 starts AppInfo with a banner text. Building that activity from the same intent
		// shows that it loads the bundled features page into its web view.
		Intent features = clickRow(a, settings, 8);
		assertEquals("FEATURES", features.getStringExtra("appinfo.bannerText"));
		AppInfo info = Robolectric.buildActivity(AppInfo.class, features).setup().get();
		assertEquals("file:///android_asset/features.html",
				shadowOf((WebView) info.findViewById(R.id.appinfo_webview)).getLastLoadedUrl());
		// Rows 9, 10 and 16 pass the market's own links as the appinfo.uri extra, so the expected
		// values follow whichever market is installed.
		assertEquals(props.getMarket().getTermsOfServiceLink(), clickRow(a, settings, 9).getStringExtra("appinfo.uri"));
		assertEquals(props.getMarket().getPrivacyPolicyLink(), clickRow(a, settings, 10).getStringExtra("appinfo.uri"));
		assertEquals(props.getMarket().getCorrectionsLink(), clickRow(a, settings, 16).getStringExtra("appinfo.uri"));

		// Row 14 starts an intent that wraps the mail intent in EXTRA_INTENT. The recipient and
		// subject are read from that inner intent.
		Intent mail = clickRow(a, settings, 14).getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "advertising@mido.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Mido Daily version 1.0 for Android Advertising Inquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void anArticleWithoutABodyIsLeftOffItsSectionList() {
		next a = launch(null);
		// Business's first page, cached a moment ago, its second article without a body
		ArrayList<ContentItem> feed = DSWebCacheInterface.PullContentSectionAndCache(a, "3", 0, 15, "full",
				"Article,BlogPost,Columnist,Column", false, "", true);
		feed.get(1).set_body(null);
		DSCacheInterface.storeSectionContentArray(a, feed, "3", 0, System.currentTimeMillis());
		showSection(a, 3);
		ListView business = sectionList(a, 2);
		// Fifteen items less the bodiless one leaves 14 rows. Row 1 now holds what was the feed's
		// third item, so the article is dropped from the list rather than shown blank.
		assertEquals(14, business.getCount() - business.getFooterViewsCount());
		assertEquals(feed.get(2).get_content_id(), ((ContentItem) business.getItemAtPosition(1)).get_content_id());
	}

	@Test
	public void cancelStopsTheOfflineDownload() {
		BaseMarket mido = props.getMarket();
		// a market without the paywall lists the offline download in the settings
		ReflectionHelpers.setField(props, "mMarket", new MIDOMarket() {
			public Boolean useEvteNo() {
				return false;
			}
		});
		try {
			next a = launch(null);
			// With this market, settings row 1 is the offline download. The dialog's quick button
			// starts it and its negative button cancels it.
			clickRow(a, openSettings(a), 1);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			d.findViewById(R.id.dl_off_button_quick).performClick();
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// The download runs on the activity's mExecutorService. The test waits until no task
			// is active or queued, then waits once more, before reading the button text.
			ThreadPoolExecutor download = (ThreadPoolExecutor) a.mExecutorService;
			TestSupport.waitFor(() -> download.getActiveCount() == 0 && download.getQueue().isEmpty());
			TestSupport.waitFor(() -> true);
			// a finished download would have renamed the button "Done"
			assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		} finally {
			ReflectionHelpers.setField(props, "mMarket", mido);
		}
	}

	@Test
	public void reorderedSectionsDriveThePagerAlsoAfterARestart() {
		final next a = launch(null);
		TouchInterceptor list = openReorder(a);
		assertEquals("News,Sports,Business,Entertainment,Columnists,Photos,Inactive sections below", rows(list));
		drag(list, 5, 6); // Photos below the divider
		drag(list, 2, 6); // then Business, after Photos
		drag(list, 1, 0); // Sports to the top
		// The drags turn the rows into Sports, News, Entertainment, Columnists, divider, Photos,
		// Business. Photos moves from 5 to 6, Business from 2 to 6 after it, and Sports from 1 to
		// 0. Back applies the order, which the wait sees once view 2000 reads Sports, and the
		// pager drops to 5 pages.
		back(a);
		TestSupport.waitFor(() -> "Sports".equals(text(a, 2000)));
		assertEquals(5, pager(a).getAdapter().getCount());

		// restart tears the activity down and launches a new one with no intent, so the same order
		// and page count must come from saved state.
		next b = restart();
		assertEquals("Sports", text(b, 2000));
		assertEquals(5, pager(b).getAdapter().getCount());
		assertEquals("Sports,News,Entertainment,Columnists,Inactive sections below,Photos,Business", rows(openReorder(b)));
	}

	@Test
	public void pushWithIdsOpensThatArticle() {
		// The push intent carries SectionId 2 and ContentId 2003. The activity opens that article
		// on its own, which the wait detects by peeking at the next started activity, and it
		// leaves the pager on page 2.
		next a = launch(push("2", "2003"));
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ArticleDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2003", props.getSelectedArticlesList().get(props.getSelectedArticle()).get_content_id());
		assertEquals(2, pager(a).getCurrentItem());
	}

	@Test
	public void pushForAnArticleOffTheListFetchesItAloneOnItsSubsectionsPage() {
		// Content 12020 of section 12 is opened once it has been fetched. The pager settles on
		// page 1 with the subsection button titled Local, and the indicator's private mHighlighted
		// field is read by reflection to confirm the dot at 1.
		next a = launch(push("12", "12020"));
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("12020", props.getSelectedArticlesList().get(props.getSelectedArticle()).get_content_id());
		assertEquals("Local", ((Button) a.findViewById(R.id.subsection_button)).getText().toString());
		assertEquals(1, pager(a).getCurrentItem());
		IndicatorView dots = TestSupport.find(a.findViewById(R.id.indicator_container), IndicatorView.class);
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "mHighlighted"));
	}

	@Test
	public void pushWithTextOnlyShowsItOnce() {
		// Without SectionId or ContentId, the notification title and text only appear in a dialog.
		// After Ok is pressed, no activity may have started.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), next.class)
				.putExtra("com.xtify.sdk.NOTIFICATION_TITLE", "Storm warning")
				.putExtra("com.xtify.sdk.NOTIFICATION_CONTENT", "Stay indoors tonight.");
		next a = launch(intent);
		assertNotNull(shownText("Storm warning"));
		assertNotNull(shownText("Stay indoors tonight."));
		shownText("Ok").performClick();
		TestSupport.waitFor(() -> true);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backClosesTheTopOverlayThenGoesToTheGridThenExits() {
		final next a = launch(null);
		clickTile(a, 0);
		openHeadlinesSection(a, 3);
		a.findViewById(R.id.headlinesview_button_settings).performClick();
		openReorder(a);
		// Overlays from top to bottom: each back must hide exactly the topmost visible one, in
		// this order.
		int[] layers = { R.id.sectionsreorderview_container, R.id.settingsview_container, R.id.section_container,
				R.id.headlinesview_container };
		// Kept to detect the rebuild: a different adapter object means the pages were recreated.
		final Object pages = pager(a).getAdapter();
		for (int layer : layers) {
			assertEquals(View.VISIBLE, a.findViewById(layer).getVisibility());
			back(a);
			assertEquals(View.GONE, a.findViewById(layer).getVisibility());
			if (layer == R.id.sectionsreorderview_container) {
				// leaving the reorder overlay saves the order and rebuilds the pages in the background
				TestSupport.waitFor(() -> pager(a).getAdapter() != null && pager(a).getAdapter() != pages);
			}
		}
		// With every overlay gone, the pager is on page 0, the grid. From page 3, one back returns
		// to page 0 without finishing, and a second back finishes the activity.
		assertEquals(0, pager(a).getCurrentItem());
		showSection(a, 3);
		back(a);
		assertEquals(0, pager(a).getCurrentItem());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void adsAndPageViewsReachTheStandIns() {
		// Clears the ad unit ids and app states recorded in static lists on these classes, and the
		// last page name, so only calls made by this launch are seen.
		DfpAdView.requestedAdUnitIds.clear();
		ADMS_Measurement.trackedAppStates.clear();
		props.setLastOmniturePageName(null);
		next a = launch(null);
		// The launch ad request is awaited first; by then the News ad request and the splash and
		// News page views must be recorded too. Paging to 3 adds Business's request and page view.
		TestSupport.waitFor(() -> DfpAdView.requestedAdUnitIds.contains("/stub_launch"));
		assertTrue(DfpAdView.requestedAdUnitIds.contains("/0000/stub/stub/news"));
		assertTrue(ADMS_Measurement.trackedAppStates.contains("Android / MIDO - Splash screen"));
		assertTrue(ADMS_Measurement.trackedAppStates.contains("Android / MIDO - News / Breaking"));
		showSection(a, 3);
		assertTrue(DfpAdView.requestedAdUnitIds.contains("/0000/stub/stub/business"));
		assertTrue(ADMS_Measurement.trackedAppStates.contains("Android / MIDO - Business / Business"));
	}

	@Test
	public void searchBoxOpensSearchWithTheTerm() {
		next a = launch(null);
		EditText box = TestSupport.find(a.findViewById(R.id.my_scrollview), EditText.class);
		// A blank term starts nothing. A real term sent with IME_ACTION_SEARCH starts
		// SearchActivity and stores the term in AppProperties.
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(a).getNextStartedActivity());
		box.setText("harbor");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("harbor", props.getSearchTerm().toString());
	}

	@Test
	public void helpOverlayShowsOnTheFirstStartOnlyAndATapClosesIt() {
		next a = launch(null);
		View help = a.findViewById(R.id.help_overlay_container);
		assertEquals(View.VISIBLE, help.getVisibility());
		// tap goes through the window's decor view, so the overlay's own touch handling closes it.
		// After a restart the overlay stays hidden, because it is shown on the first start only.
		tap(a, help);
		assertEquals(View.GONE, help.getVisibility());
		assertEquals(View.GONE, restart().findViewById(R.id.help_overlay_container).getVisibility());
	}

	@Test
	public void gridTileFiveIsTitledVideosWhenVideosAreOn() {
		// the tile opens the video list (NestedContentListActivityTest)
		GridView grid = TestSupport.find(pager(launch(null)), GridView.class);
		// Child 5 of the grid is read directly, so at least six cells must already be laid out.
		assertEquals("Videos", text(grid.getChildAt(5), R.id.menugridcelltext));
	}

	@Test
	public void weatherBarShowsTheCurrentWeatherAndOpensTheForecast() {
		// External storage is mounted before launch so the grid can write its copy of the feed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final next a = launch(null);
		// the grid keeps a copy of the feed in the weather folder, which a fresh install lacks
		final File saved = new File(Environment.getExternalStorageDirectory() + "/mido/weather/current.xml");
		TestSupport.waitFor(saved::exists);
		// A click closes the help overlay, which is shown on this first start, before the weather
		// views are read.
		a.findViewById(R.id.help_overlay_container).performClick();
		showSection(a, 0);
		// View 99 holds the temperature text. The third child of view 2 is the condition icon,
		// checked by the resource it was created from.
		final TextView temp = (TextView) a.findViewById(99);
		TestSupport.waitFor(() -> temp.getText().length() > 0);
		assertEquals("72\u00b0 F", temp.getText().toString());
		assertEquals(R.drawable.weather_button_pcloudy,
				shadowOf(((ImageView) ((ViewGroup) a.findViewById(2)).getChildAt(2)).getDrawable()).getCreatedFromResId());
		tap(a, a.findViewById(2));
		assertEquals(WeatherActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers ----

	private static Intent push(String section, String content) {
		// Builds the intent a push for one article delivers: it targets next and carries the
		// SectionId and ContentId extras.
		return new Intent(RuntimeEnvironment.getApplication(), next.class).putExtra("SectionId", section)
				.putExtra("ContentId", content);
	}

	private static ViewPager pager(next a) {
		return (ViewPager) a.findViewById(R.id.my_scrollview);
	}

	/** The article list of section s in the pager, once loaded. */
	private static ListView sectionList(next a, int s) {
		// The page is found as the parent of the view with id 2000 plus s; for example, s = 3
		// looks up view 2003. The list counts as loaded once it has more than three rows.
		final ListView list = TestSupport.find((View) a.findViewById(2000 + s).getParent(), ListView.class);
		TestSupport.waitFor(() -> list.getCount() > 3);
		return list;
	}

	private static ListView openSettings(next a) {
		a.findViewById(R.id.button_settings).performClick();
		TestSupport.waitFor(() -> true);
		return (ListView) a.findViewById(R.id.settingsview_list);
	}

	private static TouchInterceptor openReorder(next a) {
		// Settings is opened only if not already shown, so this works both from the main screen
		// and from an open settings overlay, as in the back test.
		if (a.findViewById(R.id.settingsview_container).getVisibility() != View.VISIBLE)
			openSettings(a);
		// Settings row 2 opens the reorder overlay.
		clickRow(a, (ListView) a.findViewById(R.id.settingsview_list), 2);
		return (TouchInterceptor) a.findViewById(R.id.sectionsreorderviewlist);
	}

	private static String rows(TouchInterceptor list) {
		StringBuilder b = new StringBuilder();
		// Joins each row's title with commas, building each row view fresh from the adapter rather
		// than reading the on-screen children.
		for (int i = 0; i < list.getCount(); i++)
			b.append(i > 0 ? "," : "").append(text(list.getAdapter().getView(i, null, list), R.id.title));
		return b.toString();
	}

	/** Drags a row by its handle onto another row. */
	private static void drag(TouchInterceptor list, int from, int to) {
		// Presses at the drag handle's horizontal centre and the source row's vertical middle,
		// moves to the target row's middle and lifts, with event times 0, 5 and 10 ms. Child
		// indexes are used directly, so both rows must be laid out on screen.
		View src = list.getChildAt(from), dst = list.getChildAt(to), handle = src.findViewById(R.id.dragicon);
		float x = src.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, (src.getTop() + src.getBottom()) / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, (dst.getTop() + dst.getBottom()) / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, (dst.getTop() + dst.getBottom()) / 2f, 0));
		TestSupport.waitFor(() -> true);
	}

	private static View withText(View root, String text) {
		// Depth-first search that returns the first TextView whose text equals the string, or null
		// if none matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The view showing the text in any dialog shown so far. */
	private static View shownText(String text) {
		// Searches every dialog shown so far in the order they were shown, so an earlier dialog
		// with the same text is matched first.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View v = withText(d.getWindow().getDecorView(), text);
			if (v != null)
				return v;
		}
		return null;
	}

	private static SharedPreferences prefs(next a) {
		// The preferences file the text-size setting is read back from.
		return a.getSharedPreferences("mido_preferences", Context.MODE_PRIVATE);
	}

	/** A finger tap at the middle of the view, through the window's touch dispatch. */
	private static void tap(next a, View v) {
		// getLocationInWindow gives window coordinates, so the centre is offset by the view's
		// position. For example, a 100 by 40 view at (10, 200) is tapped at (60, 220).
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View decor = a.getWindow().getDecorView();
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		TestSupport.waitFor(() -> true);
	}

	private static void showSection(next a, int page) {
		((ViewPager) a.findViewById(R.id.my_scrollview)).setCurrentItem(page, false);
		TestSupport.waitFor(() -> true);
	}

	/**
	 * Controller of the latest launch. restart tears this one down, so launch must have set it
	 * first.
	 */
	private ActivityController<next> controller;

	private next launch(Intent intent) {
		// The server is started before the activity is built so its first loads can reach it.
		// setup runs create through resume, then the wait holds until TestSupport.started reports
		// the activity ready.
		TestSupport.startServer();
		controller = Robolectric.buildActivity(next.class, intent).setup();
		final next a = controller.get();
		TestSupport.waitFor(() -> TestSupport.started(a));
		return a;
	}

	/** Leaves the app and starts it again. */
	private next restart() {
		// Walks the old activity through pause, stop and destroy in that order, then launches a
		// new one with no intent.
		controller.pause().stop().destroy();
		return launch(null);
	}

	private static void clickTile(next a, int tile) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.my_scrollview);
		GridView grid = TestSupport.find(pager, GridView.class);
		// The grid's child view is passed, with the tile index as both position and id.
		grid.performItemClick(grid.getChildAt(tile), tile, tile);
		TestSupport.waitFor(() -> true);
	}

	private static AdapterView<?> openHeadlinesSection(next a, int index) {
		AdapterView<?> headlines = (AdapterView<?>) a.findViewById(R.id.headlineslist);
		// The click passes a null view. The section list counts as loaded once its progress bar is
		// gone and it has more than three rows.
		headlines.performItemClick(null, index, index);
		final AdapterView<?> section = (AdapterView<?>) a.findViewById(R.id.sectionlist);
		TestSupport.waitFor(() -> a.findViewById(R.id.sectionlistprogressbar).getVisibility() == View.GONE
				&& section.getCount() > 3);
		return section;
	}

	/** Clicks a row and returns the activity it started. */
	private static Intent clickRow(next a, AdapterView<?> list, int position) {
		// A fresh row view from the adapter is passed as the clicked view. getNextStartedActivity
		// consumes the intent, so a second call returns the following one or null.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestSupport.waitFor(() -> true);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void back(next a) {
		// onKeyDown is called directly rather than dispatched, so only the activity's own back
		// handling runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.waitFor(() -> true);
	}

	private static String text(Object root, int id) {
		// Accepts either a View or the activity. A missing view gives null rather than an
		// exception, which the reorder wait relies on before view 2000 exists.
		View v = root instanceof View ? ((View) root).findViewById(id) : ((next) root).findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}
}
