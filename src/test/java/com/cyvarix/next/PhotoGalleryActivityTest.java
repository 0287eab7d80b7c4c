/*
 * Drives PhotoGalleryActivity the way a user reaches it, under Robolectric and against the server
 * that TestSupport starts. openGallery goes through PhotosActivityTest.openPhotos, and play marks
 * the reader paid, taps Play, builds the started activity and waits for "1 of 20". Assertions read
 * the AppProperties singleton, whose selected gallery photo list grows when later pages arrive.
 * EvteNo's paid flag is static, so tearDown clears it after every test. Clicks are always followed
 * by idling the main looper so that posted UI work has run before anything is checked.
 */
package com.cyvarix.next;

import static com.cyvarix.next.PhotosActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheContentProviderDefs.ContentDefs;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.evteno.android.EvteNo;
import com.facebook.widget.WebDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 16: PhotoGalleryActivity, opened by Play in PhotosActivity, and its favorites mode. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryActivityTest extends TestSupport {

	@After
	public void tearDown() {
		// The paid flag set by play would otherwise leak into the next test, where
		// PhotosActivityTest expects an unpaid Play to open the Cover activity instead of the
		// gallery.
		EvteNo.resetForTests();
	}

	/** Play on the shown gallery as a paid reader; builds the gallery it starts, first page loaded. */
	static PhotoGalleryActivity play(PhotosActivity photos) {
		// Must come before the click: clickPlay returns as soon as any activity is started, and an
		// unpaid reader would start Cover rather than the gallery.
		EvteNo.setPaidForTests(true);
		PhotosActivityTest.clickPlay(photos);
		Intent intent = shadowOf(photos).getNextStartedActivity();
		PhotoGalleryActivity g = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
		// waitFor polls until the counter reads "1 of 20", so callers start on photo 1 with the
		// total of 20 known.
		TestSupport.waitFor(() -> count(g).equals("1 of 20"));
		return g;
	}

	/** Photos tile, then Play on the first gallery (7001, 20 photos). */
	static PhotoGalleryActivity openGallery() {
		return play(PhotosActivityTest.openPhotos());
	}

	/**
	 * Reads the counter TextView, whose text has the form "n of total".
	 */
	static String count(PhotoGalleryActivity g) {
		return text(g, R.id.photogalleryactivity_photo_count);
	}

	static void click(PhotoGalleryActivity g, int id) {
		g.findViewById(id).performClick();
		// Runs what the click posted to the main thread, so the counter and caption are current
		// when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that is true at the first ImageView whose drawable has the given
	 * intrinsic width; an ImageView with no drawable is treated as a plain view and only its
	 * children, if any, are searched. Widths 800 and 600 tell a photo's own image from the gallery
	 * image in the fallback test.
	 */
	static boolean showsImageOfWidth(View v, int width) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			return ((ImageView) v).getDrawable().getIntrinsicWidth() == width;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (showsImageOfWidth(((ViewGroup) v).getChildAt(i), width)) {
				return true;
			}
		}
		return false;
	}

	/** Steps forward to the given photo (1-based); the second page loads at photo 15. */
	static void nextTo(PhotoGalleryActivity g, int n) {
		// The space in the prefix matters: for n = 2, "20 of 20" does not start with "2 of", so
		// the loop cannot stop early. If n exceeds the total, the loop never ends.
		while (!count(g).startsWith(n + " of")) {
			click(g, R.id.photogalleryactivity_photo_next);
			// Only when the counter reads "15 of 20" does this wait, until the selected list holds
			// all 20 photos; at every other position the condition is already true.
			TestSupport.waitFor(() -> !count(g).equals("15 of 20") || AppProperties.getSingleInstance().getSelectedGalleryPhotos().size() == 20);
		}
	}

	@Test
	public void showsPhotosWithCountCaptionAndPaging() {
		PhotoGalleryActivity g = openGallery();
		View pager = g.findViewById(R.id.photogalleryactivity_viewpager);
		// Images arrive in the pager asynchronously, so this waits for one 800 pixels wide.
		TestSupport.waitFor(() -> showsImageOfWidth(pager, 800));
		assertEquals("Crowds gather at the main stage", text(g, R.id.photogalleryactivity_photodescription));
		click(g, R.id.photogalleryactivity_photo_next);
		assertEquals("2 of 20", count(g));
		assertEquals("A juggler entertains children", text(g, R.id.photogalleryactivity_photodescription));
		click(g, R.id.photogalleryactivity_photo_prev);
		// The second tap is at photo 1 and leaves the counter there, showing that Prev does not
		// wrap.
		click(g, R.id.photogalleryactivity_photo_prev);
		assertEquals("1 of 20", count(g));

		nextTo(g, 20);
		// Next on the last photo keeps "20 of 20" rather than wrapping to the first.
		click(g, R.id.photogalleryactivity_photo_next);
		assertEquals("20 of 20", count(g));
		for (int n = 16; n <= 20; n++) {
			// Photos 16 to 20 must have loaded with ids "7001" followed by their number: for n =
			// 16 the item at index 15 has id "700116".
			assertEquals("7001" + n, AppProperties.getSingleInstance().getSelectedGalleryPhotos().get(n - 1).get_content_id());
		}
		assertEquals("Fireworks over the harbor", text(g, R.id.photogalleryactivity_photodescription));
	}

	@Test
	public void captionsTurnOnAndOff() {
		PhotoGalleryActivity g = openGallery();
		View caption = g.findViewById(R.id.photogalleryactivity_photodescription);
		// With no stored preference, the caption starts hidden.
		assertEquals(View.GONE, caption.getVisibility());
		click(g, R.id.photogalleryactivity_info_button);
		assertEquals(View.VISIBLE, caption.getVisibility());
		// The toggle is persisted as SHOW_PHOTO_INFO in the "mido_preferences" file.
		assertTrue(g.getSharedPreferences("mido_preferences", 0).getBoolean("SHOW_PHOTO_INFO", false));
		click(g, R.id.photogalleryactivity_info_button);
		assertEquals(View.GONE, caption.getVisibility());
	}

	@Test
	public void slideshowStepsOnItsTimerAndStopsAtTheLastPhoto() {
		PhotoGalleryActivity g = openGallery();
		nextTo(g, 18);
		// Starting the slideshow also sets FLAG_KEEP_SCREEN_ON, checked next.
		click(g, R.id.photogalleryactivity_photo_play);
		assertTrue((g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Each 7000 ms of idling advances exactly one photo: 18 to 19, then 19 to 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals("19 of 20", count(g));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertEquals("20 of 20", count(g));
		// The third tick, at the last photo, ends the slideshow instead of wrapping, and the
		// counter stays at 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertFalse(g.mSlideshowIsRunning);
		assertEquals("20 of 20", count(g));
		// the screen may sleep again
		assertEquals(0, g.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void savesToFavoritesOnce() {
		PhotoGalleryActivity g = openGallery();
		click(g, R.id.photogalleryactivity_favorite_button);
		assertEquals("Photo saved to favorites.", ShadowToast.getTextOfLatestToast());
		// Tapping again on the same photo is recognised as already bookmarked, so nothing is saved
		// twice.
		click(g, R.id.photogalleryactivity_favorite_button);
		assertEquals("Photo already saved to favorites.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesThePhotoByEmailAndOnFacebook() {
		PhotoGalleryActivity g = openGallery();
		share(g, 0);
		// The share starts a chooser, and the mail Intent is read from its EXTRA_INTENT extra.
		Intent mail = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Summer festival in pictures (1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("/img/800x600/700101.png"));
		share(g, 1);
		// The Facebook row posts through WebDialog, whose static lastPost holds the bundle of the
		// latest post.
		assertEquals("http://localhost:18080/img/100x100/700101.png", WebDialog.lastPost.getString("picture"));
	}

	/** Taps Share, then the dialog's row (0 e-mail, 1 Facebook). */
	private static void share(PhotoGalleryActivity g, int row) {
		click(g, R.id.photogalleryactivity_share_button);
		// The share dialog is the most recently shown dialog, and its rows are in the sharinglist
		// ListView.
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sharinglist);
		// A freshly built row view is passed so the item click listener runs as it would for a
		// real tap.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void favoritesModeShowsSavedPhotosAndRemovesOne() {
		// Set before any activity starts, so every later step sees mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotoGalleryActivity g = openGallery();
		click(g, R.id.photogalleryactivity_favorite_button);
		click(g, R.id.photogalleryactivity_photo_next);
		// Saving photos 1 and 2 is why the favorites grid below must reach exactly two cells.
		click(g, R.id.photogalleryactivity_favorite_button);

		// Tile 4 of next's grid opens FavoritesActivity; tile relies on the next instance kept by
		// openPhotos.
		Intent intent = PhotosActivityTest.tile(4);
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
		favorites.findViewById(R.id.favorites_submenu_photos).performClick();
		GridView grid = (GridView) favorites.findViewById(R.id.favoritephotosgrid);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
		// Tapping the second cell opens the gallery in favorites mode at that photo, hence "2 of
		// 2".
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PhotoGalleryActivity fav = Robolectric.buildActivity(PhotoGalleryActivity.class,
				shadowOf(favorites).getNextStartedActivity()).setup().get();
		TestSupport.waitFor(() -> count(fav).equals("2 of 2"));
		assertEquals(View.VISIBLE, fav.findViewById(R.id.photogalleryactivity_trash_button).getVisibility());
		// In favorites mode Trash is shown and Share is hidden.
		assertEquals(View.GONE, fav.findViewById(R.id.photogalleryactivity_share_button).getVisibility());
		View pager = fav.findViewById(R.id.photogalleryactivity_viewpager);
		TestSupport.waitFor(() -> showsImageOfWidth(pager, 800));

		// The id is read before Trash is tapped, so the removed photo can still be looked up once
		// the activity is finishing.
		String id = AppProperties.getSingleInstance().getSelectedGalleryPhotos().get(1).get_content_id();
		click(fav, R.id.photogalleryactivity_trash_button);
		assertEquals("Photo removed from favorites.", ShadowToast.getTextOfLatestToast());
		assertTrue(fav.isFinishing());
		// The bookmark lookup takes the photo id and the gallery id "7001".
		assertFalse(DSCacheAccessHelper.getIsBookMarked(fav, id, "7001"));
	}

	@Test
	public void photoWithoutImageFallsBackToTheGalleryImage() {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from a body that is no image
		PhotosActivity photos = PhotosActivityTest.openPhotos();
		// Photo 2 of the cached gallery (fresh within the hour) names an address that serves no image.
		ContentValues gone = new ContentValues();
		// Points the cached row of photo 700102 at an address that returns no image.
		gone.put(ContentDefs.PHOTOSERVICEURL, "http://localhost:18080/gone/700102");
		photos.getContentResolver().update(ContentDefs.CONTENT_URI, gone, ContentDefs.TRIBUNE_CONTENT_ID + "=?", new String[] {"700102"});
		// Marks section 7001 as accessed now, so the cache is used and the edited row is not
		// overwritten by a fresh fetch.
		DSCacheStoreHelper.updateSectionAccessed(photos, "7001", System.currentTimeMillis());
		PhotoGalleryActivity g = play(photos);
		View pager = g.findViewById(R.id.photogalleryactivity_viewpager);
		// Waits for an image 600 pixels wide, the gallery image shown in place of the missing
		// photo.
		TestSupport.waitFor(() -> showsImageOfWidth(pager, 600));
	}
}
