/*
 * Declares the per-market configuration contract. An implementation supplies the market's
 * identity, a content profile id for each deployment environment, local storage folders, feature
 * flags, contact addresses, account and subscription endpoints, third-party keys, weather URLs and
 * legal links. SyncingGlobals fetches the active implementation once through AppProperties and
 * calls one of the four content profile getters according to its ENVIRONMENT value. No setter is
 * declared, so values change only when a different implementation is supplied.
 */
package com.cyvarix.next.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public interface BaseMarket {
	public String getMarketName();
	
	public int marketId();
	// Name of the app as it shows in the OAM reports
	public String getOAMAppName();
	
	/**
	 * Returns the preferences table name
	 * @return String
	 */
	public String getSharedPreferencesFileName();

	/**
	 * SyncingGlobals.getContentProfile calls exactly one of these four per call: QA for
	 * ENVIRONMENT 1, stage for 2, prod for 3 and dev for 4. Any other value also goes to prod, so
	 * the prod getter must always return a usable profile.
	 */
	public int getQAContentProfile();

	public int getStageContentProfile();

	public int getProdContentProfile();

	public int getDevContentProfile();

	public String getTimeZone();
	
	public String getDomainName();
	
	public String getContentAuthority();
	
	public String getStorageDirectoryPath();
	public String getStorageDirectoryPhotos();
	public String getStorageDirectoryFavorites();
	public String getStorageDirectoryTwitterFeeds();
	public String getStorageDirectorySubsectionsFeeds();
	public String getStorageDirectoryWeather();
	
	public String getStats();
	
	public boolean showAdsTop();
	public boolean showSplashAd();

	// key for the Xtify push notification service
	public String getXtifyAppKey();

	// key for the Flurry analytics api
	public String getFlurryApiKey();
	
	public String getSchedule();
	
	public String getEmailRecipient();
	public String getAdvertisingEmailRecipient();
	public String getSubscriptionInqueriesEmailRecipient();
	public String getGeneralIssuesAndQuestionsEmailRecipient();
	public String getFeatureRequestsEmailRecipient();
	
	public boolean videosEnabled();
	public boolean searchEnabled();
	
	public boolean excludeEmbeddedVideo();
	
	public Drawable getSectionIcon(String lowerSectionName, Resources res, Context context);
	public Drawable getSectionBanner(String lowerSectionName, Resources res, Context context);
	
	public int getMenuGridViewMapping(int position);
	
	public String getSSORAvailableSubscriptions();
	public String getSSORCurrentSubscriptions();
	public String getSSORProductCode();
	public String getSSORLogout();
	public String getSSORProfileEdit();
	public String getSSORRegistration();
	public String getSSORSecurityCheckUrl();
	public String getSSORServer();
	public String getSSORSubscribe();
	public String getSSORAuthCallback();
	
	public String getCorrectionsLink();
	
	public String getPrivacyPolicyLink();
	
	public String getTermsOfServiceLink();
	
	public String getBitlyLogin();
	public String getBitlyApiKey();

	public int getGridCount();
	
	/**
	 * Unlike the primitive flags above, this and the other Boolean-returning methods return the
	 * wrapper type, so an implementation may return null, and a caller that uses the result
	 * directly in a condition would then throw NullPointerException on unboxing.
	 */
	public Boolean useEvteNo();
	
	public String getAppId();
	public String getAppSecret();
	
	public String getEvteNoZoneID();
	
	public String getWeatherCurrentUrl();
	public String getWeatherForecastUrl();
	public String getWeatherHourlyUrl();
	public String getWeatherCurrentIconUrlBase();
	public String getWeatherSmallIconUrlBase();
	public Boolean getWeatherEnabled();
	
	public Boolean getHeaderButtonsEnabled();
	
	public Boolean showHelpOverlay();
	
	public String getBreakingNewsSectionName();
	public String getBreakingNewsSubsectionName();
	
	public String getTwitterOauthConsumerKey();
	public String getTwitterOauthConsumerSecret();
	public String getTwitterOauthCallbackUrl();
}
