/*
 * Shows one entry from the shared selected-articles list held by AppProperties, either as a blog
 * post in a WebView or as an article in text views, with previous/next navigation, favorites, a
 * photo gallery and email, Facebook and Twitter sharing. Click listeners, worker threads and the
 * EvteNo check all send message codes to ArticleDetailHandler, which does the UI work on the main
 * thread and drops every message once onDestroy has run. onCreate wires the views and reads the
 * selected index. onStart then shows that entry once through display_article_press_plus_wrapper,
 * which either calls display_article directly or waits for an EvteNo result. display_article fills
 * the views and starts a gallery-children fetch and a lead-thumbnail load; both check the index or
 * uuid when they finish, so a result for an entry the user has left is ignored.
 */
package com.cyvarix.next;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.FavoritesActivity.TaggedBitmap;
import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.StorageUtils;
import com.cyvarix.next.util.TaskQueue;
import com.cyvarix.next.util.TimeUtilities;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;
import com.evteno.activities.EvteNoWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Every list lookup below indexes appProperties.getSelectedArticlesList() with mSelectedArticle.
 * onCreate and display_article are the only places that set that index, and display_article sets
 * it only after a bounds check.
 */
public class ArticleDetailActivity extends SharingActivity {

  Activity mActivity;
  private static final String TAG = ArticleDetailActivity.class
      .getSimpleName();
  /**
   * Static, so every instance of this activity shares it. Each gallery request calls clear() and
   * start() on it before posting its own task.
   */
  private static TaskQueue mTaskQueue;
  private Context mContext = null;
  private AppProperties appProperties = AppProperties.getSingleInstance();
  private BaseMarket market = appProperties.getMarket();
  /**
   * Created in a field initializer, so it is bound to the thread that constructs the activity, the
   * main thread. Messages posted from the thumbnail worker therefore run their UI code on that
   * thread.
   */
  private Handler mHandler = new ArticleDetailHandler();
  /**
   * Created in onCreate. The gallery fetch uses it to move its view updates from the TaskQueue
   * worker back to the main thread.
   */
  Handler mMainThreadHandler;
  /**
   * Screen width in pixels and the display density. The blog path combines them to compute the
   * maximum image width in CSS pixels.
   */
  private int mDisplayWidth = 0;
  private float mPixelDensity = 1;
  /**
   * Written by the thumbnail worker and read by the SHOW_ARTICLE_PHOTO case. Its tag holds the
   * uuid of the article the bitmap belongs to, so a late download for another article is not
   * shown. onDestroy releases it and sets it to null.
   */
  private TaggedBitmap mArticlePhoto = new TaggedBitmap();
  private Resources mResources;
  private String mSectionName = "";
  /**
   * Set in onDestroy. The handler checks it before acting on any message.
   */
  private Boolean mOnDestroyTriggered = false;
  /**
   * Set only at the end of a successful onCreate and cleared in onStart. The initial entry is
   * therefore displayed on the first start only, not again when the activity returns from the
   * gallery or a share screen.
   */
  private Boolean mOnCreateTriggered = false;
  /**
   * Runs the lead-thumbnail loads on up to five threads. onDestroy calls shutdownNow on it, which
   * interrupts loads still running.
   */
  ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
  ContentItem mArticle;
  /**
   * Gallery children of the current entry. Each fetch replaces the list, and the SHOW_PHOTOS case
   * hands it to PhotoGalleryActivity through AppProperties.
   */
  private ArrayList<ContentItem> photos = new ArrayList<ContentItem>();
  // for blog
  private String mSelectedBlogUuid;
  private Boolean mBlogAlreadyFavorite;
  String stringUrl = null;
  /**
   * Hold the requested index and its source while an EvteNo check is pending. The source is -1
   * from onStart, 214 from next and 215 from previous, and case 233 reads both when the result
   * arrives.
   */
  private int mArticleIndex = 0;
  private int mSource = 0;

  /**
   * Outcome of add_article_to_favorites. The favorite button's listener maps each value to its own
   * toast message.
   */
  private enum FavResult {
    ERROR, DUPLICATE, SUCCESS
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If the shared data is not loaded, the activity finishes without building any views.
    // mOnCreateTriggered then stays false, so onStart displays nothing.
    if (!appProperties.nextIsLoaded()) {
      finish();
    } else {
      if (globals.ENABLE_LOGS) {
        Log.e(TAG, "onCreate");
      }

      mActivity = this;
      
      mContext = getBaseContext();
      // fb initialize
      fb_uiHelper = new UiLifecycleHelper(this, fb_callback);
      if (fb_uiHelper != null) {
        fb_uiHelper.onCreate(savedInstanceState);
      }
      // An existing active session is reused. Otherwise a session is restored from the saved
      // state, and the result is set as active; with no saved state that result is null.
      Session session = Session.getActiveSession();
      if (session == null) {
        if (savedInstanceState != null) {
          session = Session.restoreSession(this, null, fb_callback,
              savedInstanceState);
        }
        Session.setActiveSession(session);
      }
      // requestWindowFeature has to run before setContentView; Android throws if it is called
      // after the content has been set.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      mContext = getBaseContext();
      mMainThreadHandler = new Handler();
      mResources = getResources();
      // Stores this activity's Resources in the shared AppProperties only if none have been stored
      // yet.
      if (appProperties.getResources() == null) {
        appProperties.setResources(mResources);
      }
      DisplayMetrics dMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
      mDisplayWidth = dMetrics.widthPixels;
      mPixelDensity = dMetrics.density;

      setContentView(R.layout.articledetail);

      ((ImageView) findViewById(R.id.articledetailactivity_article_prev))
          .setOnClickListener(new View.OnClickListener() {
            // The previous and next buttons only post a message. The handler does the bounds
            // checks and updates the arrow images.
            public void onClick(View v) {
              mHandler.sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_PREV_ARTICLE);
            }
          });

