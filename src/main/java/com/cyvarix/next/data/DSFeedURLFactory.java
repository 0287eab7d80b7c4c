/*
 * Builds request URLs for the profile, section list, section content, single item, multiple item
 * and photo gallery feeds. Each method gathers the environment base URL, market id, content
 * profile, a date string, the app id and a SHA-1 hash. It then fills a string resource template
 * through Context.getString, which formats the arguments in the order passed. Most content URL
 * methods append a caller-supplied extra string after the formatted template.
 */
package com.cyvarix.next.data;

import android.content.Context;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.SyncingGlobals;
import com.cyvarix.next.util.DeviceServicesUtil;

import java.util.HashSet;

public final class DSFeedURLFactory
{
	/**
	 * Both fields are set once, when the class initializes, so every URL uses the market
	 * AppProperties held at that moment.
	 */
	private static AppProperties appProperties = AppProperties.getSingleInstance();
	private static BaseMarket market = appProperties.getMarket();


  	
  	
	  public static String ProfileCallURL( final Context context ){
	  		
	  		String environmentBaseUrl = SyncingGlobals.getEnvironmentBaseUrl(context);
	  		int marketId = market.marketId();
	  		int profile = SyncingGlobals.getContentProfile();
	  		String date = DeviceServicesUtil.genDateForSHA();
	  		String appId = AppProperties.getSingleInstance().getMarket().getAppId();
	  		String hash = DeviceServicesUtil.generateSHA_1Hash();
	  	
	  		return context.getString(R.string.profile_url, environmentBaseUrl, marketId, profile, date, 
					appId, hash);
	  }
	  
  
  	/**
  	 * Takes the same six arguments as the profile URL; only the template differs.
  	 */
  	public static String SectionsCallURL( final Context context ){
  		
  		String environmentBaseUrl = SyncingGlobals.getEnvironmentBaseUrl(context);
  		int marketId = market.marketId();
  		int profile = SyncingGlobals.getContentProfile();
  		String date = DeviceServicesUtil.genDateForSHA();
  		String appId = AppProperties.getSingleInstance().getMarket().getAppId();
  		String hash = DeviceServicesUtil.generateSHA_1Hash();
  	
  		return context.getString(R.string.sections_feed_url, environmentBaseUrl, marketId, profile, date, 
				appId, hash);
  		
  	
  	}

  	public static String ContentForSectionURL( final Context context, final String section_id, final int num_items,
  			final int pageIndex, final String include, final String types, Boolean embed_child_content, String extraString ){
  		
  		String environmentBaseUrl = SyncingGlobals.getEnvironmentBaseUrl(context);
  		int profile = SyncingGlobals.getContentProfile();
  		String date = DeviceServicesUtil.genDateForSHA();
  		String appId = AppProperties.getSingleInstance().getMarket().getAppId();
  		String hash = DeviceServicesUtil.generateSHA_1Hash();
  	
  		// The twelve arguments fill the template in this order, so adding or moving a placeholder
  		// in section_content_feed_url means changing this call to match.
  		String contentString = context.getString(R.string.section_content_feed_url, environmentBaseUrl, section_id, 
  				market.marketId(), num_items, pageIndex, include, types, profile, embed_child_content, date, 
  				appId, hash);
  	
  		return contentString + extraString;
  		
  	  }
  	
  	public static String SingleItemUrl( final Context context, final String section_id, final int num_items,
  			final int pageIndex, final String include, final String types, Boolean embed_child_content, String extraString )
  	{
  		// A null extra string becomes empty so the concatenation below adds nothing.
  		if(extraString == null)
  		{
  			extraString = "";
  		}
  		
  		String environmentBaseUrl = SyncingGlobals.getEnvironmentBaseUrl( context );
  		int profile = SyncingGlobals.getContentProfile();
  		String date = DeviceServicesUtil.genDateForSHA();
  		String appId = AppProperties.getSingleInstance().getMarket().getAppId();
  		String hash = DeviceServicesUtil.generateSHA_1Hash();
  	
  		String contentString = context.getString( R.string.single_content_item_url, environmentBaseUrl, section_id, 
  				market.marketId(), num_items, pageIndex, include, types, profile, embed_child_content, date, 
  				appId, hash );
  	
  		return contentString + extraString;
  	}
  	
  	public static String MultiItemUrl( final Context context, final HashSet< String > contentIdsArray, final int pageIndex, final String include, final String types, Boolean embed_child_content, String extraString )
  	{	  		
  		String contentIds = "";
  		// HashSet iteration order is unspecified, so the set {"12","34"} can give "12,34," or
  		// "34,12,".
  		for(String element:contentIdsArray){
  			contentIds += element + ",";
  		}
  		// drop the trailing comma
  		if(contentIds.length()>0)
  		{
  			// The length check keeps an empty set from calling substring(0, -1); an empty set
  			// leaves the id list empty.
  			contentIds = contentIds.substring(0, contentIds.length()-1);
  		}
  		
  		String environmentBaseUrl = SyncingGlobals.getEnvironmentBaseUrl( context );
  		int marketId = market.marketId();
  		int profile = SyncingGlobals.getContentProfile();
  		String date = DeviceServicesUtil.genDateForSHA();
  		String appId = AppProperties.getSingleInstance().getMarket().getAppId();
  		String hash = DeviceServicesUtil.generateSHA_1Hash();
  		
  		// Here types comes before include, the reverse of the section and single item calls; keep
  		// this order in step with the multiple_child_content placeholders.
  		final String contentString = context.getString( R.string.multiple_child_content, environmentBaseUrl, marketId, contentIds, 
  				pageIndex, types, include, profile, embed_child_content, date, appId, hash );
  	
  		return contentString + extraString;
  	}
  	
  	/**
  	 * Builds the gallery URL with no paging, child embedding or extra suffix; the formatted
  	 * template is the whole result.
  	 */
  	public static String PhotoGalleryContentForSectionURL( final Context context, final String section_id, final int num_items,
  			final String types )
  	{	
  		
  		String environmentBaseUrl = SyncingGlobals.getEnvironmentBaseUrl( context );
  		int marketId = market.marketId();
  		int profile = SyncingGlobals.getContentProfile();
  		String date = DeviceServicesUtil.genDateForSHA();
  		String appId = AppProperties.getSingleInstance().getMarket().getAppId();
  		String hash = DeviceServicesUtil.generateSHA_1Hash();
  		
  		final String contentString = context.getString( R.string.section_photo_content_feed_url, environmentBaseUrl, section_id, 
  				marketId, num_items, types, profile, date, appId, hash );
  	
  		return contentString;
  	}
}
