package com.cyvarix.next;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.StorageUtils;
import com.comscore.instrumentation.InstrumentedActivity;
import com.evteno.activities.EvteNoWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PhotosActivity extends InstrumentedActivity {
	private static final String TAG = PhotosActivity.class.getSimpleName();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called and the key is still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
	
	private void cleanupFirstImage() {
		findViewById(R.id.photosmainview_play).setVisibility(View.GONE);
		ImageView imageView = ((ImageView) PhotosActivity.this.findViewById(R.id.photosmainview_firstimage));
		imageView.setImageDrawable(mResources
				.getDrawable(R.drawable.transparent));
		if(mGalleryFirstImage != null) {
			mGalleryFirstImage.recycle();
			mGalleryFirstImage = null;
		}
	}
	private Context mContext = null;
	private Activity mActivity;
	private AppProperties appProperties = AppProperties.getSingleInstance();
	private BaseMarket market = appProperties.getMarket();

	private Handler mMainHandler = new MainHandler();
	private int mDisplayWidth = 0;

	private ArrayList<ContentItem> mGalleryItems = new ArrayList<ContentItem>();


	BottomGalleryAdapter mBottomGalleryAdapter = null;
	private int mGalleryPosition;
	private Resources mResources;
	Bitmap mGalleryFirstImage = null;

	// Dialog for gallery section selection
	AlertDialog mGallerySectionSelectAlertDialog = null;

	private int mSelectedGallerySection = 0;
	private Boolean mOnDestroyTriggered = false;
	ExecutorService mExecutorService = Executors.newFixedThreadPool(20);
	boolean mFirstRun = true;
	private int mSelectedGallerySectionClicked = 0;
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// if the main handler is used and the onDestroy actions were handled
			// the return
			if (mOnDestroyTriggered)
				return;

			// determine what message was passed
			switch (msg.what) {
			// a gallery thumbnail was loaded or the gallery selection changed
			case globals.PHOTOSACTIVITY_UPDATE_GALLERY_DATA:
				// let the user know we've got the photos
				if (mGalleryItems.size() > 0) {
					findViewById(R.id.photosmainview_gallery_progressbar)
							.setVisibility(View.GONE);
				}

				// update gallery view
				if (mBottomGalleryAdapter != null) {
					mBottomGalleryAdapter.notifyDataSetChanged();
				}

				break;
			// we retrieved the first gallery photo	
			case globals.PHOTOSACTIVITY_UPDATE_GALLERY_FIRST_IMAGE:
				// release the progress bar in the main pane
				findViewById(R.id.photosmainview_firstimage_progressbar).setVisibility(View.GONE);

				// show the first photo from the photo gallery in the main pane
				ImageView imageView = ((ImageView) PhotosActivity.this.findViewById(R.id.photosmainview_firstimage));
				imageView.setVisibility(View.VISIBLE);
				
				// mGalleryFirstImage may be null after a failed load, which leaves the image view
				// empty.
				if (mGalleryFirstImage != null) {
					imageView.setImageBitmap(null);
					imageView.setImageBitmap(mGalleryFirstImage);
				}
				
				((ImageView) PhotosActivity.this.findViewById(R.id.photosmainview_firstimage)).setImageBitmap(mGalleryFirstImage);

				findViewById(R.id.photosmainview_play).setVisibility(View.VISIBLE);

				if (mGalleryItems.size() > 0) {
					if(OmnitureGlobals.ENABLE_OAM) {
						// Omniture
						trackOmnitureEvent("Photos / "
								+ appProperties.getSectionTitle() + " / "
								+ mGalleryItems.get(mGalleryPosition)
								.get_title());
					}
				}

				break;
			// updates the section button title
			case globals.PHOTOSACTIVITY_UPDATE_GALLERY_SECTION_BUTTON:
				// mSelectedGallerySection must be a valid index into getSections().
				String section_title = appProperties.getSections().get(mSelectedGallerySection).getmName();
				((Button) findViewById(R.id.photosmainview_section_button)).setText(section_title.trim());
				// set the global variable so that the title can be
				// tracked by omniture
				appProperties.setSectionTitle(section_title);
				break;
			// clears the main image and the gallery for a refresh
			case globals.PHOTOSACTIVITY_CLEANUP_GALLERY:
				ImageView imageView2 = ((ImageView) PhotosActivity.this.findViewById(R.id.photosmainview_firstimage));
				imageView2.setImageDrawable(mResources.getDrawable(R.drawable.transparent));
				((TextView) findViewById(R.id.photosmainview_gallery_title)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.photosmainview_gallery_title)).setText("");
				// 703 resets position to 0 and releases every thumbnail before emptying the list.
				// It then redraws so the adapter does not show released bitmaps.
				mGalleryPosition = 0;
				for(int i =0; i<mGalleryItems.size(); i++) {
					if (mGalleryItems.get(i).get_thumbnailbitmap() != null) {
						mGalleryItems.get(i).get_thumbnailbitmap().recycle();
						mGalleryItems.get(i).set_thumbnailbitmap(null);
					}
					mGalleryItems.get(i).getPhotos().clear();
				}
				mGalleryItems.clear();
				
				// update gallery view
				if (mBottomGalleryAdapter != null) {
					mBottomGalleryAdapter.notifyDataSetChanged();
				}
				break;
			// updates the gallery title on photos main activity
			case globals.PHOTOSACTIVITY_UPDATE_GALLERY_TITLE:
				// Update gallery title
				if (mGalleryPosition < mGalleryItems.size()) {
					String gallery_title = mGalleryItems.get(mGalleryPosition).get_title();
					((TextView) findViewById(R.id.photosmainview_gallery_title)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.photosmainview_gallery_title)).setText(Html.fromHtml(gallery_title));
					// set the global variable so that the gallery title can be
					// tracked by omniture
					appProperties.setGalleryTitle(gallery_title);
				}
				break;
			// clean up first image
			case globals.PHOTOSACTIVITY_CLEANUP_GALLERY_FIRST_IMAGE:
				cleanupFirstImage();
				break;
			// no galleries were found for the requested section
			case globals.PHOTOSACTIVITY_SHOW_NO_GALLERY_IN_SECTION_TOAST:
				// cancel the thumbnail progress bar
				findViewById(R.id.photosmainview_firstimage_progressbar).setVisibility(View.GONE);

				// cancel the main gallery progress bar
				findViewById(R.id.photosmainview_gallery_progressbar).setVisibility(View.GONE);

				// notify the user we've got an error
				Toast.makeText(
							mContext,
							"No photos in section "
									+ appProperties.getSections()
											.get(msg.arg1)
											.getmName(),
							Toast.LENGTH_LONG).show();
				break;
			// loading gallery data for the requested section failed
			case globals.PHOTOSACTIVITY_SHOW_CANNOT_LOAD_GALLERY_DATA_TOAST:
				// inform the user that the request for gallery data failed
				Toast.makeText(
						mContext,
						"Cannot load gallery data for section "
								+ appProperties.getSections()
										.get(msg.arg1)
										.getmName().toUpperCase(Locale.US) + ".",
						Toast.LENGTH_LONG).show();
				break;
			case 63: // the EvteNo check for the gallery failed
				Toast.makeText(mContext, "Error loading gallery.", Toast.LENGTH_LONG).show();
				break;
			case 708:
				// result of the EvteNo check for the selected gallery
				EvteNoWrapper.EvteNoStates evteNoResult = (EvteNoWrapper.EvteNoStates)msg.obj;
				switch(evteNoResult) {
				case PP_ERROR:
					Message m = mMainHandler.obtainMessage(63);
					mMainHandler.sendMessage(m);
					break;
					// no connection, let the user know
				case PP_NO_CONNECTION:
						Toast.makeText(PhotosActivity.this, "Connection unavailable...", Toast.LENGTH_LONG).show();
						break;
				case PP_SUCCESS:
					showGallery();
					break;
				}
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (globals.ENABLE_LOGS)
			Log.e(TAG, "onCreate");
		// If app data is not loaded, the activity closes before any layout is inflated.
		if(!appProperties.nextIsLoaded()) {
			finish();
			return;
		}
		
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// subsequent setContentView calls set the current view
		setContentView(R.layout.photos);
		mContext = getBaseContext();
		mActivity = this;
		mResources = getResources();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mDisplayWidth = metrics.widthPixels;

		// Instantiate listeners for components
		// Refresh button press
		((ImageView) findViewById(R.id.photosmainview_refresh_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//clear gallery view and reload.
				mMainHandler.sendEmptyMessage(globals.PHOTOSACTIVITY_CLEANUP_GALLERY);
				cleanupFirstImage();
				new GetPhotoGalleriesForSection().execute(mSelectedGallerySection, new CompletionCallback(), true);
			}

		});


		// Play button press
		((ImageView) findViewById(R.id.photosmainview_play)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(market.useEvteNo()) {
					// The EvteNo check is keyed by the content id of the gallery's first photo.
					// Its answer comes back to this handler as message 708.
					EvteNoWrapper.getInstance().checkEvteNo(PhotosActivity.this, 
							mGalleryItems.get(mGalleryPosition).get_childContentItems()[0].get_content_id(), market.getEvteNoZoneID(), mMainHandler, 708);
				} else {
					showGallery();
				}
			}
		});

		mFirstRun = true;
		findViewById(R.id.photosmainview_firstimage_progressbar).setVisibility(
				View.VISIBLE);
		findViewById(R.id.photosmainview_gallery_progressbar).setVisibility(View.VISIBLE);
		pullPhotoGalleryContentForSection(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mGalleryItems.size() > 0) {
			if(OmnitureGlobals.ENABLE_OAM) {
				trackOmnitureEvent("Photos / "
					+ appProperties.getSectionTitle() + " / "
					+ mGalleryItems.get(mGalleryPosition).get_title());
			}
		}
	}

	@Override
    protected void onResume() {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      // The pool this one replaces ends once the work queued on it is done.
      mExecutorService.shutdown();
      mExecutorService = Executors.newFixedThreadPool(20);
      super.onResume();
    }
	
	@Override
	protected void onPause() {
		EvteNoWrapper.getInstance().cancel();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (globals.ENABLE_LOGS)
			Log.e(TAG, "onDestroy");

		// Set before anything else so the handler ignores messages from workers still running.
		// removeCallbacksAndMessages then drops the ones already queued.
		mOnDestroyTriggered = true;
		// shutdownNow interrupts running workers, which the interrupt checks in the download path
		// turn into InterruptedException.
		mExecutorService.shutdownNow();
		EvteNoWrapper ppw = EvteNoWrapper.getInstance();
		ppw.writeApprovedUuids();
		mMainHandler.removeCallbacksAndMessages(null);

		// Thumbnails are recycled before the list is cleared, because the items may still be
		// referenced elsewhere, for example through appProperties.
		for(int i =0; i<mGalleryItems.size(); i++) {
			if (mGalleryItems.get(i).get_thumbnailbitmap() != null) {
				mGalleryItems.get(i).get_thumbnailbitmap().recycle();
				mGalleryItems.get(i).set_thumbnailbitmap(null);
			}
			mGalleryItems.get(i).getPhotos().clear();
		}
		mGalleryItems.clear();
		
		appProperties.getSelectedGalleryPhotos().clear();
		if(mGalleryFirstImage != null) {
			mGalleryFirstImage.recycle();
			mGalleryFirstImage = null;
		}

		System.gc();
		
		super.onDestroy();
	}

	// Show gallery view
	private void showGallery() {
		
		// get the array of photos contained in the selected content item
		ContentItem[] item = mGalleryItems.get(mGalleryPosition).get_childContentItems();
		// set the selected article item with the gallery item selected
		appProperties.setSelectedArticleItem(mGalleryItems
				.get(mGalleryPosition));
		// set the selected articles list with the list currently being viewed
		appProperties.setSelectedArticlesList(mGalleryItems);
		// set the index of the selected article item currently viewed
		appProperties.setSelectedArticle(mGalleryPosition);
		// set the photos of the selected gallery
		appProperties.setSelectedGalleryPhotos(new ArrayList<ContentItem>(Arrays.asList(item)));

		Intent intent = new Intent(mContext, PhotoGalleryActivity.class);
		// CLEAR_TOP removes activities stacked above an existing PhotoGalleryActivity instead of
		// adding another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// let the photo gallery know that it was started from this activity
		appProperties.setPhotoGalleryActivityStartedFromNextActivity(true);
		appProperties.setPhotoGalleryActivityShowingFavoritePhotosFromSD(false);
		appProperties.setPhotoGalleryActivityShownPhotoIndex(0);
    	appProperties.setGalleryTitle(mGalleryItems.get(mGalleryPosition).get_title());
	
		// Request code 1. onActivityResult does not check it and re-tracks the photos page on any
		// return.
		startActivityForResult(intent, globals.ACTIVITY_PHOTOGALLERY);
	}

	private void trackOmnitureEvent(String tag) {
		appProperties.setOmniture(this);
		String pageName = "Android / " + market.getOAMAppName() + " - " + tag;
		appProperties.setLastOmniturePageName(pageName);
		
		appProperties.getOmniture().trackAppState(pageName);
	}

	// Request more photo galleries for section
	private void pullPhotoGalleryContentForSection(int section_index) {
		new GetPhotoGalleriesForSection().execute(section_index,
				new CompletionCallback());
	}

	// Bottom gallery adapter
	public class BottomGalleryAdapter extends BaseAdapter {
		Bitmap bm;

		public BottomGalleryAdapter(Context c) {
			// This assigns the adapter's own mContext, declared below, not the activity's field of
			// the same name.
			mContext = c;
		}

		public int getCount() {
			return mGalleryItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		int mGalleryItemBackground;
		private Context mContext;

		public View getView(int position, View convertView, ViewGroup parent) {
			// initialize a gallery item for each photo
			RelativeLayout container = new RelativeLayout(mContext);
			// Sizes scale with display width. At 480 pixels, an item is 120 wide with 10-pixel
			// side padding and 20-pixel bottom padding.
			container.setLayoutParams(new Gallery.LayoutParams(mDisplayWidth / 4,Gallery.LayoutParams.WRAP_CONTENT));
			container.setPadding(mDisplayWidth / 48, 0, mDisplayWidth / 48,mDisplayWidth / 24);

			TextView countTextView = new TextView(mContext);
			// The count view needs an id so the thumbnail can be placed ABOVE it. Offsetting by
			// position keeps ids distinct between items.
			countTextView.setId(position + 3000);
			RelativeLayout.LayoutParams countTextViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					mDisplayWidth / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);
			countTextViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			countTextViewRelativeLayoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			countTextView.setBackgroundColor(0xFF5B5B5B);
			countTextView.setTextColor(Color.WHITE);
			countTextView.setGravity(Gravity.LEFT);
			countTextView.setTextSize(19.0f);
			countTextView.setSingleLine();
			countTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			countTextView.setText(Integer.toString(mGalleryItems.get(position)
					.getChild_count()));
			countTextView.setPadding(mDisplayWidth / 48, 0, 0, 0);
			countTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			// Count bar height is a twelfth of the display width, for example 40 pixels at 480.
			countTextView.setHeight(mDisplayWidth / 12);

			ImageView thumbImageView = new ImageView(mContext);
			RelativeLayout.LayoutParams thumbImageViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			thumbImageViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			thumbImageViewRelativeLayoutParams.addRule(
					RelativeLayout.ABOVE,
					countTextView.getId());
			bm = null;
			bm = mGalleryItems.get(position)
					.get_thumbnailbitmap();
			thumbImageView = setBitmapToView(thumbImageView, bm);

			ImageView topIndicatorImageView = new ImageView(mContext);
			RelativeLayout.LayoutParams topIndicatorImageViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			topIndicatorImageViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			topIndicatorImageViewRelativeLayoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topIndicatorImageView
					.setImageResource(R.drawable.lat_photogallery_topindicator);

			container.addView(thumbImageView,
					thumbImageViewRelativeLayoutParams);
			container.addView(countTextView, countTextViewRelativeLayoutParams);

			// determine the view controller position
			// if the selected article position matches the position of the photo iterator 
			// show the indicator
			if (position == mGalleryPosition) {
				container.addView(topIndicatorImageView,
						topIndicatorImageViewRelativeLayoutParams);
			}
			return container;
		}

		synchronized private ImageView setBitmapToView(ImageView thumbImageView,
				Bitmap bmIn) {
			// Relies on getView storing the thumbnail in the field bm just before this call. The
			// recycled check keeps a bitmap released by 703 or onDestroy from being drawn.
			if (bm != null && !bm.isRecycled()) {
				Bitmap bm = bmIn.copy(Bitmap.Config.RGB_565, false);
				int width = bm.getWidth();
				int height = bm.getHeight();
				// Every thumbnail is forced into a square and the aspect ratio is not kept. For
				// example, a 480-pixel-wide display gives 100 x 100 pixels.
				int newWidth = mDisplayWidth * 5 / 24;
				int newHeight = mDisplayWidth * 5 / 24;

				Matrix matrix = new Matrix();

				matrix.postScale((float) newWidth / width, (float) newHeight
						/ height);

				thumbImageView.setImageBitmap(Bitmap.createBitmap(bm, 0, 0,
						width, height, matrix, true));

			} else {
				thumbImageView.setImageResource(R.drawable.ms_noimage);
			}
			return thumbImageView;
		}
	}

	private class CompletionCallback {
	}

	// Get photos async task
	private class GetPhotoGalleriesForSection extends
			AsyncTask<Object, Void, ArrayList<ContentItem>> {
		ProgressDialog progressDialog;

		private CompletionCallback callback = null;
		private Boolean forceNetworkCall = false;

		private int section_id, section_index;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mActivity);
			// only show the progress dialog after the first run
			if (!mFirstRun) {

				progressDialog.setTitle("");
				progressDialog.setMessage("Loading Photos...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
			mFirstRun = false;
			super.onPreExecute();
		}

		private ArrayList<ContentItem> mPhotoGalleries = new ArrayList<ContentItem>();

		@Override
		protected ArrayList<ContentItem> doInBackground(Object... params) {
			// The cases fall through on purpose. Three arguments set forceNetworkCall, the
			// callback and the section index, and two set the last two. Argument order is
			// therefore fixed as (section index, callback, force flag), and a single argument
			// leaves forceNetworkCall false.
			switch (params.length) {
			case 3:
				forceNetworkCall = (Boolean) params[2];
			case 2:
				callback = (CompletionCallback) params[1];
			case 1:
				section_index = (Integer) params[0];
			}

			// retrieve the id for the requested section
			section_id = appProperties.getSections()
					.get(section_index).getmId();

			ArrayList<ContentItem> items = DSWebCacheInterface
					.PullPhotoGalleryContentForSectionAndCache(
							mContext, Integer.toString(section_id),
							50, "minimal", forceNetworkCall);
			// A new task is created for each load, so this list holds only this result.
			mPhotoGalleries.addAll(items);
			return mPhotoGalleries;
		}

		@Override
		protected void onPostExecute(ArrayList<ContentItem> result) {
			progressDialog.dismiss();

			// With no galleries, the current list and selected section stay as they were, and only
			// a toast is shown.
			if (result.size() <= 0) {
				Message m = mMainHandler.obtainMessage(globals.PHOTOSACTIVITY_SHOW_NO_GALLERY_IN_SECTION_TOAST, section_index, 0);
				mMainHandler.sendMessage(m);
			} else {
				mSelectedGallerySection = section_index;
				// The task's result list becomes the gallery list itself. It is cleared by 703 and
				// by onDestroy.
				mGalleryItems = result;

				// Order matters: thumbnails are requested for the new list, the old first image is
				// released, and only then is the new one fetched. Otherwise a slow earlier 701
				// could show a recycled bitmap.
				getGalleryThumbs(section_index);
				
				cleanupFirstImage();
				
				// The loader's own check compares its gallery with this position, so it is reset
				// first. 702 and 704 are only queued below, so they also read position 0.
				mGalleryPosition = 0;

				get_first_image_in_gallery(0, section_index); // get the first image from first gallery

				init_photosmainview_gallery();	// init gallery

				// setup title and button.
				Message m1 = mMainHandler.obtainMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_SECTION_BUTTON);
				mMainHandler.sendMessage(m1);
				
				// set gallery title
				Message m2 = mMainHandler.obtainMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_TITLE);
				mMainHandler.sendMessage(m2);

				if (mBottomGalleryAdapter != null) {
					mBottomGalleryAdapter.notifyDataSetChanged();
				}
				
				// Get gallery switcher and button dialog up
				setupActiveSectionsGalleryDialogAndButton();
			}

		}
	}

	private void init_photosmainview_gallery() {
		Gallery galleryView = (Gallery) findViewById(R.id.photosmainview_gallery);
		ViewGroup.LayoutParams glp = galleryView.getLayoutParams();
		
		// Gallery strip height is 9/24 of the display width, for example 180 pixels at 480,
		// leaving room for the thumbnail and the count bar.
		glp.height = mDisplayWidth * 9 / 24;
		galleryView.setLayoutParams(glp);

		mBottomGalleryAdapter = new BottomGalleryAdapter(this);
		galleryView.setAdapter(mBottomGalleryAdapter);

		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Photo selected
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Get first image in gallery and display.
				mGalleryPosition = position;

				findViewById(R.id.photosmainview_firstimage_progressbar).setVisibility(View.VISIBLE);
				
				// Update gallery title
				mMainHandler.sendEmptyMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_TITLE);

				// Update bottom gallery
				mMainHandler.sendEmptyMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_DATA);

				cleanupFirstImage();

				// Uses mSelectedGallerySection so a result that arrives after a section change is
				// discarded in setGalleryFirstImage.
				get_first_image_in_gallery(position, mSelectedGallerySection);

			}
		});
		
		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Scrolling the selection only changes the title. The main image changes on a
				// click.
				mMainHandler.sendEmptyMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_TITLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	private void setupActiveSectionsGalleryDialogAndButton() {
		// Set up gallery picker dialog, which shows a list of active galleries to choose from.
		mGallerySectionSelectAlertDialog = null;
		
		RelativeLayout rlc = new RelativeLayout(this);
		rlc.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		ScrollView adsv = new ScrollView(this);
		RelativeLayout.LayoutParams scrollRelativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout adlv = new LinearLayout(this);
		adlv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		adlv.setOrientation(LinearLayout.VERTICAL);
		
		
		for(int si=0; si< appProperties.getSections().size(); si++) {
			RelativeLayout rl = new RelativeLayout(this);
			rl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			
			Button button = new Button(this);
			RelativeLayout.LayoutParams buttonRelativeLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);											
			buttonRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			buttonRelativeLayoutParams.setMargins(10, 10, 10, 10);
			button.setPadding(10, 10, 10, 10);
			
			button.setBackgroundResource(R.drawable.subsection_button_background);  
			button.setTextColor(Color.WHITE);
			button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			button.setText(appProperties.getSections().get(si).getmName());
			
			final int si_copy = si;
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the load starts. The selected section changes
					// only if the load returns galleries.
					mGallerySectionSelectAlertDialog.dismiss();
					
					mSelectedGallerySectionClicked = si_copy;
					
					pullPhotoGalleryContentForSection(mSelectedGallerySectionClicked);
				}
			});
			
			rl.addView(button, buttonRelativeLayoutParams);
			adlv.addView(rl);
		}
		
		
		adsv.addView(adlv);
		rlc.addView(adsv, scrollRelativeLayoutParams);
		
		// show a dialog when the button is clicked prompting for the photo gallery with which the photos should be populated
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setView(rlc);
		
		mGallerySectionSelectAlertDialog = builder
				.create();

		mMainHandler.sendEmptyMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_SECTION_BUTTON);

		((Button) findViewById(R.id.photosmainview_section_button))
				.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						mGallerySectionSelectAlertDialog.show();
					}
				});
	}

	private void get_first_image_in_gallery(int gallery_index, int section_index) {
		if (mGalleryItems != null && mGalleryItems.size() > gallery_index) {
			final int gallery_index_copy = gallery_index;
			final int section_index_copy = section_index;
			final ContentItem[] photoContentItems = mGalleryItems.get(gallery_index)
					.get_childContentItems();

			if (photoContentItems != null && photoContentItems.length > 0) {
				
				// The worker stops after 5 photos, after the first image that loads, or as soon as
				// mGalleryPosition changes. A click on another gallery therefore ends this search
				// early.
				Thread t = new Thread() {
					public void run() {
						boolean ok = false;
						String url;
						String uuid;
						
						// tries up to 5 photos since the first ones may not have an image
						for(int photoIndex = 0; photoIndex < 5 &&
						photoIndex < photoContentItems.length &&
						mGalleryPosition == gallery_index_copy && // stop once another gallery is selected
						ok == false; // stop once an image was loaded
						photoIndex++) {
							url = photoContentItems[photoIndex].getPhotoservice_url();
							uuid = photoContentItems[photoIndex].get_content_id();
							ok = setGalleryFirstImage(url, uuid, gallery_index_copy, section_index_copy);
						}
					}
				};
				// onDestroy shuts this executor down, and execute on a shut-down executor throws
				// RejectedExecutionException, so late requests are dropped here.
				if(!mExecutorService.isShutdown()) {
					mExecutorService.execute(t);
				}
			}
		}
	}

	// Load the first gallery image from storage or the network and post it to the main pane.
	private boolean setGalleryFirstImage(String url, String uuid,
		final int gallery_index_copy, final int section_index_copy) {
		
		// request the photo sized to the display width
		String sizedUrl = url + "/" + mDisplayWidth;
		boolean success = true;

		try {
			// A photo already saved under uuid.jpg is reused without a network request. Undersized
			// downloads are never saved.
			String filename = uuid + ".jpg";
			Bitmap bm = null;
			if (StorageUtils.photo_saved(filename)) {
				bm = StorageUtils.get_photo_from_sdcard(filename);
			} else {
				bm = getBitmapFromUrl(sizedUrl, 1, bm);								
				// A missing bitmap or one under 20 pixels on either side is not saved, and false
				// makes the caller try the next photo of the gallery.
				if(bm==null || bm.getHeight()<20 || bm.getWidth()<20) {
					return false;
				}
				StorageUtils.save_photo(bm, filename); // save the photo
			}

			// If neither the section nor the selected gallery has switched then store/use the image
			if (section_index_copy == mSelectedGallerySection && gallery_index_copy == mGalleryPosition) {
				mGalleryFirstImage = bm;

				// Update front display with first photo
				Message m = mMainHandler.obtainMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_FIRST_IMAGE, gallery_index_copy, 0);
				mMainHandler.sendMessage(m);
			} else {
				// We are dumping the image
				if(bm!=null) bm.recycle();
			}

		} catch (InterruptedException ie) {
			ie.printStackTrace();
			success = false;

			if (globals.ENABLE_LOGS)
				Log.e(TAG, "Interrupted by InterruptedException " + this);

		} catch (Exception e) {
			e.printStackTrace();
			success = false;

			if (globals.ENABLE_LOGS)
				Log.e(TAG, "Interrupted by Exception " + this);

			// dump the image
			mGalleryFirstImage = null;

			Message m = mMainHandler.obtainMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_FIRST_IMAGE, gallery_index_copy, 0);
			mMainHandler.sendMessage(m);
		}
		return success;
	}

	private Bitmap getBitmapFromUrl(String stringUrl, final int inSampleSize, Bitmap bm)
			throws ClientProtocolException, InterruptedException, IOException {
		
		Bitmap bitmap = null;
		InputStream instream = getInputStreamForUrl(stringUrl);
		// Thread.interrupted clears the flag as it tests it. Throwing here lets shutdownNow in
		// onDestroy stop a worker between network steps instead of decoding a bitmap nobody will
		// show.
		if (Thread.interrupted())
			throw new InterruptedException();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeStream(instream, null, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// try again recursively with a larger sample size
			if (inSampleSize <= 16) {
				// Each out-of-memory failure downloads the URL again and decodes at double the
				// sample size: 1, 2, 4, 8, 16, 32. A failure at 32 is not retried, so null is
				// returned and callers treat that as no image.
				bitmap = getBitmapFromUrl(stringUrl, inSampleSize * 2, bm);
			}
		}

		return bitmap;
	}

	private InputStream getInputStreamForUrl(String stringUrl)
			throws InterruptedException, ClientProtocolException, IOException {
		// Setup the HTTP stuff
		
		// HTTP request
		HttpGet httpRequest = new HttpGet(stringUrl);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(httpRequest);

		// Checked again after the request and after buffering, because each of these can block for
		// a long time.
		if (Thread.interrupted())
			throw new InterruptedException();

		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
				response.getEntity());

		if (Thread.interrupted())
			throw new InterruptedException();

		// The stream is taken before consumeContent. The bitmap is decoded from the buffered copy
		// held by bufHttpEntity.
		InputStream instream = bufHttpEntity.getContent();
		if (bufHttpEntity != null) {
			try {
				bufHttpEntity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instream;
	}

	// Cache thumbs on end of main gallery array after retrieving
	private void getGalleryThumbs(int section_index) {

		for (int i = 0; i < mGalleryItems.size(); i++) {
			final ContentItem galleryContentItem = mGalleryItems.get(i);
			
			// declare the variable as final so that it can be accessed from the runnable
			final String filename = galleryContentItem.get_content_id() + "-gallery-thumb.jpg";
			final String url = galleryContentItem.getThumbnail_url();

			final int section_index_copy = section_index;

			Thread getThumb = new Thread(new Runnable() {
				@Override
				public void run() {
				
					// Every thumbnail is read back from storage, whether it was just downloaded or
					// already saved. A failed download leaves bm null.
					if (!StorageUtils.photo_saved(filename)) {
						cacheFirstPhoto(url, galleryContentItem, filename);
					}

					Bitmap bm = null;
					try {
						if (StorageUtils.photo_saved(filename)) {
							bm = StorageUtils.get_photo_from_sdcard(filename);
						}

						// Only use the thumb if we're still looking at the same section
						if (section_index_copy == mSelectedGallerySection) {
							if (bm != null) {
								galleryContentItem.set_thumbnailbitmap(null);
								galleryContentItem.set_thumbnailbitmap(bm);
							}

							mMainHandler.sendEmptyMessage(globals.PHOTOSACTIVITY_UPDATE_GALLERY_DATA);
						} else {
							// Dump image
							if(bm!=null) bm.recycle();
						}

					} catch (Exception e) {
						if (globals.ENABLE_LOGS)
							Log.e(TAG, "Interrupted by Exception " + this);
					}
				}
			});
			// Same guard as for the first image: thumbnails requested after onDestroy are not
			// submitted.
			if(!mExecutorService.isShutdown()) {
				mExecutorService.execute(getThumb);
			}
		}

	}

		
		// Downloads and saves a thumbnail for the given gallery, which a later section or refresh
		// may already have taken out of mGalleryItems
		private void cacheFirstPhoto(String url, ContentItem galleryContentItem, String filename) {
			Bitmap bm = null;
			final ContentItem[] photoContentItems = galleryContentItem.get_childContentItems();
			/*
			The -1 index case tries the url as passed; after that the thumbnail urls
			of up to 5 photos in the gallery are tried. Each url is requested in its
			1x1 version instead of 16x9.
			*/
			for(int photoIndex = -1; photoIndex < 5 && photoIndex < photoContentItems.length; photoIndex++) {
				// use the photo's thumbnail url after the first try
				if(photoIndex > -1)
					url = photoContentItems[photoIndex].getThumbnail_url();

				
				// Empty or null URLs are skipped. A bitmap under 20 pixels moves on to the
				// next photo's thumbnail.
				if (url != null && !url.isEmpty()) {
					try {
						url = url.replace("16x9", "1x1");
						bm = getBitmapFromUrl(url, 1, bm);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// keep the first image that is large enough
					if (bm!=null && bm.getHeight() >= 20 && bm.getWidth() >= 20 ) {
						StorageUtils.save_photo(bm, filename); // save the thumb
						return;
					}
				}
			}
		}

}
