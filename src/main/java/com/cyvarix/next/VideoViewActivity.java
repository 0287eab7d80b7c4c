package com.cyvarix.next;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.comscore.instrumentation.InstrumentedActivity;

import java.util.Hashtable;

/**
 * VideoViewActivity is used to display video media content within the application.
 */
public class VideoViewActivity extends InstrumentedActivity
{
	/**
	 * An LOGCAT identification String.
	 */
	private static final String TAG = next.class.getSimpleName();

	/**
	 * The market for the application
	 */
	private static BaseMarket market = null;

    private Resources mResources; // used to determine orientation

    /**
     * Properties passed to the activity. On Omniture calls, these may be used by multiple Omniture Events.
     */
    String mUrl, mVideoTitle, mVideoContentSegment, mVideoOwner;
    /**
     * Milliseconds, saved in onPause. 0 means playback starts from the beginning and fires the
     * start event.
     */
    int mCurrentPosition = 0; // current video position;
    /**
     * mStartTime is reset each time the player is prepared, and set to 0 by onPause. The time
     * elapsed since then is added to mTotalTimePlayedMillis, and that includes time spent paused.
     */
    long mStartTime, mTotalTimePlayedMillis = 0; // at this moment in time
    /**
     * Saved from isPlaying() in onPause, so a video that was paused when left is prepared, seeked
     * and paused again.
     */
    boolean mShouldPlay = true; // if we should play the first time the MediaPlayer is prepared

    VideoView mVideoView = null; // the video view that plays the video
    MediaController mMediaController = null; // controller for the media player

	private AppProperties appProperties = AppProperties.getSingleInstance();

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
        super.onCreate( savedInstanceState );
        
        if (globals.ENABLE_LOGS)
            Log.e(TAG, "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView( R.layout.videoview );

		// get our resources
        mResources = getResources();

		// set the resources in the app properties
		if(appProperties.getResources()==null){
			appProperties.setResources(mResources);
		}

        // Landscape hides the header. onConfigurationChanged applies the same rule later.
        findViewById(R.id.header_container).setVisibility(mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);

		// get the market
		market = appProperties.getMarket();

        // GET EXTRAS
        Bundle extras = this.getIntent().getExtras();
     
        if (extras != null) {

        	mUrl = extras.getString("url");
        	mVideoTitle = extras.getString("title");
        	mVideoContentSegment = extras.getString("videoContentSegment");
        	mVideoOwner = extras.getString("videoOwner");
        }

	}


    /**
     * Restart the playback
     */
    @Override
    protected void onResume()
    {
    	if (globals.ENABLE_LOGS)
    		Log.e(TAG, "onResume");
    	
    	// Runs on every resume, rebuilding the controller and reloading the URI. The playback
    	// position comes back through mCurrentPosition.
    	setupVideoView(mUrl);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        super.onResume();
        
    }

    /**
     * Setup a new VideoView and MediaPlayer
     * @param url
     */
    private void setupVideoView(String url) {
        
    	// A missing url extra only shows a toast. The screen stays open with mVideoView null.
    	if ( url == null )
        {
            Toast.makeText( this, "Unable to play video", Toast.LENGTH_SHORT ).show();

        }
        else
        {
            getWindow().setFormat( PixelFormat.TRANSLUCENT );

            mVideoView = (VideoView)findViewById( R.id.video_view );
            mMediaController = new MediaController(this);
            mVideoView.setMediaController(mMediaController);
            Uri uri = Uri.parse( url );
            mVideoView.setVideoURI(uri);
            mVideoView.requestFocus();
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared( final MediaPlayer mp )
                {
                	findViewById( R.id.progressbar ).setVisibility( View.GONE );
                	mVideoView.setVisibility(View.VISIBLE);
                	// Seeking skips the start event, so a resumed video is not counted as a new
                	// start.
                	if (mCurrentPosition > 0)
                		mVideoView.seekTo( mCurrentPosition ); // set the starting position
                	else { // only track the start, and only when starting the video from the beginning
                		if(OmnitureGlobals.ENABLE_OAM)
                			trackVideoOmnitureEvent("Video Start", "event18,event22", "m_s", true); // reset variables, track the event, and set the product view
                	}
                	
                	mVideoView.start(); // Start playing the video

                	Animation animation = new AlphaAnimation(0.0f, 1.0f);
                	mVideoView.setAnimation(animation);

                    
                    mp.setScreenOnWhilePlaying(true);
                    // Restarts the play clock after each prepare. onPause, onCompletion and the
                    // back key add the time elapsed since this point.
                    mStartTime = SystemClock.uptimeMillis();
                    
                    // Calling start() and then pause() shows the frame at the saved position
                    // without playing it.
                    if (!mShouldPlay) // set whether we played or not
                    	mVideoView.pause();
                    
                }
            });

