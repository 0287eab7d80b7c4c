package com.cyvarix.next;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.comscore.instrumentation.InstrumentedActivity;
import java.util.ArrayList;
import java.util.Comparator;

public class next extends InstrumentedActivity {

	private static final String TAG = next.class.getSimpleName();
	private static Context mContext = null;
	private static AppProperties appProperties = AppProperties
			.getSingleInstance();
	private static BaseMarket market = null;

	// ///////////////////////////////////////////////////////////////////
	// Class local variables
	SharedPreferences mSettings;
	private int mAdHeight;

	private RelativeLayout mMenuGridViewContainer;
	private RelativeLayout mSearchContainerView;
	private Handler mMainHandler = new MainHandler();
	private int mDisplayWidth = 0;
	private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
	private ArrayList<ArticleList> mArticleLists = new ArrayList<ArticleList>();
	private Integer[] mMenuGridViewIcons = { R.drawable.headlines_background,
			R.drawable.rss_background, R.drawable.photos_background,
			R.drawable.tweets_background, R.drawable.favorites_background,
			R.drawable.settings_background, R.drawable.onsale_background, };

	private String[] mMenuGridViewTitles = { "Headlines", "L.A. Now", "Photos",
			"L.A. Tweets", "Favorites", "Settings" };

	private ArrayList<Integer> mActiveSectionsIndexes = null;
	private ImageView mTwitterLoginLogoutButton = null;

	ViewPager mViewPager = null;
	RelativeLayout mWeatherButtonContainerView = null;
	private int mRearrangeSectionsListDividerIndex;

	private class TwitterLogIn extends AsyncTask<Bundle, Void, Integer> {
		Bundle values;

		@Override
		protected Integer doInBackground(Bundle... params) {
			values = params[0];
			Integer result = 0;
			// The consumer's current token and secret are saved as the request token, together
			// with the verifier from the callback bundle.
			appProperties.setTwitterOAuthRequestToken(appProperties
					.getTwitterOAuthConsumer().getToken());
			appProperties.setTwitterOAuthRequestTokenSecret(appProperties
					.getTwitterOAuthConsumer().getTokenSecret());
			appProperties.setTwitterOAuthVerifier(values
					.getString("oauth_verifier"));
			// This hands the consumer the token pair just copied into appProperties. It must run
			// after the two setters above, and before retrieveAccessToken, which signs with the
			// consumer.
			appProperties.getTwitterOAuthConsumer().setTokenWithSecret(
					appProperties.getTwitterOAuthRequestToken(),
					appProperties.getTwitterOAuthRequestTokenSecret());
			try {
				appProperties.getTwitterOAuthProvider().retrieveAccessToken(
						appProperties.getTwitterOAuthConsumer(),
						appProperties.getTwitterOAuthVerifier());

				if (globals.ENABLE_LOGS)
					Log.e(TAG,
							"--- twitter OAuth --- "
									+ "Logged into Twitter AND access token retrieved successfuly");

				appProperties.setTwitterLoggedIn(true);
				// Any exception leaves the result at 0, which onPostExecute reports as a failed
				// login.
				result = 1;
			} catch (Exception e) {
				if (globals.ENABLE_LOGS)
					Log.e(TAG, "--- twitter OAuth --- "
							+ "Failed to retrieve access token");
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// 42: login succeeded, 43: login failed
			if (result == 1) {
				mMainHandler.sendEmptyMessage(42);
			} else {
				mMainHandler.sendEmptyMessage(43);
			}
		}
	}

	class MenuGridViewAdapter extends BaseAdapter {

		public MenuGridViewAdapter(Context c) {

			// Constructing the adapter replaces the activity-wide static context.
			mContext = c;
		}

		@Override
		public int getCount() {
			return market.getGridCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater) next.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.menugridcell, null);
			}

			int cell_width = mDisplayWidth / 2;
			int mainGridViewHeight = mViewPager.getHeight();
			if (market.getWeatherEnabled()) {
				mainGridViewHeight -= mWeatherButtonContainerView.getHeight();
			}
			if (market.searchEnabled()) {
				mainGridViewHeight -= mSearchContainerView.getHeight();
			}

