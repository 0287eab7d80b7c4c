package com.cyvarix.next;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.items.CurrentWeatherItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;
import java.util.ArrayList;

/**
 * The main activity. UI changes are driven by integer messages posted to mMainHandler.
 */
public class next extends InstrumentedActivity {

    private static final String TAG = next.class.getSimpleName();
    
    private static Context mContext = null;
    private static Activity mActivity;
    private static AppProperties appProperties = AppProperties.getSingleInstance();
    private static BaseMarket market = null;
    private static Resources mResources;
	
	private int mSelectedSection;
	private int mSelectedSectionViaHeadlines;
	private int mSelectedArticle;
    
    private boolean mUserIsLoadingMore = false;
    
    private IndicatorView mScenesIndicator;
    private SectionedAdapter mSettingsListSectionedAdapter;
    private ArrayList<SectionItem> mSections = new ArrayList<>();
    private ArrayList<ArticleList> mArticleLists = new ArrayList<>();
    private ArticleListArrayAdapter mArticleListArrayAdapter = null;
    
	// Your local Handler object
	private Handler mMainHandler = new MainHandler();
	
    private float mPixelDensity = 1.0f;
    
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
			// Messages can still arrive after the activity is destroyed, so every case is skipped
			// once mOnDestroyTriggered is set, and no view or adapter is touched after that.
			if (!mOnDestroyTriggered) {
				// Message codes are plain integers shared with the senders. Unknown codes fall to
				// default and are ignored.
				switch (msg.what) {
		            case 2:
		            	
		    			// Perform common initialization
		    			
		    			init_reordered_sections_data();
		    			// Order matters here: section data is reordered before the UI is built,
		    			// and the active index list is filled before the indicator and attached
		    			// views read it.
		    			init_reordered_sections_ui();
		    			set_active_sections_indexes();
		    			
		    			setupActiveSectionsIndicatorView();
		            	attachActiveSectionsViews();
		            	
		                if (mActiveSectionsIndexes.size() > 0) {
		    				
		    				// Show the first active section      				
		    				
		    				findViewById(R.id.mainview_container).setVisibility(View.VISIBLE);
		
		    				if (market.getHeaderButtonsEnabled()) {
			    				Button settingsButton = (Button) findViewById(R.id.button_settings);
			    				settingsButton.setVisibility(View.VISIBLE);
		    				    settingsButton.setOnClickListener(new View.OnClickListener() {
		    				    	@Override
		    						public void onClick(View noname) {
		    				    		findViewById(R.id.settingsview_container).setVisibility(View.VISIBLE);
		    				    	}
		    				    });
		    				}
		    				
		    				// The indicator and the pager are both put on position 1, not 0, and
		    				// must be kept on the same index. The pager only moves when its
		    				// adapter has pages.
		    				mScenesIndicator.setHighlighted(1);
		                    if (mViewPager.getAdapter().getCount() > 0) {
		            			mViewPager.setCurrentItem(1);
		        		    }
		                    
		                    mSelectedSection = mActiveSectionsIndexes.get(0);
		                    // The selected subsection index is used only when the section actually
		                    // has subsections.
		                    int subsect_index = mSections.get(mSelectedSection).getSelectedSubsection();
		                    
		        		    appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
		        		    
		        		    // A section without subsections uses its own name and ad zone as the
		        		    // subsection title and zone, so appProperties always ends up holding
		        		    // both values.
		        		    if (mSections.get(mSelectedSection).getSubsections().size() > 0) {
		                    	appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName());                    	
		                    	appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getAdzone());
		                    } else {
		                    	appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName());                    	
		                    	appProperties.setAdZone(mSections.get(mSelectedSection).getAdzone());
		                    }

