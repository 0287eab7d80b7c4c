/*
 * Shows a swipeable photo gallery. Its photos are either the image children of the selected
 * article, fetched 15 at a time through the cache layer, or the bookmarked images read from the
 * local cache database. Each pager page owns an ImageView whose bitmap is loaded on its own thread
 * and handed back through PhotoGalleryHandler, which also drives the captions, sliding menus,
 * slideshow ticks and toasts. The photo list lives in the shared AppProperties singleton; the two
 * AsyncTasks replace it and then call setupGallery, which builds the page views once and a new
 * adapter on every call. Slideshow and menu timing rest on delayed handler messages, so anything
 * that stops a slideshow must also remove the pending ones. The shown index and caption visibility
 * are kept in shared preferences, and sharing goes by email, a Facebook feed dialog or a tweet
 * screen.
 */
package com.cyvarix.next;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.DSContentObjectToDatabaseMapping;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.StorageUtils;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * PhotoGalleryHandler is an inner Handler that holds the activity; onDestroy clears its queue and
 * sets mOnDestroyTriggered, so queued messages then do nothing.
 */
@SuppressLint("HandlerLeak")
public class PhotoGalleryActivity extends SharingActivity {
	
	private static final String TAG = PhotoGalleryActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys. A true IS_FAVORITE_PHOTO makes onCreate load bookmarked images instead of
	 * the article's children, and FAVORITE_PHOTO_INDEX picks the page opened first.
	 */
	static String IS_FAVORITE_PHOTO = "isFavoritePhoto";
	static String FAVORITE_PHOTO_INDEX = "favoritePhotoIndex";
	
	// UI references.
	private Context mContext = null;
	private AppProperties appProperties = AppProperties.getSingleInstance();
	private BaseMarket market = appProperties.getMarket();
	/**
	 * The one handler for UI work. Loader threads and animation listeners post here, so views
	 * change on the main thread that created it.
	 */
	private Handler mHandler = new PhotoGalleryHandler();
	/**
	 * Screen width in pixels, set in onCreate and onConfigurationChanged. It sizes every page
	 * container and is appended to each photo URL, e.g. url + "/720" on a 720 px wide screen.
	 */
	private int mDisplayWidth = 0;
	private SharedPreferences.Editor editor = null;
	/**
	 * One ImageView per page position, so its size is the pager's page count. View tags on each
	 * hold a loaded flag, a valid flag that destroyItem clears, and the loader thread.
	 */
	private ArrayList<ImageView> mPhotosImageViews = new ArrayList<ImageView>();
	/**
	 * Per position, a reusable inner container and whether that page's load failed. Both arrays
	 * are sized by insertPhotoGalleryViews and must line up with mPhotosImageViews.
	 */
	private RelativeLayout[] mPhotosContainers;
	private Boolean[] mPhotosImageFailed;
	private int mCurrentPhotoIndex = 0;
	boolean mIsFavorite = false; // true when the incoming intent asks to display the favorite photos
	int mPagingIndex = 0; // page of photos being loaded from the service layer
	/**
	 * Page indexes found to lie past the gallery's end; loadGalleryPhotosAtPageIndex does not
	 * fetch these again.
	 */
	ArrayList<Integer> mGalleryFailIndex = new ArrayList<Integer>();
	/**
	 * Passed to the children fetch. It is set once a page past 0 or an empty parent is requested
	 * and stays set for the rest of the activity.
	 */
	private boolean force = false;
	Boolean mPhotoGalleryIsVisible = false;
	/**
	 * True while the top and bottom bars are meant to be on screen; the slide messages update it
	 * whether or not they animate.
	 */
	Boolean mPhotoBottomMenuOnScreen = true;
	AnimationSet mPhotoBottomMenuSlideOut = null;
	AnimationSet mPhotoBottomMenuSlideIn = null;
	AnimationSet mPhotoTopMenuSlideOut = null;
	AnimationSet mPhotoTopMenuSlideIn = null;
	ImageView mPhotoInfoButton = null;
	ImageView mPhotoPrevButton = null;
	ImageView mPhotoPlayButton = null;
	ImageView mPhotoNextButton = null;
	ImageView mPhotoShareButton = null;
	ImageView mPhotoTrashButton = null;
	ImageView mPhotoFavoriteButton = null;
	/**
	 * The bar animations are built on the first slide message, because they translate by the bars'
	 * measured heights.
	 */
	Boolean mAnimationsNotInitialized = true;
	Boolean mSlideshowIsRunning = false;
	Boolean mCaptionsAreVisible = false;
	/**
	 * Blocks toggleTopAndBottomMenus until the bottom bar's slide animation ends.
	 */
	private Boolean mMenusSlidingInProgress = false;
	/**
	 * Set in onDestroy; after it the handler drops every message.
	 */
	private Boolean mOnDestroyTriggered = false;
	/**
	 * Set by onCreate and consumed by the first setupGallery, which builds the page views only on
	 * that call.
	 */
	private Boolean mOnCreateTriggered = false;
	/**
	 * Page to open when showing favorites, taken from the FAVORITE_PHOTO_INDEX extra; 0 when
	 * absent.
	 */
	int mOriginalIncomingFavoritePhotoIndex = 0;
	
	// Activity references
	Activity mActivity;
	/**
	 * True when AppProperties flagged a start from the main screen; setupGallery then takes the
	 * start index from AppProperties instead of preferences.
	 */
	Boolean mActivityStartedFromNextActivity;
	/**
	 * Gallery whose child_count sets the page total. Both load tasks replace it, using a synthetic
	 * item when no cached parent exists.
	 */
	ContentItem mParentGalleryItem;

	// Progress dialogs
	private ProgressDialog progressDialog;
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Dispatches on msg.what on the main thread; loader threads and animation listeners reach the
	 * views through these messages.
	 */
	private class PhotoGalleryHandler extends Handler {
		