			String defaultAdZone = AdMobDFP.Ad.INSTANCE.defaultAdUnitId;
			if (defaultAdZone != null && defaultAdZone.length() > 0) {
				if (!market.showAdsTop()) {
					mainGridViewHeight -= mAdHeight;
				}
			}
			// The grid has three rows of two cells. For example, a 900 px pager minus a 60 px
			// weather bar, a 60 px search bar and a 50 px bottom ad leaves 730, so each cell is
			// 243 px high.
			int cell_height = mainGridViewHeight / 3;
			AbsListView.LayoutParams cvrlp = new AbsListView.LayoutParams(
					cell_width, cell_height);

			((RelativeLayout) convertView).setLayoutParams(cvrlp);

			ImageView iView = (ImageView) convertView
					.findViewById(R.id.menugridcellimage);
			TextView tview = (TextView) convertView
					.findViewById(R.id.menugridcelltext);

			// Icons go through the market mapping, but titles are indexed by raw position. So
			// getGridCount() must not exceed the six titles.
			iView.setBackgroundResource(mMenuGridViewIcons[market
					.getMenuGridViewMapping(position)]);

			tview.setTextSize(16);

			tview.setTextColor(Color.BLACK);

			tview.setText(mMenuGridViewTitles[position]);

			// ColorStateList uses the first state set that matches. Pressed and focused must come
			// before the empty set, which matches every state, or the text would always be black.
			final ColorStateList textViewStateList = new ColorStateList(
					new int[][] {
							// states
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] {
							// colors
							Color.WHITE, Color.WHITE, Color.BLACK });

			tview.setTextColor(textViewStateList);

