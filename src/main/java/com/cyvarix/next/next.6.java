package com.cyvarix.next;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.items.SectionedListMapItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;
import com.evteno.android.EvteNo;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class next extends InstrumentedActivity {
	
	private static Context mContext = null;
	private static AppProperties appProperties = AppProperties.getSingleInstance();
	private static BaseMarket market = null;
	SharedPreferences mSettings;
	
	/**
	 * This holds the article text size in points, from 12 to 18. It is shared through a static
	 * field and saved under "cyvarix_newsapp_article_text_size".
	 */
	public static int mTextSize;
	private String mAppVersion;
	
	private ArrayList<String> mAccountSettings = new ArrayList<String>();
	private SectionedAdapter mSettingsListSectionedAdapter;
	private ArrayList<String> mCustomizationSettings = new ArrayList<String>();
	private ArrayList<String> mAccountManagementSettings = new ArrayList<String>();
	private ArrayList<String> mInfoSettings = new ArrayList<String>();
	private ArrayList<String> mContactUsSettings = new ArrayList<String>();
	private ArrayList<String> mOfflineSettings = new ArrayList<String>();
	
	/**
	 * One entry per ListView row, headers included. A no-argument entry is added before each
	 * section for its header row, and every item row carries its (section, item) key.
	 */
	private ArrayList<SectionedListMapItem> mSettingsSectionedListMap = new ArrayList<SectionedListMapItem>(); 
	
	private ImageView mTwitterLoginLogoutButton = null;

	ExecutorService mExecutorService;

	private void init_settings() {
		
		mSettingsListSectionedAdapter = new SectionedAdapter() {
		    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		        
		    	// A recycled header view is reused and only its caption changes.
		    	if(convertView==null)
		        	convertView = getLayoutInflater().inflate(R.layout.settingslistitemlistrow, null);
		         
		        ((TextView)convertView.findViewById(R.id.header_row)).setText(caption);
		         
		        return convertView;
		    }
		};
		
		int section_index = 0;
		// Every list, the row map and the sections are cleared first, so calling init_settings
		// again rebuilds the list without duplicates.
		mSettingsSectionedListMap.clear();
		
		mAccountSettings.clear();
		mCustomizationSettings.clear();
		mOfflineSettings.clear();
		mAccountManagementSettings.clear();
		mInfoSettings.clear();
		mContactUsSettings.clear();
		
		mSettingsListSectionedAdapter.removeAllSections();
		
		// The Offline section appears only for markets without EvteNo. Its single row is keyed
		// (0, 0).
		if(!market.useEvteNo()) {
			mSettingsSectionedListMap.add(new SectionedListMapItem());
			mOfflineSettings.add("Download Latest Content");
			mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0 ));
			
			SettingsListItemsListArrayAdapter adapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mOfflineSettings);
			adapter.setSectionIndex(section_index);
			mSettingsListSectionedAdapter.addSection("Offline", adapter);
		}
		
		// The counter advances even when the Offline section is skipped, so Customization is
		// always section 1 and the click keys below never shift with the market.
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mCustomizationSettings.add("Article Font Size");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		mCustomizationSettings.add("Reorder Sections");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 1));
		mCustomizationSettings.add("Push Notifications");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));

		SettingsListItemsListArrayAdapter adapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mCustomizationSettings);
		adapter.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Customization", adapter);
		
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mAccountManagementSettings.add("Twitter");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		
		if (market.useEvteNo()) {
			mAccountManagementSettings.add("EvteNo");
			// The item index is a key the click handler matches, not the row's place in the
			// section. EvteNo is the second row but is keyed 2, and the check for section 2,
			// item 2 depends on that.
			mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));
		}
		
		SettingsListItemsListArrayAdapter adapter1 = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrowwithbutton, mAccountManagementSettings);
		adapter1.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Account Management", adapter1);
		
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mInfoSettings.add("Features");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		mInfoSettings.add("Terms of Service");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 1));
		mInfoSettings.add("Privacy Policy");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));
		
		SettingsListItemsListArrayAdapter ret2adapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mInfoSettings);
		ret2adapter.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Info", ret2adapter);
		
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mContactUsSettings.add("General Issues & Questions");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		mContactUsSettings.add("Feature Requests");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 1));
		mContactUsSettings.add("Advertising Inquiries");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));
		mContactUsSettings.add("Subscription Inquiries");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 3));
		
		// The Corrections row and its key 4 exist only when a link is set. The handler for key 4
		// checks the same condition again.
		if(market.getCorrectionsLink() != null) {
			mContactUsSettings.add("Corrections");
			mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 4));
		}
		
		SettingsListItemsListArrayAdapter ret3adapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mContactUsSettings);
		ret3adapter.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Contact Us", ret3adapter);
		
		ListView listView = (ListView)findViewById(R.id.settingsview_list);
		listView.setAdapter(mSettingsListSectionedAdapter);
		listView.setCacheColorHint(0);
		listView.setSelector(appProperties.getResources().getDrawable(R.drawable.row_selector));
		listView.setDrawSelectorOnTop(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// Positions count header rows too, so this lookup works only while the map holds
				// exactly one entry per list row, in the order the sections were added.
				int section_index = (mSettingsSectionedListMap.get(position)).get_section_index();
				int item_index = (mSettingsSectionedListMap.get(position)).get_item_index();
				
				if (section_index == 0 && item_index == 0) {
					downloadOfflineContent();
				}
				
				if(section_index == 1 && item_index == 1) {
					if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Reorder sections");
					findViewById(R.id.sectionsreorderview_container).setVisibility(View.VISIBLE);
				}
				if (section_index == 1 && item_index == 0) {
					
					if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Article font size");
					
					final CharSequence[] items = { "18pt", "17pt", "16pt", "15pt", "14pt", "13pt", "12pt" };

					AlertDialog.Builder builder = new AlertDialog.Builder(next.this);
					builder.setTitle("Select article font size");
					// The checked row is 18 - mTextSize: 18 gives row 0 and 12 gives row 6. This
					// assumes mTextSize stays within 12 to 18, the range of the labels.
					builder.setSingleChoiceItems(items, 18 - mTextSize,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									
									// This maps the chosen label back to its point size, which
									// equals 18 - item for this list.
									if(items[item].toString().compareTo("18pt") == 0) {
										mTextSize = 18;
									} else if(items[item].toString().compareTo("17pt") == 0) {
										mTextSize = 17;
									} else if(items[item].toString().compareTo("16pt") == 0) {
										mTextSize = 16;
									} else if(items[item].toString().compareTo("15pt") == 0) {
										mTextSize = 15;
									} else if(items[item].toString().compareTo("14pt") == 0) {
										mTextSize = 14;
									} else if(items[item].toString().compareTo("13pt") == 0) {
										mTextSize = 13;
									} else if(items[item].toString().compareTo("12pt") == 0) {
										mTextSize = 12;
									}
									
									// commit() writes synchronously, so the new size is stored
									// before the dialog closes.
									SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("cyvarix_newsapp_article_text_size", mTextSize);
									editor.commit();
	
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
								
				if (section_index == 1 && item_index == 2) {
					handleNotificationsClick();
				}
				
				if (section_index == 2 && item_index == 2) {
					final EvteNo pp = EvteNo.GetInstance();
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(true)
					.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					
					String ppMsg;
					if (pp.loggedIn()) {
						builder.setPositiveButton("Sign Out",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										pp.logOut();
										dialog.cancel();
										Toast.makeText(mContext, "You are now signed out of EvteNo", Toast.LENGTH_LONG).show();
									}
								});
						ppMsg = "You are signed into EvteNo as:\n" + pp.getActiveUserEmail();
					}
					else {
						ppMsg = getString(R.string.pp_not_signed_in);
					}
					
					AlertDialog alert = builder.create();
					alert.setTitle("EvteNo Account");
					alert.setMessage(ppMsg);
					alert.show();
				}
				
				// info section
				if (section_index == 3) {
					Intent appInfoIntent = new Intent(mContext, AppInfo.class);
					// The banner text reads mInfoSettings at item_index, so this needs each Info
					// key to equal its row's position (0 to 2 here).
					appInfoIntent.putExtra("appinfo.bannerText", mInfoSettings
							.get(item_index).toUpperCase(Locale.getDefault()));
					// switch to figure out which item in the info section the
					// user clicked
					int activityID = 10;
					switch (item_index) {
					case 0:
						trackOmnitureEvent("Settings / Features");
						appInfoIntent.putExtra("appinfo.type", 0);
						appInfoIntent.putExtra("appinfo.uri", "features.html");
						startActivityForResult(appInfoIntent, activityID);
						break;
					case 1:
						// Terms and Privacy load a market link, so they need a connection.
						// Features uses a bundled page name and is opened without this check.
						if(!NetworkUtilities.isOnline(mContext)) {
							
							DialogUtil.showOfflineAlert(next.this);
							
							return;
						}
						
						trackOmnitureEvent("Settings / Terms of Service");
						appInfoIntent.putExtra("appinfo.type", 1);
						appInfoIntent.putExtra("appinfo.uri",
								market.getTermsOfServiceLink());
						startActivityForResult(appInfoIntent, activityID);
						break;
					case 2:
						if(!NetworkUtilities.isOnline(mContext)) {
							
							DialogUtil.showOfflineAlert(next.this);
							
							return;
						}
						
						trackOmnitureEvent("Settings / Privacy");
						appInfoIntent.putExtra("appinfo.type", 1);
						appInfoIntent.putExtra("appinfo.uri",
								market.getPrivacyPolicyLink());
						// Privacy is started with request code 11. The other info pages use 10.
						activityID = 11;
						startActivityForResult(appInfoIntent, activityID);
						break;
					}
				}
				// Contact rows are keyed 0 to 4 in the order they were added. Each mail subject
				// joins the market name, the app version and the kind of inquiry.
				if (section_index == 4) {
					String[] emailAddr;
					String subject;

					// contact us
					switch (item_index) {
					case 0:
						emailAddr = new String[] { market.getGeneralIssuesAndQuestionsEmailRecipient() };
						subject = market.getMarketName() 
								+ " version " + mAppVersion + " for Android Question";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / General Issues & Questions");
						sendEmailIntent(emailAddr, subject);
						break;
					case 1:
						emailAddr = new String[] {market.getFeatureRequestsEmailRecipient()};
						subject = market.getMarketName() + " version " + mAppVersion + " for Android Feature Request";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Feature Requests");
						sendEmailIntent(emailAddr, subject);
						break;

					case 2:
						emailAddr = new String[] {market.getAdvertisingEmailRecipient()};
						subject = market.getMarketName() + " version " + mAppVersion + " for Android Advertising Inquiry";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Advertising Inquiries");
						sendEmailIntent(emailAddr, subject);
						break;

					case 3:
						emailAddr = new String[] {market.getSubscriptionInqueriesEmailRecipient()};
						subject = market.getMarketName() + " version " + mAppVersion + " for Android Subscription Inquiry";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Subscription Inquiries");
						sendEmailIntent(emailAddr, subject);
						break;
					case 4:
						if (market.getCorrectionsLink() != null) {
							// corrections
							if(!NetworkUtilities.isOnline(mContext)) {
								
								DialogUtil.showOfflineAlert(next.this);
								
								return;
							}
							trackOmnitureEvent("Settings / Corrections");
							Intent appInfoIntent = new Intent(mContext, AppInfo.class);
							appInfoIntent.putExtra("appinfo.bannerText", "Corrections".toUpperCase(Locale.getDefault()));
							appInfoIntent.putExtra("appinfo.type", 1);
							appInfoIntent.putExtra("appinfo.uri", market.getCorrectionsLink());
							startActivity(appInfoIntent);
						}
						break;
					}
				}
			}
		});

		TextView tvSectionTitle = (TextView) findViewById(R.id.settingsview_sectionbanner);
		tvSectionTitle.setText("Settings");
		
	}

	private EditText mSearchView;

	private void sendEmailIntent(String[] emailAddr, String subject) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The recipients go in EXTRA_EMAIL as an array, even though each contact row has a single
		// address.
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddr);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		// When search is enabled, the current search text is saved before leaving for the mail
		// chooser.
		if(market.searchEnabled()) {
			appProperties.setSearchTerm(mSearchView.getText());
		}
		
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	@SuppressWarnings("deprecation")
	private void downloadOfflineContent() {

		// Airplane mode is checked along with connectivity, and either one shows the offline alert
		// instead of the download dialog.
		if (isAirplaneModeOn(mContext) || !isOnline(mContext)) {
			DialogUtil.showOfflineAlert(mContext);
		} else {

			final DownloadOfflineContent downloadTask = new DownloadOfflineContent();

			View dialogView = getLayoutInflater().inflate(
					R.layout.download_offline_content, null);

			// setup handles to dialog widgets
			final View progressContainer = dialogView
					.findViewById(R.id.dl_off_progress_container);
			final View buttonContainer = dialogView
					.findViewById(R.id.dl_off_button_container);
			final TextView headerLabel = (TextView) dialogView
					.findViewById(R.id.dl_off_header_label);
			final TextView progressText = (TextView) dialogView
					.findViewById(R.id.dl_off_progress_text);
			final ProgressBar progressBar = (ProgressBar) dialogView
					.findViewById(R.id.dl_off_progress_bar);
			final ProgressBar twirly = (ProgressBar) dialogView
					.findViewById(R.id.dl_off_twirly);

			final AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setView(dialogView)
					.setTitle("Download")
					.setIcon(
							getResources().getDrawable(R.drawable.ms_app_icon))
					.setNegativeButton("Cancel", null)

					// cancelling the dialog stops the download
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// cancel(true) also interrupts the task's thread if it is already
							// running.
							downloadTask.cancel(true);
						}
					}).create();

			// Both download buttons share this listener. The button's text builds the header, and
			// its tag is passed to the task to choose what to download.
			View.OnClickListener buttonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Hiding the buttons stops a second click. An AsyncTask can be executed only
					// once and throws IllegalStateException on a second execute.
					buttonContainer.setVisibility(View.GONE);
					progressContainer.setVisibility(View.VISIBLE);

					headerLabel.setText("Downloading "
							+ ((Button) v).getText() + "...");

					twirly.setVisibility(View.VISIBLE);

					// run on mExecutorService where executeOnExecutor is
					// available (Honeycomb or later)

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						downloadTask.executeOnExecutor(mExecutorService, progressBar,
								progressText, twirly, dialog, v.getTag());

					else {
						downloadTask.execute(progressBar, progressText, twirly,
								dialog, v.getTag());
					}
				}
			};

			dialogView.findViewById(R.id.dl_off_button_quick)
					.setOnClickListener(buttonListener);
			dialogView.findViewById(R.id.dl_off_button_full)
					.setOnClickListener(buttonListener);

			// display the alert
			dialog.show();
		}
	}

	private void init_twitter_login_logout_button() {
		mTwitterLoginLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!NetworkUtilities.isOnline(mContext)) {
					
					DialogUtil.showOfflineAlert(next.this);
					
					return;
				}
				
				// The button toggles. When logged out it opens the login web view; when logged in
				// it only clears the flag and restores the login image.
				if (!appProperties.getTwitterLoggedIn()) {
					init_twitter_oath();
					
					WebView wv = (WebView)findViewById(R.id.twitterlogin_webview);
					wv.setVisibility(View.VISIBLE);
					// A placeholder page is shown while the login page loads.
					wv.loadData("<html><body><b>Loading...</b></body></html>", "text/html", null);
					
					findViewById(R.id.twitterlogin_container).setVisibility(View.VISIBLE);
					twitter_login();
				} else {
					appProperties.setTwitterLoggedIn(false);
					mTwitterLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.twitter_login_background));
				}
				
				if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Twitter account management");
			}
		});
	}
	
	private void handleNotificationsClick() {
		// The event name ends with the value being switched to, for example "Settings / Push
		// Notificationsfalse". An unset preference counts as true, so the first tap turns
		// notifications off.
		if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Push Notifications" + !mSettings.getBoolean("cyvarix_newsapp_enable_push_notifications", true));
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean("cyvarix_newsapp_enable_push_notifications", !mSettings.getBoolean("cyvarix_newsapp_enable_push_notifications", true));
		editor.commit();
		
		// This runs after the commit, so the new value is already stored by then.
		setUpXtify();
		// Redraws the rows so the notifications row can reflect the new setting.
		mSettingsListSectionedAdapter.notifyDataSetChanged();
	}
}
