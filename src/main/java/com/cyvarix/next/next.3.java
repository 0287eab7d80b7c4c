package com.cyvarix.next;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.items.CurrentWeatherItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;
import java.util.ArrayList;

/**
 * Activity hosting the main menu grid and a pager of active sections with a page indicator. The
 * static fields are shared across instances.
 */
public class next extends InstrumentedActivity {
	
	// context variable
	private static Context mContext = null;

	// shared application properties
	private static AppProperties appProperties = AppProperties.getSingleInstance();
	
	//the current market
	private static BaseMarket market = null; 
	
	//access resources
	private static Resources mResources;  

	//selected section
	private int mSelectedSection;

	// set once the main menu has been built
	private boolean mFirstRun = true;

	// main GridView (main menu)
	private GridView mMenuGridView;

	// search box and the last entered search term
	private EditText mSearchView;
	private Editable search_term;

	// pager holding the active sections
	ViewPager mViewPager = null;
	ViewPagerAdapter mViewPagerAdapter = null;

	// weather button background
	ImageView mWeatherButton = null;
	private TextView mWeatherButtonText = null;
	ImageView mWeatherButtonIcon = null;
	
	RelativeLayout mWeatherButtonContainerView = null;

	// current weather shown on the weather button
	CurrentWeatherItem mCurrentWeather = new CurrentWeatherItem();

