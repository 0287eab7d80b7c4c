package com.cyvarix.next;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity that builds one view tree per section; each section's views and article list are stored
 * at that section's index.
 */
public class next extends InstrumentedActivity {
	private static Context mContext = null;
	private static BaseMarket market = null;
    private static AppProperties appProperties = AppProperties.getSingleInstance();
	private Handler mMainHandler= new MainHandler(); 
    private int mAdHeight;
    private int mSelectedSection;
	
    private int mDisplayWidth = 0;
    private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
	private ArrayList<ArticleList> mArticleLists = new ArrayList<ArticleList>();
    private LinearLayout [] mBottomAdViewContainers;
	Boolean mSectionSetup;
 	
 	/**
 	 * Sets up views for each section
     */
 	
 	private void setupSectionsViews(){
        // The ad container array and mArticleLists are rebuilt here so that index s matches
        // section s, which later mArticleLists.get(mSelectedSection) lookups rely on.
        mBottomAdViewContainers = new LinearLayout[mSections.size()];
        mArticleLists.clear();
        int s = 0;
        for(s=0; s<mSections.size(); s++){
        	// Add the container for the section
        	// It contains list of articles, refresh button , ad banner, banner for the section, twirly and grid menu button
        	RelativeLayout sectionContainer = new RelativeLayout(this);
        	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        	sectionContainer.setLayoutParams(layoutParams);
        	
	        // The nextTextView which displays the section name on the top
	        NextTextView bannertextview = new NextTextView(this);
	        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
	        bannertextview.setLayoutParams(layoutParams1);
	        bannertextview.setTextColor(Color.WHITE);
	        bannertextview.setGravity(Gravity.CENTER);
	        bannertextview.setTextSize(15);	        
	        bannertextview.setText(mSections.get(s).getmName());
	        bannertextview.setBackgroundDrawable(getSectionBanner(mSections.get(s).getmName()));	        
	        // The ids 2000+s, 3000+s and 5000+s only need to be unique inside one section
	        // container, because the BELOW and ABOVE rules below resolve against siblings in that
	        // container.
	        bannertextview.setId(2000 + s);
        	  
	        // This container contains the grid button, the refresh button and the subsection button
	        RelativeLayout bottomContainer = new RelativeLayout(this);
	        bottomContainer.setLayoutParams(new FrameLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
	        bottomContainer.setId(3000 + s);
	        bottomContainer.setBackgroundResource(R.drawable.photo_bottom);
	        
	        RelativeLayout.LayoutParams bottomRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        // Anchors the button bar to the bottom; the ad container stacks above it and the
	        // article list sits between the banner and the ad container.
	        bottomRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	        	
	        // The Grid button
	        ImageView gridButton = new ImageView(this);
	        RelativeLayout.LayoutParams gridButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        gridButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	        
	        gridButton.setBackgroundResource(R.drawable.grid_background);
	        gridButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Section 0 is shown for the grid.
					showSection(0);
					
							if (OmnitureGlobals.ENABLE_OAM){
								trackOmnitureEvent("Grid screen");
							}

				}
			});
	        bottomContainer.addView(gridButton, gridButtonRelativeLayoutParams);
	        
	        // The refresh button
	        ImageView refreshButton = new ImageView(this);
	        RelativeLayout.LayoutParams refreshButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        refreshButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        refreshButton.setBackgroundResource(R.drawable.refresh_background);
	        refreshButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if (NetworkUtilities.isOnline(mContext)) {
						if (OmnitureGlobals.ENABLE_OAM){
							trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle(),true);
						}
						// disable item selection in the view
						mArticleLists.get(mSelectedSection).disableItemsSelection();
						