			return convertView;

		}
	}

	class RearrangeSectionsListAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public RearrangeSectionsListAdapter(Context context, int textViewResId,
				ArrayList<String> objects) {
			super(context, textViewResId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) next.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = vi.inflate(R.layout.rearrangesectionslistrow,
						null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			String o = items.get(position);
			if (o.equals("Inactive sections below")) {
				holder.title.setText("Inactive sections below");
			} else if (o != null) {
				holder.title.setText(getSectionTitleFromPath(o));
			}

			TextView tv = (TextView) convertView.findViewById(R.id.title);
			View drv = convertView.findViewById(R.id.dragicon);
			// The divider row has no drag handle. Rows above it are active sections, and rows
			// below it are inactive.
			if (position == mRearrangeSectionsListDividerIndex) {
				drv.setVisibility(View.GONE);
				tv.setTextColor(Color.RED);
				tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				tv.setPadding(0, 0, 0, 0);
			} else {
				drv.setVisibility(View.VISIBLE);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				tv.setPadding(9, 0, 0, 0);
			}

			// When the divider sits at index 1, exactly one section is active. Its drag handle is
			// hidden as well.
			if (mRearrangeSectionsListDividerIndex == 1 && position == 0) {
				drv.setVisibility(View.GONE);
			}

			final ColorStateList textViewStateList = new ColorStateList(
					new int[][] {
							// states
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] {
							// colors
							Color.WHITE, Color.WHITE, Color.BLACK });
			holder.title.setTextColor(textViewStateList);
			tv.setTextColor(textViewStateList);

			return convertView;
		}

		private class ViewHolder {

			TextView title;

		}
	}

	class SettingsListItemsListArrayAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;
		private int mSectionIndex = 0;

		public SettingsListItemsListArrayAdapter(Context context,
				int textViewResId, ArrayList<String> objects) {
			super(context, textViewResId, objects);
			this.items = objects;
		}

		public void setSectionIndex(int si) {
			mSectionIndex = si;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater vi = (LayoutInflater) next.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder = new ViewHolder();
			// convertView is never reused here. Rows for section 2 use a different layout with a
			// button, so a recycled row could have the wrong layout.
			if (mSectionIndex == 2) {
				convertView = vi.inflate(R.layout.settingslistitemlistrowwithbutton, null);
				if (position == 0) { // twitter section-> set twitter button
					// The shared button reference is cleared and then replaced with this row's
					// button. Twitter login state changes can then update the button that is
					// currently visible.
					mTwitterLoginLogoutButton = appProperties
							.getTwitterLoginLogoutButton();
					if (mTwitterLoginLogoutButton != null) {
						appProperties.setTwitterLoginLogoutButton(null);
					}

					mTwitterLoginLogoutButton = (ImageView) convertView
							.findViewById(R.id.settingslistitemlistrowbutton);
					appProperties
							.setTwitterLoginLogoutButton(mTwitterLoginLogoutButton);

					if (appProperties.getTwitterLoggedIn()) {
						mTwitterLoginLogoutButton
								.setBackgroundResource(R.drawable.twitter_logout_background);
					} else {
						mTwitterLoginLogoutButton
								.setBackgroundResource(R.drawable.twitter_login_background);
					}
					init_twitter_login_logout_button();
				}
			} else {
				convertView = vi.inflate(R.layout.settingslistitemlistrow, null);
				holder.value = (TextView) convertView
						.findViewById(R.id.settingslistitemlistrowvalue);

				if ((mSectionIndex == 1) && (position == 2)) {
                    // If the preference has never been saved, push notifications count as enabled
                    // and show "ON".
                    boolean enabled = mSettings.getBoolean("cyvarix_newsapp_enable_push_notifications", true);
                    if (enabled)
                        holder.value.setText("ON");
                    else
                        holder.value.setText("OFF");
					holder.value.setVisibility(View.VISIBLE);
				} else {
					// The value text is only shown for the push notifications row, which is
					// position 2 of section 1.
					holder.value.setVisibility(View.GONE);
				}
			}
			holder.title = (TextView) convertView
					.findViewById(R.id.settingslistitemlistrowtitle);
			convertView.setTag(holder);
			String o = items.get(position);
			if (o != null) {
				holder.title.setText(o);
			}

			final ColorStateList textViewStateList = new ColorStateList(
					new int[][] {
							// states
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] {
							// colors
							Color.WHITE, Color.WHITE, Color.BLACK });
			holder.title.setTextColor(textViewStateList);

			return convertView;
		}

		private class ViewHolder {

			TextView title;
			TextView value;
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {
		LayoutInflater layoutInflaterService = (LayoutInflater) next.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			// Page 0 is the menu grid, and page n shows section n-1. mSections and mArticleLists
			// need at least as many entries as there are active sections.
			return mActiveSectionsIndexes.size() + 1;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			RelativeLayout listElementLayout = null;
			try {
				if (position == 0) {
					listElementLayout = mMenuGridViewContainer;

				} else {

					SectionItem si = mSections.get(position - 1);
					listElementLayout = si.getSectionView();

					// Articles are fetched again from the section's saved page index, because
					// destroyItem clears the section's data when its page leaves the pager.
					getArticlesData(position - 1, 0,
							mArticleLists.get(position - 1).getPageIndex());
				}
				((ViewPager) collection).addView(listElementLayout, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Ads are set up per page only when they are placed at the bottom. This matches the
			// height the grid cells leave for mAdHeight.
			if (!market.showAdsTop()) {
				doAdsViewSetup(position);
			}
			return listElementLayout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			RelativeLayout rl = (RelativeLayout) view;

			((ViewPager) collection).removeView(rl);
			// Page 0 is the menu grid, which has no section data to clear.
			if (position > 0) {
				clear_data_in_section(position - 1);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself, so checking identity is enough.
			return view == (RelativeLayout) object;
		}

	}

	public class customComparator implements Comparator<SectionItem> {

		@Override
		public int compare(SectionItem object1, SectionItem object2) {
			// This sorts ascending by configured position. For example, positions 3 and 1 give 2,
			// so the second item sorts first.
			return getSectionPosition(object1.getmPath())
					- getSectionPosition(object2.getmPath());

		}
	}

}
