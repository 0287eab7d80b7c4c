/*
 * Drives the main screen, class next, under Robolectric after TestSupport.startServer(). Each test
 * builds the activity, waits for its pager to report started, then swipes to a section page and
 * waits for that page's list to fill before checking the grid, titles, paging, refresh and push
 * handling. Section title views are found by the computed id 2000 plus the section index, and the
 * first bar by 3000. tearDown puts the content environment back to production because one test
 * switches it.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.SyncingGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

	private next activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		SyncingGlobals.ENVIRONMENT = SyncingGlobals.PROD_ENV;
	}

	/**
	 * Section n is page n + 1 of the pager. The wait needs more than one adapter row because the
	 * list always keeps one extra trailing row.
	 */
	private ListView launchAndWaitForSection(final int section) {
		activity = Robolectric.buildActivity(next.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.my_scrollview);
		// a swipe before then would be undone: the first section load puts the pager back on page 1
		TestSupport.waitFor(() -> TestSupport.started(activity));
		pager.setCurrentItem(section + 1);
		TestSupport.waitFor(() -> TestSupport.sectionList(pager, section) != null
				&& TestSupport.sectionList(pager, section).getAdapter().getCount() > 1);
		return TestSupport.sectionList(pager, section);
	}

	/** The section page's spinner overlay, its last child. */
	private View twirly(int section) {
		// Reaches the page through its title view, whose id is 2000 plus the section index, e.g.
		// 2001 for Sports.
		ViewGroup page = (ViewGroup) pager.findViewById(2000 + section).getParent();
		return page.getChildAt(page.getChildCount() - 1);
	}

	private static ContentItem row(ListView list, int position) {
		return (ContentItem) list.getAdapter().getItem(position);
	}

	@Test
	public void startShowsTheGridAndTheFirstSectionsArticles() {
		ListView list = launchAndWaitForSection(0);
		GridView grid = TestSupport.find(pager, GridView.class);
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("Headlines", ((TextView) grid.getChildAt(0).findViewById(R.id.menugridcelltext)).getText());
		assertEquals("News", ((TextView) activity.findViewById(2000)).getText().toString());
		// News shows its first subsection, Breaking (ids 11001...).
		assertTrue(row(list, 0).get_content_id().startsWith("11"));
	}

	@Test
	public void swipingToAnotherSectionLoadsThatSection() {
		ListView list = launchAndWaitForSection(1);
		assertEquals("Sports", ((TextView) activity.findViewById(2001)).getText().toString());
		assertTrue(row(list, 0).get_content_id().startsWith("2"));
	}

	@Test
	public void loadMoreAppendsTheNextPage() {
		final ListView list = launchAndWaitForSection(1);
		// The last row is the load-more row, so the article count is one less than the adapter
		// count. Tapping it must raise that count while row 0 keeps the same article, which shows
		// the next page is appended rather than swapped in.
		final int firstPage = list.getAdapter().getCount() - 1;
		String first = row(list, 0).get_content_id();
		list.performItemClick(null, firstPage, 0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - 1 > firstPage);
		assertEquals(first, row(list, 0).get_content_id());
	}

	@Test
	public void aSubsectionLoadsOnceWhileItLoadsAndAnotherPickedMeanwhileStillLoads() {
		final ListView list = launchAndWaitForSection(0);
		// Waiting for the spinner to hide means the first load is over before fetches start being
		// counted.
		TestSupport.waitFor(() -> twirly(0).getVisibility() == View.GONE);
		ViewGroup bar = (ViewGroup) activity.findViewById(3000);
		// the section fetches are held until both taps and the pick are made
		final ArrayList<Runnable> fetches = new ArrayList<>();
		// From here, AsyncTasks hand their work to this list instead of running it, so each fetch
		// can be counted and released later.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		// refresh tapped again while Breaking loads: no second fetch
		bar.getChildAt(1).performClick();
		bar.getChildAt(1).performClick();
		assertEquals(1, fetches.size());
		// another subsection picked meanwhile is still fetched
		TestSupport.find(bar, Button.class).performClick();
		// The subsection picker opens as a dialog, and its Local row is found by its text and
		// tapped.
		ArrayList<View> local = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(local, "Local", View.FIND_VIEWS_WITH_TEXT);
		local.get(0).performClick();
		// The override is removed before the count so that any later AsyncTask runs normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(2, fetches.size());
		// The held fetches run one after another in the order captured, refresh first and then the
		// picked subsection, on one thread the test waits to drain.
		ExecutorService inTurn = Executors.newSingleThreadExecutor();
		fetches.forEach(inTurn::execute);
		inTurn.shutdown();
		TestSupport.waitFor(inTurn::isTerminated);
		// the picked subsection's rows can land after the refresh has hidden the spinner
		TestSupport.waitFor(() -> twirly(0).getVisibility() == View.GONE && row(list, 0).get_content_id().startsWith("12"));
	}

	@Test
	public void aPushForAnArticleTheServerNoLongerHasShowsItsSectionAgain() {
		// The SectionId and ContentId extras stand for a notification naming Sports and an article
		// id that is not on the Sports list.
		activity = Robolectric.buildActivity(next.class, new Intent(RuntimeEnvironment.getApplication(), next.class)
				.putExtra("SectionId", "2").putExtra("ContentId", "2999")).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.my_scrollview);
		TestSupport.waitFor(() -> TestSupport.started(activity));
		// Sports loads, then the article, which is not on its list, is fetched alone
		TestSupport.waitFor(() -> TestSupport.sectionList(pager, 1) != null
				&& TestSupport.sectionList(pager, 1).getVisibility() == View.VISIBLE && twirly(1).getVisibility() == View.GONE);
		// No other screen is started, so the reader stays on the section.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noSectionsShowsTheCannotLoadMessage() {
		// The dev content profile publishes no sections.
		SyncingGlobals.ENVIRONMENT = SyncingGlobals.DEV_ENV;
		Robolectric.buildActivity(next.class).setup();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment_getString(R.string.cannot_load_sections), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the string resource from the test application, which gives the exact toast text the
	 * screen uses.
	 */
	private static String RuntimeEnvironment_getString(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
