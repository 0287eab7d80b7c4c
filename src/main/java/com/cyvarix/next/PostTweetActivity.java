/*
 * Shares a title and link as a tweet from one screen that moves through four steps: login, link
 * shortening, composing, then posting. onCreate either starts an OAuth login in the embedded
 * WebView or, when already logged in, goes straight to shortening. Background tasks and the
 * shortening thread report back only by sending message codes to MainHandler, which switches the
 * visible containers and starts the next step. The login flag, the OAuth consumer and provider,
 * and the tokens live in the shared AppProperties singleton. A failed post clears them there, so a
 * later visit starts with a fresh login.
 */
package com.cyvarix.next;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.comscore.instrumentation.InstrumentedActivity;
import com.facebook.android.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class PostTweetActivity extends InstrumentedActivity
{
    private static final String TAG = PostTweetActivity.class.getSimpleName();
    /**
     * The shared AppProperties instance; it supplies the title and link to share and holds the
     * Twitter login flag and OAuth objects that outlive this screen.
     */
    private AppProperties appProperties = AppProperties.getSingleInstance();
    /**
     * Supplies the OAuth callback URL prefix used to recognise the login result and the
     * credentials for the shortening request.
     */
    private BaseMarket market = appProperties.getMarket();

    /**
     * Created along with the activity on the main thread, so messages sent from AsyncTasks and the
     * shortening thread are handled on the UI thread, where views may be changed.
     */
    private Handler mMainHandler = new MainHandler();
    /**
     * Set when this screen starts a login, from onCreate or the retry dialog, so that a successful
     * login goes on to shortening and composing; it is cleared once used.
     */
    private Boolean mPostTweetAfterLogin = false;
    /**
     * Tweet text read from the edit box at send time; PostToTwitter reads it on its background
     * thread.
     */
    private String mTweetPostStatus = null;
    private String mTweetPostTitle = null;
    private String mTweetPostLink = null;
    /**
     * Stays null unless shortening succeeds; COMPOSE_TWEET falls back to the long link while it is
     * null.
     */
    private String mTweetPostLinkShortened = null;
    /**
     * HTTP reason phrase from a non-200 post response; it is not set when the post fails with an
     * exception before a response.
     */
    private String mTwitterPostFailedReason = null;
    /**
     * Set to this activity in onCreate; the failure dialog in PostToTwitter uses it as its
     * context.
     */
    Context mContext;

    /**
     * Each case is one step of the flow, keyed by a message code from globals; the senders are
     * onCreate, the login and post tasks, the shortening thread and the send actions.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_POST_SUCCESS: // Post tweet success
                    Toast.makeText(PostTweetActivity.this, "Twitter post successful.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // The login/logout button is kept in AppProperties and may be null; when present
                // it is switched to the logout drawable.
                case globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_SUCCESS: // Twitter login success
                    Toast.makeText(PostTweetActivity.this, "Twitter login successful.", Toast.LENGTH_SHORT).show();
                    if (appProperties.getTwitterLoginLogoutButton() != null) {
                        appProperties.getTwitterLoginLogoutButton().setBackgroundDrawable(getResources().getDrawable(R.drawable.twitter_logout_background));
                    }
                    findViewById(R.id.posttweetactivity_twitterlogin_container).setVisibility(View.GONE);
                    findViewById(R.id.posttweetactivity_twitterlogin_container).setVisibility(View.VISIBLE);
                    break;

                // Any login failure ends the screen, whether it comes from the callback URL, the
                // request-token fetch or the access-token exchange.
                case globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_FAILED: // Twitter login failed
                    Toast.makeText(PostTweetActivity.this, "Twitter login failed.", Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                // Hides the login WebView and starts shortening; the editor is shown only after
                // the shortening thread answers with COMPOSE_TWEET.
                case globals.POSTTWEETACTIVITY_SHORTEN_LINK: // Tweet already logged into
                    findViewById(R.id.posttweetactivity_twitterlogin_webview).setVisibility(View.GONE);
                    request_bitly_shortened_url();
                    break;

                case globals.POSTTWEETACTIVITY_COMPOSE_TWEET: // Tweet bitly shortened url RESPONSE
                    {
                        String initial_tweet_text = null;
                        if (mTweetPostLinkShortened == null) {
                            initial_tweet_text = mTweetPostTitle + " " + mTweetPostLink + " ";
                        }
                        else {
                            initial_tweet_text = mTweetPostTitle + " " + mTweetPostLinkShortened + " ";
                        }

                        EditText etv = (EditText) findViewById(R.id.posttweetactivity_tweetedit_text);
                        etv.setText(initial_tweet_text,TextView.BufferType.EDITABLE);
                        etv.requestFocusFromTouch();

                        TextView tv = (TextView) findViewById(R.id.posttweetactivity_tweetedit_count);
                        // The counter is 140 minus the Java string length, so it goes negative for
                        // longer text; nothing here stops sending.
                        tv.setText(Integer.toString(140 - initial_tweet_text.length()) +
                                        " characters remaining");

                        // Makes the keyboard action key Send, which the editor action listener
                        // from init_tweet_edit turns into a post; NO_EXTRACT_UI keeps the
                        // full-screen extract editor from covering the layout in landscape.
                        etv.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);

                        findViewById(R.id.posttweetactivity_twitterlogin_webview).setVisibility(View.GONE);
                        findViewById(R.id.posttweetactivity_tweetedit_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.posttweetactivity_twitterlogin_container).setVisibility(View.VISIBLE);

                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etv, InputMethodManager.SHOW_IMPLICIT);
                    }
                    break;

                // By the time this message arrives, the button or the Send key has already copied
                // the edited text into mTweetPostStatus.
                case globals.POSTTWEETACTIVITY_POST_TWEET: // Post the tweet
                    postTweet();
                    break;
            }
        }
    }

    /* The back key closes this screen */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity, but the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (globals.ENABLE_LOGS) Log.e(TAG,"onCreate");

        mContext = this;

        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.posttweet);

        // The title and link to share are read from AppProperties once, here; later steps use
        // these copies.
        mTweetPostTitle = appProperties.getTweetPostTitle();
        mTweetPostLink = appProperties.getTweetPostLink();

        // Listeners and the WebView client must be in place before any login or compose step can
        // run.
        init_tweet_edit();

        // Only the outer container is shown at first; the login path then reveals the WebView, and
        // the compose step reveals the editor.
        findViewById(R.id.posttweetactivity_twitterlogin_webview).setVisibility(View.GONE);
        findViewById(R.id.posttweetactivity_tweetedit_container).setVisibility(View.GONE);
        findViewById(R.id.posttweetactivity_twitterlogin_container).setVisibility(View.VISIBLE);

        // When not logged in, a placeholder page shows while LoginToTwitter fetches the
        // authorization URL, and the flag makes a successful login continue to composing. When
        // logged in, the handler goes straight to shortening.
        if (!appProperties.getTwitterLoggedIn())
        {
            mPostTweetAfterLogin = true;
            WebView wv = (WebView) findViewById(R.id.posttweetactivity_twitterlogin_webview);
            wv.setVisibility(View.VISIBLE);
            wv.loadData("<html><body><b>Loading...</b></body></html>", "text/html", null);
            twitter_login();
        }
        else {
            mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_SHORTEN_LINK);
        }
    }

    @Override
    protected void onDestroy() {
        if (globals.ENABLE_LOGS) Log.e(TAG,"onDestroy");
        System.gc();
        super.onDestroy();
    }

    /* This is for the tweet edit window */
    private void init_tweet_edit()
    {
        // The Post button and the keyboard Send action do the same three things: read the current
        // text into mTweetPostStatus, hide the keyboard, and send POST_TWEET.
        Button pbtn = (Button) findViewById(R.id.posttweetactivity_post_tweet_button);
        pbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText mTweetEditText = (EditText) findViewById(R.id.posttweetactivity_tweetedit_text);
                mTweetPostStatus = mTweetEditText.getText().toString();
                InputMethodManager imm = (InputMethodManager) PostTweetActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mTweetEditText.getWindowToken(), 0);
                mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_POST_TWEET);
            }
        });

        EditText etv = (EditText) findViewById(R.id.posttweetactivity_tweetedit_text);
        etv.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (globals.ENABLE_LOGS) Log.e(TAG, " ------------- actionId = " + actionId + ", event = " + event);
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) PostTweetActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mTweetPostStatus = ((EditText) findViewById(R.id.posttweetactivity_tweetedit_text)).getText().toString();
                    mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_POST_TWEET);
                }
                // Returning false even after handling Send leaves the action unconsumed, so the
                // editor's default handling still runs.
                return false;
            }
        });

        // Recomputes the counter on every edit with the same 140-minus-length rule used for the
        // prefilled text.
        etv.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s)
            {
                TextView tv = (TextView) findViewById(R.id.posttweetactivity_tweetedit_count);
                tv.setText(Integer.toString(140 - s.toString().length()) +
                                " characters remaining");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        /* This is for the twitter log in web view window */
        class PostTweetActivityWebViewClient extends WebViewClient {

            /**
             * The callback URL is watched in both hooks, but handled only in
             * shouldOverrideUrlLoading: its verifier works once, so a second exchange would fail.
             * Loading is stopped and blanked so the callback page itself never shows.
             */
            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);

                if (url.startsWith(market.getTwitterOauthCallbackUrl()))
                {
                    view.stopLoading();
                    view.loadUrl("about:blank");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith(market.getTwitterOauthCallbackUrl()))
                {
                    handleTwitterCallback(url);
                    view.stopLoading();
                    view.loadUrl("about:blank");
                    return true;
                }
                // Other URLs, such as the authorization pages themselves, load normally in the
                // WebView.
                return false;
            }

        }

        WebView ewv = (WebView) findViewById(R.id.posttweetactivity_twitterlogin_webview);
        ewv.setWebViewClient(new PostTweetActivityWebViewClient());
        // JavaScript is enabled for the authorization pages loaded in this WebView.
        ewv.getSettings().setJavaScriptEnabled(true); // Enable javascript
        ewv.setFocusable(true);
        ewv.setFocusableInTouchMode(true);
    }

    /**
     * Parses the callback URL's parameters into a Bundle. A present error_reason, a parse
     * exception or a present "done" parameter all count as a failed login. Otherwise the Bundle,
     * which carries oauth_verifier, goes to the access-token exchange. values is null only when
     * parsing threw, and that case takes the failure branch.
     */
    private void handleTwitterCallback(String url)
    {
        if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- url = " + url);

        Bundle values = null;
        String error = null;
        String done = null;
        Boolean malformed = false;

        try {
            values = Util.parseUrl(url);
            error = values.getString("error_reason");
            done = values.getString("done");
        } catch (Exception ex) {
            malformed = true;
        }

        if (error != null || malformed || done != null)
        {
            if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- Failed to log into Twitter, error_reason = " + error);
            mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_FAILED);
        }
        else
        {
            handleTwitterLoggedIn(values);
        }

    }

    private void handleTwitterLoggedIn(final Bundle values)
    {
        new TwitterLoginLoaded().execute(values);
    }

    /**
     * Exchanges the request token and verifier for an access token off the main thread; it returns
     * 1 on success and 0 on any exception.
     */
    private class TwitterLoginLoaded extends AsyncTask<Bundle, Void, Integer> {
        Bundle values;

        @SuppressLint("SetJavaScriptEnabled")
        protected Integer doInBackground(Bundle... bundles) {
            values = bundles[0];
            // The consumer still holds the request token and secret from LoginToTwitter. They are
            // stored in AppProperties together with the verifier from the callback and set back on
            // the consumer before the exchange.
            appProperties.setTwitterOAuthRequestToken(appProperties.getTwitterOAuthConsumer().getToken());
            appProperties.setTwitterOAuthRequestTokenSecret(appProperties.getTwitterOAuthConsumer().getTokenSecret());
            appProperties.setTwitterOAuthVerifier(values.getString("oauth_verifier"));

            appProperties.getTwitterOAuthConsumer().setTokenWithSecret(appProperties.getTwitterOAuthRequestToken(), appProperties.getTwitterOAuthRequestTokenSecret());

            try {
                appProperties.getTwitterOAuthProvider().retrieveAccessToken(appProperties.getTwitterOAuthConsumer(), appProperties.getTwitterOAuthVerifier());

                if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- Logged into Twitter AND access token retrieved successfuly");
                // The logged-in flag is set only after a successful exchange, so a later onCreate
                // skips the login step.
                appProperties.setTwitterLoggedIn(true);
            } catch (Exception e) {
                if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- Failed to retrieve access token");

                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        protected void onPostExecute(Integer loaded)
        {
            // The success toast always shows; shortening runs only when this screen started the
            // login, and clearing the flag keeps it from running twice.
            if (loaded == 1)
            {
                mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_SUCCESS);
                if (mPostTweetAfterLogin) {
                    mPostTweetAfterLogin = false;
                    mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_SHORTEN_LINK);
                }
            }
            else
            {
                mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_FAILED);
            }

        }
    }

    /**
     * Posts mTweetPostStatus as the form field "status" to the statuses update endpoint, signed by
     * the shared OAuth consumer. It returns 1 only for HTTP 200; another code stores the reason
     * phrase and returns 0, as does any exception.
     */
    private class PostToTwitter extends AsyncTask<String, Void, Integer> {

        protected Integer doInBackground(String... params) {
            if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- postTweet");

            try {
                DefaultHttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost("https://api.twitter.com/1.1/statuses/update.json");
                List <BasicNameValuePair> nvps = new ArrayList <BasicNameValuePair> ();
                nvps.add(new BasicNameValuePair("status", mTweetPostStatus));
                // The UTF-8 form body is set before signing because, under OAuth 1.0, form-encoded
                // parameters are part of the signed base string.
                post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

                // disable the Expect: 100-continue handshake
                post.getParams().setBooleanParameter("http.protocol.expect-continue", false);

                // Signing adds the OAuth authorization from the consumer's current token, so it
                // must come after every other change to the request.
                appProperties.getTwitterOAuthConsumer().sign(post);

                HttpResponse response = client.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();

                String reason = response.getStatusLine().getReasonPhrase();

                // Only the status line is used; the body is consumed so the connection can be
                // released.
                response.getEntity().consumeContent();

                if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- postTweet statusCode = " + statusCode);

                if (statusCode != 200) {
                    mTwitterPostFailedReason = reason.trim();
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            return 1;
        }

        protected void onPostExecute(Integer tweeted)
        {
            if (tweeted == 1)
            {
                mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_POST_SUCCESS);
            }
            else
            {
                // A failed post clears the stored tokens and the logged-in flag in AppProperties,
                // then asks the user whether to log in again.
                appProperties.setTwitterOAuthRequestToken(null);
                appProperties.setTwitterOAuthRequestTokenSecret(null);
                appProperties.setTwitterOAuthVerifier(null);
                appProperties.setTwitterLoggedIn(false);

                AlertDialog.Builder talert = new AlertDialog.Builder(mContext);
                talert.setTitle("Twitter sharing failed.");
                talert.setMessage("Tweet post failed: " + mTwitterPostFailedReason +
                                    ". Authenticate app with Twitter and try posting again?");
                // OK marks post-after-login, swaps the editor for the WebView and restarts login.
                // After success, COMPOSE_TWEET refills the editor from the title and link, so text
                // edited before the failure is replaced.
                talert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPostTweetAfterLogin = true;
                        findViewById(R.id.posttweetactivity_tweetedit_container).setVisibility(View.GONE);
                        findViewById(R.id.posttweetactivity_twitterlogin_webview).setVisibility(View.VISIBLE);
                        findViewById(R.id.posttweetactivity_twitterlogin_container).setVisibility(View.VISIBLE);
                        twitter_login();
                    }
                });
                // Cancel hides the screen's content and closes it.
                talert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        findViewById(R.id.posttweetactivity_twitterlogin_container).setVisibility(View.GONE);
                        finish();
                    }
                });
                talert.show();
            }

        }

    }

    /**
     * Fetches a request token and the authorization URL for the callback address. Returns 1 on
     * success and 0 on any exception, which ends the login as failed (502).
     */
    private class LoginToTwitter extends AsyncTask<String, Void, Integer> {

        String authUrl;

        protected Integer doInBackground(String... params) {
            try
            {
                // Kept in a field because onPostExecute loads it on the UI thread. The consumer's
                // token after this call is what TwitterLoginLoaded later reads as the request
                // token.
                authUrl = appProperties.getTwitterOAuthProvider().retrieveRequestToken(appProperties.getTwitterOAuthConsumer(), market.getTwitterOauthCallbackUrl());
                if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- authUrl = " + authUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

            return 1;
        }

        protected void onPostExecute(Integer requestTokenLoaded)
        {
            if (requestTokenLoaded == 0) {
                mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_FAILED);
                return;
            }
            ((WebView) findViewById(R.id.posttweetactivity_twitterlogin_webview)).loadUrl(authUrl);
            ((WebView) findViewById(R.id.posttweetactivity_twitterlogin_webview)).requestFocus();
        }

    }


    /**
     * doInBackground ignores the string argument; it is passed only to satisfy execute.
     */
    private void twitter_login()
    {
        new LoginToTwitter().execute("");
    }

    private void postTweet()
    {
        new PostToTwitter().execute("");
    }


    private void request_bitly_shortened_url()
    {
        mTweetPostLinkShortened = null;

        new Thread() {
            public void run() {
                try
                {
                    String encodedTweetPostLink = URLEncoder.encode(mTweetPostLink, "UTF-8");
                    String url = "https://api.bit.ly/v3/shorten?login=" + market.getBitlyLogin() + "&apiKey=" + market.getBitlyApiKey() + "&longUrl=" + encodedTweetPostLink + "&format=json";

                    if (globals.ENABLE_LOGS) Log.e(TAG, "--- bit.ly --- longUrl = " + encodedTweetPostLink);

                    String feed = null;
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet(url);
                    try {
                        // Execute the request
                        HttpResponse rs = httpclient.execute(httpget);
                        InputStream is = rs.getEntity().getContent();

                        BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"));

                        StringBuilder sb = new StringBuilder();
                        String l;
                        while ((l = br.readLine()) != null) {
                            sb.append(l);
                        }
                        feed = sb.toString();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The client is shut down whether or not the request succeeded, and before the
                    // reply is parsed.
                    httpclient.getConnectionManager().shutdown();

                    if (feed != null)
                    {
                        JSONObject jsonFeed = new JSONObject(feed);

                        // Success is decided by status_code inside the JSON body, not by the HTTP
                        // status.
                        int status_code = jsonFeed.getInt("status_code");

                        if (status_code == 200)
                        {
                            JSONObject jsonData = jsonFeed.getJSONObject("data");

                            String shortenUrl = jsonData.getString("url");

                            mTweetPostLinkShortened = URLDecoder.decode(shortenUrl, "UTF-8");

                            if (globals.ENABLE_LOGS) Log.e(TAG, "--- bit.ly --- mTweetPostLinkShortened = " + mTweetPostLinkShortened);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Placed outside the try, so composing follows even when shortening failed; it
                // then uses the long link.
                mMainHandler.sendEmptyMessage(globals.POSTTWEETACTIVITY_COMPOSE_TWEET);
            }
        }.start();
    }
}