						// Refresh passes 1 as the second argument, while a subsection change
						// passes 0.
						getArticlesData(mSelectedSection, 1);       

					} else {
						// When offline, only message 66 is posted to the handler and no data
						// request is made.
						mMainHandler.sendEmptyMessage(66);						

					}					
				}
			});
	        bottomContainer.addView(refreshButton, refreshButtonRelativeLayoutParams);
	        
	        // The subsection button
	        if (mSections.get(s).getSubsections().size() > 1) {
		        final RelativeLayout rlc = new RelativeLayout(this);
		        rlc.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		        
		        final ScrollView adsv = new ScrollView(this);
		
		        final RelativeLayout.LayoutParams scrollRelativeLayoutParams = new RelativeLayout.LayoutParams(
		        	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        scrollRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        final LinearLayout adlv = new LinearLayout(this);
		        adlv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		        adlv.setOrientation(LinearLayout.VERTICAL);        
	
		        int ssi = 0;
		        int subsections_count = mSections.get(s).getSubsections().size();
		        for(ssi = 0;ssi < subsections_count; ssi++) {
	
		            final RelativeLayout rl = new RelativeLayout(this);
		            rl.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		            final Button  button = new Button (this);
		            
		            // button width is 80% of screen width
		            int button_width = mDisplayWidth * 80 / 100;		            
		            RelativeLayout.LayoutParams buttonRelativeLayoutParams = new RelativeLayout.LayoutParams(button_width, RelativeLayout.LayoutParams.WRAP_CONTENT);	        
		            buttonRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	        
		            buttonRelativeLayoutParams.setMargins(10, 10, 10, 10);
		            
		            button.setBackgroundResource(R.drawable.subsection_button_background);
		            button.setTextColor(Color.WHITE);
		            button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		            button.setText(mSections.get(s).getSubsections().get(ssi).getmName());
		            
		            // A final copy of the loop index is captured by the listener, so each button
		            // remembers its own subsection.
		            final int ssi_copy = ssi;
		            button.setOnClickListener(new OnClickListener() {
		
		                @Override
		                public void onClick(View v) {
		                    // find out which subsection is selected by current user
		                    	mSections.get(mSelectedSection).setSelectedSubsection(ssi_copy);
		                        // close alert dialog
		                    	mSections.get(mSelectedSection).getSubsectionsDialog().cancel();
		
		                        // update the subsection button description
		                        mMainHandler.sendEmptyMessage(11);            
		                        // update articles data
		                        getArticlesData(mSelectedSection, 0);
		                        
		                        int subsect_index = mSections.get(mSelectedSection).getSelectedSubsection();
		                        appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
		                        // The else branch falls back to the section's own name and ad zone
		                        // when it has no subsections.
		                        if (mSections.get(mSelectedSection).getSubsections().size() > 0) {
			                        appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName());
			                        appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getAdzone());
		                        } else {
			                        appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName());
		                        	appProperties.setAdZone(mSections.get(mSelectedSection).getAdzone());
		                        }
		                        	
		    					if (OmnitureGlobals.ENABLE_OAM){
		    						trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle());
		    					}
		    					
		                    // update the bottom ad view
		                	handleAdsViewSetup();
		                }
					});
					rl.addView(button, buttonRelativeLayoutParams);
		            adlv.addView(rl);
		        }
	
		        adsv.addView(adlv);
		        rlc.addView(adsv, scrollRelativeLayoutParams);
		        
		        // The dialog which displays the subsections of the selected section
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setView(rlc);
		        final AlertDialog alertDialog = builder.create();
		        // The dialog is stored on the section so the subsection listeners can cancel it
		        // through mSections.
		        mSections.get(s).setSubsectionsDialog(alertDialog);	
	
		        final Button subsectionButton = new Button(this);
		        
		        // button width is 60% of screen width
		        int button_width = mDisplayWidth * 60 / 100;		        
		        RelativeLayout.LayoutParams subsectionsButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(button_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        subsectionsButtonRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        subsectionsButtonRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);		        		        
		        subsectionButton.setBackgroundResource(R.drawable.subsection_button_background);
		        subsectionButton.setTextSize(12);
		        subsectionButton.setSingleLine();
		        // Long subsection names are cut to one line ending in an ellipsis so the button
		        // height stays fixed.
		        subsectionButton.setEllipsize(TextUtils.TruncateAt.END);
		        
		        subsectionButton.setTextColor(Color.WHITE);
		        subsectionButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		        // Until the user picks from the dialog, the button shows subsection 0.
		        subsectionButton.setText(mSections.get(s).getSubsections().get(0).getmName());
		        subsectionButton.setOnClickListener(new OnClickListener() {
		
		            @Override
		            public void onClick(View v) {
		                // show subsection dialog
		                alertDialog.show();
		            }
		        });
		        mSections.get(s).setSubsectionButton(subsectionButton);		        
		        bottomContainer.addView(subsectionButton, subsectionsButtonRelativeLayoutParams);	
	        }
	        
	        // This is set inside the loop, so it becomes true once the first section has been
	        // built.
	        mSectionSetup= true;    				
			// BEGIN: Bottom Ad View Holder	
			RelativeLayout.LayoutParams bottomAdViewParams = new RelativeLayout.LayoutParams(mDisplayWidth, mAdHeight);	        
			bottomAdViewParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());	        		        
													
			mBottomAdViewContainers[s] = new LinearLayout(this);
			mBottomAdViewContainers[s].setId(5000 + s);
			mBottomAdViewContainers[s].setLayoutParams(bottomAdViewParams);		        
			mBottomAdViewContainers[s].setGravity(Gravity.CENTER_HORIZONTAL);
			// The ad container starts hidden.
			mBottomAdViewContainers[s].setVisibility(LinearLayout.GONE);	
	        // END: BOTTOM AD VIEW HOLDER				

	        // List of articles
	        // The middle part of the screen contains just the article list
	        ArticleList list = new ArticleList(this);
	        // Lists are added in section order, keeping mArticleLists aligned with mSections.
	        mArticleLists.add(list);
	        // Articles list layout params
	        RelativeLayout.LayoutParams listRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
	        listRelativeLayoutParams.addRule(RelativeLayout.BELOW, bannertextview.getId());
	        listRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mBottomAdViewContainers[s].getId());
	        list.attachedListView.setLayoutParams(listRelativeLayoutParams);
	        list.attachedListView.setBackgroundColor(0xFFFFFFFF);
	        // A transparent cache hint keeps the list from painting a solid color behind its rows
	        // while scrolling.
	        list.attachedListView.setCacheColorHint(0);
	        list.setHandler(mMainHandler);

	        // Translucent overlay with a progress bar, placed over the article list
	        RelativeLayout twirlyContainer = new RelativeLayout(this);
	        // The overlay uses the same BELOW and ABOVE rules as the list, so it covers exactly
	        // the list area.
	        RelativeLayout.LayoutParams twirlyRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
	        twirlyRelativeLayoutParams.addRule(RelativeLayout.BELOW, bannertextview.getId());
        	twirlyRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mBottomAdViewContainers[s].getId());
	        twirlyContainer.setLayoutParams(twirlyRelativeLayoutParams);
	        // Alpha 0x88 is about 53% opacity, so the list stays visible through the gray overlay.
	        twirlyContainer.setBackgroundColor(0x88888888);
	        // Registering a long-click listener makes the overlay long-clickable, so it consumes
	        // touches while visible and they do not reach the list beneath; returning true also
	        // consumes the long press.
	        twirlyContainer.setOnLongClickListener(new OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                return true;
	            }
	        });

	        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        ProgressBar pb = (ProgressBar) vi.inflate(R.layout.pb, null);
	        RelativeLayout.LayoutParams pbRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	        pbRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        pb.setLayoutParams(pbRelativeLayoutParams);
	        twirlyContainer.addView(pb);
	
	        // the error message to be displayed in case data was not loaded successfully
	        // it consists of one TextView
	        final TextView errorView = new TextView(mContext);
	        errorView.setText(getResources().getText(R.string.no_section_data_message));
	        errorView.setTextSize(20.0f);
	        errorView.setTextColor(getResources().getColor(R.color.white));
	        errorView.setBackgroundColor(getResources().getColor(R.color.ltgray));
	        errorView.setGravity(Gravity.CENTER);
	        RelativeLayout.LayoutParams errorViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	                RelativeLayout.LayoutParams.MATCH_PARENT);
	        errorViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
	        // The error view is hidden until a load fails.
	        errorView.setVisibility(TextView.GONE);
	        errorView.setLayoutParams(errorViewLP);
	        // Children added later are drawn on top. The error view goes in first and the overlay
	        // goes in last, so the overlay covers everything else.
	        sectionContainer.addView(errorView);
	
	        sectionContainer.addView(bannertextview);
	        
	        sectionContainer.addView(list.attachedListView, listRelativeLayoutParams);
	        
	        sectionContainer.addView(mBottomAdViewContainers[s], bottomAdViewParams);
	        
	        sectionContainer.addView(bottomContainer, bottomRelativeLayoutParams);    
	        
	        sectionContainer.addView(twirlyContainer);

            // The section keeps references to these views so it can toggle them later without
            // searching the tree.
            mSections.get(s).setErrorView(errorView);
	        mSections.get(s).setTwirly(twirlyContainer);
	        mSections.get(s).setSectionView(sectionContainer);
        }
	}
	
	/**
	 * Finds the id of the breaking news subsection configured by the market
	 * @return		id of the matching subsection, the id of the breaking news section if no
	 *              subsection matches, or -1 if there is no breaking news section
	 */
	private int getBreakingNewsSubsectionUuid(){
		int sc=0;

	    for (sc = 0; sc < mSections.size(); sc++) {
	        // Only the first section whose name matches, ignoring case, is examined, because every
	        // path inside this block returns.
	        if (mSections.get(sc).getmName().equalsIgnoreCase(market.getBreakingNewsSectionName())) {
	        	for (int i=0;i<mSections.get(sc).getSubsections().size();i++){
	        		if (mSections.get(sc).getSubsections().get(i).getmName().toLowerCase(Locale.US).contains(market.getBreakingNewsSubsectionName().toLowerCase(Locale.US))){
	        			return mSections.get(sc).getSubsections().get(i).getmId();
	        		}
	        	}
	        	// No subsection matched, so the section's own id is returned.
	        	return mSections.get(sc).getmId();
	        }
		}
		return -1;
	}
}