		public void handleMessage (Message msg) {
			// After onDestroy the pages and bitmaps are released, so late messages must not touch
			// them.
			if(mOnDestroyTriggered)
				return;
			switch(msg.what) {
			case globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO:
				// change image index
				showPhoto();
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_CANNOTLOADPHOTO:
				// mPhotosImageFailed[arg1] is already true, so rebuilding the inner container
				// swaps the spinner for the failure text. The toast appears only if that page is
				// the one on screen.
				mViewPagerAdapter.getInnerHolder(msg.arg1);
				mViewPager.invalidate();
				if(mCurrentPhotoIndex == msg.arg1)
					Toast.makeText(PhotoGalleryActivity.this, "Cannot load photo.", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT:
				// Built here rather than in onCreate, so the bars have their laid-out heights by
				// then.
				if(mAnimationsNotInitialized)
					init_animations();
				
				// A visible play button means the bars are showing. hide_buttons runs when this
				// animation ends, so a second slide-out message finds the button gone and does not
				// animate again.
				if(mPhotoPlayButton.getVisibility() == View.VISIBLE) {
					findViewById(R.id.photogalleryactivity_bottom_container).startAnimation(mPhotoBottomMenuSlideOut);
					findViewById(R.id.photogalleryactivity_top).startAnimation(mPhotoTopMenuSlideOut);
				}
				mPhotoBottomMenuOnScreen = false;
				break;
			case globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEIN:
				if(mAnimationsNotInitialized)
					init_animations();
				
				// Animates only when the bars are hidden; show_buttons runs as soon as the
				// slide-in starts.
				if(mPhotoPlayButton.getVisibility() != View.VISIBLE) {
					findViewById(R.id.photogalleryactivity_bottom_container).startAnimation(mPhotoBottomMenuSlideIn);
					findViewById(R.id.photogalleryactivity_top).startAnimation(mPhotoTopMenuSlideIn);
				}
				mPhotoBottomMenuOnScreen = true;
				break;
			case globals.PHOTOGALLERYACTIVITY_SLIDESHOW_NEXT_PHOTO:
				// A tick left in the queue after the slideshow stopped is ignored.
				if(mSlideshowIsRunning) {
					// On the last photo the index stays put and the tick keeps rescheduling; the
					// slideshow ends when HIDE_PHOTO_INFO sees the last photo.
					if(mCurrentPhotoIndex < appProperties.getSelectedGalleryPhotos().size() - 1) {
						++mCurrentPhotoIndex;
					}
					// Tells onPageSelected that this page change came from the slideshow, so it
					// does not stop the slideshow.
					mIsFromSlideshow = true;
					mViewPager.setCurrentItem(mCurrentPhotoIndex, true);
					scheduleNextPhoto();
				}
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO_INFO:
				mCaptionsAreVisible = true;
				findViewById(R.id.photogalleryactivity_photodescription).setVisibility(View.VISIBLE);
				findViewById(R.id.photogalleryactivity_photosource).setVisibility(View.VISIBLE);

				// Caption visibility is remembered across launches; setupGallery reads it back.
				editor = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE).edit();
				editor.putBoolean("SHOW_PHOTO_INFO", true);
				editor.commit();
				break;
			case globals.PHOTOGALLERYACTIVITY_HIDE_PHOTO_INFO:
				mCaptionsAreVisible = false;
				findViewById(R.id.photogalleryactivity_photodescription).setVisibility(View.GONE);
				findViewById(R.id.photogalleryactivity_photosource).setVisibility(View.GONE);
				
				SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = settings.edit();
				prefsEditor.putBoolean("SHOW_PHOTO_INFO", false);
				prefsEditor.commit();
				
				// The caption slide-out on the last photo is what ends the slideshow, about 6 s
				// after that photo was shown.
				if(mSlideshowIsRunning && mCurrentPhotoIndex == appProperties.getSelectedGalleryPhotos().size() - 1) {
					stopSlideshow();
				}
				break;
			case globals.PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PLAY:
				((ImageView) findViewById(R.id.photogalleryactivity_photo_play)).setBackgroundResource(R.drawable.photoplay_background);
				break;
			case globals.PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PAUSE:
				// On the last photo the play icon is kept, since no further photo would advance.
				if(mCurrentPhotoIndex < appProperties.getSelectedGalleryPhotos().size() - 1)
					((ImageView) findViewById(R.id.photogalleryactivity_photo_play)).setBackgroundResource(R.drawable.photopause_background);
				break;
			case globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEIN_CAPTIONS:
				// Slides the whole bottom container from below the captions up to an offset of the
				// bar's height, so the captions show while the bar stays hidden. For example, an
				// 80 px bar and 60 px of captions animate from 140 to 80.
				int slidein_height = findViewById(R.id.photogalleryactivity_photodescription).getHeight() + findViewById(R.id.photogalleryactivity_photosource).getHeight();
				int bottom_height = findViewById(R.id.photogalleryactivity_bottom).getHeight();
				AnimationSet caption_slidein_animation = new AnimationSet(true);
				Animation captiontranslationin = new TranslateAnimation(0, 0,  bottom_height + slidein_height, bottom_height);
				captiontranslationin.setDuration(500);
				caption_slidein_animation.addAnimation(captiontranslationin);
				caption_slidein_animation.setFillAfter(true);
				caption_slidein_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {
						// Captions are made visible as soon as they start sliding up.
						mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO_INFO);
					}
				});
				findViewById(R.id.photogalleryactivity_bottom_container).startAnimation(caption_slidein_animation);
				mCaptionsAreVisible = true;
				break;
			case globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEOUT_CAPTIONS:
				int slideout_height = findViewById(R.id.photogalleryactivity_photodescription).getHeight() + findViewById(R.id.photogalleryactivity_photosource).getHeight();
				bottom_height = findViewById(R.id.photogalleryactivity_bottom).getHeight();
				AnimationSet caption_slideout_animation = new AnimationSet(true);
				// Reverse of the slide-in, e.g. from 80 to 140 px. Captions are hidden only when
				// it ends, so they stay visible while moving.
				Animation captiontranslationout = new TranslateAnimation(0, 0, bottom_height, bottom_height + slideout_height);
				captiontranslationout.setDuration(500);
				caption_slideout_animation.addAnimation(captiontranslationout);
				caption_slideout_animation.setFillAfter(true);
				caption_slideout_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_HIDE_PHOTO_INFO);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationStart(Animation animation) {}
				});
				findViewById(R.id.photogalleryactivity_bottom_container).startAnimation(caption_slideout_animation);
				mCaptionsAreVisible = false;
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_SAVED_TO_FAVORITES:
				Toast.makeText(PhotoGalleryActivity.this, "Photo saved to favorites.", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_ALREADY_SAVED_TO_FAVORITES:
				Toast.makeText(PhotoGalleryActivity.this, "Photo already saved to favorites.", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_NOT_SAVED_TO_FAVORITES_NO_SDCARD:
				Toast.makeText(PhotoGalleryActivity.this, "Cannot save photo save to favorites, SD card not available.", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_SHARE_PHOTO:
				/** Show share popup menu **/
				if(NetworkUtilities.isOnline(mContext)) {
					setupSharingDialog();
					mSharingDialog.show();
				} else {
					DialogUtil.showOfflineAlert(PhotoGalleryActivity.this);
				}
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS:
				Toast.makeText(PhotoGalleryActivity.this, "Facebook post successful.", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED:
				Toast.makeText(PhotoGalleryActivity.this, "Facebook post failed. Try logging out and then logging back into Facebook from the Settings menu.", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_PHOTO_READY:
				// showPhoto can trim the view list, so a result for a position that no longer
				// exists is dropped.
				if(msg.arg1 < mPhotosImageViews.size()) {
					ImageView iv = mPhotosImageViews.get(msg.arg1);
					// k_image_valid is false once destroyItem has released this page, so a bitmap
					// that finishes late is not shown.
					if((Boolean) iv.getTag(R.id.k_image_valid)) {
						iv.setTag(R.id.k_image_loaded, true);
						iv.setTag(R.id.k_thread_t, null);
						iv.setImageBitmap((Bitmap) msg.obj);
						iv.setVisibility(View.VISIBLE);
					}
					// Drops the message's reference to the bitmap.
					msg.obj = null;
				}
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_NOT_SAVED_ERROR:
				Toast.makeText(PhotoGalleryActivity.this, "Error saving photo to favorites", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_REMOVED_FROM_FAVORITES:
				Toast.makeText(PhotoGalleryActivity.this, "Photo removed from favorites.", Toast.LENGTH_SHORT).show();
				break;
			case globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_FACEBOOK_POST_CANCELED:
				Toast.makeText(PhotoGalleryActivity.this, "Facebook post canceled.", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Queues one tick per interval. Each NEXT_PHOTO handling queues the next, so removing that
	 * message breaks the chain.
	 */
	private void scheduleNextPhoto() {
		mHandler.sendEmptyMessageDelayed(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_NEXT_PHOTO, globals.PHOTOGALLERY_MENU_SLIDESHOW_PHOTO_INTERVAL);
	}
	
	/**
	 * Keeps the screen on while running, switches the icon to pause, lets showPhoto schedule the
	 * captions, and queues the first advance.
	 */
	private void startSlideShow() {
		mSlideshowIsRunning = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PAUSE);
		showPhoto();
		scheduleNextPhoto();
	}
	
	/**
	 * Stops advancing, lets the screen sleep again and cancels pending caption slides. Brings the
	 * caption back if it was up, shows the menus, then hides them again after 6000 ms.
	 */
	private void stopSlideshow() {
		if(mSlideshowIsRunning) {
			mSlideshowIsRunning = false;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_NEXT_PHOTO);
			mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEIN_CAPTIONS);
			mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEOUT_CAPTIONS);
			mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PLAY);
			if(mCaptionsAreVisible)
				mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEIN_CAPTIONS);
			// toggleTopAndBottomMenus brings the bars back. Its delayed slide-out is replaced just
			// below by a fresh timeout.
			if(!mPhotoBottomMenuOnScreen)
				toggleTopAndBottomMenus();
			mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT);
			mHandler.sendEmptyMessageDelayed(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT, globals.PHOTOGALLERY_MENU_SLIDEOUT_TIMEOUT);
		}
	}
	
	/**
	 * Refreshes the caption, credit and counter for mCurrentPhotoIndex, schedules caption or menu
	 * timers, saves the index and greys the end arrows. It does nothing until setupGallery has
	 * made the gallery visible, or when the index is past the loaded photos.
	 */
	private void showPhoto() {
		String description;
		
		if(mPhotoGalleryIsVisible && mCurrentPhotoIndex <= appProperties.getSelectedGalleryPhotos().size() - 1) {
			description = appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_brief();
			// Brief and credit may hold HTML. It is rendered to plain text, and null or empty
			// becomes an empty string.
			if (TextUtils.isEmpty(description)) description = "";
			else description = Html.fromHtml(description).toString();
			((TextView) findViewById(R.id.photogalleryactivity_photodescription)).setText(description);
			String source = appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_credit();
			if (TextUtils.isEmpty(source)) source = "";
			else source = Html.fromHtml(source).toString();
			((TextView) findViewById(R.id.photogalleryactivity_photosource)).setText(source);
			int childCount = mParentGalleryItem.getChild_count();
			// A gallery with fewer than 15 children whose loaded list is shorter than child_count
			// counts only the loaded photos, and trailing page views are dropped. For example,
			// child_count 12 with 10 loaded removes views 11 and 10 and shows "3 of 10".
			if(childCount < 15 && childCount > appProperties.getSelectedGalleryPhotos().size()) {
				childCount = appProperties.getSelectedGalleryPhotos().size();
				//Remove any old photos from the imageView arrays.
				for (int i = mPhotosImageViews.size() - 1; i >= childCount; i--){
					mPhotosImageViews.remove(i);
				}
			}
			((TextView) findViewById(R.id.photogalleryactivity_photo_count)).setText(Integer.toString(mCurrentPhotoIndex + 1) + " of " + childCount);
			// In a slideshow the captions slide up after 1 s, unless already up, and slide away
			// after 6 s. Otherwise the menu hide timer restarts.
			if(mSlideshowIsRunning) {
				if(!mCaptionsAreVisible)
					mHandler.sendEmptyMessageDelayed(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEIN_CAPTIONS, 1000);
				mHandler.sendEmptyMessageDelayed(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEOUT_CAPTIONS, 6000);
			} else {
				mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT);
				mHandler.sendEmptyMessageDelayed(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT, globals.PHOTOGALLERY_MENU_SLIDEOUT_TIMEOUT);
			}
			// Saved so that a later start not coming from the main screen reopens this photo.
			editor = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE).edit();
			editor.putInt("SHOWN_PHOTO_INDEX", mCurrentPhotoIndex);
			editor.commit();
			// Arrows turn grey at the ends: prev on index 0, next on the last loaded photo.
			if(mCurrentPhotoIndex == 0)
				((ImageView) findViewById(R.id.photogalleryactivity_photo_prev)).setBackgroundResource(R.drawable.photo_prev_gray);
			else
				((ImageView) findViewById(R.id.photogalleryactivity_photo_prev)).setBackgroundResource(R.drawable.photoprev_background);
			if(mCurrentPhotoIndex == appProperties.getSelectedGalleryPhotos().size() - 1)
				((ImageView) findViewById(R.id.photogalleryactivity_photo_next)).setBackgroundResource(R.drawable.photo_next_gray);
			else
				((ImageView) findViewById(R.id.photogalleryactivity_photo_next)).setBackgroundResource(R.drawable.photonext_background);
			// Page name for the analytics tracker, e.g. "Photos / section / gallery / title(3 of
			// 10)"; trackOmnitureEvent skips repeats.
			if(OmnitureGlobals.ENABLE_OAM)
				trackOmnitureEvent("Photos / " + appProperties.getSectionTitle() + " / " + appProperties.getGalleryTitle() + " / " + appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_title() + "(" + (mCurrentPhotoIndex + 1) + " of " + childCount + ")");
		}
	}
	
	/**
	 * Creates one ImageView, failure flag and inner container per page, using the same child-count
	 * clamp as showPhoto; every page starts unloaded and not failed. With child_count 40 and 15
	 * photos loaded this makes 40 pages, so later pages exist before their photos do.
	 */
	private void insertPhotoGalleryViews() {
		int childCount = mParentGalleryItem.getChild_count();
		if(childCount < 15 && childCount > appProperties.getSelectedGalleryPhotos().size())
			childCount = appProperties.getSelectedGalleryPhotos().size();
		mPhotosImageFailed = new Boolean[childCount];
		mPhotosContainers = new RelativeLayout[childCount];
		mPhotosImageViews.clear();
		for(int i = 0; i < childCount; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setTag(R.id.k_image_loaded, false);
			mPhotosImageViews.add(imageView);
			mPhotosImageFailed[i] = false;
			mPhotosContainers[i] = new RelativeLayout(mContext);
		}
	}
	
	/**
	 * Starts a background thread that gets the bitmap for one page and posts PHOTO_READY, or marks
	 * the page failed and posts CANNOTLOADPHOTO. It does nothing if the view already holds a
	 * loaded photo. Sources are tried in order: the SD card file for favorites; otherwise a saved
	 * SD copy, then the photo URL, then the article's alternate thumbnail.
	 */
	void loadPhoto(final int index, final int inSampleSize) {
		final ImageView iv = mPhotosImageViews.get(index);
		if(!(Boolean)iv.getTag(R.id.k_image_loaded)) {
			// Marks the view current so PHOTO_READY will accept this thread's bitmap; destroyItem
			// clears it.
			iv.setTag(R.id.k_image_valid, true);
			final Thread getPhotoT = new Thread(new Runnable() {
				public void run() {
					try {
						String stringUrl;
						Bitmap bm = null;
						if(appProperties.getPhotoGalleryActivityShowingFavoritePhotosFromSD()) {
							// Favorites are read only from the SD card, in a file named after the
							// content id plus .jpg.
							String filename = appProperties.getSelectedGalleryPhotos().get(index).get_content_id() + ".jpg";
							bm = StorageUtils.get_photo_from_sdcard(filename);
						} else {
							// Pages past the loaded photos end here without posting, so they keep
							// their spinner.
							if (index >= appProperties.getSelectedGalleryPhotos().size()) return;
							stringUrl = appProperties.getSelectedGalleryPhotos().get(index).getPhotoservice_url();
							String filename = appProperties.getSelectedGalleryPhotos().get(index).get_content_id() + ".jpg";
							// A copy saved by an earlier load is used without going to the
							// network.
							if(StorageUtils.photo_saved(filename)) {
								bm = StorageUtils.get_photo_from_sdcard(filename);
							} else {
								// Appends the display width, e.g. ".../720" on a 720 px wide
								// screen.
								stringUrl += "/" + mDisplayWidth;
								try {
									bm = getBitmapFromUrl(stringUrl, inSampleSize, bm);
								} catch(ThreadException ie) {
									ie.printStackTrace();
									if(bm == null)
										return;
								}
								// No bitmap, a bitmap of 20 px or less on either side, or a sample
								// size of 4 or more counts as unusable. Either way the article's
								// alternate thumbnail is tried next.
								if(bm == null || inSampleSize >= 4 || bm.getHeight() <= 20 || bm.getWidth() <= 20) {
									// Fall back to the article's alternate thumbnail.
									stringUrl = appProperties.getSelectedArticleItem().getAlternate_thumbnail_url();
									stringUrl += "/" + mDisplayWidth;
									try {
										bm = getBitmapFromUrl(stringUrl, inSampleSize, bm);
									} catch(ThreadException ie) {
										ie.printStackTrace();
										if(bm == null)
											return;
									}
									// Both sources failed: the slot is marked failed, and 101
									// rebuilds it with the failure text; the unusable bitmap is not shown.
									if(inSampleSize >= 4 || bm.getHeight() <= 20 || bm.getWidth() <= 20) {
										// Set before posting, so getInnerHolder, run by the
										// handler, builds the failure text.
										mPhotosImageFailed[index] = true;
										Message msg = Message.obtain();
										msg.what = globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_CANNOTLOADPHOTO;
										msg.arg1 = index;
										mHandler.sendMessage(msg);
										return;
									} else {
										// The fallback image is saved under the photo's file name,
										// so later loads take it from the card.
										StorageUtils.save_photo(bm, filename);
									}
								} else {
									StorageUtils.save_photo(bm, filename);
								}
							}
						}
						// A null here comes from the SD card paths; the general handler below
						// reports it as a failed load.
						if(bm == null) {
							throw new Exception();
						} 
						mPhotosImageFailed[index] = false;
						// The bitmap travels in msg.obj; the handler applies it only if the page
						// is still valid.
						Message msg = new Message();
						msg.what = globals.PHOTOGALLERYACTIVITY_PHOTO_READY;
						msg.arg1 = index;
						msg.obj = bm;
						mHandler.sendMessage(msg);
					} catch(ThreadException ie) {
						ie.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
						mPhotosImageFailed[index] = true;
						if(globals.ENABLE_LOGS)
							Log.e(TAG, "Interrupted by Exception " + this);
						Message msg = Message.obtain();
						msg.what = globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_CANNOTLOADPHOTO;
						msg.arg1 = index;
						mHandler.sendMessage(msg);
					}
				}
			});
			// Stored on the view so destroyItem and removePhotoGalleryViews can interrupt it.
			iv.setTag(R.id.k_thread_t, getPhotoT);
			getPhotoT.start();
		}
	}
	
	/**
	 * Reads the URL fully into memory and decodes it at the given sample size. On OutOfMemoryError
	 * it retries at double the size while the size is at most 16: starting at 1 it tries 2, 4, 8,
	 * 16 and 32, and a failure at 32 returns null. The caller's own inSampleSize does not change.
	 */
	private Bitmap getBitmapFromUrl(String stringUrl, int inSampleSize, Bitmap bm) throws ClientProtocolException, InterruptedException, IOException, ThreadException {
		Bitmap bitmap = null;
		InputStream instream = getInputStreamForUrl(stringUrl);
		try {
			// Checking interruption between the network read and the decode lets a destroyed page
			// stop early; ThreadException carries that back to loadPhoto.
			if(Thread.interrupted())
				throw new ThreadException();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeStream(instream, null, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Retry with a coarser sample size.
			if(inSampleSize <= 16) {
				bitmap = getBitmapFromUrl(stringUrl, inSampleSize * 2, bm);
			}
		}
		return bitmap;
    }
	
	/**
	 * Runs a GET with a new DefaultHttpClient, buffers the response entity and returns a stream
	 * over its content, checking for interruption after the request and after buffering.
	 */
	private InputStream getInputStreamForUrl(String stringUrl) throws InterruptedException, ClientProtocolException, IOException, ThreadException {
		HttpGet httpRequest = new HttpGet(stringUrl);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(httpRequest);
		InputStream instream = null;
		BufferedHttpEntity bufHttpEntity;
		if(Thread.interrupted())
			throw new ThreadException();
		// BufferedHttpEntity reads a non-repeatable body fully into memory at this point.
		bufHttpEntity = new BufferedHttpEntity(response.getEntity());
		if(Thread.interrupted())
			throw new ThreadException();
		instream = bufHttpEntity.getContent();
		if(bufHttpEntity != null) {
			bufHttpEntity.consumeContent();
		}
		return instream;
	}
	
	/**
	 * Tears down every page: it interrupts loader threads still running, drops loaded bitmaps and
	 * empties the view list, which leaves the adapter with zero pages. Back, trash and onDestroy
	 * call it.
	 */
	private void removePhotoGalleryViews() {
		for ( int i = 0; i < mPhotosImageViews.size(); i++ ) {
			ImageView imageView = mPhotosImageViews.get(i);
			Thread t = (Thread) imageView.getTag(R.id.k_thread_t);
			if(t != null && t.getState() != Thread.State.TERMINATED) {
				t.interrupt();
			}
	    	if((Boolean) imageView.getTag(R.id.k_image_loaded)) {
				imageView.setImageBitmap(null);
				imageView.setImageResource(0);
				imageView.destroyDrawingCache();
			}
		}
	    mPhotosImageViews.clear();
	}
	
	/**
	 * Builds the four 300 ms bar slides from the bars' current heights. For example, an 80 px
	 * bottom bar moves from 0 to 80 px down and back, and the top bar moves up by its own height.
	 * setFillAfter keeps each bar at its end position after the animation.
	 */
	private void init_animations() {
		int bottom_height = findViewById(R.id.photogalleryactivity_bottom).getHeight();
		int top_height = findViewById(R.id.photogalleryactivity_top).getHeight();
		mPhotoBottomMenuSlideOut = new AnimationSet(true);
		Animation bottomtranslationout = new TranslateAnimation(0, 0, 0, bottom_height);
		bottomtranslationout.setDuration(300);
		mPhotoBottomMenuSlideOut.addAnimation(bottomtranslationout);
		mPhotoBottomMenuSlideOut.setFillAfter(true);
		mPhotoBottomMenuSlideOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Buttons go GONE once the bar is off screen; the MENUS_SLIDEOUT and MENUS_SLIDEIN
				// cases test that visibility.
				hide_buttons();
				mMenusSlidingInProgress = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		mPhotoBottomMenuSlideIn = new AnimationSet(true);
		Animation bottomtranslationin = new TranslateAnimation(0, 0, bottom_height, 0);
		bottomtranslationin.setDuration(300);
		mPhotoBottomMenuSlideIn.addAnimation(bottomtranslationin);
		mPhotoBottomMenuSlideIn.setFillAfter(true);
		mPhotoBottomMenuSlideIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Unblocks toggleTopAndBottomMenus. Only the bottom animations clear the flag; the
				// top ones run alongside them.
				mMenusSlidingInProgress = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				show_buttons();
			}
		});
		
		mPhotoTopMenuSlideOut = new AnimationSet(true);
		Animation toptranslationout = new TranslateAnimation(0, 0, 0, top_height * -1);
		toptranslationout.setDuration(300);
		mPhotoTopMenuSlideOut.addAnimation(toptranslationout);
		mPhotoTopMenuSlideOut.setFillAfter(true);
		mPhotoTopMenuSlideOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		mPhotoTopMenuSlideIn = new AnimationSet(true);
		Animation toptranslationin = new TranslateAnimation(0, 0, top_height * -1, 0);
		toptranslationin.setDuration(300);
		mPhotoTopMenuSlideIn.addAnimation(toptranslationin);
		mPhotoTopMenuSlideIn.setFillAfter(true);
		mPhotoTopMenuSlideIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});
		mAnimationsNotInitialized = false;
	}
	
	/**
	 * Restores the bar buttons; favorites mode shows trash instead of share and favorite, as
	 * onCreate does.
	 */
	private void show_buttons() {
		mPhotoInfoButton.setVisibility(View.VISIBLE);
		mPhotoPrevButton.setVisibility(View.VISIBLE);
		mPhotoPlayButton.setVisibility(View.VISIBLE);
		mPhotoNextButton.setVisibility(View.VISIBLE);
		if(appProperties.getPhotoGalleryActivityShowingFavoritePhotosFromSD()) {
			mPhotoFavoriteButton.setVisibility(View.GONE);
			mPhotoShareButton.setVisibility(View.GONE);
			mPhotoTrashButton.setVisibility(View.VISIBLE);
		} else {
			mPhotoTrashButton.setVisibility(View.GONE);
			mPhotoFavoriteButton.setVisibility(View.VISIBLE);
			mPhotoShareButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void hide_buttons() {
		mPhotoInfoButton.setVisibility(View.GONE);
		mPhotoPrevButton.setVisibility(View.GONE);
		mPhotoPlayButton.setVisibility(View.GONE);
		mPhotoNextButton.setVisibility(View.GONE);
		mPhotoShareButton.setVisibility(View.GONE);
		mPhotoTrashButton.setVisibility(View.GONE);
		mPhotoFavoriteButton.setVisibility(View.GONE);
	}

	 /**
	  * Receives the lifecycle calls for the Facebook SDK, so a login in progress survives pause,
	  * resume and state saving.
	  */
	 private UiLifecycleHelper fb_uiHelper;
	    
	 /**
	  * Without loaded resources in AppProperties the activity finishes at once. Otherwise it
	  * restores or installs a Facebook session, finds the views, wires the buttons and starts the
	  * first load; setupGallery runs later, from the load task's onPostExecute.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	        
		 if(globals.ENABLE_LOGS)
			 Log.e(TAG, "onCreate");
	        
		 if (appProperties.getResources() == null) {
				finish();
			}
			else {
			 
		 		mActivity = this;
		 
		 		mActivityStartedFromNextActivity = false;
		 
				// The start-from-main-screen flag is one-shot: it is cleared in AppProperties and
				// kept locally for setupGallery.
				if (appProperties.getPhotoGalleryActivityStartedFromNextActivity()) {
					
					appProperties.setPhotoGalleryActivityStartedFromNextActivity(false);
					
					mActivityStartedFromNextActivity = true;		
				}
			
				fb_uiHelper = new UiLifecycleHelper(this, fb_callback);
				if (fb_uiHelper != null) fb_uiHelper.onCreate(savedInstanceState);
				
				Session session = Session.getActiveSession();
				// With no active session, one is restored from the saved state when there is one.
				if (session == null) {
					if (savedInstanceState != null) {
						session = Session.restoreSession(this, null, fb_callback, savedInstanceState);
					}
					Session.setActiveSession(session);
				}
				
				// requestWindowFeature has to come before setContentView, or the platform throws.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				mContext = this.getBaseContext();
				setContentView(R.layout.photogallery);
				
				this.mPhotoInfoButton = (ImageView) findViewById(R.id.photogalleryactivity_info_button);
				this.mPhotoPrevButton = (ImageView) findViewById(R.id.photogalleryactivity_photo_prev);
				this.mPhotoPlayButton = (ImageView) findViewById(R.id.photogalleryactivity_photo_play);
				this.mPhotoNextButton = (ImageView) findViewById(R.id.photogalleryactivity_photo_next);
				this.mPhotoShareButton = (ImageView) findViewById(R.id.photogalleryactivity_share_button);
				this.mPhotoTrashButton = (ImageView) findViewById(R.id.photogalleryactivity_trash_button);
				this.mPhotoFavoriteButton = (ImageView) findViewById(R.id.photogalleryactivity_favorite_button);
				
				// Determine screen width.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				mDisplayWidth = metrics.widthPixels;
				
				// Same button choice as show_buttons: favorites shown from the SD card can only be
				// trashed.
				if(appProperties.getPhotoGalleryActivityShowingFavoritePhotosFromSD()) {
					mPhotoShareButton.setVisibility(View.GONE);
					mPhotoFavoriteButton.setVisibility(View.GONE);
					mPhotoTrashButton.setVisibility(View.VISIBLE);
				} else {
					mPhotoTrashButton.setVisibility(View.GONE);
					mPhotoShareButton.setVisibility(View.VISIBLE);
					mPhotoFavoriteButton.setVisibility(View.VISIBLE);
				}
				mViewPager = (ViewPager) findViewById(R.id.photogalleryactivity_viewpager);
				
				((ImageView) findViewById(R.id.photogalleryactivity_info_button)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					// Each info tap restarts the menu hide timer, then toggles the captions
					// according to their current visibility.
					mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT);
					mHandler.sendEmptyMessageDelayed(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT, globals.PHOTOGALLERY_MENU_SLIDEOUT_TIMEOUT);
					if(findViewById(R.id.photogalleryactivity_photodescription).getVisibility() == View.VISIBLE) {
						mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_HIDE_PHOTO_INFO);
					} else {
						mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO_INFO);
					}
				}});

				((ImageView) findViewById(R.id.photogalleryactivity_photo_next)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					// Bounded by the loaded photo count; onPageSelected handles the rest once the
					// pager moves.
					if(mCurrentPhotoIndex + 1 < appProperties.getSelectedGalleryPhotos().size()) {
						mCurrentPhotoIndex = mCurrentPhotoIndex +1;
						mViewPager.setCurrentItem(mCurrentPhotoIndex,true);
					}
				}});

				((ImageView) findViewById(R.id.photogalleryactivity_photo_prev)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					if (mCurrentPhotoIndex - 1 >= 0) {
						mCurrentPhotoIndex = mCurrentPhotoIndex - 1; 
						mViewPager.setCurrentItem(mCurrentPhotoIndex,true);
					}
				}});

				((ImageView) findViewById(R.id.photogalleryactivity_photo_play)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					// When starting, the queued slide-out hides the bars. When stopping,
					// stopSlideshow removes that queued message and queues it again after the
					// timeout, so the bars stay for now.
					mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT);
					mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT);
					if(!mSlideshowIsRunning)
						startSlideShow();
					else
						stopSlideshow();
				}});

				((ImageView) findViewById(R.id.photogalleryactivity_favorite_button)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					// Bookmarks the current photo; add_item_to_favorites toasts whether it was
					// already saved.
					add_item_to_favorites(appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_content_id(), appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_parent_id());
				}});

				((ImageView) findViewById(R.id.photogalleryactivity_trash_button)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					// Un-bookmarks the photo, tears the gallery down, asks the favorites grid to
					// refresh by broadcast, and closes instead of reloading in place.
					remove_item_from_favorites(appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_content_id(), appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_parent_id());
					mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO);
					removePhotoGalleryViews();
					findViewById(R.id.photogalleryactivity_container).setVisibility(View.GONE);
					mPhotosImageViews.clear();
					mCurrentPhotoIndex = 0;
					Intent i = new Intent();
					i.setAction(globals.BROADCAST_MESSAGE_NEXT_ACTIVITY_UPDATE_FAVOTITE_PHOTOS_GRID_VIEW);
					sendBroadcast(i);
					finish();
				}});
				
				((ImageView) findViewById(R.id.photogalleryactivity_share_button)).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
					mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SHARE_PHOTO);
				}});

				stop_event_propagation();

				// Must be set before the load starts, since the load task's setupGallery consumes
				// it.
				mOnCreateTriggered = true;
				parseIncommingIntentParams(getIntent());
				
				// Both paths reset the failed-page list. Favorites load in one pass, and gallery
				// children start at page 0.
				if (mIsFavorite) {
					mGalleryFailIndex = new ArrayList<Integer>();
					loadFavoritePhotos();
				} else {
					mGalleryFailIndex = new ArrayList<Integer>();
					loadGalleryPhotosAtPageIndex(0);
				}
			}
		}
    
    /**
     * Called instead of recreation for the changes the activity handles itself. It measures the
     * width again and sets the adapter again so pages are rebuilt at the new width. setCurrentItem
     * may fire onPageSelected, which stops a running slideshow, so the flag is restored and the
     * slideshow restarted.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Determine screen width.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDisplayWidth = metrics.widthPixels;
		
		Boolean tempSlideshowIsRunning = mSlideshowIsRunning;
		
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setCurrentItem(mCurrentPhotoIndex, false);
		mSlideshowIsRunning = tempSlideshowIsRunning;
		if(mSlideshowIsRunning) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PAUSE);
			showPhoto();
			scheduleNextPhoto();
		}
	}
	
	/**
	 * Passes login results to the active Facebook session, which completes a login started by
	 * facebook_login.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads the favorite flag and the optional start index; missing extras leave mIsFavorite false
	 * and the index at 0.
	 */
	private void parseIncommingIntentParams(Intent incommingIntent) {
		if (incommingIntent != null 	&& incommingIntent.hasExtra(IS_FAVORITE_PHOTO) &&
					incommingIntent.getExtras().containsKey(IS_FAVORITE_PHOTO)) {
			
			mIsFavorite = incommingIntent.getExtras().getBoolean(IS_FAVORITE_PHOTO);
			if (incommingIntent.getExtras().containsKey(FAVORITE_PHOTO_INDEX)) {
				mOriginalIncomingFavoritePhotoIndex = incommingIntent.getExtras().getInt(FAVORITE_PHOTO_INDEX);
			}				
		}
	}
	
	/**
	 * Favorites load as a single page 0, with no progress dialog.
	 */
	private void loadFavoritePhotos() {
		mPagingIndex = 0;
		
		new GetAllFavoritePhotosForGallery().execute();

	}
	
	/**
	 * Records the page and shows a progress dialog that can be cancelled only for page 0. It then
	 * starts the fetch unless this page is known to lie past the end.
	 */
	private void loadGalleryPhotosAtPageIndex(int indexToLoad) {
		mPagingIndex = indexToLoad;

		progressDialog = ProgressDialog.show(this, "", "Loading Photos...");
		
		if (indexToLoad > 0) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setCancelable(true);
		}

		if(!mGalleryFailIndex.contains(mPagingIndex)) {
			new GetChildrenOfParentForGallery().execute(appProperties.getSelectedArticleItem().get_content_id());
		}
	}
	
	/**
	 * Saves the slideshow flag along with the Facebook session state; onRestoreInstanceState
	 * resumes a running slideshow from it.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("mSlideshowIsRunning", mSlideshowIsRunning);
		if (fb_uiHelper != null) fb_uiHelper.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restarting mirrors startSlideShow, with the flag already set from the bundle.
		mSlideshowIsRunning = savedInstanceState.getBoolean("mSlideshowIsRunning");
		if(mSlideshowIsRunning) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PAUSE);
			showPhoto();
			scheduleNextPhoto();
		}
	}

	/**
	 * Runs after each load. On the first call only, it builds the page views, shows the container,
	 * applies the saved caption visibility and picks the start index. Every call installs a new
	 * adapter and the touch and page listeners, then shows the current photo.
	 */
	private void setupGallery() {
		
		if(mOnCreateTriggered) {
			mOnCreateTriggered = false;
			insertPhotoGalleryViews();
			findViewById(R.id.photogalleryactivity_container).setVisibility(View.VISIBLE);
			// A one-photo gallery hides the play button.
			if(appProperties.getSelectedGalleryPhotos().size() == 1)
				findViewById(R.id.photogalleryactivity_photo_play).setVisibility(View.GONE);
			mPhotoGalleryIsVisible = true;
	
			SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
			Boolean showPhotoInfo = settings.getBoolean("SHOW_PHOTO_INFO", false);
			if(showPhotoInfo) {
				mCaptionsAreVisible = true;
				findViewById(R.id.photogalleryactivity_photodescription).setVisibility(View.VISIBLE);
				findViewById(R.id.photogalleryactivity_photosource).setVisibility(View.VISIBLE);
			} else {
				mCaptionsAreVisible = false;
				findViewById(R.id.photogalleryactivity_photodescription).setVisibility(View.GONE);
				findViewById(R.id.photogalleryactivity_photosource).setVisibility(View.GONE);
			}
	
			//When started from the main activity, take the shown photo index from the app properties
			//and store it in the preferences; otherwise restore it from the preferences.
	
			if (mActivityStartedFromNextActivity) {
				mActivityStartedFromNextActivity = false;
				if(globals.ENABLE_LOGS) Log.e(TAG, "activity is started from the main (next) activity");
				mCurrentPhotoIndex = (appProperties.getPhotoGalleryActivityShownPhotoIndex());
				editor = settings.edit();
				editor.putInt("SHOWN_PHOTO_INDEX", mCurrentPhotoIndex);
				editor.commit();
			} else {
				if(globals.ENABLE_LOGS) Log.e(TAG, "activity is NOT started from the main (next) activity");
				mCurrentPhotoIndex = settings.getInt("SHOWN_PHOTO_INDEX", 0);
			}
			if(globals.ENABLE_LOGS) Log.e(TAG, "onStart: mCurrentPhotoIndex = " + mCurrentPhotoIndex);
		}
		
		// A new adapter makes the pager ask getCount again and rebuild its pages after the photo
		// list changed.
		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);

		// Toggle the menus on a tap; drags and swipes are ignored.
		
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			// TOUCH_FALSE while a gesture is open, TOUCH_TRUE when it qualifies as a tap, and
			// TOUCH_COMPLETED once the tap is acted on, so the rest of the gesture is ignored.
			private TouchStates touchState = TouchStates.TOUCH_FALSE;
			private float downX = 0,downY = 0;
			final static int TOUCH_DELAY = 200;
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					touchState=TouchStates.TOUCH_FALSE;
					downX = event.getX();
					downY = event.getY();
					break;
					
				case MotionEvent.ACTION_UP:
					// A release within 2 px of the press is a tap, e.g. down at (100,200) and up
					// at (101,201).
					if(touchState == TouchStates.TOUCH_FALSE) {
						if (
								(Math.abs(event.getX() - downX) < 2) &&
								(Math.abs(event.getY() - downY) < 2) )
							touchState=TouchStates.TOUCH_TRUE;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (touchState == TouchStates.TOUCH_FALSE) {
						// A press held still for more than 200 ms also counts, without waiting for
						// the release.
						if(event.getEventTime() - event.getDownTime() > TOUCH_DELAY &&
								(Math.abs(event.getX() - downX) < 2) &&
								(Math.abs(event.getY() - downY) < 2) )
							touchState = TouchStates.TOUCH_TRUE;
					}
					break;
				}
				
				if(touchState==TouchStates.TOUCH_TRUE) {
					if(mSlideshowIsRunning)
						stopSlideshow();

					toggleTopAndBottomMenus();
					
					touchState = TouchStates.TOUCH_COMPLETED;
				}
				// Returning false leaves the event to the pager, so swipes still change pages.
				return false;
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
					// Manual swipes end a slideshow; slideshow advances pass through because
					// mIsFromSlideshow is set.
					if(mSlideshowIsRunning && !mIsFromSlideshow) {
						stopSlideshow();
					}
					mIsFromSlideshow = false;
					mCurrentPhotoIndex = index;
					mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEIN_CAPTIONS); // remove any pending slidein/slideout caption messages
					mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEOUT_CAPTIONS);
					// SHOW_PHOTO updates the caption and counter through the handler.
					mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO);
					
					int childCount = mParentGalleryItem.getChild_count();
					if(childCount < 15 && childCount > appProperties.getSelectedGalleryPhotos().size())
						childCount = appProperties.getSelectedGalleryPhotos().size();		
					// Reaching the last loaded photo loads the next page of 15 while more children
					// exist. With child_count 40: at photo 15 of 15, 15 < 40 loads page 1; at the
					// end of page 1, 30 < 40 loads page 2; at page 2, 45 < 40 stops.
					if(index == appProperties.getSelectedGalleryPhotos().size() - 1) {
						if(appProperties.getSelectedGalleryPhotos().size() < childCount) {
							if((mPagingIndex + 1) * 15 < childCount)
								loadGalleryPhotosAtPageIndex(mPagingIndex + 1);
						}
					}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Page 0 is already current after setAdapter, so setCurrentItem(0) would not fire
		// onPageSelected and showPhoto is called directly. Other indexes reach showPhoto through
		// onPageSelected.
		if(mCurrentPhotoIndex == 0)
			showPhoto(); 
		else
			mViewPager.setCurrentItem(mCurrentPhotoIndex);
	}
	
	/**
	 * True only between a slideshow tick's setCurrentItem and the onPageSelected it triggers.
	 */
	private boolean mIsFromSlideshow = false;
	
	ViewPager mViewPager;
	ViewPagerAdapter mViewPagerAdapter;
	
	private enum TouchStates {
		TOUCH_TRUE,
		TOUCH_FALSE,
		TOUCH_COMPLETED
	}
	
	/**
	 * Pages are the entries of mPhotosImageViews. Each page is an outer container as wide as the
	 * screen, wrapping the position's reusable inner container, which holds a spinner or failure
	 * text under the ImageView.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		
		LayoutInflater layoutInflaterService = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public Object instantiateItem(View collection, final int position) {
			// Starts the load at full resolution, sample size 1; a page that already holds its
			// photo is left alone.
			loadPhoto(position, 1);
			RelativeLayout photoContainer = getPhotoHolder(position);
			((ViewPager) collection).addView(photoContainer, 0);
			return photoContainer;
		}
		
		@SuppressLint("InlinedApi")
		public RelativeLayout getPhotoHolder(int position) {
			RelativeLayout photoContainer = new RelativeLayout(mContext);
			LayoutParams layoutParams = new LayoutParams(mDisplayWidth, LayoutParams.MATCH_PARENT);
			photoContainer.setLayoutParams(layoutParams);
			photoContainer.addView(getInnerHolder(position));
			return photoContainer;
		}
		
		@SuppressLint("InlinedApi")
		public RelativeLayout getInnerHolder(int position) {
			// The inner container is reused across instantiations and after a failure, so it is
			// emptied first.
			mPhotosContainers[position].removeAllViews();
			LayoutParams layoutParams = new LayoutParams(mDisplayWidth, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mPhotosContainers[position].setLayoutParams(layoutParams);
			// The indicator is added before the ImageView, so the photo draws on top of it once
			// set.
			if(mPhotosImageFailed[position]) {
				TextView photoFailedTV = new TextView(mContext);
				photoFailedTV.setText("Photo failed to load");
				RelativeLayout.LayoutParams pbRelativeLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pbRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				pbRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				mPhotosContainers[position].addView(photoFailedTV, pbRelativeLayoutParams);
			} else {
				ProgressBar pb = (ProgressBar) layoutInflaterService.inflate(R.layout.photoprogressbar, null);
				RelativeLayout.LayoutParams pbRelativeLayoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pbRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				pbRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				mPhotosContainers[position].addView(pb, pbRelativeLayoutParams);
			}
			RelativeLayout.LayoutParams photoRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			photoRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			photoRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ImageView imageView = mPhotosImageViews.get(position);
			mPhotosContainers[position].addView(imageView, photoRelativeLayoutParams);
			return mPhotosContainers[position];
		}
		
		@Override
		public void destroyItem(View collection, int position, Object view) {
			// Stops the loader, marks the view invalid so a late bitmap is ignored and unloaded so
			// the next instantiateItem reloads it, then frees the bitmap.
			ImageView imageView = mPhotosImageViews.get(position);
			Thread t = (Thread) imageView.getTag(R.id.k_thread_t);
			if(t != null && t.getState() != Thread.State.TERMINATED) {
				t.interrupt();
			}
			imageView.setTag(R.id.k_image_valid, false);
			imageView.setTag(R.id.k_image_loaded, false);
			imageView.setImageBitmap(null);
			imageView.setImageResource(0);
			imageView.destroyDrawingCache();
			RelativeLayout rl = (RelativeLayout) view;
			// Emptying the outer container detaches the reused inner one, which would otherwise
			// still have a parent when added to a new page.
			rl.removeAllViews();
			((ViewPager) collection).removeView(rl);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Equals the views built by insertPhotoGalleryViews, less any trimmed by showPhoto,
			// and can exceed the number of loaded photos.
			return mPhotosImageViews.size();
		}
	}

	/**
	 * Slides the bars out if they are shown, or in with a hide timer if they are hidden. It is
	 * ignored while a bar slide is running; the bottom animation's listeners clear that flag.
	 */
	private void toggleTopAndBottomMenus() {
		if(!mMenusSlidingInProgress) {
			mMenusSlidingInProgress = true;
			mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT); 
			if(mPhotoBottomMenuOnScreen) {
				if(globals.ENABLE_LOGS) Log.e(TAG, "slideout !");
				mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT);
				
			} else {
				if(globals.ENABLE_LOGS) Log.e(TAG, "slidein !");
				mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEIN);
				mHandler.sendEmptyMessageDelayed(globals.PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT, globals.PHOTOGALLERY_MENU_SLIDEOUT_TIMEOUT);
			}
		}
	}
	
	/**
	 * Long presses on the two bars are reported as handled.
	 */
	private void stop_event_propagation() {
		//Consume long clicks on the top and bottom menu layouts.
		((RelativeLayout) findViewById(R.id.photogalleryactivity_bottom)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) { 
				return true; 
			}
		});
		((RelativeLayout) findViewById(R.id.photogalleryactivity_top)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) { 
				return true;
			}
		});	
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        if (fb_uiHelper != null) fb_uiHelper.onResume();
        
        // Keeps the soft keyboard hidden whenever the gallery comes back to the front.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(globals.ENABLE_LOGS)
        	Log.e(TAG, "onResume");
    }
    
    @Override
	protected void onPause() {
		if(globals.ENABLE_LOGS)
			Log.e(TAG, "onPause");
		if (fb_uiHelper != null) fb_uiHelper.onPause();
		super.onPause();
	}
    
    /**
     * Removes queued slideshow and caption messages so nothing advances while stopped; menu
     * messages stay queued.
     */
    @Override
	protected void onStop() {
		if(globals.ENABLE_LOGS)
			Log.e(TAG, "onStop");
		mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_NEXT_PHOTO); // remove any pending next message
		mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO_INFO); // remove any pending show captions message
		mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEIN_CAPTIONS); // remove any pending caption slide-in message
		mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEOUT_CAPTIONS); // remove any pending caption slide-out message
		super.onStop();
	}

    /**
     * Sets the flag before clearing the queue, so anything that loader threads or animations post
     * afterwards is ignored.
     */
    @Override
	protected void onDestroy() {
		if(globals.ENABLE_LOGS) Log.e(TAG, "onDestroy");
		if (fb_uiHelper != null) fb_uiHelper.onDestroy();
		mOnDestroyTriggered = true;
		mHandler.removeCallbacksAndMessages(null);
		removePhotoGalleryViews();
		mCurrentPhotoIndex = 0;
        System.gc();
		super.onDestroy();
	}
   
    /**
     * Sends a page name only when it differs from the last one tracked, so showing the same photo
     * again sends nothing.
     */
    private void trackOmnitureEvent(String tag) {
		appProperties.setOmniture(this);
    	String pageName = "Android / " + market.getOAMAppName() + " - " + tag;
    	if(!pageName.equals(appProperties.getLastOmniturePageName())) {
	    	appProperties.setLastOmniturePageName(pageName);
			appProperties.getOmniture().trackAppState(pageName);
    	}
	}
	

	/**
	 * Back while the gallery is visible tears it down and finishes with RESULT_OK. Other keys, or
	 * back with the container hidden, get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false; 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (findViewById(R.id.photogalleryactivity_container).getVisibility() == View.VISIBLE)) {
			mPhotoGalleryIsVisible = false;
			mHandler.removeMessages(globals.PHOTOGALLERYACTIVITY_SHOW_PHOTO);
			removePhotoGalleryViews();
			findViewById(R.id.photogalleryactivity_container).setVisibility(View.GONE);
			mPhotosImageViews.clear();
			mCurrentPhotoIndex = 0;
			Intent mIntent = new Intent();
			setResult(RESULT_OK, mIntent);
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	//FACEBOOK LOGIN
	final int fbRetryMax = 5; 
	int fbRetryCount = 0;
	boolean fbUserInitiated = false;
	String fbMessage = null;
	
	/**
	 * Makes sure an active session exists, replacing a closed one, and opens it. With no access
	 * token it opens for read with read_stream; with a token it opens for publish with
	 * globals.PERMISSIONS. An already open session goes through openActiveSession, and fb_callback
	 * posts once the state becomes OPENED.
	 */
	private void facebook_login() {

		Session session = Session.getActiveSession();
			
		if (session == null || session.getState().isClosed()) {
			session = new Session(mActivity);
			Session.setActiveSession(session);
		}
		
		if (!session.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
			if (openRequest != null) {
				String accessToken = session.getAccessToken();
	            openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
	            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				openRequest.setCallback(fb_callback);
	            if (accessToken == null || accessToken.length() == 0) {
	                openRequest.setPermissions(Arrays.asList("read_stream"));
	                session.openForRead(openRequest);
	            } else {
	                openRequest.setPermissions(globals.PERMISSIONS);
	                session.openForPublish(openRequest);
	            }
			}
		} else {
			Session.openActiveSession(this, true, fb_callback);
		}
	}
	
	/**
	 * On OPENED or a token update the pending post runs. On close or a failed login, a fresh
	 * session replaces the old one so the next share starts a new login.
	 */
	private Session.StatusCallback fb_callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null) exception.printStackTrace();
			switch (state) {
			case OPENED:
			case OPENED_TOKEN_UPDATED:
				performPublish(globals.PendingAction.POST_STATUS_UPDATE);
				break;
			case CLOSED:
			case CLOSED_LOGIN_FAILED:
				Session.setActiveSession(new Session(mActivity));
				break;
			}
		}
	};

	/**
	 * Shows the feed dialog for the current photo only when the user asked to share on Facebook;
	 * the flag is cleared first, so each request shows it at most once. Null or empty fields are
	 * not set, and a missing thumbnail falls back to the default share picture string resource.
	 */
	public void getMessageDialog() {
		if (fbUserInitiated) {
			fbUserInitiated = false;
			WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(mActivity,
					Session.getActiveSession()).setOnCompleteListener(new WebDialog.OnCompleteListener() {
																					
																					@Override
																					public void onComplete(Bundle values, FacebookException error) {
																						// A post id means the post went through; a cancel
																						// arrives as FacebookOperationCanceledException and
																						// shows nothing.
																						if (error == null) {
																							
																							final String postId = values.getString("post_id");
																							if (postId != null) {
																								Toast.makeText(mActivity.getApplicationContext(), "Facebook post successful." ,Toast.LENGTH_SHORT ).show();
																							} 
																							
																						} else if (!(error instanceof FacebookOperationCanceledException)) {
																							Toast.makeText(mActivity.getApplicationContext(), "Error posting to Facebook", Toast.LENGTH_SHORT ).show();
																						} 
																					}

								});

			if (appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_title()!= null) 
				feedDialogBuilder.setName(appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_title());
			if (appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_url() != null && appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_url().length() > 0)
				feedDialogBuilder.setLink(appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_url());
			if (appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_thumbnail()!= null && appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_thumbnail().length() > 0)
				feedDialogBuilder.setPicture(appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_thumbnail());
			else
				feedDialogBuilder.setPicture(mContext.getResources().getString(R.string.default_share_pic)); 
			if (appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).getPhotoservice_url()!= null && appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).getPhotoservice_url().length() > 0)
				feedDialogBuilder.setSource(appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).getPhotoservice_url());
			if (appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_brief()!= null && appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_brief().length()> 0)
				feedDialogBuilder.setDescription(appProperties.getSelectedGalleryPhotos().get(mCurrentPhotoIndex).get_brief());
			
			feedDialogBuilder.build().show();
		}
	}
	
	/**
	 * Action waiting for a session; handlePendingAction consumes it.
	 */
	private globals.PendingAction mPendingAction = globals.PendingAction.NONE;
	/**
	 * Stores the action and runs it at once when an active session object exists; with no session
	 * the action is dropped.
	 */
	public void performPublish(globals.PendingAction action) {
		Session session = Session.getActiveSession();
		if (session != null) {
			mPendingAction = action;
			handlePendingAction();
		}
	}
	
    private void handlePendingAction() {
        // Reset before dispatch, so an action runs once even if it re-enters performPublish.
        globals.PendingAction previouslyPendingAction = mPendingAction;
        mPendingAction = globals.PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
            	getMessageDialog();
            	break;
            case NONE:
            default:
                break;
        }
    }
    
	/**
	 * True only with an active session whose permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null 
				&& session.getPermissions().contains("publish_actions");
	}	
	
	/**
	 * Favoriting is a flag on the cached content item, keyed by content id and parent id; a photo
	 * already bookmarked is left as it is.
	 */
	private void add_item_to_favorites(String content_id, String parent_id) {
		if(DSCacheAccessHelper.getIsBookMarked(mContext, content_id, parent_id))
			mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_ALREADY_SAVED_TO_FAVORITES);
		else {
			DSCacheStoreHelper.updateContentItemFavorited(mContext, content_id, parent_id, true);
			mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_SAVED_TO_FAVORITES);
		}
	}
	
	private void remove_item_from_favorites(String content_id, String parent_id) {
		DSCacheStoreHelper.updateContentItemFavorited(mContext, content_id, parent_id, false);
		mHandler.sendEmptyMessage(globals.PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_REMOVED_FROM_FAVORITES);
	}
	
	Dialog mSharingDialog = null;
	
	/**
	 * Builds the share dialog once and caches it. List position 0 is email, 1 is Facebook and 2 is
	 * the tweet screen.
	 */
	private void setupSharingDialog() {
		if (mSharingDialog == null) {
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Read before dismissing, so the shared photo is the one on screen at the tap.
					int index = mCurrentPhotoIndex;
					mSharingDialog.dismiss();
					if (position == 0) {
						if(OmnitureGlobals.ENABLE_OAM)
							trackOmnitureEvent("Share (Email) screen");
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						String subject = appProperties.getSelectedGalleryPhotos().get(index).get_title(); 
						// Body holds the market name, title, brief, photo URL and a store link
						// built from the package name.
						String body = "From the " + market.getMarketName() + ":\n\n" + appProperties.getSelectedGalleryPhotos().get(index).get_title() + "\n\n" + appProperties.getSelectedGalleryPhotos().get(index).get_brief() + "\n\nThe photo can be viewed at:\n" + appProperties.getSelectedGalleryPhotos().get(index).getPhotoservice_url()+ "\n\nGet the " + market.getMarketName() + " Android app from Google Play.\nhttp://play.google.com/store/apps/details?id=" + mContext.getApplicationContext().getPackageName();
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					} else if (position == 1) {
						if(OmnitureGlobals.ENABLE_OAM)
							trackOmnitureEvent("Share (Facebook) screen");
						// Marks the request, so getMessageDialog shows the dialog once the session
						// is open, either at once or after login.
						fbUserInitiated = true;
						Session session = Session.getActiveSession();
						if (session != null && session.getState().isOpened()) {
							performPublish(globals.PendingAction.POST_STATUS_UPDATE);
						} else {
							facebook_login();
						}
					} else if (position == 2) {
						if(OmnitureGlobals.ENABLE_OAM)
							trackOmnitureEvent("Share (Twitter) screen");
						// PostTweetActivity gets the title and link through AppProperties.
						appProperties.setTweetPostTitle(appProperties.getSelectedGalleryPhotos().get(index).get_title());
						appProperties.setTweetPostLink(appProperties.getSelectedGalleryPhotos().get(index).getPhotoservice_url());
						Intent i = new Intent(mContext, PostTweetActivity.class);
						startActivityForResult(i, globals.ACTIVITY_POSTTWEET);
					}
				}
			};
			mSharingDialog = DialogUtil.getSharingDialog(this, onItemClickListener);
			mSharingDialog.show();
		}
	}
	
	/**
	 * Loads all bookmarked images from the cache database in one pass. It stands in a synthetic
	 * parent whose child_count is their number, so the paging logic treats them as one complete
	 * gallery.
	 */
	private class GetAllFavoritePhotosForGallery extends AsyncTask<String, Void, Integer> {
		
		ArrayList<ContentItem> items;

		@Override
		protected Integer doInBackground(String... params) {
			
			Cursor favoritePhotoRecordsCursor = DSCacheAccessHelper.getAllBookmarkedForType(mContext, "Image"); 
			items = DSContentObjectToDatabaseMapping.getContentItemArrayListFromCursor(favoritePhotoRecordsCursor);
			mParentGalleryItem = new ContentItem();
			mParentGalleryItem.setChild_count(items.size());
			favoritePhotoRecordsCursor.close();
			return items.size();
			
			
		} // end doInBackground
		
		@Override
		protected void onPostExecute(Integer result) {

			try {
				int childCount = mParentGalleryItem.getChild_count();
				// The clamp compares against the list held before these items are stored. With
				// paging index 0 the fail check below never records anything.
				if(childCount < 15 && childCount > appProperties.getSelectedGalleryPhotos().size())
					childCount = appProperties.getSelectedGalleryPhotos().size();		
				if(childCount < mPagingIndex * 15)
					mGalleryFailIndex.add(mPagingIndex);

				appProperties.setSelectedGalleryPhotos(items);

				setupGallery();
				
				// The incoming favorite index overrides the one setupGallery chose.
				mCurrentPhotoIndex = mOriginalIncomingFavoritePhotoIndex;
				mViewPager.setCurrentItem(mCurrentPhotoIndex, false);

				
				mViewPagerAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches one page of up to 15 image children of the selected article and sets the shared
	 * photo list to the returned items.
	 */
	private class GetChildrenOfParentForGallery extends AsyncTask<String, Void, Integer> {
		
		ArrayList<ContentItem> items;
		String parentID = "";

		@Override
		protected Integer doInBackground(String... params) {
			parentID = params[0];
			mParentGalleryItem = DSCacheInterface.PullContentItemFromCache(mContext, parentID);
			// A parent that is not in the cache (a search result) keeps the photos handed in.
			if (mParentGalleryItem == null) {
				mParentGalleryItem = new ContentItem();
				mParentGalleryItem.setChild_count(appProperties.getSelectedGalleryPhotos().size());
				return 0;
			}
			int childCount = mParentGalleryItem.getChild_count();
			if(childCount < 15 && childCount > appProperties.getSelectedGalleryPhotos().size())
				childCount = appProperties.getSelectedGalleryPhotos().size();		
			// Later pages and empty parents force the fetch. The flag lives on the activity, so it
			// stays set for later pages.
			if(mPagingIndex > 0 || childCount < 1)
				force = true;
			// Passes the parent id, the page index and a page size of 15, with options that limit
			// the request to image children, the parent item and force.
			items = DSWebCacheInterface.PullContentChildrenOfItemAndCache(mContext, 
					parentID, 
					 mPagingIndex,
					 15,
					"minimal",
					"photo",
					 true,
					"&child_types=image",
					mParentGalleryItem,
					force);
			return items.size();
		} // end doInBackground
		
		@Override
		protected void onPostExecute(Integer result) {
			try {
				// Dismissed first, so the dialog closes even if a later step throws.
				progressDialog.dismiss();
				int childCount = mParentGalleryItem.getChild_count();
				if(childCount < 15 && childCount > appProperties.getSelectedGalleryPhotos().size())
					childCount = appProperties.getSelectedGalleryPhotos().size();		
				// E.g. child_count 20 at page 2: 20 < 30, so page 2 is recorded and not fetched
				// again.
				if(childCount < mPagingIndex * 15)
					mGalleryFailIndex.add(mPagingIndex);
				// items is null when the parent was not cached, and the photos handed in are kept.
				if (items != null)
					appProperties.setSelectedGalleryPhotos(items);
				// setupGallery may stop a running slideshow through onPageSelected, so the state
				// is captured first and the slideshow restarted after.
				boolean slideShowRunning = mSlideshowIsRunning;
				setupGallery();
				mViewPagerAdapter.notifyDataSetChanged();
				if(slideShowRunning)
					startSlideShow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
