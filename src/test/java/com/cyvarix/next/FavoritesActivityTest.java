/*
 * Tests the Favorites screen reached from grid tile 4. openFavorites launches next, collects the
 * first section list's article rows into rows, marks the requested rows favorited in the cache
 * store, then builds the screen from the intent the tile tap starts. item(row) reads from rows, so
 * checks compare against the section rows that were saved. openSaved taps a saved row and waits
 * for the detail pane. screen keeps the activity controller so a test can drive the rest of the
 * lifecycle.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Jobs 14 and 13: the Favorites tile of the grid, with articles saved from the first section list. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest extends TestSupport {

	/**
	 * Shared app state where the gallery and tweet paths leave selected photos, flags and tweet
	 * fields for these checks.
	 */
	private static final AppProperties app = AppProperties.getSingleInstance();
	private ListView sectionList;
	private ActivityController<FavoritesActivity> screen;
	/**
	 * The section list's article rows in list order, without the trailing extra row.
	 */
	private final ArrayList<ContentItem> rows = new ArrayList<ContentItem>();

	@Test
	public void savedArticlesAreListedOpenedAndSteppedThrough() {
		FavoritesActivity f = openFavorites(0, 1);
		ListView saved = (ListView) f.findViewById(R.id.favoriteslist);
		assertEquals(View.VISIBLE, saved.getVisibility());
		assertEquals(2, saved.getAdapter().getCount());
		ContentItem first = openSaved(f, 0);
		assertEquals(item(0).get_title(), first.get_title());
		assertEquals(first.get_title(), text(f, R.id.favorite_articleview_title));
		assertEquals("BY " + first.get_credit().toUpperCase(), text(f, R.id.favorite_articleview_author));
		assertTrue(text(f, R.id.favorite_articleview_body).startsWith(first.get_title() + ", according to"));
		f.findViewById(R.id.favorite_article_next).performClick();
		TestSupport.waitFor(() -> item(1).get_title().equals(text(f, R.id.favorite_articleview_title)));
		f.findViewById(R.id.favorite_article_prev).performClick();
		TestSupport.waitFor(() -> item(0).get_title().equals(text(f, R.id.favorite_articleview_title)));
		// the lead row, its data refreshed without a brief, hides the brief its recycled view showed
		View lead = saved.getAdapter().getView(0, null, saved);
		assertEquals(View.VISIBLE, lead.findViewById(R.id.articlelistrowbrief).getVisibility());
		((ContentItem) saved.getAdapter().getItem(0)).set_brief(null);
		// Passing lead back as the recycled view reuses it, so the brief's visibility must be set
		// again from the data instead of keeping its earlier state.
		assertEquals(View.GONE, saved.getAdapter().getView(0, lead, saved).findViewById(R.id.articlelistrowbrief).getVisibility());
	}

	/** Slip: the lead image of the saved article left, arriving after the next one's, replaced it. */
	@Test
	public void lateLeadImageOfTheSavedArticleLeftIsNotShown() throws Exception {
		FavoritesActivity f = openFavorites(0, 1);
		ContentItem first = f.mFavoriteAticleItemsFromDB.get(0);
		// The real thumbnail bytes are read first so the slow server can later answer with a valid
		// image.
		byte[] image = new URL(first.getAlternate_thumbnail_url()).openStream().readAllBytes();
		// A loopback socket on a free port, with a backlog of 1, accepts the download but answers
		// only when the test writes, which holds the first article's image.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			first.setAlternate_thumbnail_url("http://127.0.0.1:" + slow.getLocalPort() + "/lead.jpg");
			openSaved(f, 0);
			// Next shows the second article, whose image arrives normally and is captured as the
			// one shown.
			f.findViewById(R.id.favorite_article_next).performClick();
			ImageView view = (ImageView) f.findViewById(R.id.favorite_articleview_image);
			TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// The held request is answered with a minimal HTTP/1.1 response whose Content-Length
			// is the image size, and the socket is then closed.
			try (Socket s = slow.accept(); OutputStream out = s.getOutputStream()) {
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/jpeg\r\nContent-Length: " + image.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(image);
			}
			// Reflection reads the private mArticlePhoto, a TaggedBitmap whose tag is compared
			// with an article's content id.
			Field photo = FavoritesActivity.class.getDeclaredField("mArticlePhoto");
			photo.setAccessible(true);
			FavoritesActivity.TaggedBitmap late = (FavoritesActivity.TaggedBitmap) photo.get(f);
			// Waits until the held image carries the first article's id as its tag, or until the
			// shown bitmap changes. The assert then requires the view to keep the second article's
			// bitmap.
			TestSupport.waitFor(() -> first.get_content_id().equals(late.getTag()) || ((BitmapDrawable) view.getDrawable()).getBitmap() != shown);
			assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
		}
	}

	/** Leaving the screen ends its download threads. */
	@Test
	public void leavingFavoritesEndsItsDownloadThreads() throws Exception {
		FavoritesActivity f = openFavorites(0);
		// Driving the controller through pause, stop and destroy must shut the executor down;
		// awaitTermination returns true only once it has.
		screen.pause().stop().destroy();
		assertTrue(f.mExecutorService.awaitTermination(10, TimeUnit.SECONDS));
	}

	@Test
	public void removingTheOpenArticleTakesItOffTheList() {
		FavoritesActivity f = openFavorites(0, 1);
		openSaved(f, 1);
		// Trash acts on the open row 1 at once, so the toast, the hidden detail pane and the
		// one-row list are checked without waiting.
		f.findViewById(R.id.favorite_article_trash_button).performClick();
		assertEquals("Article removed from favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, f.findViewById(R.id.favorite_articleview_container).getVisibility());
		ListView saved = (ListView) f.findViewById(R.id.favoriteslist);
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals(item(0).get_title(), ((ContentItem) saved.getAdapter().getItem(0)).get_title());
		assertFalse(DSCacheAccessHelper.getIsBookMarked(f, item(1).get_content_id(), item(1).getParent_id()));
	}

	@Test
	public void savedPhotoOpensTheGalleryInFavoritesModeWhereItSharesByEmail() {
		FavoritesActivity f = openFavorites();
		// Pulls the first row's image children through the web cache, then favorites only the
		// photo at index 1.
		ArrayList<ContentItem> photos = DSWebCacheInterface.PullContentChildrenOfItemAndCache(f, item(0).get_content_id(),
				0, 100, "full", "gallery", true, "&child_types=image", false);
		ContentItem photo = photos.get(1);
		DSCacheStoreHelper.updateContentItemFavorited(f, photo.get_content_id(), photo.getParent_id(), true);
		// The photos sub-menu lists favorited photos only, so the grid holds that single photo.
		f.findViewById(R.id.favorites_submenu_photos).performClick();
		GridView grid = (GridView) f.findViewById(R.id.favoritephotosgrid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent gallery = shadowOf(f).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// Favorites mode shows in three places: the IS_FAVORITE_PHOTO extra, index 0, and the app
		// flag for photos from storage.
		assertTrue(gallery.getBooleanExtra(PhotoGalleryActivity.IS_FAVORITE_PHOTO, false));
		assertEquals(0, gallery.getIntExtra(PhotoGalleryActivity.FAVORITE_PHOTO_INDEX, -1));
		assertTrue(app.getPhotoGalleryActivityShowingFavoritePhotosFromSD());
		assertEquals(photo.get_content_id(), app.getSelectedGalleryPhotos().get(0).get_content_id());
		assertEquals(photo.get_title(), app.getSelectedGalleryPhotos().get(0).get_title());
		// its thumb, which the unmounted storage cannot keep, is fetched once, not again at each redraw
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.mExecutorService;
		// Waits for a task to complete and for the pool to go idle before counting.
		TestSupport.waitFor(() -> pool.getCompletedTaskCount() > 0);
		TestSupport.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// getTaskCount counts every task the pool has taken, so 1 shows the thumb was fetched once
		// across all redraws.
		assertEquals(1, pool.getTaskCount());

		// The gallery is built from the captured intent. Its share body gives the photo service
		// link rather than the web link.
		PhotoGalleryActivity g = Robolectric.buildActivity(PhotoGalleryActivity.class, gallery).setup().get();
		Intent mail = share(g, R.id.photogalleryactivity_share_button, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(photo.get_title(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("From the Mido Daily:\n\n" + photo.get_title() + "\n\n" + photo.get_brief()
				+ "\n\nThe photo can be viewed at:\n" + photo.getPhotoservice_url()
				+ "\n\nGet the Mido Daily Android app from Google Play.\nhttp://play.google.com/store/apps/details?id=com.cyvarix.next",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareFavoriteByEmailBuildsSubjectAndBody() {
		FavoritesActivity f = openFavorites(2);
		ContentItem saved = openSaved(f, 0);
		// Unlike the article screen's mail, a favorite's mail uses the bare title as subject and
		// leaves two blank lines before the store line, which carries a different link.
		Intent mail = share(f, R.id.detail_article_share_button, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(saved.get_title(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("From the Mido Daily:\n\n" + saved.get_title() + "\n\n" + saved.get_brief()
				+ "\n\nThe full story can be viewed at:\n" + item(2).getWeb_url()
				+ "\n\n\n\nGet the Mido Daily Android app from Google Play.\nhttp://market.android.com/details?id=com.cyvarix.next",
				mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareFavoriteOnFacebookPostsIt() {
		FavoritesActivity f = openFavorites(2);
		ContentItem saved = openSaved(f, 0);
		WebDialog.lastPost = null;
		share(f, R.id.detail_article_share_button, 1);
		assertEquals(saved.get_title(), WebDialog.lastPost.getString("name"));
		assertEquals(item(2).getWeb_url(), WebDialog.lastPost.getString("link"));
		// The picture is the saved row's thumbnail URL, not the alternate one the article screen
		// posts.
		assertEquals(item(2).getThumbnail_url(), WebDialog.lastPost.getString("picture"));
		assertEquals(saved.get_brief(), WebDialog.lastPost.getString("description"));
		assertEquals("Facebook post successful.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareFavoriteOnTwitterOpensTheTweetWithTitleAndLink() {
		FavoritesActivity f = openFavorites(2);
		openSaved(f, 0);
		assertEquals(PostTweetActivity.class.getName(), share(f, R.id.detail_article_share_button, 2).getComponent().getClassName());
		assertEquals(item(2).get_title(), app.getTweetPostTitle());
		assertEquals(item(2).getWeb_url(), app.getTweetPostLink());
	}

	/** Taps a row of the saved articles list and returns the article it shows. */
	private static ContentItem openSaved(FavoritesActivity f, int row) {
		ListView saved = (ListView) f.findViewById(R.id.favoriteslist);
		// The row's position doubles as its id. The wait ends when the detail pane is visible.
		saved.performItemClick(null, row, row);
		TestSupport.waitFor(() -> f.findViewById(R.id.favorite_articleview_container).getVisibility() == View.VISIBLE);
		return (ContentItem) saved.getAdapter().getItem(row);
	}

	/** Taps the Share button, then the dialog's row (0 e-mail, 1 Facebook, 2 Twitter); returns the intent started, if any. */
	private static Intent share(Activity a, int button, int row) {
		a.findViewById(button).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sharinglist) != null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sharinglist)).performItemClick(null, row, row);
		TestSupport.waitFor(() -> true);
		return shadowOf(a).getNextStartedActivity();
	}

	/** A row of the first section list as it was when the articles were saved. */
	private ContentItem item(int row) {
		return rows.get(row);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Launches next, saves the given rows of the first section list, taps the Favorites tile and starts that screen. */
	private FavoritesActivity openFavorites(int... savedRows) {
		// The server is started on every call, before the main screen is built.
		TestSupport.startServer();
		next main = Robolectric.buildActivity(next.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.my_scrollview);
		TestSupport.waitFor(() -> (sectionList = TestSupport.sectionList(pager, 0)) != null && sectionList.getAdapter().getCount() > 1);
		// The loop stops one short of the count, which leaves out the trailing extra row.
		for (int i = 0; i < sectionList.getAdapter().getCount() - 1; i++) {
			rows.add((ContentItem) sectionList.getAdapter().getItem(i));
		}
		for (int row : savedRows) {
			// Favorites are written straight into the cache store rather than through the article
			// screen's button.
			DSCacheStoreHelper.updateContentItemFavorited(main, item(row).get_content_id(), item(row).getParent_id(), true);
		}
		// Grid position 4 is the Favorites tile.
		TestSupport.find(pager, GridView.class).performItemClick(null, 4, 4);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), intent.getComponent().getClassName());
		return (screen = Robolectric.buildActivity(FavoritesActivity.class, intent).setup()).get();
	}
}