      ((ImageView) findViewById(R.id.articledetailactivity_article_next))
          .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              mHandler.sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_NEXT_ARTICLE);
            }
          });

      ((ImageView) findViewById(R.id.articledetailactivity_favorite_button))
          .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              // The favorite is written only when external storage is writable; otherwise the
              // no-SD-card toast is shown. add_article_to_favorites runs on the main thread, and
              // its result picks one of three toasts.
              if (StorageUtils.canWriteExternalStorageState()) {
                {
                  FavResult result = add_article_to_favorites();
                  switch (result) {
                  case ERROR:
                    mHandler
                        .sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES);
                    break;
                  case DUPLICATE:
                    mHandler
                        .sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES);
                    break;
                  case SUCCESS:
                    mHandler
                        .sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES);
                    break;
                  }
                }
              } else {
                mHandler
                    .sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD);
              }
            }
          });

      ((ImageView) findViewById(R.id.articledetailactivity_share_button))
          .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              mHandler.sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_SHARE_ARTICLE);
            }
          });
      ((ImageView) findViewById(R.id.articledetailactivity_more_photos))
          .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              mHandler.sendEmptyMessage(globals.ARTICLEDETAILACTIVITY_SHOW_PHOTOS);
            }
          });
      TextView bannertextview = (TextView) findViewById(R.id.articledetailactivity_articleview_sectionbanner);

      // banner_text selects the banner drawable and later prefixes the email subject. The banner's
      // text comes from the subsection title, not from banner_text.
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        mSectionName = extras.getString("banner_text");
        bannertextview.setText(appProperties.getSubsectionTitle());
        bannertextview.setBackgroundDrawable(getSectionBanner(mSectionName));
      }

      // Only the index is read here. The entry is displayed in onStart.
      mSelectedArticle = appProperties.getSelectedArticle();
      mOnCreateTriggered = true;

    }

  }

  /**
   * After the photo gallery returns, the current article's page is tracked again. The Facebook
   * login result is passed to the active session so the login can complete and fb_callback can
   * fire.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case globals.ACTIVITY_PHOTOGALLERY:
      if (OmnitureGlobals.ENABLE_OAM)
        trackOmnitureEvent(appProperties.getSectionTitle() + " / "
            + appProperties.getSubsectionTitle() + " / "
            + mArticle.get_title());
      break;
    case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:
      Session.getActiveSession().onActivityResult(this, requestCode,
          resultCode, data);
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Builds "Android / <OAM app name> - <event>". The event is sent only when that name differs
   * from the last one tracked, so choosing "Share (Email) screen" twice in a row tracks it once.
   */
  private void trackOmnitureEvent(String eventPageName){
    appProperties.setOmniture(this);
    String pageName = "Android / " + market.getOAMAppName() +
        " - " + eventPageName;
    
    if(!pageName.equals(appProperties.getLastOmniturePageName())){
      appProperties.setLastOmniturePageName(pageName);
      appProperties.getOmniture().trackAppState(pageName);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (globals.ENABLE_LOGS) {
      Log.e(TAG, "onStart");
    }

    // Runs once after onCreate and displays the entry with source -1; a failed EvteNo check then
    // finishes the activity. The arrows are also set: with 3 entries and index 2 the next arrow is
    // grayed (down_gray), and index 0 grays the previous arrow (up_gray).
    if (mOnCreateTriggered) {
      mOnCreateTriggered = false;
      display_article_press_plus_wrapper(mSelectedArticle, -1);
      if (mSelectedArticle == appProperties.getSelectedArticlesList().size() - 1) {
        ((ImageView) findViewById(R.id.articledetailactivity_article_next))
            .setBackgroundDrawable(mResources.getDrawable(R.drawable.down_gray));
      } else {
        ((ImageView) findViewById(R.id.articledetailactivity_article_next))
            .setBackgroundDrawable(mResources.getDrawable(R.drawable.right_background));
      }
      if (mSelectedArticle == 0) {
        ((ImageView) findViewById(R.id.articledetailactivity_article_prev))
            .setBackgroundDrawable(mResources.getDrawable(R.drawable.up_gray));
      } else {
        ((ImageView) findViewById(R.id.articledetailactivity_article_prev))
            .setBackgroundDrawable(mResources.getDrawable(R.drawable.left_background));
      }
    }
  }

  private int mSelectedArticle;

  /**
   * Fetches the image children of parentID through DSWebCacheInterface on the TaskQueue thread,
   * then updates the more-photos button on the main thread. The index captured here lets a result
   * for an entry the user has since left be ignored.
   */
  private void getChildrenofParentForGalleryViewing(final String parentID) {
    final int requestedArticle = mSelectedArticle;

    if (mTaskQueue == null) {
      mTaskQueue = new TaskQueue();
    }
    mTaskQueue.clear();
    mTaskQueue.start();

    mTaskQueue.post(new Runnable() {
      public void run() {
    	  // Replaces the shared photos list from the worker thread and publishes it to
    	  // AppProperties before the UI update is posted.
    	  photos = 
              DSWebCacheInterface.PullContentChildrenOfItemAndCache(
                  mContext, parentID, 0, 100, "full", "gallery",
                  true, "&child_types=image", false);

        appProperties.setSelectedGalleryPhotos(photos);
        final int nb_photos = photos.size();
        mMainThreadHandler.post(new Runnable() {

          public void run() {
            // With zero photos the container is hidden even if the user has already moved to
            // another entry. With photos, it is shown only if the index is unchanged. For example,
            // if the user taps next while the fetch for index 4 runs, mSelectedArticle becomes 5
            // and the result is dropped.
            if (nb_photos > 0) {
              boolean valid_article = false;
              // ignore results for an article the user has already left
              if (requestedArticle == mSelectedArticle) {
                valid_article = true;
              }

              if (valid_article) {
                findViewById(R.id.articledetailactivity_more_photos_container).setVisibility(
                    View.VISIBLE);
                // One photo shows enhanced_photo_background; two or more show
                // more_photos_background.
                if (nb_photos == 1) {
                  ((ImageView) findViewById(R.id.articledetailactivity_more_photos))
                      .setBackgroundDrawable(mResources.getDrawable(R.drawable.enhanced_photo_background));
                } else {
                  ((ImageView) findViewById(R.id.articledetailactivity_more_photos))
                      .setBackgroundDrawable(mResources.getDrawable(R.drawable.more_photos_background));
                }
              }
            } else {
              findViewById(R.id.articledetailactivity_more_photos_container).setVisibility(
                  View.GONE);
            }
          }
        });
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    if (fb_uiHelper != null) {
      fb_uiHelper.onResume();
    }
    // Keeps the soft keyboard hidden every time the activity resumes.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    if (globals.ENABLE_LOGS) {
      Log.e(TAG, "onResume");
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (fb_uiHelper != null) {
      fb_uiHelper.onSaveInstanceState(outState);
    }
  }

  public void onPause() {
    if (globals.ENABLE_LOGS) {
      Log.e(TAG, "onPause");
    }

    // Cancels the EvteNo work whenever the activity leaves the foreground.
    EvteNoWrapper.getInstance().cancel();

    super.onPause();
  }

  @Override
  protected void onStop() {
    if (globals.ENABLE_LOGS) {
      Log.e(TAG, "onStop");
    }

    super.onStop();
  }

  public void onDestroy() {
    if (globals.ENABLE_LOGS) {
      Log.e(TAG, "onDestroy");
    }

    if (fb_uiHelper != null) {
      fb_uiHelper.onDestroy();
    }
    mOnDestroyTriggered = true;
    // shutdownNow interrupts thumbnail loads in progress, and removeCallbacksAndMessages drops
    // queued handler messages. The flag set just above covers any message sent after this point.
    mExecutorService.shutdownNow();
    mHandler.removeCallbacksAndMessages(null);
    EvteNoWrapper.getInstance().writeApprovedUuids();

    // Releases the lead bitmap and sets the field to null; the thumbnail worker and the handler
    // both use this field.
    if (mArticlePhoto != null) {
      mArticlePhoto.releaseBitmap();
      mArticlePhoto = null;
    }

    photos.clear();
    
    System.gc();
    
    super.onDestroy();
  }

  /**
   * When the article container is visible, Back returns RESULT_OK to the caller, finishes the
   * activity and consumes the key. Any other key, or Back with the container hidden, goes to the
   * default handling.
   */
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean doDefault = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (findViewById(R.id.articledetailactivity_container).getVisibility() == View.VISIBLE) {
        final Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
        doDefault = false;
      }
    }
    if (doDefault) {
      doDefault = super.onKeyDown(keyCode, event);
    }

    return doDefault;
  }

  // fb
  private UiLifecycleHelper fb_uiHelper;
  boolean fbUserInitiated = false;
  /**
   * An opened or token-updated session queues a status-update publish; getMessageDialog shows a
   * dialog only when the user started the share. A closed session or a failed login installs a
   * new, unopened Session as the active one. Exceptions are only printed.
   */
  private Session.StatusCallback fb_callback = new Session.StatusCallback() {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      if (exception != null) {
        exception.printStackTrace();
      }
      switch (state) {
      case OPENED_TOKEN_UPDATED:
      case OPENED:
        performPublish(globals.PendingAction.POST_STATUS_UPDATE);
        break;
      case CLOSED_LOGIN_FAILED:
      case CLOSED:
        Session.setActiveSession(new Session(mActivity));
        break;
      }
    }
  };

  // Opens the Facebook session, asking for publish permissions when a token already exists.
  private void facebook_login() {
    // A missing or closed session is replaced by a new one, which is set as active before any open
    // call.
    Session session = Session.getActiveSession();
    if (session == null || session.getState().isClosed()) {
      session = new Session(mActivity);
      Session.setActiveSession(session);
    }
    if (!session.isOpened()) {
      Session.OpenRequest openRequest = new Session.OpenRequest(this);
      if (openRequest != null) {
        String accessToken = session.getAccessToken();
        openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
        openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
        openRequest.setCallback(fb_callback);
        // With no access token the session is opened for read with read_stream. Otherwise it is
        // opened for publish with globals.PERMISSIONS. Both requests use SSO with fallback and
        // route state changes to fb_callback.
        if (accessToken == null || accessToken.length() == 0) {
          // use default permissions
          openRequest.setPermissions(Arrays.asList("read_stream"));
          session.openForRead(openRequest);
        } else {
          // publish permissions
          openRequest.setPermissions(globals.PERMISSIONS);
          session.openForPublish(openRequest);
        }
      }
    } else {
      // For a session that is already open, openActiveSession is called with the login UI allowed.
      Session.openActiveSession(this, true, fb_callback);
    }
  }

  /**
   * Does nothing unless the user chose Facebook in the share dialog. The flag is reset at once, so
   * a later token update that reaches fb_callback does not reopen the feed dialog.
   */
  public void getMessageDialog() {
    if (fbUserInitiated) {
      fbUserInitiated = false;
      WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(
          mActivity, Session.getActiveSession())
          .setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
              if (error == null) {
                // When the story is posted, echo the success.
                final String postId = values.getString("post_id");
                if (postId != null) {
            	  Toast.makeText(mActivity.getApplicationContext(), "Facebook post successful.", Toast.LENGTH_SHORT).show();
                }
              } else if (!(error instanceof FacebookOperationCanceledException)) {
            	 Toast.makeText(mActivity.getApplicationContext(),
                     "Error posting to Facebook", Toast.LENGTH_SHORT).show();
              }
            }
          });
      // Title, link and description are set only when the current entry has them. The picture
      // falls back to the default_share_pic string resource when there is no thumbnail URL.
      if (appProperties.getSelectedArticlesList().get(mSelectedArticle)
          .get_title() != null) {
        feedDialogBuilder.setName(appProperties.getSelectedArticlesList()
            .get(mSelectedArticle).get_title());
      }

      if (appProperties.getSelectedArticlesList().get(mSelectedArticle)
          .getWeb_url() != null) {
        feedDialogBuilder.setLink(appProperties.getSelectedArticlesList()
            .get(mSelectedArticle).getWeb_url());
      }

      if (appProperties.getSelectedArticlesList().get(mSelectedArticle)
          .getAlternate_thumbnail_url() != null) {
        feedDialogBuilder.setPicture(appProperties.getSelectedArticlesList()
            .get(mSelectedArticle).getAlternate_thumbnail_url());
      } else {
        feedDialogBuilder.setPicture(mContext.getResources().getString(
            R.string.default_share_pic));
      }
      if (appProperties.getSelectedArticlesList().get(mSelectedArticle)
          .get_brief() != null) {
        feedDialogBuilder.setDescription(appProperties.getSelectedArticlesList()
            .get(mSelectedArticle).get_brief());
      }
      WebDialog theAlert = feedDialogBuilder.build();
      theAlert.show();

    }
  }

  private globals.PendingAction mPendingAction = globals.PendingAction.NONE;

  //perform Publish Action
  public void performPublish(globals.PendingAction action) {
    Session session = Session.getActiveSession();
    if (session != null) {
      mPendingAction = action;
      handlePendingAction();
    }
  }

  private void handlePendingAction() {
    // The pending action is reset to NONE before it is dispatched, so each request runs at most
    // once.
    globals.PendingAction previouslyPendingAction = mPendingAction;
    mPendingAction = globals.PendingAction.NONE;
    switch (previouslyPendingAction) {
    case POST_STATUS_UPDATE:
      getMessageDialog();
      break;
    default:
      break;
    }
  }

  /**
   * True only when an active session exists and its permissions include publish_actions.
   */
  private boolean hasPublishPermission() {
    Session session = Session.getActiveSession();
    return session != null
        && session.getPermissions().contains("publish_actions");
  }

  /**
   * Indices outside the selected list are ignored. When the market uses EvteNo, the index and
   * source are saved and the check is started with the entry's content id, the zone id and
   * mHandler. The result comes back as message 233, and that case calls display_article. Otherwise
   * the entry is displayed at once.
   */
  private void display_article_press_plus_wrapper(int article_index, int source) {
    if (article_index >= 0 && article_index < appProperties.getSelectedArticlesList().size()) {

      if (market.useEvteNo()) {
        mArticleIndex = article_index;
        mSource = source;
        EvteNoWrapper.getInstance().checkEvteNo(this,
            appProperties.getSelectedArticlesList().get(article_index).get_content_id(),
            market.getEvteNoZoneID(), mHandler, 233);
      } else {
        display_article(article_index);
      }
    }
  }

  /**
   * Starts a new ad in the top or bottom container, depending on market.showAdsTop(). It then
   * records the index in the activity and in AppProperties, hides both scroll views and scrolls
   * them to the top, and shows either the blog view or the article view. A null list or a bad
   * index only shows a toast.
   */
  private void display_article(int article_index) {
	// init a new ad
	AdMobDFP.Ad.INSTANCE.initAd(this,
			market.showAdsTop() ? R.id.dfp_adtop_container : R.id.dfp_adbottom_container,
			appProperties.getAdZone());
	
    final ArrayList<ContentItem> contentItems = appProperties.getSelectedArticlesList();
    if (contentItems == null || article_index < 0 || article_index >= contentItems.size()) {
      Toast.makeText(this, "Article unavailable...", Toast.LENGTH_SHORT).show();
    } else {

      mSelectedArticle = article_index;
      appProperties.setSelectedArticle(mSelectedArticle);
      appProperties.setSelectedArticleItem(
              appProperties.getSelectedArticlesList().get(mSelectedArticle));

      findViewById(R.id.articledetailactivity_articleview_scrollview).setVisibility(View.GONE);
      ((ScrollView) findViewById(R.id.articledetailactivity_articleview_scrollview)).scrollTo(0, 0);

      findViewById(R.id.articledetailactivity_blogview_scrollview).setVisibility(View.GONE);
      ((ScrollView) findViewById(R.id.articledetailactivity_blogview_scrollview)).scrollTo(0, 0);

      // make sure at least one article exists
      if (appProperties.getSelectedArticlesList().size() < 1) {
        finish();
        return;
      }

      mArticle = appProperties.getSelectedArticlesList().get(article_index);
      // The gallery fetch starts for every entry, blog posts included; its result controls the
      // more-photos button.
      getChildrenofParentForGalleryViewing(mArticle.get_content_id());

      // Entries whose type is "blogpost" (any letter case) use the WebView layout. All other types
      // use the text-view layout.
      if (mArticle.get_type().equalsIgnoreCase("blogpost")) {
        mSelectedBlogUuid = mArticle.get_content_id();
        ((TextView) findViewById(R.id.articledetailactivity_blogview_title)).setText(Html
            .fromHtml(mArticle.get_title()));
        String author = mArticle.get_credit();
        TextView authorView = ((TextView) findViewById(R.id.articledetailactivity_blogview_author));
        if (author != null && !author.equalsIgnoreCase("")) {
          // An author longer than three characters without a leading "by " gets one, and the text
          // is upper-cased, so "staff writer" becomes "BY STAFF WRITER". An author of three
          // characters or fewer, such as "AP", is only upper-cased.
          if (author.length() > 3 && !author.substring(0, 3).equalsIgnoreCase("by ")) {
            author = "by " + author;
          }
          authorView.setText(Html.fromHtml(author.toUpperCase()));
          authorView.setVisibility(View.VISIBLE);
        } else {
          authorView.setVisibility(View.GONE);
        }
        String date = "Last updated: " + TimeUtilities.formatArticleDate(mArticle.get_last_modified());
        ((TextView) findViewById(R.id.articledetailactivity_blogview_date)).setText(Html
            .fromHtml(date));

        // JavaScript is enabled so the injected scaleImages function can run on page load. The
        // WebView is made non-focusable.
        findViewById(R.id.articledetailactivity_blogview_webview).setFocusable(false);
        ((WebView) findViewById(R.id.articledetailactivity_blogview_webview)).getSettings()
            .setJavaScriptEnabled(true);

        final String body = mArticle.get_body();
        if (body != null) {
          // A null or empty body loads nothing, so the WebView keeps whatever it showed before.
          // The font size comes from next.mTextSize. Example of maxW: width 1080 px at density 3.0
          // gives 1080/100*90/3 = 324. Images at least 324 wide and no taller than wide are
          // resized to 324 with their ratio kept; portrait images keep their size.
          if (body.length() > 0) {
            // wrap the body so images are scaled down to 90% of the screen width
            String html = "<html><head><style type=\"text/css\">body {font-family:\"Georgia\"; font-size:"
                + Integer.toString(next.mTextSize)
                + "px;} </style>"
                + "<script type=\"text/javascript\">"
                + "function scaleImages() {"
                + "var images = document.getElementsByTagName(\"img\");"
                + "var maxW = "
                + (int) (mDisplayWidth / 100.0 * 90.0 / mPixelDensity)
                + ";" + "for (ndx=0; ndx < images.length; ndx=ndx+1) {"
                + "var image = images[ndx];" + "scaleImageHorizontally(image, maxW);" + "}" + "}"
                + "function scaleImageHorizontally(image, maxW) {" + "var currW = image.width;"
                + "var currH = image.height;" + "var ratio = currH / currW;"
                + "if(currW >= maxW && ratio <= 1) {" + "currW = maxW;" + "currH = currW * ratio;"
                + "}" + "image.style.width = currW;" + "image.style.height = currH;" + "}"
                + "</script></head><body onload=\"scaleImages()\">" + body + "</html>";
            ((WebView) findViewById(R.id.articledetailactivity_blogview_webview)).loadDataWithBaseURL(
                "http://fake.fake", html, "text/html", "utf-8", null);
          }
        }

        findViewById(R.id.articledetailactivity_blogview_scrollview).setVisibility(View.VISIBLE);
      } else {
        // The image area is shown only when the entry has a non-empty thumbnail URL; otherwise the
        // separator and the image container are hidden.
        stringUrl = mArticle.getAlternate_thumbnail_url();
        if (stringUrl != null && !stringUrl.equalsIgnoreCase("")) {
          findViewById(R.id.articledetailactivity_articleview_image_separator).setVisibility(
              View.VISIBLE);
          findViewById(R.id.articledetailactivity_articleview_image_container).setVisibility(
              View.VISIBLE);

          // The count stored on the item sets the more-photos button now; the gallery fetch may
          // change it when it finishes.
          final int nb_photos = mArticle.get_num_photos();
          if (nb_photos > 0) {
            findViewById(R.id.articledetailactivity_more_photos_container).setVisibility(
                View.VISIBLE);
            if (nb_photos == 1) {
              ((ImageView) findViewById(R.id.articledetailactivity_more_photos))
                  .setBackgroundDrawable(mResources.getDrawable(R.drawable.enhanced_photo_background));
            } else {
              ((ImageView) findViewById(R.id.articledetailactivity_more_photos))
                  .setBackgroundDrawable(mResources.getDrawable(R.drawable.more_photos_background));
            }
          } else {
            findViewById(R.id.articledetailactivity_more_photos_container).setVisibility(View.GONE);
          }

          ImageView photoView = (ImageView) findViewById(R.id.articledetailactivity_articleview_image);
          // A bitmap already held by the item is shown directly. Otherwise a placeholder is shown
          // and the thumbnail is loaded in the background.
          Bitmap bm = mArticle.get_lead_thumbnailbitmap();
          if (bm != null) {
            photoView.setImageBitmap(null);
            photoView.setImageBitmap(bm);
          } else {
            photoView.setImageDrawable(mResources.getDrawable(R.drawable.ms_noimagelead));
            final String stringUrl_copy = stringUrl;
            final String article_uuid = mArticle.get_content_id();
            if (stringUrl_copy != null) {
              // load the lead thumbnail from the SD card cache or download it
              Thread getThumb = new Thread(new Runnable() {
                // Runs on a pool thread of mExecutorService; the Thread object serves only as the
                // Runnable.
                public void run() {
                  try {
                    Bitmap bm = null;
                    boolean photo_retrieved = false;
                    // The cache file is named "<uuid>-lead-thumbnail.jpg". A saved copy on the SD
                    // card is used first; otherwise the image is downloaded over HTTP, decoded and
                    // saved under that name.
                    String filename = article_uuid + "-lead-thumbnail.jpg";
                    if (StorageUtils.photo_saved(filename)) {
                      bm = StorageUtils.get_photo_from_sdcard(filename);
                      photo_retrieved = true;
                    }
                    if (!photo_retrieved) {
                      HttpGet mHttpRequest = new HttpGet(stringUrl_copy);
                      HttpClient httpclient = new DefaultHttpClient();
                      HttpResponse mHttpResponse = httpclient.execute(mHttpRequest);

                      // After the request returns, the interrupt flag is checked. If shutdownNow
                      // from onDestroy has interrupted the thread, decoding and saving are
                      // skipped.
                      if (Thread.interrupted()) {
                        throw new InterruptedException();
                      }

                      HttpEntity mHttpEntity = mHttpResponse.getEntity();
                      BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(mHttpEntity);
                      InputStream instream = null;
                      instream = bufHttpEntity.getContent();
                      bm = BitmapFactory.decodeStream(instream);
                      StorageUtils.save_photo(bm, filename);
                    }
                    if (bm != null) {
                      mArticlePhoto.setBitmap(null);
                      mArticlePhoto.setBitmap(bm);
                    } else {
                      mArticlePhoto.setBitmap(null);
                    }
                    // The bitmap is stored and tagged with the uuid before the message is sent.
                    // The handler compares that tag with the current article, so a photo for an
                    // article already left is not shown.
                    mArticlePhoto.setTag(article_uuid);
                    Message m = new Message();
                    m.what = globals.ARTICLEDETAILACTIVITY_SHOW_ARTICLE_PHOTO;
                    m.obj = article_uuid;
                    mHandler.sendMessage(m);
                  } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    if (globals.ENABLE_LOGS) {
                      Log.e(TAG, "Interrupted by InterruptedException " + this);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                    if (globals.ENABLE_LOGS) {
                      Log.e(TAG, "Interrupted by Exception " + this);
                    }
                  }
                }
              });
              mExecutorService.execute(getThumb);
            }
          }
        } else {
          findViewById(R.id.articledetailactivity_articleview_image_separator).setVisibility(
              View.GONE);
          findViewById(R.id.articledetailactivity_articleview_image_container).setVisibility(
              View.GONE);
        }
        ((TextView) findViewById(R.id.articledetailactivity_articleview_title))
            .setText(Html.fromHtml(mArticle.get_title()));

        // The article view uses the same author rule as the blog view: add "by " when missing,
        // upper-case the result, and hide the view for a null or empty author.
        String author = mArticle.get_credit();
        TextView authorView = ((TextView) findViewById(R.id.articledetailactivity_articleview_author));
        if (author != null) {
          if (!author.equalsIgnoreCase("")) {
            if (author.length() > 3 && !author.substring(0, 3).equalsIgnoreCase("by ")) {
              author = "by " + author;
            }
            authorView.setText(Html.fromHtml(author.toUpperCase()));
            authorView.setVisibility(View.VISIBLE);
          } else {
            authorView.setVisibility(View.GONE);
          }
        } else {
          authorView.setVisibility(View.GONE);
        }

        String date = "Last updated: " + TimeUtilities.formatArticleDate(mArticle.get_last_modified());
        ((TextView) findViewById(R.id.articledetailactivity_articleview_date)).setText(Html
            .fromHtml(date));

        ((TextView) findViewById(R.id.articledetailactivity_articleview_body))
            .setTextSize(next.mTextSize);

        Spanned body;
        final String cleanedHtml = mArticle.get_body();
        if (cleanedHtml != null) {
          // Three rewrites before HTML parsing. "<a href=x> </a>" is removed; each newline becomes
          // <br>; and "</a>\n<a " becomes "</a><br><a " after the second step and "</a><br><br><a
          // " after the third. A null body shows empty text.
          body = Html.fromHtml(mArticle.get_body()
                  // Empty anchors removal
                  .replaceAll("<a [^>]+>([\\s]+)</a>", "")
                  // Replace new lines with <br>
                  .replaceAll("[\n]", "<br>")
                  // Guarantee two <br> between anchors (links)
                  .replaceAll("(</a>)(?:[\\s]+|(?:[\\s]+)?<br>(?:[\\s]+)?)(<a )", "$1<br><br>$2"));
        } else {
          body = new SpannedString("");
        }
        try {
          ((TextView) findViewById(R.id.articledetailactivity_articleview_body)).setText(body);
        } catch (Exception e) {
        }

        ((TextView) findViewById(R.id.articledetailactivity_articleview_body))
            .setMovementMethod(CustomMovementMethod.getInstance(this));

        // Only after every view is filled is the article scroll view made visible.
        findViewById(R.id.articledetailactivity_articleview_scrollview).setVisibility(View.VISIBLE);
    }
    
    // After display, the page "<section> / <subsection> / <title>" is tracked.
    if (OmnitureGlobals.ENABLE_OAM) {
      trackOmnitureEvent(appProperties.getSectionTitle() + " / "
            + appProperties.getSubsectionTitle() + " / "
            + mArticle.get_title());
      }
    }
  }

  /**
   * An entry already bookmarked under its content id and parent id gives DUPLICATE. Otherwise its
   * favorited flag is set in the cache store; if no row is updated, for example because the item
   * is not in the cache, the result is ERROR.
   */
  private FavResult add_article_to_favorites() {
    FavResult retValue = FavResult.SUCCESS;

    // first check to see if the article is already a favorite
    if (DSCacheAccessHelper.getIsBookMarked(mContext,
    	  appProperties.getSelectedArticlesList().get(mSelectedArticle).get_content_id(),
    	  appProperties.getSelectedArticlesList().get(mSelectedArticle).getParent_id())) {
      retValue = FavResult.DUPLICATE;
    } else {
      int rowsUpdated = DSCacheStoreHelper.updateContentItemFavorited(mContext,
    	  appProperties.getSelectedArticlesList().get(mSelectedArticle).get_content_id(),
    	  appProperties.getSelectedArticlesList().get(mSelectedArticle).getParent_id(), true);

      if (rowsUpdated <= 0) {
        retValue = FavResult.ERROR;
      }
    }

    return retValue;
  }

  /**
   * Returns null when there is no market; otherwise the market picks the banner drawable for the
   * section name.
   */
  public Drawable getSectionBanner(String name) {
    Drawable drawable = null;

    if (market != null) {
      drawable = market.getSectionBanner(name, mResources, this);
    }

    return drawable;
  }

  /**
   * Does all UI work for button clicks, worker results and EvteNo results on the main thread.
   */
  private class ArticleDetailHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      if (!mOnDestroyTriggered) {
        switch (msg.what) {
        // setupSharingDialog builds the dialog only once per activity and shows it when it builds
        // it. The show() call here serves the later taps.
        case globals.ARTICLEDETAILACTIVITY_SHARE_ARTICLE: {
          setupSharingDialog();
          mSharingDialog.show();
       }
          break;
        // When ads are enabled, this message reschedules itself every ADD_REFRESH_TIME_INTERVAL.
        case globals.ARTICLEDETAILACTIVITY_REFRESH_AD: {
          if (globals.ENABLE_ADS) {
            try {
              mHandler.sendEmptyMessageDelayed(globals.ARTICLEDETAILACTIVITY_REFRESH_AD, globals.ADD_REFRESH_TIME_INTERVAL);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD: {
          Toast.makeText(ArticleDetailActivity.this,
              "Cannot save article save to favorites, SD card not available.", Toast.LENGTH_SHORT).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS: {
          Toast.makeText(ArticleDetailActivity.this, "Facebook post successful.", Toast.LENGTH_SHORT).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED: {
          Toast.makeText(ArticleDetailActivity.this,
              "Facebook post failed. Try logging out and then logging back into Facebook from the Settings menu.",
              Toast.LENGTH_LONG).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_FACEBOOK_POST_CANCELED: {
          Toast.makeText(ArticleDetailActivity.this, "Facebook post canceled.", Toast.LENGTH_LONG).show();
        }
          break;
        // Opens the gallery for the current entry with the last fetched photos, starting at photo
        // 0, with CLEAR_TOP. Its return is handled in onActivityResult under
        // ACTIVITY_PHOTOGALLERY.
        case globals.ARTICLEDETAILACTIVITY_SHOW_PHOTOS: {
          // Open the photo gallery for the selected article.
          appProperties.setSelectedArticleItem(appProperties.getSelectedArticlesList().get(
              mSelectedArticle));
          appProperties.setSelectedGalleryPhotos(photos);
          Intent i = new Intent(mContext, PhotoGalleryActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          appProperties.setPhotoGalleryActivityStartedFromNextActivity(true);
          appProperties.setPhotoGalleryActivityShowingFavoritePhotosFromSD(false);
          appProperties.setPhotoGalleryActivityShownPhotoIndex(0);
          startActivityForResult(i, globals.ACTIVITY_PHOTOGALLERY);
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_ARTICLE_PHOTO: {
          // The photo is shown only when its tag matches the current article's content id. If the
          // user tapped next before the download finished, the tag holds the old uuid and nothing
          // changes.
          if (mArticlePhoto.getTag().equalsIgnoreCase(mArticle.get_content_id())) {
            Bitmap bm = mArticlePhoto.getBitmap();
            if (bm != null) {
              ImageView imageView = (ImageView) findViewById(R.id.articledetailactivity_articleview_image);
              imageView.setImageBitmap(bm);
            }
          }
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES: {
          Toast.makeText(ArticleDetailActivity.this, "Error adding article added to Favorites.",
              Toast.LENGTH_SHORT).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES: {
        	Toast.makeText(ArticleDetailActivity.this, "Article added to Favorites.",
                    Toast.LENGTH_SHORT).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES: {
          Toast.makeText(ArticleDetailActivity.this, "Article already added to Favorites.",
              Toast.LENGTH_SHORT).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_CANNOT_ACCESS_SD_CARD: {
          Toast.makeText(ArticleDetailActivity.this,
              "Error accessing SD card. Make sure you have an SD card inserted.", Toast.LENGTH_SHORT).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ERROR_ACCESSING_SD_CARD: {
          Toast.makeText(ArticleDetailActivity.this, "Error while accessing SD card.",
              Toast.LENGTH_SHORT).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_CANNOT_PHOTOS: {
          Toast.makeText(ArticleDetailActivity.this, "Error loading article photos.",
              Toast.LENGTH_SHORT).show();
        }
          break;

        case globals.ARTICLEDETAILACTIVITY_PREV_ARTICLE: {
          if (mSelectedArticle > 0) {
            // Moving from index 1 to index 0 grays the previous arrow. The next arrow is always
            // re-enabled, and source 215 keeps the activity open if the EvteNo check fails.
            if (mSelectedArticle - 1 == 0) {
              ((ImageView) findViewById(R.id.articledetailactivity_article_prev))
                  .setBackgroundDrawable(mResources.getDrawable(R.drawable.up_gray));
            } else {
              ((ImageView) findViewById(R.id.articledetailactivity_article_prev))
                  .setBackgroundDrawable(mResources.getDrawable(R.drawable.left_background));
            }
            ((ImageView) findViewById(R.id.articledetailactivity_article_next))
                .setBackgroundDrawable(mResources.getDrawable(R.drawable.right_background));

            display_article_press_plus_wrapper(mSelectedArticle - 1, 215);

            if (globals.ENABLE_ADS) {

            }
          }
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_NEXT_ARTICLE: {
          if (mSelectedArticle < appProperties.getSelectedArticlesList().size() - 1) {
            // With 5 entries, moving from 3 to 4 reaches the last index and grays the next arrow.
            // The previous arrow is re-enabled, and source 214 keeps the activity open on failure.
            if (mSelectedArticle + 1 == appProperties.getSelectedArticlesList().size() - 1) {
              ((ImageView) findViewById(R.id.articledetailactivity_article_next))
                  .setBackgroundDrawable(mResources.getDrawable(R.drawable.down_gray));
            } else {
              ((ImageView) findViewById(R.id.articledetailactivity_article_next))
                  .setBackgroundDrawable(mResources.getDrawable(R.drawable.right_background));
            }
            ((ImageView) findViewById(R.id.articledetailactivity_article_prev))
                .setBackgroundDrawable(mResources.getDrawable(R.drawable.left_background));

            display_article_press_plus_wrapper(mSelectedArticle + 1, 214);

            if (globals.ENABLE_ADS) {

            }
          }
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_ERROR_LOADING_ARTICLE: {
          Toast.makeText(ArticleDetailActivity.this, "Error loading article.", Toast.LENGTH_LONG).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_BLOG_ALREADY_IN_FAVORITES: {
          Toast.makeText(mContext, "Blog already in favorites", Toast.LENGTH_LONG).show();
        }
          break;
        case globals.ARTICLEDETAILACTIVITY_SHOW_TOAST_BLOG_CANNOT_BE_ADDED_TO_FAVORITES: {
          Toast.makeText(mContext, "Blog cannot be added to favorites", Toast.LENGTH_LONG).show();
        }
          break;
        // Handles the EvteNo result in msg.obj. Success displays the saved index. On error,
        // failure or no connection, the activity finishes only when the source is neither 214 nor
        // 215, that is, on the initial display from onStart; during navigation the current entry
        // stays on screen.
        case 233: {
          final EvteNoWrapper.EvteNoStates evteNoResult = (EvteNoWrapper.EvteNoStates) msg.obj;
          switch (evteNoResult) {
          case PP_SUCCESS: {
            display_article(mArticleIndex);
          }
            break;

          case PP_ERROR: {
            mHandler.sendEmptyMessage(232);
            if ((mSource != 215)
                && (mSource != 214)) {
              finish();
            }
          }
            break;
          case PP_FAILED: {
            if ((mSource != 215)
                && (mSource != 214)) {
              finish();
            }
          }
            break;
          case PP_NO_CONNECTION: {
            Toast.makeText(ArticleDetailActivity.this, "Connection unavailable...",
                Toast.LENGTH_SHORT).show();
            if ((mSource != 215)
                && (mSource != 214)) {
              finish();
            }
          }
            break;
          default:
            break;
          }
        }
          break;
        default:
          break;
        }
      }
    }
  };

  private Dialog mSharingDialog = null;

  /**
   * Builds the share dialog once. Item 0 sends an email, item 1 posts to Facebook and item 2
   * tweets. The Facebook and Twitter items first check the connection and show the offline alert
   * if there is none.
   */
  private void setupSharingDialog() {
    if (mSharingDialog == null) {
      AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          mSharingDialog.dismiss();

          if (position == 0) {
            if (OmnitureGlobals.ENABLE_OAM) {
              trackOmnitureEvent("Share (Email) screen");
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");

            String brief = appProperties.getSelectedArticlesList().get(mSelectedArticle).get_brief();
            // A missing brief becomes empty. A brief longer than 200 characters is cut to its
            // first 200 followed by "...", so a 250-character brief becomes 203 characters.
            if (brief == null) {
              brief = "";
            } else if (brief.length() > 200) {
              brief = brief.substring(0, 200) + "...";
            }

            // For email, blog posts link their get_url value and other entries their getWeb_url
            // value.
            final String contentLink;
            if (appProperties.getSelectedArticlesList().get(mSelectedArticle).get_type()
                .equalsIgnoreCase("blogpost")) {
              contentLink = appProperties.getSelectedArticlesList().get(mSelectedArticle).get_url();
            } else {
              contentLink = appProperties.getSelectedArticlesList().get(mSelectedArticle).getWeb_url();
            }

            String subject = mSectionName + ": "
                + appProperties.getSelectedArticlesList().get(mSelectedArticle).get_title();
            // The body has the market name, the title, the brief, the content link and a store
            // link built from this app's package name.
            String body = "From the " + market.getMarketName() + ":\n\n"
                + appProperties.getSelectedArticlesList().get(mSelectedArticle).get_title() + "\n\n"
                + brief + "\n\n" + "The full story can be viewed at:\n" + contentLink + "\n\n"
                + "Get the " + market.getMarketName() + " Android app from Google Play.\n"
                + "http://play.google.com/store/apps/details?id="
                + mContext.getApplicationContext().getPackageName();

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
          } else if (position == 1) {
            if (!NetworkUtilities.isOnline(mContext)) {
              DialogUtil.showOfflineAlert(ArticleDetailActivity.this);
            } else {
              if (OmnitureGlobals.ENABLE_OAM) {
                trackOmnitureEvent("Share (Facebook) screen");
              }

              // The flag lets the feed dialog appear once fb_callback reports an opened session.
              // If the session is already open, the dialog is requested at once; otherwise login
              // starts first.
              fbUserInitiated = true;
              Session session = Session.getActiveSession();
              if (session != null && session.getState().isOpened()) {
                performPublish(globals.PendingAction.POST_STATUS_UPDATE);
              } else {
                facebook_login();
              }
            }
          } else if (position == 2) {
            if (!NetworkUtilities.isOnline(mContext)) {
              DialogUtil.showOfflineAlert(ArticleDetailActivity.this);
            } else {
              if (OmnitureGlobals.ENABLE_OAM) {
                trackOmnitureEvent("Share (Twitter) screen");
              }

              // The title and link for the tweet are passed through AppProperties, and
              // PostTweetActivity reads them.
              appProperties.setTweetPostTitle(appProperties.getSelectedArticlesList().get(
                  mSelectedArticle).get_title());
              final String contentLink;
              if (appProperties.getSelectedArticlesList().get(mSelectedArticle).get_type()
                  .equalsIgnoreCase("blogpost")) {
                contentLink = appProperties.getSelectedArticlesList().get(mSelectedArticle)
                    .getWeb_url();
              } else {
                contentLink = appProperties.getSelectedArticlesList().get(mSelectedArticle)
                    .getWeb_url();
              }

              appProperties.setTweetPostLink(contentLink);
              Intent i = new Intent(mContext, PostTweetActivity.class);
              startActivityForResult(i, globals.ACTIVITY_POSTTWEET);
            }
          }
        }
      };

      // The dialog is kept in the field, so later share taps reuse it; the click listener
      // dismisses it before acting.
      mSharingDialog = DialogUtil.getSharingDialog(this, onItemClickListener);
      mSharingDialog.show();
    }
  }
}
