package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.SyncingGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		final int firstPage = list.getAdapter().getCount() - 1;
		String first = row(list, 0).get_content_id();
		list.performItemClick(null, firstPage, 0);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - 1 > firstPage);
		assertEquals(first, row(list, 0).get_content_id());
	}

	@Test
	public void noSectionsShowsTheCannotLoadMessage() {
		// The dev content profile publishes no sections.
		SyncingGlobals.ENVIRONMENT = SyncingGlobals.DEV_ENV;
		Robolectric.buildActivity(next.class).setup();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(RuntimeEnvironment_getString(R.string.cannot_load_sections), ShadowToast.getTextOfLatestToast());
	}

	private static String RuntimeEnvironment_getString(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}
}