            // when done, track the timings and "event21,event25" to track a "video complete"
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(final MediaPlayer mediaPlayer) {
					
					mTotalTimePlayedMillis += SystemClock.uptimeMillis() - mStartTime;
					// Integer division truncates, so 42500 ms is reported as 42 seconds.
					long timePlayedSecs =  mTotalTimePlayedMillis / 1000;
					
					if(OmnitureGlobals.ENABLE_OAM)
						trackVideoOmnitureEvent("Complete", "event21,event25,event20=" + timePlayedSecs + ",event24=" + timePlayedSecs, "m_i", false);
					
					finish();
				}
            	
            });
        }
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
    		
    		findViewById(R.id.header_container).setVisibility(View.GONE);
			
    	}
    	else
    		findViewById(R.id.header_container).setVisibility(View.VISIBLE);
    	
    }


    /**
     * Pause the playback
     */
    @Override
    protected void onPause()
    {
    	if (globals.ENABLE_LOGS)
            Log.e(TAG, "onPause");
    	
    	if (mVideoView != null) {
	    	// mVideoView is null when no url was given, so nothing is saved then.
	    	mCurrentPosition = mVideoView.getCurrentPosition();
	    	// mStartTime is 0 until a prepare sets it and again once its interval is counted, so
	    	// leaving while the video still loads adds nothing.
	    	if (mStartTime > 0)
	    		mTotalTimePlayedMillis += SystemClock.uptimeMillis() - mStartTime;
	    	mStartTime = 0;
	    	mShouldPlay = mVideoView.isPlaying();
    	}
        
        super.onPause();
    }

    /**
     * Stop the playback
     */
    @Override
    protected void onStop()
    {
        if (globals.ENABLE_LOGS)
            Log.e(TAG, "onStop");
        
        // After this, onPause and the back key skip their timing work until onResume runs
        // setupVideoView again.
        mVideoView = null;
        
        super.onStop();
    }

    /**
     * Manually garbage collect
     */
    @Override
    protected void onDestroy()
    {
    	
        if (globals.ENABLE_LOGS)
            Log.e(TAG, "onDestroy");
        
        System.gc();
        
        super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {

    		// only track if the first video hasn't finished playing
			if (mVideoView != null && mVideoView.getCurrentPosition() < mVideoView.getDuration()) {
				// Adds the time since the last prepare, as onCompletion does.
				mTotalTimePlayedMillis += SystemClock.uptimeMillis() - mStartTime;
				long timePlayedSecs =  mTotalTimePlayedMillis / 1000;
				trackVideoOmnitureEvent("User Exit", "event20=" + timePlayedSecs + ",event24=" + timePlayedSecs, "m_i", false);
			}

		}
		
		return super.onKeyDown(keyCode, event);
	}
    
    
	//////////////////////////////////////////////////////////////////////////////
	///////////// OMNITURE APP ANALYTICS FOR YOUR APP MUST GO HERE ///////////////
	/**
	 * Fires an Omniture event for video tracking using the app properties
	 * 
	 * @param videoSegment - e.g. "Video Start", "Complete", "User Exit"
	 * @param events (comma delimited)
	 * @param peVar - e.g. "m_s" for a start or "m_i" for interactive
	 * @param isStart - if we should also set prop 10
	 */
	private void trackVideoOmnitureEvent(String videoSegment, String events, String peVar, boolean isStart){
		
		if(OmnitureGlobals.ENABLE_OAM)
		{
			appProperties.setOmniture(this); // set in the properties
		
			// Clearing first keeps evars and events from an earlier call out of this one.
			appProperties.getOmniture().clearVars();

			String mEvar14 = market.getOAMAppName() + ":product - " + mVideoTitle;

			// A value over 100 characters is cut to its first 99, so a 150-character value is sent
			// as 99.
			if (mEvar14.length()> 100)
				mEvar14 = mEvar14.substring(0, 99);
				
			appProperties.getOmniture().setEvar(14, mEvar14);

			// set the prop for the video start
			if (isStart)
				appProperties.getOmniture().setProp(10, mEvar14);

			String mEvar13 = mVideoTitle;

			if (mEvar13.length()> 100)
				mEvar13 = mEvar13.substring(0, 99);
				
			appProperties.getOmniture().setEvar(13, mEvar13);

			appProperties.getOmniture().setEvar(15, mVideoContentSegment);
			appProperties.getOmniture().setEvar(16, videoSegment);
			appProperties.getOmniture().setEvar(17, mVideoOwner);
			appProperties.getOmniture().setEvar(18, market.getOAMAppName() + ":" + "product");
			
			appProperties.getOmniture().setEvents(events);
		
			String mAppState = "Android / " + market.getOAMAppName() + " - Video"; //MUST START WITH "Android / (app name) ..."
			appProperties.getOmniture().setAppState(mAppState); // track the product view

			Hashtable<String, Object> contextData = new Hashtable<String, Object>();

			contextData.put("pev3", "video");

			// pe is sent only when peVar is non-null. Every caller here passes one.
			if (peVar != null)
				contextData.put("pe", peVar);

			appProperties.getOmniture().track(null, contextData);
		}
	}


}
