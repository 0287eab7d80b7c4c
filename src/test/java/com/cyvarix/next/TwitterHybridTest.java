/*
 * Tests the TwitterHybrid screen through its web view's Robolectric shadow: the last loaded URL,
 * the pushed history, the reload count and the WebViewClient's link handling. One test reaches the
 * screen the way a user does, by tapping grid tile 3 and then switching users with the picker
 * dialog. The others build it with a null intent, and their checks expect the first user's page to
 * load anyway. open must run before a test reads activity or wv.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Tweets screen (grid tile 3, job 22): Twitter users' pages in a web view. */
@RunWith(RobolectricTestRunner.class)
public class TwitterHybridTest extends TestSupport {

	/**
	 * A user's page is this prefix followed by the name the tests append, for example PAGE +
	 * "nextsports".
	 */
	private static final String PAGE = "https://mobile.twitter.com/";

	private TwitterHybrid activity;
	private WebView wv;

	@Before
	public void setUp() {
		// The server is started before every test, including those that build the screen directly.
		TestSupport.startServer();
	}

	private void open(Intent intent) {
		activity = Robolectric.buildActivity(TwitterHybrid.class, intent).setup().get();
		wv = (WebView) activity.findViewById(R.id.twitter_hybrid_webview);
	}

	/**
	 * Returns the first view whose text contains the given text. found.get(0) throws
	 * IndexOutOfBoundsException when no view matches.
	 */
	private static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void tweetsTileShowsTheFirstUserAndThePickerSwitchesUser() {
		next main = Robolectric.buildActivity(next.class).setup().get();
		final View pager = main.findViewById(R.id.my_scrollview);
		// The wait requires more than three grid children so that the child at index 3 exists when
		// it is clicked.
		TestSupport.waitFor(() -> TestSupport.started(main) && TestSupport.find(pager, GridView.class).getChildCount() > 3);
		GridView grid = TestSupport.find(pager, GridView.class);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TwitterHybrid.class.getName(), started.getComponent().getClassName());

		open(started);
		Button user = (Button) activity.findViewById(R.id.twitter_hybrid_username_button);
		assertEquals("Next News", user.getText().toString());
		// Opening the screen loads the first user's page straight away.
		assertEquals(PAGE + "nextnews", shadowOf(wv).getLastLoadedUrl());

		user.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// The picker's entries are searched for in its window's decor view, and the entry labelled
		// "Next Sports" is clicked.
		withText(picker.getWindow().getDecorView(), "Next Sports").performClick();
		assertEquals(PAGE + "nextsports", shadowOf(wv).getLastLoadedUrl());
		assertEquals("Next Sports", user.getText().toString());
		// Choosing a user also closes the picker.
		assertFalse(picker.isShowing());
	}

	@Test
	public void buttonBarStepsBackAndForwardRefreshesAndCloses() {
		open(null);
		// The pages the web view has shown: the first user's, then the second's.
		shadowOf(wv).pushEntryToHistory(PAGE + "nextnews");
		shadowOf(wv).pushEntryToHistory(PAGE + "nextsports");

		// Back loads the earlier entry and forward loads the later one. Refresh counts as exactly
		// one reload, and the grid button finishes the activity.
		activity.findViewById(R.id.twitter_button_back).performClick();
		assertEquals(PAGE + "nextnews", shadowOf(wv).getLastLoadedUrl());
		activity.findViewById(R.id.twitter_button_forward).performClick();
		assertEquals(PAGE + "nextsports", shadowOf(wv).getLastLoadedUrl());
		activity.findViewById(R.id.twitter_button_refresh).performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		activity.findViewById(R.id.twitter_button_grid).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backBeforeAnyPageHasLoadedStaysPut() {
		open(null);
		// With no history, back leaves the first user's page loaded and does not close the screen.
		activity.findViewById(R.id.twitter_button_back).performClick();
		assertEquals(PAGE + "nextnews", shadowOf(wv).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void linkFollowedInThePageIsLoadedOnlyByTheClient() {
		open(null);
		// The client returns true, so the page does not handle the link itself, and the link is
		// loaded into the same web view.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, PAGE + "nextweather"));
		assertEquals(PAGE + "nextweather", shadowOf(wv).getLastLoadedUrl());
	}
}