	/**
	 * Consumes long presses on each full-screen container, so a long press there triggers no
	 * further long-click handling. Each id must exist in the current layout as a RelativeLayout,
	 * or the cast or the call fails.
	 */
	private void stop_event_propagation() {

	    RelativeLayout v = (RelativeLayout) findViewById(R.id.splash_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.schedule_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.twitterlogin_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.listprogressbar);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.sectionlistprogressbar);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.sectionsreorderview_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.settingsview_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.section_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.headlinesview_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	}
	

	// ------------------------INDICATOR/DISPLAY VARIABLES--------------------//


	// indicator widget
	private IndicatorView mScenesIndicator;
	private int mScenesIndicatorNum;

	//dimensions in pixels for onscreen scaling and resizing
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;

	/*
	 * LAYOUT VIEWS
	 */

	// search relativelayout
	private RelativeLayout mSearchContainerView;
	private LinearLayout mBottomGridAdViewContainer; 

	// main relativelayout
	private RelativeLayout mMenuGridViewContainer;

	// sections and the indexes of the active ones
	private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
	private ArrayList<Integer> mActiveSectionsIndexes = null;


	// build the page indicator for the active sections
	private void setupActiveSectionsIndicatorView() {

		// clear indicator container so we are not appending to
		// existing indicator circles

		((LinearLayout) findViewById(R.id.indicator_container)).removeAllViews();
		mScenesIndicator = null;

		// initialize indicator
		mScenesIndicator = new IndicatorView(this);
		// One indicator dot more than there are active sections, matching the extra pager page.
		// For example, 3 active sections give 4 dots. mActiveSectionsIndexes must be assigned
		// before this runs, since it starts out null.
		mScenesIndicatorNum = mActiveSectionsIndexes.size() + 1;

		// set up indicator view
		mScenesIndicator.init(this, mScenesIndicatorNum);
		mScenesIndicator.setDisplaySizeAndResize(mDisplayWidth, mDisplayHeight);

		// add indicator view to its parent layout
		((LinearLayout) findViewById(R.id.indicator_container)).addView(mScenesIndicator);

	}

	private void setupMainMenuGridView() {
		// Cleared first, so the flag reads false even if building the menu fails partway.
		mFirstRun = false;

		mMenuGridViewContainer = new RelativeLayout(this);
		mMenuGridViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		mSearchContainerView = new RelativeLayout(this);
		mSearchContainerView.setLayoutParams(new FrameLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		// These literal ids (1, 2, 99, 50000) are what the RelativeLayout rules anchor to. They
		// must stay distinct within each container.
		mSearchContainerView.setId(1);
		
		mSearchContainerView.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_background));

		RelativeLayout.LayoutParams searchRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);

		searchRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// All search views are built only in this branch. The container at id 1 is still created
		// so the grid can anchor BELOW it.
		if (market.searchEnabled()) {
			// populate mSearchView
			mSearchView = new EditText(this);
			mSearchView.setSingleLine(true);

			mSearchView.setText(appProperties.getSearchTerm());

			RelativeLayout.LayoutParams searchBoxRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			searchBoxRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			searchBoxRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mSearchView.setPadding(30, 0, 30, 0);
			mSearchView.setBackgroundDrawable(mResources.getDrawable(R.drawable.transparent));
			mSearchView.setHint(R.string.enter_search_text_here);

			// Search Function
			mSearchView.setMaxLines(1);
			mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mSearchView.setOnEditorActionListener(new EditText.OnEditorActionListener() {

				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {

						search_term = mSearchView.getText();
						appProperties.setSearchTerm(search_term);

						// Hide Virtual Keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						// A blank or whitespace-only term is still saved above, but no search
						// screen is opened for it.
						if (search_term.toString().trim().equalsIgnoreCase("") == false) {
							// start search activity to display items filtered with search term
							Intent i = new Intent(mContext, SearchActivity.class);
							// Request code 8 marks results returning from the search screen.
							startActivityForResult(i, 8);
						}
					}
					// Returning false leaves the editor action unconsumed, so default handling
					// still runs after the search is stored.
					return false;

				}
			});

			mSearchContainerView.addView(mSearchView, searchBoxRelativeLayoutParams);
			// after loading main menu, remove focus from search box
			mSearchView.clearFocus();
		}

		//ads

		RelativeLayout.LayoutParams bottomAdViewParams = new RelativeLayout.LayoutParams(mDisplayWidth,mAdHeight);
		bottomAdViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mBottomGridAdViewContainer = new LinearLayout(this);
		mBottomGridAdViewContainer.setId(50000);
		mBottomGridAdViewContainer.setLayoutParams(bottomAdViewParams);
		mBottomGridAdViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		mBottomGridAdViewContainer.setVisibility(View.GONE);


		RelativeLayout.LayoutParams wbRelativeLayoutParams = null;


		if (market.getWeatherEnabled()) {
			// set up weather container view
			mWeatherButtonContainerView = new RelativeLayout(this);
			mWeatherButtonContainerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			mWeatherButtonContainerView.setId(2);
			wbRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			wbRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// initialize weather button
			mWeatherButton = new ImageView(this);
			RelativeLayout.LayoutParams wblp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);

			wblp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			wblp.addRule(RelativeLayout.CENTER_VERTICAL);

			wblp.setMargins(0, 5, 0, 20); // left, top, right, bottom


			mWeatherButton.setBackgroundResource(R.drawable.weather_button_background);


			mWeatherButtonContainerView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) { 
					// mSearchView is only created when search is enabled, so reading it is guarded
					// by the same check.
					if (market.searchEnabled()) {
						appProperties.setSearchTerm(mSearchView.getText());
					}

					if (!NetworkUtilities.isOnline(mContext))
					{
						DialogUtil.showOfflineAlert(next.this);
					}
					else
					{
						Intent i = new Intent(mContext, WeatherActivity.class);
						// Request code 4 marks results returning from the weather screen.
						startActivityForResult(i, 4);
					}

				}
			});

			// Any TextView left in appProperties by an earlier build of this menu is cleared
			// before the new one is registered below.
			mWeatherButtonText = appProperties.getWeatherButtonText();
			if (mWeatherButtonText != null)
				appProperties.setWeatherButtonText(null);

			// weather button text
			mWeatherButtonText = new TextView(this);
			mWeatherButtonText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

			appProperties.setWeatherButtonText(mWeatherButtonText);
			mWeatherButtonText.setId(99);
			RelativeLayout.LayoutParams wbtlp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			wbtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			wbtlp.addRule(RelativeLayout.CENTER_VERTICAL);
			// Multiplying before dividing keeps the scaled margin from truncating to zero in
			// integer arithmetic, as 40/480 alone would. At a width of 720 px this gives 60 px.
			wbtlp.setMargins(mDisplayWidth * 40/ 480, 5, 0, 0); // left, top, right, bottom

			mWeatherButtonIcon = new ImageView(this);

			if (market != null) {
				if (market.getMarketName().equalsIgnoreCase("Chicago Tribune")) {
					// The first matching state wins, so the empty state set must stay last as the
					// default. In this market, text is white by default and black while pressed,
					// and the icon comes from the inverted selector.
					mWeatherButtonText.setTextColor(new ColorStateList(new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {}
					}, new int [] {
							Color.BLACK,
							Color.WHITE,
							Color.WHITE
					}));
					mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelectorInverted(mCurrentWeather.getConditions())));
				} else {
					// The same state order as above, with the colours reversed: text is black by
					// default and white when pressed or focused.
					mWeatherButtonText.setTextColor(new ColorStateList(new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {}
					}, new int [] {
							Color.WHITE,
							Color.WHITE,
							Color.BLACK
					}));
					mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelector(mCurrentWeather.getConditions())));
				}
			}
			mWeatherButtonText.setTextSize(20);

			RelativeLayout.LayoutParams wbilp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);

			wbilp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			wbilp.addRule(RelativeLayout.CENTER_VERTICAL);
			// The icon sits further right than the text, at the same scaling: 720 px wide gives
			// 210 px.
			wbilp.setMargins(mDisplayWidth * 140/ 480, 5, 0, 0); // left, top, right, bottom


			// add button background, text and icon to the weather button container view
			mWeatherButtonContainerView.addView(mWeatherButton, wblp);
			mWeatherButtonContainerView.addView(mWeatherButtonText, wbtlp);
			mWeatherButtonContainerView.addView(mWeatherButtonIcon, wbilp);
		}
		// grid View
		mMenuGridView = new GridView(this);

		// The grid is configured here, before its layout params and backgrounds are set below.
		setup_menu_grid_view();

		//PASS IN GRID LAYOUT PARAMS
		RelativeLayout.LayoutParams gridRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, ViewGroup.LayoutParams.FILL_PARENT);

		gridRelativeLayoutParams.addRule(RelativeLayout.BELOW, mSearchContainerView.getId());
		if (market.getWeatherEnabled()) {
			gridRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mWeatherButtonContainerView.getId());
		} else {
			gridRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		mMenuGridView.setBackgroundResource(R.drawable.transparent);

		// transparent selector
		mMenuGridView.setSelector(mResources.getDrawable(R.drawable.transparent));

		// add Grid to Container
		RelativeLayout gridAndWeatherContainerView = new RelativeLayout(this);

		mMenuGridView.setBackgroundResource(R.drawable.ms_grid_background);


		RelativeLayout.LayoutParams gridAndWeatherRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, ViewGroup.LayoutParams.FILL_PARENT);
		
		gridAndWeatherRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mBottomGridAdViewContainer.getId());
		
		if (market.searchEnabled()) {
			gridAndWeatherRelativeLayoutParams.addRule(RelativeLayout.BELOW, mSearchContainerView.getId());
			// addRule replaces a rule with the same verb, so this ABOVE overrides the one set for
			// the weather container.
			gridRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mBottomGridAdViewContainer.getId());
		} 
		if (market.getWeatherEnabled()) {
			gridAndWeatherContainerView.addView(mWeatherButtonContainerView, wbRelativeLayoutParams);
		} 

		gridAndWeatherContainerView.addView(mMenuGridView, gridRelativeLayoutParams);


		// PASS IN CONTAINER VIEW LAYOUT PARAMS

		if (market.searchEnabled()) {
			mMenuGridViewContainer.addView(mSearchContainerView, searchRelativeLayoutParams);
		}		
		mMenuGridViewContainer.addView(gridAndWeatherContainerView, gridAndWeatherRelativeLayoutParams);

		mMenuGridViewContainer.addView(mBottomGridAdViewContainer);

	}

	/**
	 * Each call installs a fresh adapter and replaces the previous page-change listener.
	 * mViewPager must already be assigned.
	 */
	private void attachActiveSectionsViews() {

		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			// Pages are offset by one from sections: page N above zero shows section N - 1, and
			// page 0 also resolves to section 0. With 3 active sections there are 4 pages, so
			// pages 0 and 1 both select section 0 and page 3 selects section 2.
			public void onPageSelected(int pageSelected) {
				mScenesIndicator.setHighlighted(pageSelected);
				int subsect_index;
				if (pageSelected == 0) {
					mSelectedSection = 0;
				} else {
					mSelectedSection = pageSelected - 1;
				}

				// subsect_index is only read when the section has at least one subsection;
				// otherwise the section's own name and ad zone stand in for the subsection.
				subsect_index = mSections.get(mSelectedSection).getSelectedSubsection();
				appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
				if (mSections.get(mSelectedSection).getSubsections().size() > 0) {
					appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName()); 
					appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getAdzone());
				} else {
					appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName()); 
					appProperties.setAdZone(mSections.get(mSelectedSection).getAdzone());
				}

				// ADS SETUP
				if (market.showAdsTop()) {
					doAdsViewSetup(pageSelected);
				}
				
				// OMNITURE TAG fired to signify that the section and subsection titles have been set
				// ONLY run omniture tracking if OMNITURE flag is set to true!
				if (OmnitureGlobals.ENABLE_OAM) {
					// This must run after the titles are set above, because the tracked label is
					// read back from appProperties. The label has the form "Section / Subsection".
					trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle());
				}
			}

		});


	}

	private int mAdHeight;
}