		                    // The event label is "section / subsection". For a section "News" with
		                    // no subsections it becomes "News / News".
		                    if (OmnitureGlobals.ENABLE_OAM) {
			                    // Track this event to Omniture
			                    trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle());
		                    }
		      				
		    			} else {
		                    // No active sections: display the first section.
		                    showSection(0);
		                    findViewById(R.id.mainview_container).setVisibility(View.VISIBLE);
		                    hideSplashAndDoInitialOverlaysIfRequired();
		                }
		                
		    			// Set up the ads view
	    				handleAdsViewSetup();
	                    break;
		
		            case 3:
		            	Toast.makeText(mContext, getString(R.string.cannot_load_sections), Toast.LENGTH_LONG).show();
		            	// The toast always appears. The no-connection alert is added only in
		            	// airplane mode or when offline.
		            	if (isAirplaneModeOn(mContext) || !isOnline(mContext)) {
		            		showNoConnectionAlert();
		            	}
		            	break;
		    
		            case 4:
		                if (mSections.size() >= msg.arg1) {
		                	mArticleLists.get(msg.arg1).articleListArrayAdapter.notifyDataSetChanged();
		                }
		                break;
		                
		            case 6:
		                	
		                // msg.arg1 is the article position in the selected section's list. The
		                // index and the list are both stored before showArticle so the detail
		                // screen reads a matching pair.
		                mSelectedArticle = msg.arg1;
		
		                // Save Article info into Application Context to retrieve later from Overview Activity
		                appProperties.setSelectedArticle(mSelectedArticle);
		                appProperties.setSelectedArticlesList(mArticleLists.get(mSelectedSection).articleItems);
		
		                showArticle();
		                
		    			break;
		    	
		            case 7:
		
		                // This is the same as case 6, but the list comes from the section chosen
		                // through the headlines.
		                mSelectedArticle = msg.arg1;
		
		                // Save Article info into Application Context to retrieve later from Overview Activity
		                appProperties.setSelectedArticle(mSelectedArticle);
		                appProperties.setSelectedArticlesList(mArticleLists.get(mSelectedSectionViaHeadlines).articleItems);
		                
		                if (market.searchEnabled()) {
		                	// The search term is stored only for markets with search enabled.
		                	appProperties.setSearchTerm(mSearchView.getText());
		                }
		                
		                if (mSections.get(mSelectedSectionViaHeadlines).getSubsections().size() > 0) {
		                	int subsect_index = mSections.get(mSelectedSectionViaHeadlines).getSelectedSubsection();
		                	appProperties.setSubsectionTitle(mSections.get(mSelectedSectionViaHeadlines).getSubsections().get(subsect_index).getmName());
		                	appProperties.setAdZone(mSections.get(mSelectedSectionViaHeadlines).getSubsections().get(subsect_index).getAdzone());
		                } else {
		                	appProperties.setSubsectionTitle(mSections.get(mSelectedSectionViaHeadlines).getmName());
		                	appProperties.setAdZone(mSections.get(mSelectedSectionViaHeadlines).getAdzone());
		                }
		                
		                ContentItem selectedContentItem = mArticleLists.get(mSelectedSection).articleItems.get(mSelectedArticle);
		                // if the content type of this article is "Columnist", then open the nested content list with the columnist ID
		                
		                if (selectedContentItem.get_type() != null && selectedContentItem.get_type().equalsIgnoreCase("Columnist")) {
		        			Intent galleryListIntentAct = new Intent(mActivity.getApplicationContext(), NestedContentListActivity.class);
		                	// For columnists the subsection title is replaced by the item's own
		                	// title.
		                	appProperties.setSubsectionTitle(selectedContentItem.get_title());
		        			galleryListIntentAct.putExtra(NestedContentListActivity.COLUMNIST_ID, selectedContentItem.get_content_id());
		        			startActivityForResult(galleryListIntentAct, 9);
		        			
		                } else {
		        			// Open Article Fullscreen activity if this content is a regular Article
	        			
			                final Intent article_detail_via_headlines_intent = new Intent(mContext, ArticleDetailActivity.class);
		
			                // Use the selected subsection's name if the section has subsections
		                	String subsectionName;
			                if (mSections.get(mSelectedSectionViaHeadlines).getSubsections().size() > 0) {
				                int subsect_index = mSections.get(mSelectedSectionViaHeadlines).getSelectedSubsection();
			                    subsectionName = mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName();                    	
			                } else {
			                	subsectionName = mSections.get(mSelectedSectionViaHeadlines).getmName();
			                }
			
			                appProperties.setSubsectionTitle(subsectionName);
			                
			                // The banner text is the subsection title set just above.
			                article_detail_via_headlines_intent.putExtra("banner_text", appProperties.getSubsectionTitle());
			                
			                startActivityForResult(article_detail_via_headlines_intent, 2);

					    }
		    	
						break;
		                
	                case 8:      // Just refresh the current section
	                	
	                	// The progress bar is hidden before the current section's adapter
	                	// refreshes.
	                	findViewById(R.id.sectionlistprogressbar).setVisibility(View.GONE);
		                mArticleListArrayAdapter.notifyDataSetChanged();
		                break;
		                
		            case 11:      // Subsection tab has been clicked
		                // Update text of the section's subsection button with current subsection title
		                int subsection_index = mSections.get(mSelectedSection).getSelectedSubsection();
		                String button_title = mSections.get(mSelectedSection).getSubsections().get(subsection_index).getmName();
		                // The per-section button may be null. The main subsection button is
		                // updated either way.
		                if (mSections.get(mSelectedSection).getSubsectionButton() != null) {
		                	mSections.get(mSelectedSection).getSubsectionButton().setText(button_title);
		                }
		                // Update the main subsection button with the subsection title
		                ((Button) findViewById(R.id.subsection_button)).setText(button_title);
		                break;
		            	
					case 13:
						Toast.makeText(next.this, "Article added to Favorites.", Toast.LENGTH_SHORT).show();
						break;
		            	
					case 14:
						Toast.makeText(next.this, "Article already added to Favorites.", Toast.LENGTH_SHORT).show();
						break;
						
					case 20:
						Toast.makeText(next.this, "cannot show favorites, SD card not available", Toast.LENGTH_SHORT).show();
						break;
		        	
					case 21:
		            	// Setup main Menu items, Headlines List, Grid-View, Weather Item etc
			    		
		            	setupHeadlinesList();
			    		setupMainMenuGridView();
					    
					    if (market.getWeatherEnabled()) {
							getWeather();
		        		}
						
						break;
					
					case 22:
			
						// Clear and re-init all active sections indicator views:
		    			set_active_sections_indexes();
		    			
		    			setupActiveSectionsIndicatorView();
		            	attachActiveSectionsViews();
		            	
		            	break;
					
					case 23:
						Toast.makeText(mContext, "No photo galleries, all sections are inactive. Please add active sections in Settings / Reorder Sections.", Toast.LENGTH_LONG).show();
						break;
						
					case 26:
						Toast.makeText(next.this, "Error accessing SD card. Make sure you have an SD card inserted.", Toast.LENGTH_SHORT).show();
						break;
						
					case 27:
						Toast.makeText(next.this, "Error while accessing SD card.", Toast.LENGTH_SHORT).show();
						break;
						
					case 28:
						Toast.makeText(next.this, "Error adding article added to Favorites.", Toast.LENGTH_SHORT).show();
						break;
		            	
					case 33:
						Toast.makeText(next.this, "Cannot save article save to favorites, SD card not available.", Toast.LENGTH_SHORT).show();
						break;
		            
		            case 37:
		            	Toast.makeText(next.this, "Facebook login successful.", Toast.LENGTH_SHORT).show();
		            	if (mFacebookLoginLogoutButton != null) {
		            		mFacebookLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.facebook_logout_background));
		            	}
		            	break;
		            	
		            case 38:
		            	Toast.makeText(next.this, "Facebook logout successful.", Toast.LENGTH_SHORT).show();
	            		if (mFacebookLoginLogoutButton != null) {
		            		mFacebookLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.facebook_login_background));
		            	}
		            	break;
		            	
		            case 39:
		            	Toast.makeText(next.this, "Facebook login failed.", Toast.LENGTH_SHORT).show();
		            	break;
		            	
		            case 40:
		            	Toast.makeText(next.this, "Facebook post successful.", Toast.LENGTH_SHORT).show();
		            	break;
		            	
		            case 41:
		            	Toast.makeText(next.this, "Facebook post failed. Try logging out and then logging back into Facebook from the Settings menu." , Toast.LENGTH_LONG).show();
		            	break;
		            	
		            case 42:
		            	Toast.makeText(next.this, "Twitter login successful.", Toast.LENGTH_SHORT).show();
		            	if (mTwitterLoginLogoutButton != null) {
		            		mTwitterLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.twitter_logout_background));
		            	}
		            	// Toggle the container to force a screen refresh after twitter login
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.VISIBLE);
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	// Invalidating forces the settings list to rebuild its rows, so the new
		            	// login state is drawn.
		            	mSettingsListSectionedAdapter.notifyDataSetInvalidated();
		            	
		            	break;
		            	
		            case 43:
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	Toast.makeText(next.this, "Twitter login failed.", Toast.LENGTH_SHORT).show();
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	break;
					
					case 48:
					    
						// The temperature is updated whenever a weather item exists. The icon also
						// needs a market, and one market name gets the inverted icon selector.
						if (mCurrentWeather != null) {
							mWeatherButtonText.setText(mCurrentWeather.getTemperature());
						
							if (market != null) {
								if (market.getMarketName().equalsIgnoreCase("Chicago Tribune")) {
									mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelectorInverted(mCurrentWeather.getConditions())));
								} else {
									mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelector(mCurrentWeather.getConditions())));
								}
							}
						}
						
						break;
					
					case 58:
						
						if (globals.ENABLE_LOGS) Log.e(TAG, "received message REMOVE_SPLASH_SCREEN");
		
						hideSplashAndDoInitialOverlaysIfRequired();
	
						break;
	
		            case 59:      // no content fetched
		                // The toast shows only if the list for msg.arg1 is still empty when this
		                // message is handled.
		                if (mArticleLists.get(msg.arg1).articleItems.size() == 0) {
		                	Toast toast = Toast.makeText(mContext, "NO STORIES ARE AVAILABLE FOR THIS SECTION", Toast.LENGTH_LONG); 
		                	// The offset is mPixelDensity times 150. At the default 1.0 that is
		                	// 150 px above the bottom, and at 2.0 it is 300 px.
		                	toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (mPixelDensity * 150.0f));
		                    toast.show();
		                }
		                break;
					
					case 61:
						
						Dialog dialogx = getDialog(999);
						dialogx.show();
	
						break;
					
					case 65:
						
						Dialog dialog = getDialog(998);
						dialog.show();
	
						break;
	                	 
		            case 66:
		            	
		            	DialogUtil.showOfflineAlert(next.this);
		                break;
	                
		            case 67:
					    
						if (mShouldShowStartupAd) {
					    	
					    	// The flag is cleared before message 61 is posted, so the startup
					    	// dialog is requested at most once each time the flag is set.
					    	mShouldShowStartupAd = false;

					    	mMainHandler.sendEmptyMessage(61);
	
						}
					    
						break;
					
					case 69:
						
						if (NetworkUtilities.isOnline(mContext)) {
			    			// Row selection is disabled before the next page is fetched, so taps
			    			// cannot hit rows while loading. When offline, message 66 shows the
			    			// offline alert instead.
			    			mUserIsLoadingMore = true;
			    			
			    			mArticleLists.get(mSelectedSection).disableItemsSelection();
			    			getArticlesDataNextIndex(mSelectedSection);
		    			} else {
		    				mMainHandler.sendEmptyMessage(66);
		    			}
						
						break;
					
		            default:
		                break;
				}
			}
        }
	}
    
    /**
     * Stays true until message 67 consumes it.
     */
    private boolean mShouldShowStartupAd = false;
    
    /**
     * This is the view pager which handles allowing the user to
     * swipe between sections.
     */
    ViewPager mViewPager = null;

	private ArrayList<Integer> mActiveSectionsIndexes = null;
	private ImageView mTwitterLoginLogoutButton = null;
	private ImageView mFacebookLoginLogoutButton = null;

    private EditText mSearchView;

    // Weather Button object
	private TextView mWeatherButtonText = null;
    ImageView mWeatherButtonIcon = null;
    CurrentWeatherItem mCurrentWeather = new CurrentWeatherItem();
    
    private Boolean mOnDestroyTriggered;
    
    class HeadlinesListArrayAdapter extends ArrayAdapter<SectionItem> {
    	
        private ArrayList<SectionItem> items;

        public HeadlinesListArrayAdapter(Context context, int textViewResourceId, ArrayList<SectionItem> items) {
        	
            super(context, textViewResourceId, items);
            this.items = items;
            
        }

        /**
         * Caches the row's subviews in the row tag, so a recycled convertView skips findViewById.
         */
        private class ViewHolder {
            ImageView thumbnail;
            TextView title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            View v = convertView;
            ViewHolder holder; 
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.headlineslistrow, null);
                
                holder = new ViewHolder();
                holder.title = (TextView) v.findViewById(R.id.headlineslistrowtitle);
                holder.thumbnail = (ImageView) v.findViewById(R.id.headlineslistrowthumbnail);
                v.setTag(holder);
                
            } else {
            	
            	holder = (ViewHolder)v.getTag();
            	
            }
            
            SectionItem c = items.get(position);
            // A null item leaves a recycled row's previous title and thumbnail in place.
            if (c != null) {
            	
                // Section names are rendered as HTML.
                holder.title.setText(Html.fromHtml(c.getmName()));
                holder.thumbnail.setBackgroundDrawable(getHeadlineIcon(c.getmName()));
                
            }

            // This is used to enable pressed/selected states for the listview items
    	    ColorStateList csl = new ColorStateList(
                    new int[][] {
                            new int[] { android.R.attr.state_pressed}, // pressed
                            new int[] { android.R.attr.state_focused}, // focused
                            new int[] { }                              // default
                    },
                    new int[] { Color.WHITE,
                    		Color.WHITE,
                    		Color.BLACK } 
            );
            // State lists are matched in order and the empty set matches every state, so it must
            // stay last. Pressed and focused rows get white text, all others black.
            holder.title.setTextColor(csl);

        	if (globals.ENABLE_LOGS) Log.e(TAG, "getView called for HEADLINES row " + c.getmName());

        	return v;
            
        }
        
    }

	/**
	 * Fetches the request token off the UI thread, then loads the returned auth URL into the login
	 * WebView on the UI thread.
	 */
	private class LoginToTwitter extends AsyncTask<String, Void, Integer> {
		
		String authUrl = "";

		@Override
		protected Integer doInBackground(String... args) {

			// Open an Twitter OAuth connection to get a new auth url:
			try {
				
			    // On any exception the stack trace is printed and authUrl keeps its initial value,
			    // which onPostExecute still loads.
			    authUrl = appProperties.getTwitterOAuthProvider().retrieveRequestToken(appProperties.getTwitterOAuthConsumer(), market.getTwitterOauthCallbackUrl());
			    
			    if (globals.ENABLE_LOGS) Log.e(TAG, "--- twitter OAuth --- authUrl = " + authUrl);
			    
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}

			return 1;
			
		}

		@Override
		protected void onPostExecute(Integer nb_photos) {
		
			WebView mywebview = (WebView)findViewById(R.id.twitterlogin_webview);
			mywebview.loadUrl(authUrl);
			mywebview.requestFocus();
			
		}

	}
	    
	/**
	 * params[0] is the content id and params[1] the section id. The section's list is hidden and
	 * its spinner shown around a blocking fetch.
	 */
	private class LoadAndDisplayOrphanContentItem extends AsyncTask<String, Void, Integer> {

		ArrayList<ContentItem> newItems;
		ListView listView;
		String contentId;
		String sectionId;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			// Show spinner
			listView = mArticleLists.get(mSelectedSection).attachedListView;        	
			listView.setVisibility(View.GONE);
			setVisibility(mSections.get(mSelectedSection).getTwirly(), View.VISIBLE);
			
	    }

		@Override
		protected Integer doInBackground(String... params) {

			contentId = params[0];
			sectionId = params[1];
			
			ContentItem orphanItem = DSWebCacheInterface.PullSingleContentItem(mContext, contentId, sectionId, 0, 15, "full", "Article,BlogPost,Columnist,Column", false, null, true); // blocking call, NOT to call in UI thread
			
			newItems = new ArrayList<ContentItem>();
			// newItems always holds exactly one element, so the returned count is always 1.
			newItems.add(orphanItem);
			
			// Save fetched results into Application Context to retrieve when launching Article Fullscreen activity   
			if (newItems.size() > 0 && newItems.get(0).get_content_id() != null) {
	    		// The stored list is replaced only when the fetched item has a content id. The
	    		// selected index is reset to 0 in every case.
	    		appProperties.setSelectedArticlesList(newItems);
	    	} 
			
			appProperties.setSelectedArticle(0);
			
			return newItems.size();
			
	    }

		@Override
		protected void onPostExecute(Integer nb_articles) {
			
        	// Hide spinner
			listView.setVisibility(View.VISIBLE);
			setVisibility(mSections.get(mSelectedSection).getTwirly(), View.GONE);
			
			// With one element always added, this count is 1 and showArticle always runs.
			if (nb_articles > 0) {
				showArticle();
			}
			
		}
		
	}

}
