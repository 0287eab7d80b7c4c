package com.cyvarix.next;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.StorageUtils;
import com.comscore.instrumentation.InstrumentedActivity;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class next extends InstrumentedActivity {
	private static final String TAG = next.class.getSimpleName();
private static Resources mResources;
    private static Context mContext = null;
    /**
     * This is the process-wide singleton that carries sections, search term and ad zone between
     * activities.
     */
    private static AppProperties appProperties = AppProperties.getSingleInstance();
    private static BaseMarket market = null;

    private EditText mSearchView;
    private GridView mMenuGridView;

    private Handler mMainHandler = new MainHandler();

    ViewPager mViewPager = null;

    private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
    private ArrayList<ArticleList> mArticleLists = new ArrayList<ArticleList>();
    private ArrayList<Integer> mActiveSectionsIndexes = null;

    private MenuGridViewAdapter mMenuGridViewAdapter;

    private int mBreakingNewsSubsectionUuid;
    private int mUCFSScheduleSectionIndex;
    private int mSSBlogsSectionIndex;
    private int mSSFreeStuffSectionIndex;
    private int mLVRFeaturedRecipesSectionIndex;

    boolean mHeadlines;

    private void setup_menu_grid_view()
    {
    	mMenuGridView.setBackgroundColor(Color.WHITE);
        mMenuGridView.setNumColumns(2);
        // Negative spacing overlaps neighbouring cells by one pixel.
        mMenuGridView.setVerticalSpacing(-1);
        mMenuGridView.setHorizontalSpacing(-1);
        mMenuGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        mMenuGridViewAdapter = new MenuGridViewAdapter(this);
        mMenuGridView.setAdapter(mMenuGridViewAdapter);

        mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            	// The search field loses focus so it does not keep input focus while another view
            	// opens.
            	if (mSearchView != null)
            		mSearchView.clearFocus();

            	// Each mapping code, 0 to 6, selects one tile action. These are separate ifs, so
            	// the mapping is looked up once per branch for the same position.
            	if (market.getMenuGridViewMapping(position)==0) {
				    if (globals.ENABLE_LOGS) Log.e(TAG, "selected HEADLINES/SECTIONS, nb sections is "+mSections.size());

					findViewById(R.id.headlinesview_container).setVisibility(View.VISIBLE);
					findViewById(R.id.headlinesview_sectionbanner).setVisibility(View.VISIBLE);
					// show the settings button if enabled
					if (market.getHeaderButtonsEnabled()) {
						Button settingsButton=(Button) findViewById(R.id.headlinesview_button_settings);
						settingsButton.setVisibility(View.VISIBLE);
						// hook up settings click listener
						settingsButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								findViewById(R.id.settingsview_container).setVisibility(View.VISIBLE);
							}
						});
					}


					mHeadlines = true;
					doAdsViewSetup(0);

					if(OmnitureGlobals.ENABLE_OAM)
					{
						trackOmnitureEvent("Headlines");
					}
				}

                //Breaking news
                if (market.getMenuGridViewMapping(position)==1)
                {
                    if (globals.ENABLE_LOGS) Log.e(TAG, "selected BREAKING NEWS");
                    if (market != null)
                    {
                        final String schedule = market.getSchedule();
                        if (schedule != null)
                        {
                            final WebView wv = (WebView) findViewById(R.id.schedule_webview);
                            wv.getSettings().setJavaScriptEnabled(true);
                            wv.loadUrl(schedule);

                            findViewById(R.id.schedule_container).setVisibility(View.VISIBLE);

                            findViewById(R.id.stats_refresh_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    wv.loadUrl(market.getStats());
                                }
                            });

                            findViewById(R.id.stats_grid_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                	// Headlines are hidden and the flag cleared before switching
                                	// to section 0, so the grid screen is not covered.
                                	if(findViewById(R.id.headlinesview_container).getVisibility()==View.VISIBLE){
                        				mHeadlines = false;
                        				findViewById(R.id.headlinesview_container).setVisibility(View.GONE);
                        			}
                        			showSection(0);
                                    findViewById(R.id.schedule_container).setVisibility(View.GONE);
									
									if(OmnitureGlobals.ENABLE_OAM)
									{
										trackOmnitureEvent("Grid screen");
									}
                                }
                            });

                            final ProgressBar stats_progress_bar = (ProgressBar) findViewById(R.id.stats_progress_bar);
                            stats_progress_bar.setVisibility(View.GONE);

                            final String schedule_copy = schedule;

                            wv.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public void onPageFinished(WebView view, String url)
                                {
                                    super.onPageFinished(view, url);
                                    // The masthead is hidden after every finished page, including
                                    // stats pages loaded by the refresh button.
                                    view.loadUrl("javascript:document.getElementById('sdi-masthead').style.display='none';");
                                    // The WebView becomes visible only when the finished URL
                                    // equals the schedule URL, ignoring case. If a redirect lands
                                    // on another URL, it stays hidden.
                                    if (url.equalsIgnoreCase(schedule_copy))
                                    {
                                        findViewById(R.id.schedule_webview).setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url)
                                {
                                    // Returning false keeps link navigation inside this WebView.
                                    return false;
                                }
                            });

                        } else if(market.getMarketName().equalsIgnoreCase("UCF Sports")){
                        	init_headlines_selected_section_view(mUCFSScheduleSectionIndex);						
						} else if(market.getMarketName().equalsIgnoreCase("Savvy Shopper")){
							init_headlines_selected_section_view(mSSFreeStuffSectionIndex);							
						} else if(market.getMarketName().equalsIgnoreCase("Lehigh Valley Recipes")){
							init_headlines_selected_section_view(mLVRFeaturedRecipesSectionIndex);							
						} else
                        {
                        	// -1 marks the breaking-news subsection as not yet looked up. Once
                        	// found, the value is reused on later taps.
                        	if (mBreakingNewsSubsectionUuid == -1) {
                        		mBreakingNewsSubsectionUuid = getBreakingNewsSubsectionUuid(); 
                        	}
                        	
                            Intent intent = new Intent(mContext, BreakingNewsActivity.class);
                            intent.putExtra("BNSubsectionUuid", mBreakingNewsSubsectionUuid);
                            startActivity(intent);
                            
                        }

                     }
                }

                //Photos
                if (market.getMenuGridViewMapping(position)==2)
                {
                    if (globals.ENABLE_LOGS) Log.e(TAG, "selected PHOTOS");
                    
                	
                    if(market.getMarketName().equalsIgnoreCase("Savvy Shopper")){
                    	init_headlines_selected_section_view(mSSBlogsSectionIndex);
                    } else if (!NetworkUtilities.isOnline(mContext))
					{
						DialogUtil.showOfflineAlert(next.this);
					}
					else if (mActiveSectionsIndexes.size() > 0)
					{
						appProperties.setSections(mSections);

						// The current search text is handed over through the shared AppProperties
						// before each screen opens.
						if (market.searchEnabled()) appProperties.setSearchTerm(mSearchView.getText());
						Intent i = new Intent(mContext,PhotosActivity.class);
						// Request code 7 identifies this launch when its result returns. Tweets
						// use 6, favorites 3 and video 9.
						startActivityForResult(i, 7);
					}
					else
					{
						mMainHandler.sendEmptyMessage(23);
					}
                }

                //Tweets
                if (market.getMenuGridViewMapping(position)==3)
                {
                	if(market.getMarketName().equalsIgnoreCase("Lehigh Valley Recipes")){
                		final String schedule = "http://recipes.example/specials";
                		final WebView wv = (WebView) findViewById(R.id.schedule_webview);
                        wv.getSettings().setJavaScriptEnabled(true);
                        wv.loadUrl(schedule);

                        findViewById(R.id.schedule_container).setVisibility(View.VISIBLE);

                        findViewById(R.id.stats_refresh_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                wv.loadUrl(market.getStats());
                            }
                        });

                        findViewById(R.id.stats_grid_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                            	if(findViewById(R.id.headlinesview_container).getVisibility()==View.VISIBLE){
                    				mHeadlines = false;
                    				findViewById(R.id.headlinesview_container).setVisibility(View.GONE);
                    			}
                    			showSection(0);
                                findViewById(R.id.schedule_container).setVisibility(View.GONE);
								
								if(OmnitureGlobals.ENABLE_OAM)
								{
									trackOmnitureEvent("Grid screen");
								}
                            }
                        });

                        final ProgressBar stats_progress_bar = (ProgressBar) findViewById(R.id.stats_progress_bar);
                        stats_progress_bar.setVisibility(View.GONE);

                        final String schedule_copy = schedule;

                        wv.setWebViewClient(new WebViewClient()
                        {
                        	
                            @Override
                            public void onPageFinished(WebView view, String url)
                            {
                                super.onPageFinished(view, url);
                                if (url.equalsIgnoreCase(schedule_copy)) {
                                    findViewById(R.id.schedule_webview).setVisibility(View.VISIBLE);
                                }
                            }
                            
                            @Override
							public void onLoadResource(WebView view, String url) {
								super.onLoadResource(view, url);
							}

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                return false;
                            }
                        });
                		
                	
               
                	} else {
                		if (globals.ENABLE_LOGS) Log.e(TAG, "selected TWEETS");

                		if (market.searchEnabled()) appProperties.setSearchTerm(mSearchView.getText());
                		// if we're offline, display an alert and don't load
                		if (!NetworkUtilities.isOnline(mContext)) {
                			DialogUtil.showOfflineAlert(next.this);
                		} else {
                			Intent i = new Intent(mContext,TwitterHybrid.class);
                			startActivityForResult(i, 6);
                		}
                	}
                }

                //Favorites
                if (market.getMenuGridViewMapping(position)==4)
                {
				    if (globals.ENABLE_LOGS) Log.e(TAG, "selected FAVORITES");

					if (market.searchEnabled()) appProperties.setSearchTerm(mSearchView.getText());

					Intent i = new Intent(mContext,FavoritesActivity.class);
					startActivityForResult(i, 3);
                }

                //Settings or video
                if (market.getMenuGridViewMapping(position)==5)
                {
                    // Code 5 opens video when the market enables it, otherwise the settings panel.
                    if (market.videosEnabled())
                    {
					    if(OmnitureGlobals.ENABLE_OAM)
						{
								trackOmnitureEvent("Video List");
						}

					    Intent video_list_intent = new Intent(mContext, NestedContentListActivity.class);
					    // The subtitle is set on the shared properties before the list activity
					    // starts.
					    appProperties.setSubsectionTitle("Video");

					    startActivityForResult(video_list_intent, 9);
					    
  
					} else
					{
						if (globals.ENABLE_LOGS) Log.e(TAG, "selected SETTINGS");
						findViewById(R.id.settingsview_container).setVisibility(View.VISIBLE);
					}
				}
                
                if (market.getMenuGridViewMapping(position)==6) {
                	Intent intent = new Intent(mContext, OnSale.class);
                	startActivity(intent);
                }
				
            }
        });
    }

    public class customComparator implements Comparator<SectionItem>
	{
		@Override
		public int compare(SectionItem object1, SectionItem object2)
		{
			// Positions are small non-negative ints, so subtracting cannot overflow. Each
			// comparison reads SharedPreferences twice, so a sort costs about 2·n·log n preference
			// lookups.
			return getSectionPosition(object1.getmPath())
					- getSectionPosition(object2.getmPath());
		}
	}

    private void getColumnistData(int listIndex, String parentId, String force, int pageIndex)
    {
        GetDataForChildrenOfContentItem data = new GetDataForChildrenOfContentItem();
        // listIndex is set on the task and also passed as a string argument. The execute arguments
        // are positional strings.
        data.listIndex = listIndex;
        data.execute(
                parentId,
                force,
                "Columnist",
                "&child_types=Column",
                String.valueOf(listIndex),
                String.valueOf(pageIndex));
    }

    private void getArticlesDataNextIndex(int listIndex)
    {
        // The next page is always requested with force 1. If the stored page is 2, page 3 is
        // requested.
        getArticlesData(listIndex, 1, mArticleLists.get(listIndex).getPageIndex() + 1);
    }

    private void getArticlesData(int listIndex, int force)
    {
        // Without a page index, the request is for page 0.
        getArticlesData(listIndex, force, 0);
    }

    @SuppressLint("NewApi")
	private void getArticlesData(int listIndex, int force, int pageIndex)
    {
        // The page index is stored before the fetch so the next-page call can build on it.
        mArticleLists.get(listIndex).setPageIndex(pageIndex);

        SectionItem section;
        int sectionID;
        // Use the selected subsection (clamped to the last one) when the section has subsections
        if (mSections.get(listIndex).getSubsections().size() > 0)
        {
        	// The selected subsection is clamped to the last one when it is past the end. With 3
        	// subsections and a selection of 5, index 2 is used.
        	int subsection_index = mSections.get(listIndex)
					.getSelectedSubsection();
			if (subsection_index >= mSections.get(listIndex).getSubsections()
					.size())
				subsection_index = mSections.get(listIndex).getSubsections()
						.size() - 1;
        	section = (SectionItem) mSections.get(listIndex)
					.getSubsections().get(subsection_index);
			sectionID=section.getmId();
        } else {
        	section = mSections.get(listIndex);
        	sectionID=section.getmId();
        }        

        // No fetch starts while the chosen section reports it is loading. The flag is set on the
        // top-level entry in mSections.
        if (!section.getLoadingData()) {
            mSections.get(listIndex).setLoadingData(true);
            GetDataForSection dataForSection = new GetDataForSection();
            dataForSection.listIndex = listIndex;
            dataForSection.execute(listIndex, sectionID, force, pageIndex);
        }
    }

    /**
     * This method is static, so the pool, handler and list it touches must all be passed in.
     */
    private static void handleThumbForArticle(final ContentItem contentItem, final int index, final int section_index, ExecutorService mThreadPool, Handler mMainHandler, ArticleList list)
    {
        Thread getThumb = null;
        final Handler mainHandler = mMainHandler;
        final ContentItem article_copy = contentItem;
        final ArticleList list_copy = list;
        final int i_copy = index;
        final int section_index_copy = section_index;

        // The top story at index 0 uses the alternate thumbnail and a "-lead-thumbnail.jpg" cache
        // file. Every other index uses the regular thumbnail. Nothing is fetched when the chosen
        // URL is null or empty.
        if (index == 0) //Top Story
        {
        	if (contentItem.getAlternate_thumbnail_url()!= null && !contentItem.getAlternate_thumbnail_url().equalsIgnoreCase(""))
            {
                getThumb = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            String stringUrl = article_copy.getAlternate_thumbnail_url();

                            String filename = article_copy.get_content_id() + "-lead-thumbnail.jpg";

                            Bitmap bm;
                            // The cached file is keyed only by content id, so a stored image is
                            // reused even if the item's URL changes later.
                            if (StorageUtils.photo_saved(filename))
                            {
                                bm = StorageUtils.get_photo_from_sdcard(filename);
                            } else
                            {
                                HttpGet httpRequest = new HttpGet(stringUrl);
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpResponse response = (HttpResponse) httpclient.execute(httpRequest);

                                // This check sits after the request returns and before the body is
                                // read, so an interrupt from a pool shutdown skips decoding and
                                // saving.
                                if (Thread.interrupted()) throw new InterruptedException();

                                HttpEntity entity = response.getEntity();
                                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                                InputStream instream = bufHttpEntity.getContent();
                                bm = BitmapFactory.decodeStream(instream);

                                //Save for later
                                StorageUtils.save_photo(bm, filename);
                            }

                            if (bm != null)
                            {
                                article_copy.set_lead_thumbnailbitmap(null);
                                article_copy.set_lead_thumbnailbitmap(bm);
                                list_copy.articleItems.set(i_copy, article_copy);
                            }

                            // Message 4 carries the section index in arg1. It is sent even when
                            // decoding produced no bitmap, but not when an exception is caught.
                            Message m = mainHandler.obtainMessage(4, section_index_copy, 0);
                            mainHandler.sendMessage(m);
                        } catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
                        }
                    }
                });
            }
        } else
        {
        	if (contentItem.getThumbnail_url()!= null && !contentItem.getThumbnail_url().equalsIgnoreCase(""))
            {
                getThumb = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            String stringUrl = article_copy.getThumbnail_url();
                            String ratio = "16x9";
                            // Sizes are rewritten for every market except "HRDP". Every "16x9" in
                            // the URL becomes "1x1", then a trailing "/<digits>/<ratio>" becomes
                            // "/100/<ratio>". For example ".../640/16x9" becomes ".../100/1x1".
                            // URLs that don't end in that pattern are left unchanged apart from
                            // the ratio swap.
                            if (!market.getOAMAppName().equals("HRDP")) {
                        		stringUrl = stringUrl.replace("16x9", "1x1");
                        		ratio = "1x1";
                        	}
                            String regex = "/[0-9]+/" + ratio + "$";
                            stringUrl = stringUrl.replaceFirst(regex, "/100/" + ratio);
                            
                            String filename = article_copy.get_content_id() + "-thumbnail.jpg";

                            Bitmap bm;
                            if (StorageUtils.photo_saved(filename))
                            {
                                bm = StorageUtils.get_photo_from_sdcard(filename);
                            } else
                            {
                                HttpGet httpRequest = new HttpGet(stringUrl);
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpResponse response = (HttpResponse)httpclient.execute(httpRequest);

                                if (Thread.interrupted()) throw new InterruptedException();

                                HttpEntity entity = response.getEntity();
                                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                                InputStream instream = bufHttpEntity.getContent();
                                bm = BitmapFactory.decodeStream(instream);

                                //Save for later
                                StorageUtils.save_photo(bm, filename);
                            }

                            if (bm != null)
                            {
                                article_copy.set_thumbnailbitmap(null);
                                article_copy.set_thumbnailbitmap(bm);
                                list_copy.articleItems.set(i_copy, article_copy);
                            }

                            Message m = mainHandler.obtainMessage(4, section_index_copy, 0);
                            mainHandler.sendMessage(m);
                        } catch (InterruptedException ie)
                        {
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
                        } catch (Exception e)
                        {
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
                        }
                    }
                });
            }
        }

        // The Thread object is only used as a Runnable and is never started itself; the pool runs
        // it. On a shut-down or rejecting pool the thumbnail is simply not loaded.
        if (getThumb != null)
        {
            if (mThreadPool.isShutdown() == false)
            {
                try {
                    mThreadPool.execute(getThumb);
                } catch (RejectedExecutionException e) {
                    //Do nothing
                }
            }
        }
    }

    /**
     * View handling
     */

    private void showSection(int position)
    {
    	//Validation
    	if (position < mSections.size())
    	{
    		// Use this section's ad zone and switch the pager to it
    		appProperties.setAdZone(mSections.get(position).getAdzone());
			// Passing false jumps straight to the page without a scroll animation.
			mViewPager.setCurrentItem(position, false);
    	}
    }

    public Drawable getSectionBanner(final String sectionName)
	{
		Drawable sectionBanner = null;
		// A null market yields a null banner.
		if (market != null)
		{
			sectionBanner = market.getSectionBanner(sectionName, mResources,
					this);
		}
		return sectionBanner;
	}
    
    /**
     * The list passed in is sorted in place and returned. Collections.sort is stable, so sections
     * with equal positions, such as all of them when nothing was saved, keep their incoming order.
     */
    private ArrayList<SectionItem> orderSectionsToRearranged(
			ArrayList<SectionItem> sectionList)
	{
		// put sections in order based on custom order
		Collections.sort(sectionList, new customComparator());

		return sectionList;
	}

    private int getSectionPosition(String sectionName)
    {
    	SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), 0);
        // The count defaults to -1 when no reordering has been saved.
        int numberOfActiveSections = settings.getInt("cyvarix_newsapp_saved_reordered_active_sections_count",-1);
        for (int i=0; i<numberOfActiveSections; i++)
        {
           String savedSectionTitle = settings.getString("cyvarix_newsapp_saved_reordered_active_section_title_" + Integer.toString(i), "");
           if (savedSectionTitle.equalsIgnoreCase(sectionName))
           	return i;
        }
        // A title not found in the saved order ranks after every saved one; with 3 saved titles an
        // unknown section gets 4. When no order was ever saved the count is -1, the loop never
        // runs, and every section gets 0.
        return (numberOfActiveSections+1);
    }

}
