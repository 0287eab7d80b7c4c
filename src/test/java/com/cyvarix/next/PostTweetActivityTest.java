/*
 * Tests tweeting a shared link in PostTweetActivity and the Twitter row of the settings list,
 * against the server started before each test. shareAndLogIn launches next, stores the title and
 * link on AppProperties, builds PostTweetActivity and completes the login with approve, which
 * fetches the authorize page's redirect itself and hands the callback URL to the WebView's client.
 * settle keeps background work in step: it drains the main looper, waits for a marker task on
 * AsyncTask's serial executor, then drains again. StubServer.expand and postedStatuses let the
 * assertions read what the server received.
 */
package com.cyvarix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Tweeting a shared link (job 21) and the settings' Twitter row, against the stub's Twitter and bit.ly. */
@RunWith(RobolectricTestRunner.class)
public class PostTweetActivityTest extends TestSupport {

	/**
	 * The link the editor must hold in shortened form; StubServer.expand maps the short form back
	 * to it.
	 */
	private static final String LINK = "http://mido.example/news/11001";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * The user approves on the stub's authorize page, which redirects to the callback URL. A
	 * WebView may report that URL to its client both as a resource load and as a navigation.
	 */
	private static void approve(final WebView wv) throws Exception {
		// Waits until the WebView has been given the authorize URL.
		TestSupport.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(wv).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the callback URL can be read from the Location header
		// instead of being loaded.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onLoadResource(wv, callback);
		// The callback is sent both ways, and shouldOverrideUrlLoading must return true, meaning
		// the activity takes over that URL instead of the WebView loading it.
		assertTrue(client.shouldOverrideUrlLoading(wv, callback));
	}

	/** Waits until the AsyncTasks queued so far have run and their results reached the main thread. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		final AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only after every
		// task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		TestSupport.waitFor(done::get);
		// The second idle runs the results those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app started (it sets up the OAuth consumer), then a share's Twitter choice: title and link, then the screen. */
	private static PostTweetActivity shareAndLogIn(String title) throws Exception {
		next main = Robolectric.buildActivity(next.class).setup().get();
		AppProperties.getSingleInstance().setTweetPostTitle(title);
		AppProperties.getSingleInstance().setTweetPostLink(LINK);
		final PostTweetActivity activity = Robolectric.buildActivity(PostTweetActivity.class,
				new Intent(main, PostTweetActivity.class)).setup().get();
		approve((WebView) activity.findViewById(R.id.posttweetactivity_twitterlogin_webview));
		// The edit container shows once the login has completed; settle then waits for the link
		// shortening queued after it.
		TestSupport.waitFor(() -> activity.findViewById(R.id.posttweetactivity_tweetedit_container).getVisibility() == View.VISIBLE);
		settle();
		return activity;
	}

	@Test
	public void shareLogsInShortensTheLinkAndPosts() throws Exception {
		PostTweetActivity activity = shareAndLogIn("Council votes");
		assertFalse(ShadowToast.showedToast("Twitter login failed."));
		assertFalse(activity.isFinishing());

		EditText editor = (EditText) activity.findViewById(R.id.posttweetactivity_tweetedit_text);
		String text = editor.getText().toString();
		// The editor holds the title, a space, then the short link, so dropping "Council votes "
		// and trimming leaves the short link.
		String shortLink = text.substring("Council votes ".length()).trim();
		assertEquals(LINK, StubServer.expand(shortLink));
		// The counter is 140 minus the text length; appending "#mido" adds 5 characters, hence 135
		// minus the original length.
		assertEquals((140 - text.length()) + " characters remaining",
				((TextView) activity.findViewById(R.id.posttweetactivity_tweetedit_count)).getText().toString());
		editor.append("#mido");
		assertEquals((135 - text.length()) + " characters remaining",
				((TextView) activity.findViewById(R.id.posttweetactivity_tweetedit_count)).getText().toString());

		// The count is taken before posting so the test can require exactly one new toast.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.posttweetactivity_post_tweet_button).performClick();
		settle();
		// The posted status must be the editor text with the appended tag.
		assertTrue(StubServer.postedStatuses().contains(text + "#mido"));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Twitter post successful.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedPostClearsTheLoginAndOffersToLogInAgain() throws Exception {
		PostTweetActivity activity = shareAndLogIn("Too long");
		WebView wv = (WebView) activity.findViewById(R.id.posttweetactivity_twitterlogin_webview);
		String firstAuthUrl = shadowOf(wv).getLastLoadedUrl();
		((EditText) activity.findViewById(R.id.posttweetactivity_tweetedit_text)).append(new String(new char[140]).replace('\0', 'x'));
		// 140 appended x characters take the tweet past the limit, and the server refuses the post
		// with Forbidden.
		activity.findViewById(R.id.posttweetactivity_post_tweet_button).performClick();
		settle();

		// A refused post clears the logged-in flag before the dialog is offered.
		assertFalse(AppProperties.getSingleInstance().getTwitterLoggedIn());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tweet post failed: Forbidden. Authenticate app with Twitter and try posting again?",
				shadowOf(dialog).getMessage().toString());
		// The positive button restarts the login: a new authorize URL is loaded in a WebView that
		// is visible again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !firstAuthUrl.equals(shadowOf(wv).getLastLoadedUrl()));
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://api.twitter.com/oauth/authorize"));
		assertEquals(View.VISIBLE, wv.getVisibility());
	}

