/*
 * Tests PhotosActivity as reached from the app's start screen. openPhotos starts the server,
 * launches next, waits until it has started, taps grid tile 2 and builds PhotosActivity from the
 * Intent that tap started. The next instance stays in the static main field so that tile can be
 * called again later, including from PhotoGalleryActivityTest. waitShown is the common point of
 * synchronisation: the Play button shows only once the selected gallery's first image is on
 * screen. Some tests replace the activity's mExecutorService to control when background image
 * loads run relative to a section change.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.data.DSCacheContentProviderDefs.ContentDefs;
import com.evteno.activities.EvteNoWrapper;
import com.evteno.android.EvteNo;
import com.evteno.android.EvteNoException;
import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Job 15: PhotosActivity, started from the grid's Photos tile. */
@RunWith(RobolectricTestRunner.class)
public class PhotosActivityTest extends TestSupport {

	/**
	 * Set by openPhotos; tile dereferences it, so openPhotos must run first in each test.
	 */
	static next main;

	@After
	public void tearDown() {
		EvteNo.resetForTests();
	}

	/** Taps a tile of next's grid and returns the Intent it started. */
	static Intent tile(int position) {
		// TestSupport.find locates the GridView inside the scroll view.
		GridView grid = TestSupport.find(main.findViewById(R.id.my_scrollview), GridView.class);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// getNextStartedActivity consumes the Intent, so a second call returns the next one
		// started, or null.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Launches next, taps the Photos tile (2) and builds the PhotosActivity it starts, loaded. */
	static PhotosActivity openPhotos() {
		TestSupport.startServer();
		main = Robolectric.buildActivity(next.class).setup().get();
		TestSupport.waitFor(() -> TestSupport.started(main));
		Intent intent = tile(2);
		// Guards that tile 2 still opens PhotosActivity before the activity is built from the
		// Intent.
		assertEquals(PhotosActivity.class.getName(), intent.getComponent().getClassName());
		PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
		waitShown(photos);
		return photos;
	}

	/** Waits until the first image of the selected gallery shows with its Play button. */
	static void waitShown(PhotosActivity photos) {
		TestSupport.waitFor(() -> photos.findViewById(R.id.photosmainview_play).getVisibility() == View.VISIBLE);
	}

	static String text(Activity a, int id) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Gallery strip(PhotosActivity photos) {
		return (Gallery) photos.findViewById(R.id.photosmainview_gallery);
	}

	static void selectGallery(PhotosActivity photos, int position) {
		Gallery strip = strip(photos);
		// Tapping a strip cell selects that gallery; waitShown then waits until its first image is
		// loaded.
		strip.performItemClick(strip.getAdapter().getView(position, null, strip), position, position);
		waitShown(photos);
	}

	static void clickPlay(PhotosActivity photos) {
		photos.findViewById(R.id.photosmainview_play).performClick();
		// peek leaves the Intent queued, so the caller can still take it with
		// getNextStartedActivity.
		TestSupport.waitFor(() -> shadowOf(photos).peekNextStartedActivity() != null);
	}

	@Test
	public void showsTheGalleriesOfTheFirstSection() {
		PhotosActivity photos = openPhotos();
		assertEquals("News", text(photos, R.id.photosmainview_section_button));
		assertEquals("Summer festival in pictures", text(photos, R.id.photosmainview_gallery_title));
		assertEquals(2, strip(photos).getAdapter().getCount());
		View cell = strip(photos).getAdapter().getView(0, null, strip(photos));
		// The cell's child with id 3000 must read 20, the photo count of the first gallery.
		assertEquals("20", ((TextView) cell.findViewById(3000)).getText().toString());
		ImageView first = (ImageView) photos.findViewById(R.id.photosmainview_firstimage);
		// The first image is shown at its full width of 800 pixels.
		assertEquals(800, first.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void stripSelectsAnotherGallery() {
		PhotosActivity photos = openPhotos();
		selectGallery(photos, 1);
		assertEquals("Storm damage across the county", text(photos, R.id.photosmainview_gallery_title));
	}

	@Test
	public void sectionPickerLoadsThatSectionOrSaysItHasNoPhotos() {
		PhotosActivity photos = openPhotos();
		// from the second gallery; the first image's loader runs at once when the section arrives
		selectGallery(photos, 1);
		// A direct executor runs every submitted task on the calling thread, so loads triggered by
		// the section change finish within the click.
		photos.mExecutorService = MoreExecutors.newDirectExecutorService();
		pickSection(photos, "Sports");
		TestSupport.waitFor(() -> text(photos, R.id.photosmainview_section_button).equals("Sports"));
		waitShown(photos);
		assertEquals("Championship parade", text(photos, R.id.photosmainview_gallery_title));
		assertEquals(1, strip(photos).getAdapter().getCount());

		pickSection(photos, "Columnists");
		// The toast is shown asynchronously, so this waits for any toast before checking its text.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No photos in section Columnists", ShadowToast.getTextOfLatestToast());
		// A section without photos leaves the previous section selected and its label unchanged.
		assertEquals("Sports", text(photos, R.id.photosmainview_section_button));
	}

	@Test
	public void thumbnailsStillQueuedAtASectionChangeAreSavedForTheirOwnGalleries() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhotosActivity photos = openPhotos();
		photos.mExecutorService.shutdown();
		// Draining the original pool keeps any earlier thumbnail write from racing with the delete
		// below.
		assertTrue(photos.mExecutorService.awaitTermination(20, TimeUnit.SECONDS));
		File thumb = new File(Environment.getExternalStorageDirectory(), "mido/photos/7003-gallery-thumb.jpg");
		// The delete must succeed, proving the first load wrote the file; exists at the end then
		// proves it was written again.
		assertTrue(thumb.delete());
		// The refreshed News galleries' thumbnails wait in the queue until Sports has been picked.
		CountDownLatch hold = new CountDownLatch(1);
		ExecutorService queue = Executors.newSingleThreadExecutor();
		// The first task blocks the single worker thread, so every later task waits in the queue
		// until hold is counted down.
		queue.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		photos.mExecutorService = queue;
		photos.findViewById(R.id.photosmainview_refresh_button).performClick();
		// Refresh has reloaded the two News galleries; their thumbnail tasks are now queued behind
		// the blocking task.
		TestSupport.waitFor(() -> strip(photos).getAdapter().getCount() == 2);
		pickSection(photos, "Sports");
		TestSupport.waitFor(() -> text(photos, R.id.photosmainview_section_button).equals("Sports"));
		// Released only after Sports is shown, so the queued tasks run after the section change
		// and must still write 7003's thumbnail file.
		hold.countDown();
		queue.shutdown();
		assertTrue(queue.awaitTermination(20, TimeUnit.SECONDS));
		assertTrue(thumb.exists());
	}

	@Test
	public void comingBackToTheScreenEndsTheEarlierThreadPool() {
		openPhotos();
		// A second PhotosActivity from the same tile; tile needs the next instance left by
		// openPhotos.
		ActivityController<PhotosActivity> again = Robolectric.buildActivity(PhotosActivity.class, tile(2)).setup();
		ExecutorService before = again.get().mExecutorService;
		again.pause().resume();
		// Pausing and resuming must have shut down the pool the activity held before resume.
		assertTrue(before.isShutdown());
	}

	private static void pickSection(PhotosActivity photos, String name) {
		photos.findViewById(R.id.photosmainview_section_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The section names are buttons in the dialog's view tree, so findButton searches from the
		// decor view.
		findButton(dialog.getWindow().getDecorView(), name).performClick();
	}

	/**
	 * Depth-first, returning the first Button whose text equals the name, or null if there is
	 * none; a null result makes pickSection's click fail.
	 */
	private static Button findButton(View v, String name) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(name)) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = findButton(((ViewGroup) v).getChildAt(i), name);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void refreshFetchesTheGalleriesAgain() {
		PhotosActivity photos = openPhotos();
		// The cache answers within the hour; refresh must still ask the server.
		ContentValues stale = new ContentValues();
		stale.put(ContentDefs.TITLE, "Stale title");
		// Rows under parent "1-Gallery" get a stale title; if refresh read the cache, "Stale
		// title" would be shown instead of the server's title.
		photos.getContentResolver().update(ContentDefs.CONTENT_URI, stale, ContentDefs.PARENT_ID + "=?", new String[] {"1-Gallery"});
		photos.findViewById(R.id.photosmainview_refresh_button).performClick();
		waitShown(photos);
		assertEquals("Summer festival in pictures", text(photos, R.id.photosmainview_gallery_title));
	}

	@Test
	public void playOpensTheGalleryOnlyForAPaidReader() {
		PhotosActivity photos = openPhotos();
		selectGallery(photos, 1);
		clickPlay(photos);
		// An unpaid reader gets EvteNo's Cover activity, and the assertNull after it shows no
		// other activity was started.
		assertEquals("com.evteno.activities.Cover", shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(photos).getNextStartedActivity());

		// Once paid, Play opens the gallery and stores the chosen item and its 20 photos on the
		// AppProperties singleton.
		EvteNo.setPaidForTests(true);
		selectGallery(photos, 0);
		clickPlay(photos);
		assertEquals(PhotoGalleryActivity.class.getName(), shadowOf(photos).getNextStartedActivity().getComponent().getClassName());
		AppProperties app = AppProperties.getSingleInstance();
		assertEquals("7001", app.getSelectedArticleItem().get_content_id());
		assertEquals(20, app.getSelectedGalleryPhotos().size());
	}

	@Test
	public void meterErrorIsReported() {
		PhotosActivity photos = openPhotos();
		selectGallery(photos, 1);
		// The click is not waited on; the error callback below stands in for the answer Play is
		// waiting for.
		photos.findViewById(R.id.photosmainview_play).performClick();
		// The paywall SDK reports an error for this tick.
		EvteNoWrapper.getInstance().tickError("700301", "zone", new EvteNoException("meter down"));
		// Idling delivers the posted error handling, which shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error loading gallery.", ShadowToast.getTextOfLatestToast());
	}
}
