/*
 * Tests the meter check that runs when an article is opened from the first section list of `next`.
 * The file also holds the shared helpers that AccountTest and SubscribeTest import. Robolectric
 * starts no activity on its own: follow takes the intent an activity asked for, builds that
 * activity and records it, with its request code, in chain and codes. These lists are static and
 * shared across tests, so reset clears them together with the EvteNo state and the wrapper's
 * fields before and after each test.
 */
package com.evteno.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.ArticleDetailActivity;
import com.cyvarix.next.LaunchSplashAdDialog;
import com.cyvarix.next.R;
import com.cyvarix.next.TestSupport;
import com.cyvarix.next.next;
import com.evteno.android.EvteNo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 25: the meter check before an article opened from a section list in `next`. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest extends TestSupport {

	/** The paywall screens followed so far, with the request code each was started with. */
	static final List<Activity> chain = new ArrayList<>();
	/**
	 * Holds the request code each entry of chain was started with, at the same index;
	 * SubscribeTest uses these codes to pass results back down the chain.
	 */
	static final List<Integer> codes = new ArrayList<>();

	@Before
	@After
	public void fresh() {
		reset();
	}

	/** Unpaid and signed out; the meter as a new process starts it (approved list read from storage). */
	static void reset() {
		EvteNo.resetForTests();
		// EvteNoWrapper is a singleton that outlives each test, so its approved list and its state
		// are replaced by reflection, with the list a fresh process would build and PP_IDLE.
		ReflectionHelpers.setField(EvteNoWrapper.getInstance(), "mApprovedUuids", new EvteNoWrapper.ApprovedUUIDs());
		ReflectionHelpers.setField(EvteNoWrapper.getInstance(), "mState", EvteNoWrapper.EvteNoStates.PP_IDLE);
		chain.clear();
		codes.clear();
	}

	@Test
	public void unpaidReaderGetsCoverThenSignIn() {
		next main = launch();
		// Row 0 is content 11001, as the Cover extra confirms. After reset the reader is unpaid,
		// so the tick fails.
		Activity article = openArticle(main, 0).get();
		assertFalse(shown(article));
		// Neither the article view nor the blog view is shown, and the article finishes once it
		// has started Cover.
		assertTrue(article.isFinishing());
		Cover cover = follow(article, Cover.class);
		assertEquals("11001", cover.getIntent().getStringExtra(Cover.CONTENT_ID));
		assertEquals("11001", follow(cover, SignIn.class).contentID);
	}

	@Test
	public void approvedItemIsRememberedOnStorage() {
		// Marks external storage as mounted so the approved list can be written out.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		next main = launch();
		// Paid only while row 1 (11002) is opened, so its tick succeeds and the article shows.
		EvteNo.setPaidForTests(true);
		ActivityController<ArticleDetailActivity> paid = openArticle(main, 1);
		assertTrue(shown(paid.get()));
		paid.pause().stop().destroy();
		// the next start of the app reads the approved list back from storage
		TestSupport.waitFor(() -> new EvteNoWrapper.ApprovedUUIDs().isApproved("11002"));
		// Replaces the in-memory list with one read back from storage and sets the reader unpaid.
		// From here, only the stored approval can let the article show without starting Cover.
		ReflectionHelpers.setField(EvteNoWrapper.getInstance(), "mApprovedUuids", new EvteNoWrapper.ApprovedUUIDs());
		EvteNo.setPaidForTests(false);
		Activity again = openArticle(main, 1).get();
		assertTrue(shown(again));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void noConnectionGivesToast() {
		next main = launch();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Both Wi-Fi and mobile must be disconnected for the connection check to fail.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
		}
		Activity article = openArticle(main, 0).get();
		assertEquals("Connection unavailable...", toast());
		assertFalse(shown(article));
		assertTrue(article.isFinishing());
		// No activity is started, so no Cover appears and the meter does not answer this open.
		assertNull(shadowOf(article).getNextStartedActivity());
	}

	/** From `next`, the first article as an unpaid reader, then Cover, to SignIn. */
	static SignIn signIn() {
		// Leaves Cover at chain[0] and SignIn at chain[1], the order the unwinding in
		// SubscribeTest relies on.
		return follow(follow(openArticle(launch(), 0).get(), Cover.class), SignIn.class);
	}

	/** Waits for the activity that `from` starts, checks its class and starts it. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// Clears the remaining started intents so that a later follow, or a getNextStartedActivity
		// check on the same screen, sees only new ones.
		shadowOf(from).clearNextStartedActivities();
		// Fails when the screen started a different activity than the caller expected.
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume with the intent it was
		// asked for, so it reads the same extras as on a device.
		T a = Robolectric.buildActivity(type, next.intent).setup().get();
		chain.add(a);
		codes.add(next.requestCode);
		return a;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
	}

	/** Waits for the given visible row of the screen's list, then checks its radio button. */
	static void pick(Activity a, int radioId, int child) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// `child` is an index among the laid-out rows, not an adapter position. The rows appear
		// asynchronously, hence the wait.
		TestSupport.waitFor(() -> lv.getChildCount() > child);
		lv.getChildAt(child).findViewById(radioId).performClick();
	}

	/** Waits for a dialog of the paywall's screens (not the launch ad of `next`). */
	static void waitForDialog() {
		// The launch ad of `next` is also a dialog, so it is excluded or it could satisfy the
		// wait.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof LaunchSplashAdDialog));
	}

	static String toast() {
		// Returns null when no toast has been shown yet, which SubscribeTest waits on.
		return ShadowToast.getTextOfLatestToast();
	}

	static next launch() {
		TestSupport.startServer();
		next a = Robolectric.buildActivity(next.class).setup().get();
		View pager = a.findViewById(R.id.my_scrollview);
		// Waits until `next` has started and the first section page lists more than 3 rows, enough
		// for the rows 0 and 1 the tests open.
		TestSupport.waitFor(() -> TestSupport.started(a) && TestSupport.sectionList(pager, 0) != null && TestSupport.sectionList(pager, 0).getAdapter().getCount() > 3);
		return a;
	}

	/** Clicks a row of the first section page and starts the article screen it asks for. */
	static ActivityController<ArticleDetailActivity> openArticle(next main, int row) {
		ListView list = TestSupport.sectionList(main.findViewById(R.id.my_scrollview), 0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		TestSupport.waitFor(() -> true);
		// Takes the intent the click asked for and clears it, so it is not read again, then builds
		// the article screen by hand.
		Intent i = shadowOf(main).getNextStartedActivity();
		shadowOf(main).clearNextStartedActivities();
		assertEquals(ArticleDetailActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<ArticleDetailActivity> a = Robolectric.buildActivity(ArticleDetailActivity.class, i).setup();
		// EvteNo.tick posts its answer to the main looper, so the checks on the returned article
		// come only after this wait.
		TestSupport.waitFor(() -> true);
		return a;
	}

	static boolean shown(Activity a) {
		// Counts as shown when either the article layout or the blog layout is visible.
		return a.findViewById(R.id.articledetailactivity_articleview_scrollview).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.articledetailactivity_blogview_scrollview).getVisibility() == View.VISIBLE;
	}
}
