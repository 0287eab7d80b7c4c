/*
 * Tests the nested content list activity for videos, galleries and columnists. setUp starts
 * TestSupport's server, marks EvteNo paid, launches the main activity, and waits until pager
 * section 0 has more than one entry; tearDown resets EvteNo. A list is opened by clicking a grid
 * tile or row on the main activity and building the list activity from the intent that click
 * started. Intents started by taps on list rows are read from the main activity's shadow.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.mido.MIDOMarket;
import com.evteno.android.EvteNo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NestedContentListActivityTest extends TestSupport {

	/**
	 * The main activity the lists are opened from; intents started by tapped rows are read from
	 * its shadow.
	 */
	private next main;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Paid mode is set before launch, so row taps pass the paywall check.
		EvteNo.setPaidForTests(true);
		main = Robolectric.buildActivity(next.class).setup().get();
		TestSupport.waitFor(() -> loaded(0));
	}

	private boolean loaded(int section) {
		// True once TestSupport.sectionList finds a list for the section and its adapter holds
		// more than one entry; a null list counts as not loaded.
		ListView list = TestSupport.sectionList(pager(), section);
		return list != null && list.getAdapter().getCount() > 1;
	}

	@After
	public void tearDown() {
		EvteNo.resetForTests();
	}

	private ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.my_scrollview);
	}

	/** Grid tile 5: the video list, loaded. */
	private NestedContentListActivity videos() {
		GridView grid = TestSupport.find(pager(), GridView.class);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		// The started intent is consumed from the main activity's shadow and used to build the
		// list activity.
		return open(shadowOf(main).getNextStartedActivity());
	}

	private static NestedContentListActivity open(Intent intent) {
		NestedContentListActivity a = Robolectric.buildActivity(NestedContentListActivity.class, intent).setup().get();
		waitLoaded(a);
		return a;
	}

	private static void waitLoaded(NestedContentListActivity a) {
		// Loaded means twirlyContainer is hidden and at least one item has arrived, so a list that
		// stays empty never satisfies the wait.
		TestSupport.waitFor(() -> a.twirlyContainer.getVisibility() == View.GONE && !a.list.articleItems.isEmpty());
	}

	/** Taps a row (after the paywall check) and returns the activity it starts. */
	private Intent tap(NestedContentListActivity a, int row) {
		// The wait uses peek so the intent stays queued for the getNextStartedActivity call that
		// follows.
		a.list.attachedListView.performItemClick(null, row, row);
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	private static void loadMore(NestedContentListActivity a) {
		// The footer row sits just past the adapter's items, so its position equals the item
		// count; for example, 15 items put the footer at 15.
		int footer = a.list.articleListArrayAdapter.getCount();
		a.list.attachedListView.performItemClick(null, footer, footer);
		waitLoaded(a);
	}

	private static void waitEndToast(NestedContentListActivity a) {
		// Reaching the end is detected by the load-more toast text becoming the latest toast.
		TestSupport.waitFor(() -> a.getString(R.string.load_more_toast).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void videoListOpensPlayerAndEmbeddedVideoInWebView() {
		NestedContentListActivity a = videos();
		// The first page holds 15 videos. Row 0 plays directly, while row 4 is an embedded video
		// that opens in a web view.
		assertEquals(15, a.list.articleListArrayAdapter.getCount());
		assertEquals("Morning news in two minutes", a.list.articleItems.get(0).get_title());

		Intent video = tap(a, 0);
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://localhost:18080/video/6001.mp4", video.getStringExtra("url"));
		assertEquals("Morning news in two minutes", video.getStringExtra("title"));
		assertEquals("video", video.getStringExtra("videoContentSegment"));

		Intent web = tap(a, 4);		// 6004, an embedded (NDN) video
		assertEquals(WebIntentViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:18080/embed/6004.html", web.getStringExtra("destURL"));
	}

	@Test
	public void galleryOpensItsVideosAndLeavesTheParentListItsOwn() {
		NestedContentListActivity parent = videos();
		Intent intent = tap(parent, 1);		// 6101, a video gallery
		assertEquals("6101", intent.getStringExtra(NestedContentListActivity.GALLERY_ID));
		NestedContentListActivity gallery = open(intent);
		assertEquals(4, gallery.list.articleItems.size());
		assertEquals("6002", gallery.list.articleItems.get(0).get_content_id());

		// The parent list is tapped again after the gallery has opened, and its row 0 must still
		// be the parent's own first video.
		assertEquals("http://localhost:18080/video/6001.mp4", tap(parent, 0).getStringExtra("url"));
	}

	@Test
	public void loadMoreToTheEndThenRefreshEnablesRowsAgain() {
		NestedContentListActivity a = videos();
		// The first load more takes the list from 15 to 19 items; the second finds nothing further
		// and shows the end toast.
		loadMore(a);
		assertEquals(19, a.list.articleItems.size());
		loadMore(a);
		waitEndToast(a);

		// The second child of view 3000 is the refresh control. Refreshing reloads the first 15
		// items, and the list's selector is a StateListDrawable again.
		ViewGroup bottom = (ViewGroup) a.findViewById(3000);
		bottom.getChildAt(1).performClick();		// refresh
		waitLoaded(a);
		assertEquals(15, a.list.articleItems.size());
		assertTrue(a.list.attachedListView.getSelector() instanceof StateListDrawable);
	}

	@Test
	public void marketExcludingEmbeddedVideoDropsItAndStillFindsTheEnd() throws Exception {
		// The singleton's private mMarket is swapped by reflection for a market that excludes
		// embedded video, and restored in finally.
		Field field = AppProperties.class.getDeclaredField("mMarket");
		field.setAccessible(true);
		BaseMarket original = (BaseMarket) field.get(AppProperties.getSingleInstance());
		field.set(AppProperties.getSingleInstance(), new MIDOMarket() {
			@Override
			public boolean excludeEmbeddedVideo() {
				return true;
			}
		});
		try {
			NestedContentListActivity a = videos();
			loadMore(a);
			// Nineteen items less the embedded video 6004 leaves 18, and no item may be 6004.
			assertEquals(18, a.list.articleItems.size());
			for (ContentItem item : a.list.articleItems) {
				assertTrue(!item.get_content_id().equals("6004"));
			}
			loadMore(a);
			waitEndToast(a);
		} finally {
			field.set(AppProperties.getSingleInstance(), original);
		}
	}

	@Test
	public void columnistListsColumnsThatOpenArticles() {
		ViewPager pager = pager();
		pager.setCurrentItem(4, false);		// Entertainment, which lists columnist 5102
		// the pages around it loaded too, so no section load replaces the list handed on below
		TestSupport.waitFor(() -> columnistRow(pager) >= 0 && loaded(2) && loaded(4));
		// columnistRow also stored the list it searched in columnistList, so the click goes to
		// that list, with the row as position and 0 as id.
		columnistList.performItemClick(null, columnistRow(pager), 0);
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("5102", intent.getStringExtra(NestedContentListActivity.COLUMNIST_ID));

		NestedContentListActivity a = open(intent);
		// The columnist's list holds 13 columns. Tapping row 2 sets selected index 2 on a selected
		// list that mirrors this list's items.
		assertEquals(13, a.list.articleItems.size());
		assertEquals("The best films of the season", a.list.articleItems.get(0).get_title());
		Intent detail = tap(a, 2);
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, AppProperties.getSingleInstance().getSelectedArticle());
		assertEquals(a.list.articleItems.get(2).get_content_id(),
				AppProperties.getSingleInstance().getSelectedArticlesList().get(2).get_content_id());

		// A load more past the 13 columns finds nothing, shows the end toast and leaves the count
		// unchanged.
		loadMore(a);
		waitEndToast(a);
		assertEquals(13, a.list.articleItems.size());
	}

	/**
	 * Set as a side effect of columnistRow.
	 */
	private ListView columnistList;

	/** The row of the Columnist item in a loaded section list of the pager, or -1. */
	private int columnistRow(ViewPager pager) {
		// Scans each pager child's ListView in child order and returns the first Columnist row
		// found; children without a list are skipped.
		for (int c = 0; c < pager.getChildCount(); c++) {
			ListView lv = TestSupport.find(pager.getChildAt(c), ListView.class);
			for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
				Object item = lv.getAdapter().getItem(i);
				if (item instanceof ContentItem && "Columnist".equals(((ContentItem) item).get_type())) {
					columnistList = lv;
					return i;
				}
			}
		}
		return -1;
	}
}
