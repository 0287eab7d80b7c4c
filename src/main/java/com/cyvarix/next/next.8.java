package com.cyvarix.next;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.items.CurrentWeatherItem;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.ExecutorService;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * next is the primary activity for the cyvarix framework.
 * 
 */
public class next extends InstrumentedActivity {

    private static final String TAG = next.class.getSimpleName();

    private static Context mContext = null;
    private static AppProperties appProperties = AppProperties
            .getSingleInstance();
    private static BaseMarket market = null;

    private int mSelectedSection;
    ViewPager mViewPager = null;

    String mDeepSectionID;
    String mDeepContentID;
    boolean mHeadlines;
    CurrentWeatherItem mCurrentWeather = new CurrentWeatherItem();

    private boolean mUserIsLoadingMore = false;
    private boolean mShouldShowStartupAd = false;

    /**
     * All top-level section data, filled from the '/sections' data.
     */
    private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
    private ArrayList<ArticleList> mArticleLists = new ArrayList<ArticleList>();
    private ArticleListArrayAdapter mArticleListArrayAdapter = null;

    ExecutorService mExecutorService;

    boolean mHandleDeepLinking;
    boolean mHandleArticleView;

    private void parseAndUpdateCurrentWeather(Document doc) {
        try {
            Element root = doc.getDocumentElement();
            mCurrentWeather.setLastUpdatedTime(root.getAttribute("request_time"));
            NodeList nodes = root.getChildNodes();
            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        if (element.getTagName().equalsIgnoreCase("temp")) {
                            // The temperature is built as value, degree sign, space, units: "72"
                            // and "F" give "72° F". A missing units attribute leaves a trailing
                            // space.
                            mCurrentWeather.setTemperature(getCharacterDataFromElement(element)
                                    + '\u00b0' + " " + element.getAttribute("units"));
                        }
                        if (element.getTagName().equalsIgnoreCase("wx")) {
                            mCurrentWeather.setConditions(getCharacterDataFromElement(element));
                        }
                    }
                }
            }
            // Message 48 is sent even when no temp or wx element was found. Any exception during
            // parsing skips it.
            mMainHandler.sendEmptyMessage(48);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first child is read, and only if it is text or CDATA. Text split across several
     * nodes returns just its first part. An element with no text gives "".
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events go straight to the pager, so the trackball pages between sections.
        return mViewPager.onTrackballEvent(event);
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device counts as online when any one of Wi-Fi, mobile or WiMAX is connected.
        return context != null
                && cm != null
                && (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
                        || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()
                        || cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX) != null
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnected());
    }

    private static boolean isAirplaneModeOn(Context context) {
        // The setting defaults to 0 when absent, and any nonzero value means airplane mode is on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Fetches content items corresponding to a given category (section name).
     * 
     */
    private class GetDataForSection extends
            AsyncTask<Integer, Void, Integer> {
        int pageIndex, listIndex, sectionID, prevCnt;
        ArrayList<ContentItem> newItems;
        ListView listView;
        TextView errorView;
        boolean force;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The item count is taken before the fetch so onPostExecute can tell whether a
            // load-more brought anything new.
            prevCnt = mArticleLists.get(listIndex).articleItems.size();
            if (mHeadlines) {
                listView = (ListView) findViewById(R.id.sectionlist);
                errorView = (TextView) findViewById(R.id.sectionErrorView);
                findViewById(R.id.sectionlistprogressbar).setVisibility(
                        View.VISIBLE);
            } else {
                listView = mArticleLists.get(listIndex).attachedListView;
                errorView = mSections.get(listIndex).getErrorView();
                setVisibility(mSections.get(listIndex).getTwirly(), View.VISIBLE);
            }

            // While the list is empty, the footer tagged 2473453 (if present) and the footer
            // dividers are hidden. Dividers are turned back on only when a fetch returns items.
            if (listView.getAdapter().isEmpty()) {
                View footer = listView.findViewWithTag(2473453);
                if (footer != null)
                    footer.setVisibility(View.GONE);
                listView.setFooterDividersEnabled(false);
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            listIndex = params[0];
            sectionID = params[1];
            // The params are read by position: [0] list index, [1] section id, [2] force flag
            // (only 1 means true), [3] page index.
            force = (params[2] == 1) ? true : false;
            pageIndex = params[3];
            newItems = DSWebCacheInterface.PullContentSectionAndCache(mContext,
                    String.valueOf(sectionID), pageIndex, 15, "full",
                    "Article,BlogPost,Columnist,Column", false, "", force);
            appProperties.setSelectedArticlesList(newItems);
            // drop articles and blog posts that have no body
            ListIterator<ContentItem> iter = newItems.listIterator(newItems
                    .size());
            while (iter.hasPrevious()) {
                ContentItem item = iter.previous();
                if ((item.get_type() == "Article" || item.get_type() == "BlogPost")
                        && item.get_body() == null)
                    iter.remove();
            }
            return sectionID;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            if (listIndex < mSections.size()) {

                // If we were loading more due to a user clicking the "load
                // more" button, but got nothing new, then step the page index
                // back and stop here.
                if (mUserIsLoadingMore) {
                    // The flag is cleared before the result is checked, so it applies to exactly
                    // one response, whichever path is taken.
                    mUserIsLoadingMore = false;
                    // A load-more counts as empty when the list did not grow. For example, 15
                    // items before and 15 after means no new arrivals. The page index is then
                    // stepped back (say 2 to 1) so the next tap asks for the same page again. At
                    // page 0 nothing is stepped back and the result replaces the list as usual.
                    if (newItems.size() <= prevCnt) {
                        // No new arrivals
                        if (mArticleLists.get(listIndex).getPageIndex() > 0) {
                            mArticleLists.get(listIndex).setPageIndex(
                                    mArticleLists.get(listIndex).getPageIndex() - 1);
                            Toast.makeText(mContext,
                                    R.string.load_more_toast,
                                    Toast.LENGTH_SHORT).show();
                            // This early return skips the cleanup at the end of the normal path,
                            // so it must itself clear the loading flag, re-enable selection and
                            // hide the spinner.
                            mSections.get(listIndex).setLoadingData(false);
                            mArticleLists.get(listIndex).enableItemsSelection();
                            if (mHeadlines)
                                findViewById(R.id.sectionlistprogressbar)
                                        .setVisibility(View.GONE);
                            else
                                setVisibility(mSections.get(listIndex)
                                        .getTwirly(), View.GONE);
                            return;
                        }
                    }
                }
                SectionItem parentSection = (SectionItem) mSections
                        .get(listIndex);
                ArrayList<SectionItem> subsections = parentSection
                        .getSubsections();
                // The rule matches only when the "Columnists" section has subsections, a
                // subsection other than "Latest" is selected, and exactly one "Columnist" item
                // came back. The list is then not replaced; that columnist's own items are fetched
                // instead.
                if (subsections != null
                        && subsections.size() > 0
                        && mSections.get(listIndex).getmName()
                                .equals("Columnists")
                        && !(subsections.get(parentSection
                                .getSelectedSubsection()).getmName()
                                .equals("Latest")) && newItems.size() == 1
                        && newItems.get(0).get_type().equals("Columnist")) {
                    // A single columnist came back; load that columnist's
                    // items instead.
                    String id = newItems.get(0).get_content_id();
                    getColumnistData(mSelectedSection, id, "false", pageIndex);
                } else {
                    mArticleLists.get(listIndex).articleItems.clear();
                    mArticleLists.get(listIndex).articleItems.addAll(newItems);
                    mArticleLists.get(listIndex).articleListArrayAdapter
                            .notifyDataSetChanged();

                    // The error text is picked from current connectivity before the visibility
                    // switch, so whenever the error view is shown its message matches the network
                    // state.
                    if (NetworkUtilities.isOnline(mContext))
                        errorView.setText(R.string.no_section_data_message);
                    else
                        errorView
                                .setText(R.string.no_section_data_message_offline);
                    if (newItems.size() == 0) {
                        listView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setFooterDividersEnabled(true);
                        listView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                    // scroll back to the top if we're not loading more
                    if (mSections.size() >= listIndex) {
                        // Only a first-page load scrolls to the top; later pages keep the user's
                        // scroll position.
                        if (pageIndex == 0)
                            listView.setSelection(0);
                        mArticleLists.get(listIndex).enableItemsSelection();
                        if (mHeadlines)
                            findViewById(R.id.sectionlistprogressbar)
                                    .setVisibility(View.GONE);
                        else
                            setVisibility(mSections.get(listIndex).getTwirly(),
                                    View.GONE);
                        mSections.get(listIndex).setLoadingData(false);

                        // add thumbnails
                        for (int i = 0; i < mArticleLists.get(listIndex).articleItems
                                .size(); i++) {
                            ContentItem contentItem = mArticleLists
                                    .get(listIndex).articleItems.get(i);
                            handleThumbForArticle(contentItem, i, listIndex,
                                    mExecutorService, mMainHandler,
                                    mArticleLists.get(listIndex));
                        }

                        // A still-visible splash means this is the first load to finish. The pager
                        // moves to page 1 (only if it has pages) and the splash is dismissed.
                        if (findViewById(R.id.splash_container)
                                .getVisibility() == View.VISIBLE) {
                            android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(
                                    metrics);

                            if (mViewPager.getAdapter().getCount() > 0)
                                mViewPager.setCurrentItem(1, false);
                            hideSplashAndDoInitialOverlaysIfRequired();
                        }

                        if (mHandleDeepLinking) {
                            // The flag is cleared before handling so deep linking runs only once,
                            // even if another load finishes later.
                            mHandleDeepLinking = false;
                            handleDeepLinking();
                        }

                        if (mDeepSectionID != null && mHandleArticleView) {
                            // result is the section id this task loaded. Integer.valueOf throws
                            // NumberFormatException if mDeepSectionID is not numeric.
                            if (result.equals(Integer.valueOf(mDeepSectionID))) {
                                mHandleArticleView = false;
                                displayDeepLinkedArticle();
                            }
                        }

                        if (mArticleListArrayAdapter != null) {
                            mMainHandler.sendEmptyMessage(8);
                        }
                    }

                }
            }
        }

        private void displayDeepLinkedArticle() {
            // The content id is matched case-insensitively. On a hit, message 6 carries the item's
            // position in arg1. With no hit the item is fetched on its own.
            for (int a = 0; a < mArticleLists.get(listIndex).articleItems
                    .size(); a++) {
                if (mArticleLists.get(listIndex).articleItems.get(a)
                        .get_content_id().equalsIgnoreCase(mDeepContentID)) {
                    Message m = mMainHandler.obtainMessage(6, a, 0);
                    mMainHandler.sendMessage(m);
                    return;
                }
            }

            // Not found in the loaded items, so fetch the content item
            // directly.
            mSections.get(mSelectedSection).getTwirly().setVisibility(
                    View.VISIBLE);
            LoadAndDisplayOrphanContentItem loadOrphan = new LoadAndDisplayOrphanContentItem();
            loadOrphan.execute(mDeepContentID, String.valueOf(sectionID));
        }
    }

    /**
     * Fetches the child content items of a content item.
     * 
     */
    private class GetDataForChildrenOfContentItem extends AsyncTask<String, Void, Integer> {
        int listIndex;
        View listView;
        TextView errorView;
        ArrayList<ContentItem> items;
        String parentID = "";
        String pageIndex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mHeadlines) {
                listView = findViewById(R.id.sectionlist);
                errorView = (TextView) findViewById(R.id.sectionErrorView);
                findViewById(R.id.sectionlistprogressbar).setVisibility(
                        View.VISIBLE);
            } else {
                setVisibility(mSections.get(listIndex).getTwirly(), View.VISIBLE);
                listView = mArticleLists.get(listIndex).attachedListView;
                errorView = mSections.get(listIndex).getErrorView();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The params are read by position: [0] parent id, [1] force ("true" in any case,
            // anything else is false), [2] types, [3] filter, [4] page index.
            parentID = params[0];
            String force = params[1];
            String types = params[2];
            String filter = params[3];
            pageIndex = params[4];
            listIndex = Integer.valueOf(params[4]);
            boolean forceboolean = false;
            if (force.equalsIgnoreCase("true"))
                forceboolean = true;
            items = DSWebCacheInterface.PullContentChildrenOfItemAndCache(
                    mContext, parentID, Integer.valueOf(pageIndex).intValue(),
                    15, "full", types, true, filter, forceboolean);
            // The returned size is that of the list before the new items replace it.
            return mArticleLists.get(listIndex).articleItems.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            mArticleLists.get(listIndex).articleItems.clear();
            mArticleLists.get(listIndex).articleItems.addAll(items);
            if (NetworkUtilities.isOnline(mContext))
                errorView.setText(R.string.no_section_data_message);
            else
                errorView.setText(R.string.no_section_data_message_offline);
            if (items.size() == 0) {
                listView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            for (int i = 0; i < mArticleLists.get(listIndex).articleItems
                    .size(); i++) {
                ContentItem contentItem = mArticleLists.get(listIndex).articleItems.get(i);
                handleThumbForArticle(contentItem, i, listIndex,
                        mExecutorService, mMainHandler,
                        mArticleLists.get(listIndex));
            }

            if (mHeadlines)
                findViewById(R.id.sectionlistprogressbar).setVisibility(
                        View.GONE);
            else
                setVisibility(mSections.get(listIndex).getTwirly(), View.GONE);

            mArticleLists.get(listIndex).articleListArrayAdapter.notifyDataSetChanged();
            // Unlike the section load, a child load always scrolls back to the top.
            mArticleLists.get(listIndex).attachedListView.setSelection(0);
            mArticleLists.get(listIndex).enableItemsSelection();
            mSections.get(listIndex).setLoadingData(false);

            if (findViewById(R.id.splash_container).getVisibility() == View.VISIBLE) {
                android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                if (mViewPager.getAdapter().getCount() > 0)
                    mViewPager.setCurrentItem(1, false);
                hideSplashAndDoInitialOverlaysIfRequired();
            }

            if (mHandleDeepLinking) {
                mHandleDeepLinking = false;
                handleDeepLinking();
            }

            if (mDeepSectionID != null && mHandleArticleView) {
                // This path only clears the flag; it does not open the deep-linked article.
                if (result.equals(Integer.valueOf(mDeepSectionID))) {
                    mHandleArticleView = false;
                }
            }

            if (mArticleListArrayAdapter != null) {
                Log.e(TAG, "send SHOW_SECTION_VIA_HEADLINES message");
                mMainHandler.sendEmptyMessage(8);
            }
        }
    }

    /**
     * Fetches profile data, then loads the sections.
     * 
     */
    private class GetProfile extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DSWebCacheInterface.PullProfileAndCache(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The ad unit ids come from the profile just cached, so they are set before sections
            // load and before the launch-ad check below.
            AdMobDFP.Ad.INSTANCE.setDefaultAdUnitId(DSCacheAccessHelper
                    .getGlobalPrefValue(mContext, "Default Ad Zone"));
            AdMobDFP.Ad.INSTANCE.setAdUnitBase(DSCacheAccessHelper.getGlobalPrefValue(
                    mContext, "Ad Unit ID"));

            new GetSections().execute();

            // We handle startup ads here, because the profile is when we learn
            // which ad zone id(s) to use.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences settings = getSharedPreferences(
                            market.getSharedPreferencesFileName(), 0);
                    long lastBootVersion = settings.getLong(
                            "cyvarix_last_splash_ad_time", 0);
                    long currTime = System.currentTimeMillis();

                    // show the launch ad at most once a day
                    if (globals.ENABLE_ADS
                            && DSCacheAccessHelper.getGlobalPrefValue(mContext,
                                    "Launch Ad Zone") != null) {
                        // 86400000 ms is 24 hours. The stored time defaults to 0, so the first
                        // launch qualifies. The time is written only when online, so an offline
                        // launch does not use up the day.
                        if (lastBootVersion < (currTime - 86400000L)) {
                            if (NetworkUtilities.isOnline(mContext)) {
                                SharedPreferences.Editor editor = settings
                                        .edit();
                                editor.putLong(
                                        "cyvarix_last_splash_ad_time",
                                        currTime);
                                // commit() writes to disk synchronously, which is one reason this
                                // work runs on its own thread rather than the UI thread.
                                editor.commit();
                                mShouldShowStartupAd = true;
                            }
                        }
                    }
                    if (market.showSplashAd()) {
                        mMainHandler.sendEmptyMessage(67);
                    }
                }
            }).start();
        }
    }

    private class GetSections extends
            AsyncTask<Void, Void, ArrayList<SectionItem>> {
        @Override
        protected ArrayList<SectionItem> doInBackground(Void... params) {

            ArrayList<SectionItem> subsections;
            // New subsections are later appended with addAll, so the old lists are emptied first.
            // Without this, each reload would duplicate the subsections.
            for (SectionItem section : mSections) {
                subsections = section.getSubsections();
                subsections.clear();
            }

            ArrayList<SectionItem> sections = DSWebCacheInterface
                    .PullSectionsAndCache(mContext);
            return sections;
        }

        @Override
        protected void onPostExecute(ArrayList<SectionItem> result) {

            // An empty result keeps the sections already shown and sends message 3 instead.
            if (result.size() > 0) {
                mSections.clear();
                ArrayList<SectionItem> subSections;
                for (SectionItem section : result) {
                    // A parent id of -1 marks a top-level section. Each one collects every section
                    // whose parent id equals its id: section 5 gets all sections with parent 5.
                    // Top-level "videos" (any case) is left out of mSections.
                    if (section.getmParentId() == -1) {
                        subSections = new ArrayList<SectionItem>();
                        for (SectionItem subsection : result) {
                            if (subsection.getmParentId() == Integer
                                    .valueOf(section.getmId())) {
                                subSections.add(subsection);
                            }
                        }
                        section.getSubsections().addAll(subSections);
                        if (!section.getmName().equalsIgnoreCase("videos")) {
                            mSections.add(section);
                        }
                    }
                }

                // The order matters: sections are reordered before their views are built, and
                // messages 21 and then 2 are sent only after the views exist.
                orderAndReconfigureSections();

                setupSectionsViews();
                mMainHandler.sendEmptyMessage(21);
                mMainHandler.sendEmptyMessage(2);
            } else {
                mMainHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * The params are read by position: [0] progress bar, [1] progress text, [2] spinner, [3]
     * dialog, [4] download type ("full" or anything else).
     */
    private class DownloadOfflineContent extends AsyncTask<Object, Object, Void> {
        ProgressBar progressBar;
        TextView progressText;
        ProgressBar twirly;
        AlertDialog dialog;
        String downloadType;
        int sectionCnt = 0;

        @Override
        protected Void doInBackground(Object... params) {
            progressBar = (ProgressBar) params[0];
            progressText = (TextView) params[1];
            twirly = (ProgressBar) params[2];
            dialog = (AlertDialog) params[3];
            downloadType = (String) params[4];

            publishProgress(0, "Downloading list of sections");

            ArrayList<SectionItem> allSections = DSWebCacheInterface.PullSectionsAndCache(mContext);

            // If the task was cancelled while the section list was downloading, no section content
            // is fetched.
            if (!isCancelled()) {
                /*** get top-level/currently-used sections ***/
                ArrayList<SectionItem> sectionsToDownload = new ArrayList<SectionItem>();

                // full archive requested
                if (downloadType.equals("full")) {
                    // "full" downloads every section, top-level ones included.
                    sectionsToDownload = allSections;
                }

                // currently-used sections requested
                else {
                    for (SectionItem section : allSections) {
                        if (section.getmParentId() == -1) {
                            // The break keeps only the first subsection found for each top-level
                            // section, so a section with three subsections contributes one.
                            for (SectionItem subsection : allSections) {
                                if (subsection.getmParentId() == Integer.valueOf(section.getmId())) {
                                    sectionsToDownload.add(subsection);
                                    break;
                                }
                            }
                        }
                    }
                }

                // For each section, obtain the most recent content items and
                // store each item's content in the cache db (i.e. download).
                // Update the progress bar at the end of each section.
                sectionCnt = sectionsToDownload.size();
                for (int i = 0; i < sectionCnt; i++) {
                    SectionItem section = sectionsToDownload.get(i);
                    // Forcing the fetch refreshes the cached items even when cached copies exist.
                    DSWebCacheInterface.PullContentSectionAndCache(mContext,
                            String.valueOf(section.getmId()),
                            0, // pageIndex => 0 = most recent
                            15, // per_page count
                            "full", "Article,BlogPost,Columnist,Column",
                            false, "", true);
                    // Float division gives the percentage: after section 3 of 7, 3/7*100 = 42.85,
                    // cast to 42. With zero sections the loop is skipped and only 100 is reported.
                    publishProgress(
                            (int) ((float) (i + 1) / sectionCnt * 100),
                            (i + 1) + " of " + sectionCnt + " sections downloaded");

                    // kill the task if the cancel button was clicked
                    if (isCancelled()) {
                        break;
                    }
                }
                publishProgress(100, "Complete");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // AsyncTask does not call onPostExecute for a cancelled task, so the button becomes
            // "Done" only after a normal finish.
            twirly.setVisibility(View.GONE);
            Button cancelButton =
                (Button) dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setText("Done");
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            // progress[0] is the integer percentage and progress[1] is the status text.
            super.onProgressUpdate(progress[0]);
            progressBar.setProgress((Integer) progress[0]);
            progressText.setText((String) progress[1]);
        }
    }

    private Handler mMainHandler = new MainHandler();

}
