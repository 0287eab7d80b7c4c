/*
 * Tests the breaking-news screen reached from grid tile 1 of the main screen. open() waits for the
 * first two section lists, taps the tile, checks that the intent names subsection 11, builds the
 * screen from that intent, then waits for its Last updated label. The tests follow paging by
 * counting mBreakingNewsArticleItems: a first page holds 15 items, and load more brings the total
 * to 26.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BreakingNewsActivityTest extends TestSupport {

	private next main;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Launches next, taps grid tile 1 and builds the breaking-news screen it starts, loaded. */
	private BreakingNewsActivity open() {
		main = Robolectric.buildActivity(next.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.my_scrollview);
		// both section pages loaded, so no section load replaces the list handed on to the article
		TestSupport.waitFor(() -> loaded(pager, 0) && loaded(pager, 1));
		GridView grid = TestSupport.find(pager, GridView.class);
		// Position 1 of the grid is the breaking-news tile. Its intent must carry subsection id
		// 11, the subsection whose content ids start with 11.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(11, intent.getIntExtra("BNSubsectionUuid", -1));
		BreakingNewsActivity bn = Robolectric.buildActivity(BreakingNewsActivity.class, intent).setup().get();
		waitLoaded(bn);
		return bn;
	}

	/**
	 * A section list counts as loaded once it has a row beyond its trailing extra one.
	 */
	private static boolean loaded(ViewPager pager, int section) {
		ListView list = TestSupport.sectionList(pager, section);
		return list != null && list.getAdapter().getCount() > 1;
	}

	private static void waitLoaded(BreakingNewsActivity bn) {
		// The label gets its Last updated text after a load, so the tests use it to tell when the
		// list is ready, including after a refresh.
		TestSupport.waitFor(() -> ((TextView) bn.findViewById(R.id.bn_last_updated)).getText().toString().startsWith("Last updated"));
	}

	private static ListView list(BreakingNewsActivity bn) {
		return (ListView) bn.findViewById(R.id.bnlist);
	}

	@Test
	public void listsBreakingNewsWithClockTimesAndOpensArticle() {
		BreakingNewsActivity bn = open();
		ListView list = list(bn);
		assertEquals(15, bn.mBreakingNewsArticleItems.size());
		// getView with no recycled view builds row 0 fresh through the adapter.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Fire crews responded to a warehouse blaze", ((TextView) row.findViewById(R.id.breakingnewslistrowtitle)).getText().toString());
		// the row shows the item's time of day, not formatArticleDate's full date
		long modified = bn.mBreakingNewsArticleItems.get(0).get_last_modified();
		assertEquals(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(modified)),
				((TextView) row.findViewById(R.id.breakingnewslistrowtime)).getText().toString());

		// Tapping row 2 stores index 2 and the breaking list as the selected article state, and
		// passes Breaking as the banner text.
		list.performItemClick(null, 2, 2);
		Intent detail = shadowOf(bn).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Breaking", detail.getStringExtra("banner_text"));
		assertEquals(2, AppProperties.getSingleInstance().getSelectedArticle());
		assertEquals("11003", AppProperties.getSingleInstance().getSelectedArticlesList().get(2).get_content_id());
	}

	/** The banner, a bold NextTextView, set to no typeface and italic turns italic (its custom font being the fallback). */
	@Test
	public void bannerSetToNoTypefaceAndItalicTakesTheStyle() {
		NextTextView banner = (NextTextView) open().findViewById(R.id.bn_banner);
		banner.setTypeface(null, android.graphics.Typeface.ITALIC);
		assertEquals(android.graphics.Typeface.ITALIC, banner.getTypeface().getStyle());
	}

	@Test
	public void loadMoreTappedOfflineLeavesThePageForTheNextTap() {
		BreakingNewsActivity bn = open();
		ConnectivityManager cm = (ConnectivityManager) bn.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Row 15 is the load-more row after 15 items. With both networks cleared, that tap must
		// not use up the next page.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		list(bn).performItemClick(null, 15, 15);		// offline: only the alert
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// With the networks restored, the same tap fetches page two, which takes 15 items to 26.
		list(bn).performItemClick(null, 15, 15);
		TestSupport.waitFor(() -> bn.findViewById(R.id.bn_listprogressbar).getVisibility() == View.GONE);
		assertEquals(26, bn.mBreakingNewsArticleItems.size());
	}

	@Test
	public void loadMoreToTheEndThenRefreshGoesBackToTheFirstPage() {
		BreakingNewsActivity bn = open();
		ListView list = list(bn);
		list.performItemClick(null, 15, 15);
		TestSupport.waitFor(() -> bn.mBreakingNewsArticleItems.size() == 26);

		// Row 26 is the load-more row after 26 items. No further page comes, so the screen toasts
		// and keeps the count.
		list.performItemClick(null, 26, 26);
		TestSupport.waitFor(() -> bn.getString(R.string.load_more_toast).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(26, bn.mBreakingNewsArticleItems.size());

		// Refresh drops the loaded pages and reloads from page one, back to 15 items.
		bn.findViewById(R.id.bn_refresh_button).performClick();
		waitLoaded(bn);
		assertEquals(15, bn.mBreakingNewsArticleItems.size());
	}
}
