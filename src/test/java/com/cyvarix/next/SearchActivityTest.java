/*
 * Drives the search flow end to end against the stub server. Each test launches the `next`
 * launcher, types a term into the grid's search box, builds the SearchActivity the launcher
 * started, and reads its article list and photo grid only once its spinner is gone. From the
 * results the tests follow a tap into ArticleDetailActivity or PhotoGalleryActivity, check the
 * no-match and server-down toasts, and check what happens to thumbnails once external storage is
 * removed. Because the class extends TestSupport, each test's background tasks are drained after
 * it, and tearDown resets EvteNo's test state so a flag set in one test does not reach the next.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.evteno.android.EvteNo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Job 17: the grid's search box, SearchActivity's results, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends TestSupport {

	@After
	public void tearDown() {
		EvteNo.resetForTests();
	}

	/** Launches next, submits the term in the grid's search box and builds the started screen. */
	private static SearchActivity searchFromGrid(String term) {
		// The server must be up before the launcher is built, because building it runs setup and
		// the launcher's first loads.
		TestSupport.startServer();
		next main = Robolectric.buildActivity(next.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.my_scrollview);
		// The search box is looked for only once the splash is down and the grid exists, so the
		// EditText lookup below finds a laid-out box.
		TestSupport.waitFor(() -> TestSupport.started(main) && TestSupport.find(pager, GridView.class) != null);
		EditText box = TestSupport.find(main.findViewById(1), EditText.class);
		box.setText(term);
		// Simulates the keyboard's search key. Robolectric records the activity the launcher
		// starts instead of running it, so the test reads the intent and builds SearchActivity
		// itself.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		return waitForResults(Robolectric.buildActivity(SearchActivity.class, started).setup().get());
	}

	/**
	 * A hidden search_twirly marks the end of a search. waitFor idles the main looper between
	 * checks, so results posted from background threads reach the lists before the helper returns.
	 */
	private static SearchActivity waitForResults(SearchActivity search) {
		TestSupport.waitFor(() -> search.findViewById(R.id.search_twirly).getVisibility() == View.GONE);
		return search;
	}

	/** Submits a new term in the screen's own search box. */
	private static void searchAgain(SearchActivity search, String term) {
		// Searches again in the same SearchActivity instance, so later assertions read lists this
		// second search has refilled.
		EditText box = (EditText) search.findViewById(R.id.search_editable);
		box.setText(term);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForResults(search);
	}

	private static ListView articles(SearchActivity search) {
		return (ListView) search.findViewById(R.id.searcharticleslist);
	}

	private static GridView photos(SearchActivity search) {
		return (GridView) search.findViewById(R.id.searchphotosgrid);
	}

	@Test
	public void aTermListsMatchingArticlesWithThumbnailsAndOpensOneInArticleDetail() {
		SearchActivity search = searchFromGrid("Fire crews");
		ListView list = articles(search);
		// More than one row is needed so that both the lead row (position 0) and an ordinary row
		// (position 1) exist for the thumbnail checks below.
		assertTrue(list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row is checked, not only the first, so a result whose title does not start
			// with the term fails the test.
			assertTrue(((ContentItem) list.getAdapter().getItem(i)).get_title().startsWith("Fire crews"));
		}
		assertTrue(photos(search).getAdapter().getCount() > 0);
		// The lead row shows the large thumbnail, the others the small one.
		View lead = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, lead.findViewById(R.id.articlelistrowleadthumbnail).getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.articlelistrowthumbnail).getVisibility());

		EvteNo.setPaidForTests(true);
		// Taps position 1 with the row view built above. The main looper is idled first, so any
		// posted handling runs before the started intent is read.
		list.performItemClick(row, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, opened).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.articledetailactivity_articleview_title);
		// The title is filled in after start-up, so the test waits for non-empty text before
		// comparing.
		TestSupport.waitFor(() -> title.getText().length() > 0);
		ContentItem found = (ContentItem) list.getAdapter().getItem(1);
		// The detail screen must show the same item that was tapped, which is adapter position 1.
		assertEquals(found.get_title(), title.getText().toString());
		// shared by e-mail, with the link to the story
		detail.findViewById(R.id.articledetailactivity_share_button).performClick();
		// The share button opens a dialog whose sharinglist may appear only after posted work
		// runs, so the test waits for both the dialog and the list. Position 0 of that list is
		// then tapped.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sharinglist) != null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sharinglist)).performItemClick(null, 0, 0);
		// The mail intent is read from the EXTRA_INTENT extra of the intent that the share
		// started.
		Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail body must carry "viewed at:", a newline, the found item's URL, and another
		// newline.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("viewed at:\n" + found.get_url() + "\n"));
	}

	@Test
	public void aPhotoResultOpensThatPhotoInTheGallery() {
		// the Photos tile has cached the gallery that holds the found photos
		PhotosActivityTest.openPhotos();
		SearchActivity search = searchFromGrid("Fireworks");
		// Switches SearchActivity to its photos tab before the photo grid is read.
		search.findViewById(R.id.search_submenu_photos).performClick();
		GridView grid = photos(search);
		int count = grid.getAdapter().getCount();
		// More than three results ensures that position 2, the one tapped below, has photos on
		// both sides of it.
		assertTrue(count > 3);
		grid.performItemClick(null, 2, 0);
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(PhotoGalleryActivity.class.getName(), opened.getComponent().getClassName());
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, opened).setup().get();
		// once the gallery's loader has ended it still shows the found photos
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(count, gallery.mViewPager.getAdapter().getCount());
		TextView counter = (TextView) gallery.findViewById(R.id.photogalleryactivity_photo_count);
		TestSupport.waitFor(() -> counter.getText().length() > 0);
		// The counter is 1-based: tapping position 2 shows "3 of N". With 5 results, for example,
		// it reads "3 of 5".
		assertEquals("3 of " + count, counter.getText().toString());
		TextView credit = (TextView) gallery.findViewById(R.id.photogalleryactivity_photosource);
		assertTrue(credit.getText().toString().endsWith("/ Stub Daily"));
		// The photo's image comes from the result's file URL.
		TestSupport.waitFor(() -> hasLoadedImage(gallery.findViewById(R.id.photogalleryactivity_viewpager)));
	}

	/**
	 * Depth-first search for an ImageView tagged k_image_loaded with TRUE. Boolean.TRUE.equals
	 * treats a missing (null) tag as false, and for a view that is not a ViewGroup the loop
	 * condition fails at once, so the search ends on that branch.
	 */
	private static boolean hasLoadedImage(View view) {
		if (view instanceof ImageView && Boolean.TRUE.equals(view.getTag(R.id.k_image_loaded))) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (hasLoadedImage(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aTermWithNoMatchToastsAndANewTermSearchesAgain() {
		SearchActivity search = searchFromGrid("zebra");
		assertTrue(ShadowToast.showedToast("No articles found."));
		assertTrue(ShadowToast.showedToast("No photos found."));
		assertEquals(0, articles(search).getAdapter().getCount());

		searchAgain(search, "championship");
		assertTrue(articles(search).getAdapter().getCount() > 0);
		assertTrue(((ContentItem) articles(search).getAdapter().getItem(0)).get_title().contains("championship"));
	}

	@Test
	public void storageRemovedKeepsThumbnailsOffIt() throws InterruptedException {
		// Storage starts out mounted so the first search can write its thumbnails into the photos
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SearchActivity search = searchFromGrid("Fire crews");
		// The storage-state receiver's broadcast (no data, unlike the mount listener's).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Idling the looper afterwards delivers the broadcast to the activity's receiver before
		// the next search starts.
		search.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED));
		shadowOf(Looper.getMainLooper()).idle();
		File photos = new File(Environment.getExternalStorageDirectory(), "mido/photos");
		// Counts the files the first search left. File.list returns null when the folder does not
		// exist, so the test relies on the first search having created it while storage was
		// mounted.
		int saved = photos.list().length;

		searchAgain(search, "championship");
		// Shutting the executor down and awaiting termination makes sure every thumbnail download
		// the second search queued has ended. Without that, a late write could land after the file
		// count is compared.
		search.mExecutorService.shutdown();
		assertTrue(search.mExecutorService.awaitTermination(20, TimeUnit.SECONDS));
		assertTrue(articles(search).getAdapter().getCount() > 0);
		// The file count must be unchanged: the second search, run after storage was removed, adds
		// no thumbnails to the folder.
		assertEquals(saved, photos.list().length);
	}

	@Test
	public void aPhotoThumbnailKeptInMemoryShowsInItsCell() throws InterruptedException {
		SearchActivity search = searchFromGrid("Fireworks");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		search.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the last cell is drawn: its thumbnail is the first one kept.
		GridView grid = photos(search);
		int last = grid.getAdapter().getCount() - 1;
		// This first getView draws the last cell and starts its thumbnail load; with storage
		// removed, the result can only be kept in memory.
		grid.getAdapter().getView(last, null, grid);
		search.mExecutorService.shutdown();
		assertTrue(search.mExecutorService.awaitTermination(20, TimeUnit.SECONDS));
		// After the downloads end, idling the looper delivers what they posted back to the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
		// A second getView for the same position binds the kept thumbnail, so the cell's drawable
		// must now be a BitmapDrawable.
		View cell = grid.getAdapter().getView(last, null, grid);
		assertTrue(((ImageView) cell.findViewById(R.id.favoritephotosgridcellimage)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aSearchWithTheServerDownSaysSoAndEnds() {
		SearchActivity search = searchFromGrid("championship");
		StubServer.stop();
		// The finally block restarts the server even if the search never ends and waitFor throws,
		// so later tests still find it running.
		try {
			searchAgain(search, "harbor");
		} finally {
			StubServer.start();
		}
		// With the server down, both the articles request and the photos request must report their
		// own failure toast.
		assertTrue(ShadowToast.showedToast("Cannot load searched articles."));
		assertTrue(ShadowToast.showedToast("Cannot load searched photos."));
	}
}
