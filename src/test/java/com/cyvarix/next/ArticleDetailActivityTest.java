/*
 * Tests the article screen by running the real flow. clickRow launches next, waits for the first
 * section list and its first lead thumbnail, taps a row and captures the intent that screen
 * starts; open() then builds ArticleDetailActivity from that intent. The section list is kept in a
 * field so item(row) reads the same rows the article screen steps through. setUp sets EvteNo's
 * test flag to paid and tearDown resets it, so only the test that turns it off sees the article
 * refused. ControlledOpen gives the screen an executor blocked on a latch, so a test can choose
 * when downloads finish.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.evteno.android.EvteNo;
import com.facebook.widget.WebDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Jobs 12 and 13: an article opened from the first section list, behind the meter check. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest extends TestSupport {

	/**
	 * Shared app state where the article screen leaves the selected article, gallery photos and
	 * tweet fields for these checks to read.
	 */
	private static final AppProperties app = AppProperties.getSingleInstance();
	/**
	 * Filled by clickRow's wait. item() reads rows from it, so it must be set before any item()
	 * call.
	 */
	private ListView list;

	@Before
	public void setUp() {
		EvteNo.setPaidForTests(true);
	}

	@After
	public void tearDown() {
		EvteNo.resetForTests();
	}

	@Test
	public void articleShowsItsFieldsAtTheChosenTextSizeAndTheLeadImage() {
		// The size is read when the screen opens, so 13 is written to the market's preferences
		// file before open(). The body's text size must then be exactly 13.
		RuntimeEnvironment.getApplication().getSharedPreferences(app.getMarket().getSharedPreferencesFileName(), 0)
				.edit().putInt("cyvarix_newsapp_article_text_size", 13).commit();
		ArticleDetailActivity a = open(0);
		ContentItem item = item(0);
		assertEquals(item.get_title(), text(a, R.id.articledetailactivity_articleview_title));
		assertEquals("BY " + item.get_credit().toUpperCase(), text(a, R.id.articledetailactivity_articleview_author));
		assertTrue(text(a, R.id.articledetailactivity_articleview_date).startsWith("Last updated: June 3, 2024"));
		TextView body = (TextView) a.findViewById(R.id.articledetailactivity_articleview_body);
		assertTrue(body.getText().toString().startsWith(item.get_title() + ", according to"));
		assertEquals(13f, body.getTextSize(), 0.01f);
		ImageView image = (ImageView) a.findViewById(R.id.articledetailactivity_articleview_image);
		// The lead image loads in the background, so the test waits until a bitmap 600 pixels wide
		// is shown instead of checking at once.
		TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 600);
	}

	@Test
	public void blogPostShowsInTheWebView() {
		ArticleDetailActivity a = open(4);
		// Row 4 is a BlogPost, which switches the screen to its web view and hides the plain
		// article view.
		assertEquals("BlogPost", item(4).get_type());
		assertEquals(View.VISIBLE, a.findViewById(R.id.articledetailactivity_blogview_scrollview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.articledetailactivity_articleview_scrollview).getVisibility());
		assertEquals(item(4).get_title(), text(a, R.id.articledetailactivity_blogview_title));
		String html = shadowOf((WebView) a.findViewById(R.id.articledetailactivity_blogview_webview))
				.getLastLoadDataWithBaseURL().data;
		// The web view receives the body as HTML with a 16px font size, read back through the
		// shadow's last loadDataWithBaseURL call.
		assertTrue(html.contains("font-size:16px") && html.contains(item(4).get_body()));
	}

	@Test
	public void nextAndPreviousStepThroughTheList() {
		ArticleDetailActivity a = open(0);
		// Previous on the first article must leave row 0's title shown.
		a.findViewById(R.id.articledetailactivity_article_prev).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals(item(0).get_title(), text(a, R.id.articledetailactivity_articleview_title));
		a.findViewById(R.id.articledetailactivity_article_next).performClick();
		TestSupport.waitFor(() -> item(1).get_title().equals(text(a, R.id.articledetailactivity_articleview_title)));
		a.findViewById(R.id.articledetailactivity_article_prev).performClick();
		TestSupport.waitFor(() -> item(0).get_title().equals(text(a, R.id.articledetailactivity_articleview_title)));
	}

	@Test
	public void unpaidReaderDoesNotSeeTheArticle() {
		EvteNo.setPaidForTests(false);
		// No title is expected for an unpaid open, so open() waits for the screen to finish
		// instead.
		ArticleDetailActivity a = open(11, false);
		assertTrue(a.isFinishing());
		assertEquals(View.GONE, a.findViewById(R.id.articledetailactivity_articleview_scrollview).getVisibility());
		assertEquals("", text(a, R.id.articledetailactivity_articleview_title));
		// In place of the article, the screen starts com.evteno.activities.Cover and leaves the
		// title empty and the article view hidden.
		assertEquals("com.evteno.activities.Cover", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Slip: the photos lookup took the index shown before the meter check let the next article in. */
	@Test
	public void morePhotosOfTheArticleSteppedToOpenTheGallery() {
		// Row 7 opens, then next steps to row 8. The photos container appears once row 8 is shown,
		// and the gallery it opens must use row 8's id.
		ArticleDetailActivity a = open(7);
		a.findViewById(R.id.articledetailactivity_article_next).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.articledetailactivity_more_photos_container).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.articledetailactivity_more_photos).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PhotoGalleryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(item(8).get_content_id(), app.getSelectedArticleItem().get_content_id());
		// The gallery holds three photos, and the first one's id is the article id with 01
		// appended, e.g. article 11009 gives 1100901.
		assertEquals(3, app.getSelectedGalleryPhotos().size());
		assertEquals(item(8).get_content_id() + "01", app.getSelectedGalleryPhotos().get(0).get_content_id());
		assertFalse(app.getPhotoGalleryActivityShowingFavoritePhotosFromSD());
	}

	/** Slip: a lead image arriving after the reader left its article replaced the one shown. */
	@Test
	public void lateLeadImageOfTheArticleLeftIsNotShown() throws Exception {
		// Row 1 opens with its lead image download held, then previous moves to row 0, whose
		// thumbnail bitmap clickRow already waited for.
		ControlledOpen o = new ControlledOpen(1);
		ArticleDetailActivity a = o.activity;
		a.findViewById(R.id.articledetailactivity_article_prev).performClick();
		TestSupport.waitFor(() -> item(0).get_title().equals(text(a, R.id.articledetailactivity_articleview_title)));
		Bitmap shown = app.getSelectedArticlesList().get(0).get_lead_thumbnailbitmap();
		// Releasing lets row 1's held download finish and the main looper deliver its result. The
		// image view must still show row 0's bitmap.
		o.release();
		ImageView image = (ImageView) a.findViewById(R.id.articledetailactivity_articleview_image);
		assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void addToFavoritesSavesOnceThenSaysAlreadySaved() {
		// Storage is mounted before open so saving can write. The first tap stores the bookmark,
		// and the second finds it and says so.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ArticleDetailActivity a = open(2);
		View favorite = a.findViewById(R.id.articledetailactivity_favorite_button);
		favorite.performClick();
		TestSupport.waitFor(() -> "Article added to Favorites.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DSCacheAccessHelper.getIsBookMarked(a, item(2).get_content_id(), item(2).getParent_id()));
		favorite.performClick();
		TestSupport.waitFor(() -> "Article already added to Favorites.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addToFavoritesWithoutStorageSaysSo() {
		ArticleDetailActivity a = open(3);
		// Storage is unmounted only after opening, so the screen loads normally and only the save
		// meets the missing card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.articledetailactivity_favorite_button).performClick();
		TestSupport.waitFor(() -> "Cannot save article save to favorites, SD card not available."
				.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DSCacheAccessHelper.getIsBookMarked(a, item(3).get_content_id(), item(3).getParent_id()));
	}

	@Test
	public void shareByEmailBuildsSubjectAndBody() {
		ArticleDetailActivity a = open(0);
		Intent mail = share(a, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		ContentItem item = item(0);
		assertEquals("News: " + item.get_title(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is built as header, title, brief, the web link and the store lines, with a
		// blank line between blocks.
		assertEquals("From the Mido Daily:\n\n" + item.get_title() + "\n\n" + item.get_brief()
				+ "\n\nThe full story can be viewed at:\n" + item.getWeb_url() + "\n\nGet the Mido Daily Android app from Google Play.\n"
				+ "http://play.google.com/store/apps/details?id=com.cyvarix.next", mail.getStringExtra(Intent.EXTRA_TEXT));
		// an article with no brief shares too
		app.getSelectedArticlesList().get(0).set_brief(null);
		mail = share(a, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("From the Mido Daily:\n\n" + item.get_title() + "\n\n\n\nThe full story"));
	}

	@Test
	public void shareOnFacebookPostsTheArticle() {
		ArticleDetailActivity a = open(0);
		// lastPost is a static field on WebDialog, so it is cleared first; otherwise a post left
		// by an earlier test could satisfy the checks.
		WebDialog.lastPost = null;
		share(a, 1);
		ContentItem item = item(0);
		assertEquals(item.get_title(), WebDialog.lastPost.getString("name"));
		assertEquals(item.getWeb_url(), WebDialog.lastPost.getString("link"));
		assertEquals(item.getAlternate_thumbnail_url(), WebDialog.lastPost.getString("picture"));
		assertEquals(item.get_brief(), WebDialog.lastPost.getString("description"));
		assertEquals("Facebook post successful.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOnTwitterOpensTheTweetWithTitleAndLink() {
		ArticleDetailActivity a = open(0);
		assertEquals(PostTweetActivity.class.getName(), share(a, 2).getComponent().getClassName());
		assertEquals(item(0).get_title(), app.getTweetPostTitle());
		assertEquals(item(0).getWeb_url(), app.getTweetPostLink());
	}

	/** Taps Share, then the dialog's row (0 e-mail, 1 Facebook, 2 Twitter); returns the intent started, if any. */
	private static Intent share(ArticleDetailActivity a, int row) {
		a.findViewById(R.id.articledetailactivity_share_button).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sharinglist) != null);
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sharinglist);
		rows.performItemClick(null, row, row);
		TestSupport.waitFor(() -> true);
		// getNextStartedActivity removes the intent it returns, so a second share in the same test
		// sees only the intent that share started.
		return shadowOf(a).getNextStartedActivity();
	}

	private ContentItem item(int row) {
		return (ContentItem) list.getAdapter().getItem(row);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ArticleDetailActivity open(int row) {
		return open(row, true);
	}

	/** Launches next, taps the row of the first section list and starts the article screen it asks for. */
	private ArticleDetailActivity open(int row, boolean shown) {
		// The intent comes from the main screen's own tap, so the article screen opens with
		// whatever extras that screen sets.
		ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class, clickRow(row)).setup().get();
		if (shown) {
			TestSupport.waitFor(() -> item(row).get_title().equals(text(a, R.id.articledetailactivity_articleview_title))
					|| item(row).get_title().equals(text(a, R.id.articledetailactivity_blogview_title)));
		} else {
			TestSupport.waitFor(a::isFinishing);
		}
		return a;
	}

	private Intent clickRow(int row) {
		TestSupport.startServer();
		next main = Robolectric.buildActivity(next.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.my_scrollview);
		// The assignment inside the lambda keeps the latest list. The wait needs more than one row
		// and row 0's lead thumbnail before tapping, because a later test compares against that
		// bitmap.
		TestSupport.waitFor(() -> (list = TestSupport.sectionList(pager, 0)) != null && list.getAdapter().getCount() > 1
				&& item(0).get_lead_thumbnailbitmap() != null);
		// The tap is repeated until a start is recorded. peek leaves the intent in place for
		// getNextStartedActivity to take.
		TestSupport.waitFor(() -> {
			if (shadowOf(main).peekNextStartedActivity() == null) {
				list.performItemClick(null, row, row);
			}
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The article screen with its image downloads held until release(). */
	private class ControlledOpen {
		/**
		 * Blocks the single download thread until release() counts it down.
		 */
		final CountDownLatch gate = new CountDownLatch(1);
		final ExecutorService downloads = Executors.newSingleThreadExecutor();
		final ArticleDetailActivity activity;

		ControlledOpen(int row) {
			ActivityController<ArticleDetailActivity> c = Robolectric.buildActivity(ArticleDetailActivity.class, clickRow(row));
			// The blocker is queued first, so every download the screen queues waits behind it on
			// the one thread.
			downloads.execute(() -> {
				try {
					gate.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
			// The executor is swapped on the built activity before setup() runs its lifecycle, so
			// the screen's downloads go to this executor.
			c.get().mExecutorService = downloads;
			activity = c.setup().get();
			TestSupport.waitFor(() -> item(row).get_title().equals(text(activity, R.id.articledetailactivity_articleview_title)));
		}

		void release() throws InterruptedException {
			gate.countDown();
			downloads.shutdown();
			// Shutdown lets the queued downloads finish, and the test fails if they are not done
			// within 20 seconds. Idling the main looper afterwards delivers their results.
			assertTrue(downloads.awaitTermination(20, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