	@Test
	public void refusedRequestTokenEndsTheLoginAsFailed() throws Exception {
		next main = Robolectric.buildActivity(next.class).setup().get();
		// Twitter refuses the request token, as for a key it no longer accepts
		AppProperties.getSingleInstance().setTwitterOAuthConsumer(new CommonsHttpOAuthConsumer("revokedKey", "revokedSecret"));
		// The consumer is replaced after next has started, so this one is used for the request
		// token.
		PostTweetActivity activity = Robolectric.buildActivity(PostTweetActivity.class,
				new Intent(main, PostTweetActivity.class)).setup().get();
		// The request token is fetched in an AsyncTask, so settle waits for its failure to reach
		// the screen.
		settle();
		assertTrue(ShadowToast.showedToast("Twitter login failed."));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Adapter position 5 is converted to a child index by subtracting the first visible position,
	 * since getChildAt counts only visible rows.
	 */
	private static View twitterRowButton(ListView settings) {
		// Rows: Customization header and its 3 rows, Account Management header, then Twitter.
		return settings.getChildAt(5 - settings.getFirstVisiblePosition()).findViewById(R.id.settingslistitemlistrowbutton);
	}

	@Test
	public void settingsTwitterRowLogsInThenOut() throws Exception {
		final next activity = Robolectric.buildActivity(next.class).setup().get();
		TestSupport.waitFor(() -> TestSupport.started(activity));
		activity.findViewById(R.id.button_settings).performClick();
		final ListView settings = (ListView) activity.findViewById(R.id.settingsview_list);
		// Waits for more than five rows so the Twitter row at position 5 exists.
		TestSupport.waitFor(() -> settings.getChildCount() > 5);

		twitterRowButton(settings).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.twitterlogin_container).getVisibility());
		approve((WebView) activity.findViewById(R.id.twitterlogin_webview));
		TestSupport.waitFor(() -> ShadowToast.showedToast("Twitter login successful."));
		// Lets the login's remaining background work finish before checking that no failure toast
		// appeared.
		settle();
		assertFalse(ShadowToast.showedToast("Twitter login failed."));
		assertTrue(AppProperties.getSingleInstance().getTwitterLoggedIn());
		assertEquals(View.GONE, activity.findViewById(R.id.twitterlogin_container).getVisibility());
		// The row's background switches to the logout drawable asynchronously; getCreatedFromResId
		// tells which resource it was made from.
		TestSupport.waitFor(() -> shadowOf(twitterRowButton(settings).getBackground()).getCreatedFromResId()
				== R.drawable.twitter_logout_background);

		// The second tap logs out at once, with no waiting needed before the checks.
		twitterRowButton(settings).performClick();
		assertFalse(AppProperties.getSingleInstance().getTwitterLoggedIn());
		assertEquals(R.drawable.twitter_login_background,
				shadowOf(twitterRowButton(settings).getBackground()).getCreatedFromResId());
	}
}
