/*
 * Covers the video screens reached from the launcher's grid tile 5: VideoViewActivity's playback,
 * its resume position, its total play time and its ADMS_Measurement events, and
 * WebIntentViewActivity for an embedded video. fromVideoList follows the user's path (launcher,
 * NestedContentListActivity, row tap) and returns the intent that the tap started. Playback is
 * then driven by calling the VideoView shadow's prepared and completion listeners directly, and
 * time passes through the main looper's idleFor. setUp starts the server and sets EvteNo's paid
 * flag for tests; tearDown resets it.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.evteno.android.EvteNo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest extends TestSupport {

	@Before
	public void setUp() {
		TestSupport.startServer();
		EvteNo.setPaidForTests(true);
	}

	@After
	public void tearDown() {
		EvteNo.resetForTests();
	}

	/** Grid tile 5, then a tap on a row of the video list: the intent that tap starts. */
	private static Intent fromVideoList(int row) {
		next main = Robolectric.buildActivity(next.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.my_scrollview);
		// The launcher counts as loaded once section 0's list has more than one row; only then is
		// tile 5 tapped.
		TestSupport.waitFor(() -> TestSupport.sectionList(pager, 0) != null
				&& TestSupport.sectionList(pager, 0).getAdapter().getCount() > 1);
		GridView grid = TestSupport.find(pager, GridView.class);
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		NestedContentListActivity list = Robolectric.buildActivity(NestedContentListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// A hidden twirlyContainer means the video list has loaded, so the row tapped next exists.
		TestSupport.waitFor(() -> list.twirlyContainer.getVisibility() == View.GONE);
		list.list.attachedListView.performItemClick(null, row, row);
		// The wait polls main's shadow and uses peek, which leaves the intent in place for the get
		// on the next line.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	private static int tracked() {
		// The size of ADMS_Measurement's list of tracked app states. Tests compare it before and
		// after a step to count new events.
		return ADMS_Measurement.trackedAppStates.size();
	}

	@Test
	public void playsTheUrlKeepsThePositionAcrossPauseAndFinishesAtCompletion() {
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, fromVideoList(0)).setup();
		VideoViewActivity activity = controller.get();
		VideoView video = (VideoView) activity.findViewById(R.id.video_view);
		ShadowVideoView shadow = shadowOf(video);
		// Row 0 plays this URL from the stub server.
		assertEquals("http://localhost:18080/video/6001.mp4", shadow.getVideoURIString());

		int before = tracked();
		// Calling the prepared listener stands in for the player becoming ready: the activity
		// starts playback and records one start event.
		shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertTrue(video.isPlaying());
		assertEquals(before + 1, tracked());		// the start event
		assertEquals("Android / MIDO - Video", ADMS_Measurement.trackedAppStates.get(before));

		video.seekTo(42000);
		// Pausing and resuming reloads the video. The test seeks to 0 to match the reload's fresh
		// start, so the later check shows that preparing again restores the 42000 ms position
		// saved at pause.
		controller.pause().resume();
		video.seekTo(0);		// the reloaded video starts over until prepared
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(42000, video.getCurrentPosition());
		assertTrue(video.isPlaying());
		assertEquals(before + 1, tracked());		// a resumed video is no new start

		shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
		// Completion records one more event and finishes the activity.
		assertEquals(before + 2, tracked());		// the completion event
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playTimeCountsOnlyWhilePreparedNotWhileLoadingOrAway() {
		// This intent is built directly with the url, title and videoContentSegment extras, which
		// bypasses the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
				.putExtra("url", "http://localhost:18080/video/6001.mp4").putExtra("title", "Morning news in two minutes")
				.putExtra("videoContentSegment", "video");
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		VideoViewActivity activity = controller.get();
		VideoView video = (VideoView) activity.findViewById(R.id.video_view);
		controller.pause().resume();		// left and back while the video still loads
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));		// away
		controller.resume().pause().resume();		// left again before it was prepared
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
		// Worked total: the pause and resume before the first prepare add nothing. Prepared and
		// then 2 s of looper time add 2000. The 60 s away while paused add nothing, and so does
		// the resume, pause, resume before the second prepare. Prepared again, 1 s adds 1000, and
		// completion ends counting: 2000 + 1000 = 3000.
		assertEquals(3000, activity.mTotalTimePlayedMillis);
	}

	@Test
	public void webViewLoadsDestUrlKeepsNavigationInPlaceAndBackFinishes() {
		Intent intent = fromVideoList(4);		// 6004, an embedded video
		WebIntentViewActivity activity = Robolectric.buildActivity(WebIntentViewActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf(activity.mWebView);
		// For this row the web screen loads the embed page for item 6004.
		assertEquals("http://localhost:18080/embed/6004.html", web.getLastLoadedUrl());

		// The client takes over the link and loads it into the same web view, and the activity
		// stays open.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, "http://localhost:18080/web/6001.html"));
		assertEquals("http://localhost:18080/web/6001.html", web.getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		// Back finishes the activity, even after a link was followed inside the page.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
