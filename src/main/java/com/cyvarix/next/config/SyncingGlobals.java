/*
 * Chooses environment-dependent settings from the mutable ENVIRONMENT value. getContentProfile
 * maps it to one of the active market's four content profile getters, and getEnvironmentBaseUrl
 * maps it to one of four string resources read through the given Context. The market is taken from
 * the AppProperties singleton once, when the class initializes.
 */
package com.cyvarix.next.config;

import android.content.Context;

import com.cyvarix.next.data.R;

public class SyncingGlobals {

	/**
	 * Age limit in days; the lowercase l makes 5l a long literal.
	 */
	public final static long DAYS_BACK_TO_PURGE_PHOTOS = 5l;

	public static final String NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE";
	public static final String NOTIFICATION_CONTENT ="com.xtify.sdk.NOTIFICATION_CONTENT";

	public static final String SECTION_ID_KEY = "SectionId";
	public static final String CONTENT_ID_KEY = "ContentId";
	
	// Sync buffer is the buffer time for whether to sync or not
	public final static long Sync_Buffer = 60000l * 60;
	
	public final static int MAX_GALLERY_CHILDREN = 1000;

	public final static int CONTENT_ITEM_CHILDREN_PER_PAGE = 15;

	public static final int QA_ENV = 1;
	public static final int STAGE_ENV = 2;
	public static final int PROD_ENV = 3;
	public static final int DEV_ENV = 4;	
	
	/**
	 * Mutable and read on every call, so the content profile and base URL always switch together.
	 * It starts at PROD_ENV, and values outside 1–4 also resolve to production.
	 */
	public static int ENVIRONMENT = PROD_ENV;

	/**
	 * Static fields initialize in textual order, so appProperties must stay above market. If the
	 * two were swapped, market would call getMarket on a null reference and class initialization
	 * would fail.
	 */
	private static AppProperties appProperties = AppProperties.getSingleInstance();
	private static BaseMarket market = appProperties.getMarket();
	
	public static int getContentProfile() {
		int contentProfile;
		switch (ENVIRONMENT) {
		case QA_ENV:
			contentProfile = market.getQAContentProfile();
			break;
		case STAGE_ENV:
			contentProfile = market.getStageContentProfile();
			break;		
		case PROD_ENV:
			contentProfile = market.getProdContentProfile();
			break;
		case DEV_ENV:
			contentProfile = market.getDevContentProfile();
			break;		
		default:
			contentProfile = market.getProdContentProfile();
			break;
		}
		return contentProfile;
	}
	
	/**
	 * Example: with ENVIRONMENT set to 2 this returns the stage_device_services string. The
	 * context must be non-null because every branch calls getString on it.
	 */
	public static String getEnvironmentBaseUrl(Context context) {
		String baseUrl;
		switch (ENVIRONMENT) {
		case QA_ENV:
			baseUrl = context.getString(R.string.qa_device_services);
			break;
		case STAGE_ENV:
			baseUrl = context.getString(R.string.stage_device_services);
			break;		
		case PROD_ENV:
			baseUrl = context.getString(R.string.prod_device_services);
			break;		
		case DEV_ENV:
			baseUrl = context.getString(R.string.dev_device_services);
			break;
		default:
			baseUrl = context.getString(R.string.prod_device_services);
			break;
		}
		return baseUrl;
	}

}
