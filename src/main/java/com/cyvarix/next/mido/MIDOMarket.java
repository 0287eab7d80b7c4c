/*
 * Answers every BaseMarket question with a fixed value: names, content profile numbers, storage
 * paths, feature switches, keys, and the addresses of every feed and account page. Almost every
 * address is built from the one SERVER host, so changing it moves every feed and page together.
 * The section colours are the only values computed on each call.
 */
package com.cyvarix.next.mido;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.cyvarix.next.config.BaseMarket;

/**
 * The market this build runs as. MarketFactory finds it by name. Every server it names is the
 * stub server on this machine (stubs/), and every screen the shared code has is switched on.
 */
public class MIDOMarket implements BaseMarket {

	private static final String SERVER = "localhost:18080";

	// Placeholder colours for section icons and banners, dark enough for white text.
	private static final int[] SECTION_COLOURS = { 0xFF1E4E8C, 0xFF8C1E1E, 0xFF1E7A3C, 0xFF6A1E8C, 0xFF8C5A1E, 0xFF1E6E7A };

	public String getMarketName() { return "Mido Daily"; }
	/**
	 * Market number 1; the content profiles below are separate numbers, one per environment.
	 */
	public int marketId() { return 1; }
	public String getOAMAppName() { return "MIDO"; }
	public String getSharedPreferencesFileName() { return "mido_preferences"; }

	public int getQAContentProfile() { return 2; }
	public int getStageContentProfile() { return 3; }
	public int getProdContentProfile() { return 1; }
	public int getDevContentProfile() { return 4; }

	/**
	 * An IANA zone name, in the form java.util.TimeZone accepts.
	 */
	public String getTimeZone() { return "America/Chicago"; }
	public String getDomainName() { return SERVER; }
	public String getContentAuthority() { return "com.cyvarix.next.mido.data.ContentProviders.MIDODSCacheContentProvider"; }

	/**
	 * Each path begins with a slash, and the subfolders all sit under /mido, so moving the root
	 * means changing all six paths.
	 */
	public String getStorageDirectoryPath() { return "/mido"; }
	public String getStorageDirectoryPhotos() { return "/mido/photos"; }
	public String getStorageDirectoryFavorites() { return "/mido/favorites"; }
	public String getStorageDirectoryTwitterFeeds() { return "/mido/twitter"; }
	public String getStorageDirectorySubsectionsFeeds() { return "/mido/subsections"; }
	public String getStorageDirectoryWeather() { return "/mido/weather"; }

	// No stats page and no schedule: grid tile 1 opens breaking news.
	public String getStats() { return null; }
	public String getSchedule() { return null; }

	public boolean showAdsTop() { return false; }
	public boolean showSplashAd() { return true; }

	public String getXtifyAppKey() { return "mido-xtify-key"; }
	public String getFlurryApiKey() { return "mido-flurry-key"; }

	public String getEmailRecipient() { return "feedback@mido.example"; }
	public String getAdvertisingEmailRecipient() { return "advertising@mido.example"; }
	public String getSubscriptionInqueriesEmailRecipient() { return "subscriptions@mido.example"; }
	public String getGeneralIssuesAndQuestionsEmailRecipient() { return "help@mido.example"; }
	public String getFeatureRequestsEmailRecipient() { return "features@mido.example"; }

	public boolean videosEnabled() { return true; }
	public boolean searchEnabled() { return true; }
	public boolean excludeEmbeddedVideo() { return false; }

	public Drawable getSectionIcon(String lowerSectionName, Resources res, Context context) {
		// The same name always gives the same colour. For example, "a" has hash 97, and 97 % 6 = 1
		// picks the second colour. Names are not lowercased here, so "News" and "news" may get
		// different colours.
		return new ColorDrawable(SECTION_COLOURS[Math.abs(lowerSectionName.hashCode()) % SECTION_COLOURS.length]);
	}

	public Drawable getSectionBanner(String lowerSectionName, Resources res, Context context) {
		// The name is lowercased first, so the banner always takes the icon colour of the
		// lowercase name, whatever case the caller passes.
		return getSectionIcon(lowerSectionName.toLowerCase(), res, context);
	}

	// Tiles 0-5 in order: headlines, breaking news, photos, tweets, favorites, videos.
	public int getMenuGridViewMapping(int position) { return position; }
	/**
	 * Six tiles, matching positions 0 to 5, which getMenuGridViewMapping passes through unchanged.
	 */
	public int getGridCount() { return 6; }

	/**
	 * All SSOR addresses share the /ssor path on SERVER; only the product code is not a URL.
	 */
	public String getSSORAvailableSubscriptions() { return "http://" + SERVER + "/ssor/subscriptions"; }
	public String getSSORCurrentSubscriptions() { return "http://" + SERVER + "/ssor/current"; }
	public String getSSORProductCode() { return "MIDO"; }
	public String getSSORLogout() { return "http://" + SERVER + "/ssor/logout"; }
	public String getSSORProfileEdit() { return "http://" + SERVER + "/ssor/profile"; }
	public String getSSORRegistration() { return "http://" + SERVER + "/ssor/register"; }
	public String getSSORSecurityCheckUrl() { return "http://" + SERVER + "/ssor/check"; }
	public String getSSORServer() { return "http://" + SERVER + "/ssor"; }
	public String getSSORSubscribe() { return "http://" + SERVER + "/ssor/subscribe"; }
	public String getSSORAuthCallback() { return "http://" + SERVER + "/ssor/callback"; }

	public String getCorrectionsLink() { return "http://" + SERVER + "/web/corrections.html"; }
	public String getPrivacyPolicyLink() { return "http://" + SERVER + "/web/privacy.html"; }
	public String getTermsOfServiceLink() { return "http://" + SERVER + "/web/terms.html"; }

	public String getBitlyLogin() { return "mido"; }
	public String getBitlyApiKey() { return "mido-bitly-key"; }

	public Boolean useEvteNo() { return true; }

	public String getAppId() { return "mido-app"; }
	public String getAppSecret() { return "mido-secret"; }

	public String getEvteNoZoneID() { return "mido-zone"; }

	/**
	 * Feed and icon addresses. Both icon getters end with a slash, so an icon file name is
	 * appended to them directly.
	 */
	public String getWeatherCurrentUrl() { return "http://" + SERVER + "/weather/current.xml"; }
	public String getWeatherForecastUrl() { return "http://" + SERVER + "/weather/forecast.xml"; }
	public String getWeatherHourlyUrl() { return "http://" + SERVER + "/weather/hourly.xml"; }
	public String getWeatherCurrentIconUrlBase() { return "http://" + SERVER + "/weather/icons/large/"; }
	public String getWeatherSmallIconUrlBase() { return "http://" + SERVER + "/weather/icons/small/"; }
	public Boolean getWeatherEnabled() { return true; }

	public Boolean getHeaderButtonsEnabled() { return true; }
	public Boolean showHelpOverlay() { return true; }

	public String getBreakingNewsSectionName() { return "News"; }
	public String getBreakingNewsSubsectionName() { return "Breaking"; }

	public String getTwitterOauthConsumerKey() { return "stubConsumerKey"; }
	public String getTwitterOauthConsumerSecret() { return "stubConsumerSecret"; }
	/**
	 * A custom-scheme address rather than http, unlike every other URL here.
	 */
	public String getTwitterOauthCallbackUrl() { return "mido://twitter-callback"; }
}
