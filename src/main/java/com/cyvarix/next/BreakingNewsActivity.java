/*
 * Shows one breaking-news subsection as a paged list of article rows and opens a tapped article in
 * the detail screen. onCreate reads the subsection id from the intent, builds the list, footer and
 * refresh button, then starts the first fetch through getBreakingNews, the only place a
 * GetBreakingNewsSection task is started. The task reads mPageIndex and mUserIsLoadingMore, which
 * the footer and refresh handlers set, and mIsLoading stops a second task from starting while one
 * runs. The adapter shares mBreakingNewsArticleItems with the activity, so the task's
 * clear-and-fill plus notifyDataSetChanged redraws the rows.
 */
package com.cyvarix.next;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.TimeUtilities;
import com.comscore.instrumentation.InstrumentedActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BreakingNewsActivity extends InstrumentedActivity {
	private static final String TAG = next.class.getSimpleName();

	
	private static Context mContext = null;
	
	private static BaseMarket market = null;
	
	private static AppProperties appProperties;
    /**
     * True from the task's onPreExecute until its onPostExecute ends. getBreakingNews and the
     * footer and refresh handlers check it, so only one fetch runs at a time and the page index
     * does not move during one.
     */
    private Boolean mIsLoading = false;
    
    private TextView errorView = null;
	
	/**
	 * Set only by a footer tap that moves to the next page. onPostExecute reads and clears it to
	 * decide whether a result that adds no rows should roll mPageIndex back.
	 */
	private boolean mUserIsLoadingMore = false;
    
	/* ListView and other UI fields */
	private ListView listView = null;

	/* Breaking news section uuid - set via intent */
	private int mBreakingNewsSubsectionUuid = -1;
	
	/* Data for the view */
	
	public ArrayList<ContentItem> mBreakingNewsArticleItems = new ArrayList<ContentItem>();

	/* Adapter for ListView */
    
	private BreakingNewsListArrayAdapter mBreakingNewsListArrayAdapter = null;
	
	/* Load More paging */
	private int mPageIndex = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set up the view layout:
		setContentView(R.layout.breaking_news);
		
		// Save off the Extras
		mBreakingNewsSubsectionUuid = getIntent().getIntExtra("BNSubsectionUuid", -1);

		mContext = this;

		// The market chosen here decides the section names, banner, ad position and analytics app
		// name used across the activity.
		appProperties = AppProperties.getSingleInstance();
		market = appProperties.getMarket();
		
        // Records the breaking-news section and subsection names as the current titles in the
        // shared AppProperties.
        appProperties.setSectionTitle(market.getBreakingNewsSectionName());
        appProperties.setSubsectionTitle(market.getBreakingNewsSubsectionName());
		
		errorView = (TextView)findViewById(R.id.bn_errorView);
		
		// Initialize the Ad View
		AdMobDFP.Ad.INSTANCE.initAd(this, market.showAdsTop() ? R.id.dfp_adtop_container : R.id.dfp_adbottom_container, null);
		
		// The list and adapter must exist before the first fetch, because the task's callbacks use
		// listView and the adapter.
		initBreakingNewsView();
		// false means no offline dialog on launch. When offline with an empty list, only the error
		// text is shown.
		getBreakingNews(false);

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tracks on every resume, but trackOmnitureEvent skips the call when the last tracked page
		// name is the same.
		trackOmnitureEvent("Breaking News");
	}
	
	/**
	 * Returns null when no market is set, so the banner is left without a background drawable.
	 */
	public Drawable getSectionBanner(String name) {
		Drawable image = null;
		if (market != null) {
			image = market.getSectionBanner(name, getResources(), this);
		}

		return image;
	}
	
	
	
	/**
	 * Expects what formatArticleDate gives, e.g. "June 3, 2024 - 3:07 p.m. EDT". Returns only the
	 * 12-hour clock time, e.g. "03:07 PM". On a parse failure (a date without a time) the input is
	 * returned unchanged.
	 */
	private String format_breaking_news_time(String date_in)
	{
		SimpleDateFormat formatter_in = new SimpleDateFormat("MMMM d, yyyy - h:mm a z", Locale.US); 
		Date date = null;
		try {
			// With Locale.US the "a" pattern parses only AM/PM, so the dotted forms are rewritten
			// first. For example, "3:07 p.m. EDT" becomes "3:07 PM EDT".
			date = formatter_in.parse(date_in.replace("a.m.", "AM").replace("p.m.", "PM"));
		} catch (ParseException e) {
			// The failure is only logged. date stays null, so the raw string is returned below.
			if (globals.ENABLE_LOGS) Log.e(TAG, "date parse exception: " + e);
		}
		String return_date = date_in;
		if(date != null){
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
			return_date = df.format(date);
		}
		return return_date;
	}
	
	
	private void initBreakingNewsView() {
		
		/* Retrieve the ListView and assign the tile data to the adapter */
		
		listView = (ListView)findViewById(R.id.bnlist);
		// The adapter gets the same list object that onPostExecute clears and refills, so no new
		// adapter is needed for each fetch.
		mBreakingNewsListArrayAdapter = new BreakingNewsListArrayAdapter(this, R.layout.breakingnewslistrow, mBreakingNewsArticleItems);

	
		/* Footer for the "Load more articles"  */
		View footer_view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.articlelist_loadmore_row, null, false);
		TextView moreText = (TextView)footer_view.findViewById(R.id.tvLoadMore);
		
		// Pressed or focused shows white and any other state shows black. The empty catch-all
		// state must stay last, because ColorStateList uses the first spec that matches.
		int[][] states = new int[][] {
			    new int[] { android.R.attr.state_pressed},
			    new int[] { android.R.attr.state_focused},
			    new int[] {}
			};
		
			int[] colors = new int[] {
			    Color.WHITE,
			    Color.WHITE,
			    Color.BLACK
			};
			
			ColorStateList myList = new ColorStateList(states, colors);
			
			moreText.setTextColor(myList);
		
		footer_view.setTag(globals.FOOTER_TAG);
		listView.addFooterView(footer_view);
		
		// The footer starts hidden. The adapter's getView shows it once there are items, so an
		// empty list has no load-more row.
		mBreakingNewsListArrayAdapter.setFooterView(footer_view);
        footer_view.setVisibility(View.GONE);

		listView.setAdapter(mBreakingNewsListArrayAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The footer sits after the last article, so its position equals getCount(). With
				// 15 articles, positions 0 to 14 are rows and 15 is load more.
				if(position >= mBreakingNewsListArrayAdapter.getCount()){
					// Offline or while a fetch runs, getBreakingNews starts no task, so the page
					// stays as it is.
					if (NetworkUtilities.isOnline(mContext) && !mIsLoading) {
						mUserIsLoadingMore = true;
						mPageIndex++;
					}
					// Called even when no page was added, so an offline tap still shows the
					// offline dialog.
					getBreakingNews(true);
					trackOmnitureEvent("Breaking News");
				}
				else{
					// The position and the whole list go through the shared AppProperties. The
					// intent carries only the banner text.
					appProperties.setSelectedArticle(position);
					appProperties.setSelectedArticlesList(mBreakingNewsArticleItems);

					Intent article_detail_intent = new Intent(mContext, ArticleDetailActivity.class);
					article_detail_intent.putExtra("banner_text", market.getBreakingNewsSubsectionName());
					startActivityForResult(article_detail_intent, globals.ACTIVITY_ARTICLEDETAIL);
				}
			}
		});

		/* Status banner */
		NextTextView status = (NextTextView)findViewById(R.id.bn_banner);
		status.setBackgroundDrawable(getSectionBanner(market.getBreakingNewsSectionName()));

		// Only these market names replace the banner text. Any other market keeps whatever text
		// the view already has.
		if(market.getMarketName().equalsIgnoreCase("Miami Football") ||
		market.getMarketName().equalsIgnoreCase("Orlando Magic") ||
		market.getMarketName().equalsIgnoreCase("Miami Heat")) {
			status.setText("SCHEDULE");
		}
		else if(market.getMarketName().equalsIgnoreCase("HR Varsity")){
			status.setText("SCOREBOARD");
		}
		else if(market.getMarketName().equalsIgnoreCase("Savvy Shopper")){
			status.setText("FREE STUFF");
		}



		// A hint of 0 turns off the solid-colour scrolling cache, so the list background shows
		// through while scrolling.
		listView.setCacheColorHint(0);

		listView.setSelector(getResources().getDrawable(R.drawable.row_selector));
		// The row selector is drawn behind the row content rather than over it.
		listView.setDrawSelectorOnTop(false);

		/* Refresh button */
		ImageView refreshButton = (ImageView) findViewById(R.id.bn_refresh_button);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh goes back to the first page, when getBreakingNews starts a task for it. It
				// does not set mUserIsLoadingMore, so its result is never rolled back. forceRefresh
				// tracks the page even when the name has not changed.
				if (NetworkUtilities.isOnline(mContext) && !mIsLoading)
					mPageIndex = 0;
				// When offline, this shows the dialog and keeps the current page.
				getBreakingNews(true);
				// Forced, so every refresh is tracked even when the page name matches the last one
				// sent.
				trackOmnitureEvent("Breaking News", true);
			}
		});

	}

	/**
	 * Starts a fetch only when online and idle, so a call made during a running fetch is dropped.
	 * The handlers that change mPageIndex first apply the same two checks, so the index moves only
	 * when a fetch will start.
	 */
	private void getBreakingNews(boolean shouldShowOfflineAlert) {
		
		if (NetworkUtilities.isOnline(mContext)) {
			if (!mIsLoading) {
	            new GetBreakingNewsSection().execute(mBreakingNewsSubsectionUuid);
			}
		} else {
			if (shouldShowOfflineAlert) {
				DialogUtil.showOfflineAlert(this);
			}
			
			// The offline message shows only when nothing is listed, so rows that are already
			// loaded stay on screen.
			if (mBreakingNewsArticleItems.size() == 0) {
				errorView.setText(R.string.no_section_data_message_offline);
				errorView.setVisibility(View.VISIBLE); 
			}
		}
		
	}
	
	
	private void trackOmnitureEvent(String pageName) {
		trackOmnitureEvent(pageName, false);
	}
	
	/**
	 * Builds "Android / <app name> - <page>" and sends it only when forced or when it differs from
	 * the last tracked name. For example, a resume after a load-more tap with the same page name
	 * sends nothing.
	 */
	private void trackOmnitureEvent(String pageName, boolean forceRefresh) {
		appProperties.setOmniture(this);
		
		String fullPageName = "Android / " + market.getOAMAppName() + " - " + pageName;
		
		if (forceRefresh || !(fullPageName.equals(appProperties.getLastOmniturePageName()))) {
			appProperties.setLastOmniturePageName(fullPageName);
			
			//Omniture track the event
			appProperties.getOmniture().trackAppState(fullPageName);
		}
	}
	
	/**
	 * Fetches one page of the subsection off the UI thread. Its pre and post steps run on the UI
	 * thread and are what set and clear mIsLoading.
	 */
	private class GetBreakingNewsSection extends AsyncTask<Integer, Void, ArrayList<ContentItem>> {
        /**
         * The row count before the fetch, compared with the result to tell whether a load-more
         * added anything.
         */
        int prevCnt;

        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                // Set here, while execute is still running on the UI thread, so a second tap is
                // blocked before the background work even starts.
                mIsLoading = true;
                
                prevCnt = mBreakingNewsArticleItems.size();

                // Change text to "loading..."
                TextView timeText = (TextView)findViewById(R.id.bn_last_updated);
                timeText.setText("Loading...");   

                findViewById(R.id.bn_listprogressbar).setVisibility(View.VISIBLE);

                // Footer dividers stay off while loading and come back on only when rows arrive.
                listView.setFooterDividersEnabled(false);

        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Integer... subsectionUuid) {
                int sectionID = subsectionUuid[0];
                // Asks for page mPageIndex at 15 items per page. The index is read when the
                // background work runs.
                return DSWebCacheInterface.PullContentSectionAndCache(mContext, String.valueOf(sectionID), mPageIndex, 15, "full", "article,blogpost", true, "", true);

        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> result) {

                if(mUserIsLoadingMore == true){
                    mUserIsLoadingMore = false;

                    // The list is replaced rather than appended, so a load-more counts only if the
                    // result is longer than what was shown. For example, 15 shown and 15 returned
                    // undoes the page step and keeps the old rows. Page 0 is never rolled back.
                    if(result.size() <= prevCnt && mPageIndex>0){
                        mPageIndex--; //adjusting back so we can try again on next press of 'load more'
                        Toast.makeText(mContext, R.string.load_more_toast, Toast.LENGTH_LONG).show();
                        findViewById(R.id.bn_listprogressbar).setVisibility(View.GONE);
                        mIsLoading = false;
                        return;
                    }
                }

                // An empty result leaves any existing rows in place and only shows the message.
                // The online check picks which text to use.
                if (result.size() == 0){ //no articles to display section message instead
                    if (NetworkUtilities.isOnline(mContext)) {
                    	errorView.setText(R.string.no_section_data_message);
                    } else {
                    	errorView.setText(R.string.no_section_data_message_offline);
                    }
                	errorView.setVisibility(View.VISIBLE); 
                }
                else{
                	errorView.setVisibility(View.GONE); //hide section message
                	listView.setFooterDividersEnabled(true);

                	// Replaces the rows instead of appending them, then notifies the adapter so
                	// the shared list is redrawn.
                	mBreakingNewsArticleItems.clear();
                	mBreakingNewsArticleItems.addAll(result);
                	mBreakingNewsListArrayAdapter.notifyDataSetChanged(); 
                }

                //update timestamp at 'last updated'
				SimpleDateFormat df = new SimpleDateFormat("h:mm a, EEEE, MMMM dd", Locale.US);
				TextView timeText = (TextView)findViewById(R.id.bn_last_updated);
				timeText.setText("Last updated: " + df.format(new Date()));
						   
				findViewById(R.id.bn_listprogressbar).setVisibility(View.GONE);
                // Cleared last, after the UI is updated, so the next tap can start a fetch.
                mIsLoading = false;
        }
}

	
	/**
	 * An adapter over the activity's article list that also shows or hides the load-more footer
	 * each time a row is drawn.
	 */
	class BreakingNewsListArrayAdapter extends ArrayAdapter<ContentItem> {

		private ArrayList<ContentItem> items;
		private View footerView;

		public BreakingNewsListArrayAdapter(Context context, int textViewResourceId, ArrayList<ContentItem> objects) {
			super(context, textViewResourceId, objects);
			// This is the same object as mBreakingNewsArticleItems, so the activity's changes
			// appear here after notifyDataSetChanged.
			this.items = objects;
		}

		public View getFooterView() {
			return footerView;
		}

		public void setFooterView(View footerView) {
			this.footerView = footerView;
		}
		
		/**
		 * Child views cached in each row's tag, so a recycled row needs no findViewById.
		 */
		private class ViewHolder {
			TextView title;
			TextView time;
			TextView date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (footerView != null) {
			if (getCount() > 0) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
		}
		
		ViewHolder holder;
		
		// A null convertView means there is no recycled row, so one is inflated and given its
		// holder.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.breakingnewslistrow, null);
			
			holder = new ViewHolder();
			holder.title = (TextView) v.findViewById(R.id.breakingnewslistrowtitle);
			holder.time = (TextView) v.findViewById(R.id.breakingnewslistrowtime);
			holder.date = (TextView) v.findViewById(R.id.breakingnewslistrowdate);
			v.setTag(holder);
		}
		else {
			holder = (ViewHolder)v.getTag();
		}

			ContentItem content_item = items.get(position);
			// A null item leaves the recycled row's old text in place. Only the colours below are
			// set.
			if (content_item != null) {

				holder.title.setText(Html.fromHtml(content_item.get_title()));

				// The last-modified value goes through formatArticleDate and then
				// format_breaking_news_time, so the row shows only the clock time, such as "03:07
				// PM".
				String timestamp = TimeUtilities.formatArticleDate(content_item.get_last_modified()); 
				holder.time.setText(format_breaking_news_time(timestamp));
			}

			   // The same white-when-pressed, black-otherwise scheme as the footer, rebuilt for
			   // each row.
			   int[][] states = new int[][] {
					    new int[] { android.R.attr.state_pressed},
					    new int[] { android.R.attr.state_focused},
					    new int[] {}
					};
				
					int[] colors = new int[] {
					    Color.WHITE,
					    Color.WHITE,
					    Color.BLACK
					};
					
					ColorStateList myList = new ColorStateList(states, colors);
			
			holder.title.setTextColor(myList);
			holder.time.setTextColor(myList);
			holder.date.setTextColor(myList);
			  
			return v;
		}
	}
}
