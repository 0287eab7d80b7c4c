/*
 * Writes the cache tables through the ContentResolver, using the URIs and names from
 * DSCacheContentProviderDefs and converting objects with DSContentObjectToDatabaseMapping. Inserts
 * go one row per provider call, and the returned URIs are ignored except in setGlobalPrefValue.
 * Selections bind their values as "=?" arguments. updateSectionAccessed and setGlobalPrefValue
 * update by one column and insert when no row matched.
 */
package com.cyvarix.next.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;

public class DSCacheStoreHelper {
	public static void storeSectionsArray(Context ctx, SectionItem[] sectionItemsArray) {
		ContentValues sectionValue;
		// One insert per section; a failure partway through leaves the earlier sections stored.
		for (int i = 0; i < sectionItemsArray.length; i++) {
			sectionValue = DSContentObjectToDatabaseMapping.getDBValuesForSectionItem(sectionItemsArray[i]);
            ctx.getContentResolver().insert(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, sectionValue);
		}
	}
	
	public static long deleteAllSections(Context ctx) {
		// A null selection deletes every section row; the count the provider reports is returned.
		return ctx.getContentResolver().delete(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null, null);
	}
	
	public static void updateSectionAccessed(Context ctx, String sectionId, long requestTime) {
		ContentValues values = new ContentValues();
		values.put(DSCacheContentProviderDefs.SectionsDefs.LAST_ACCESSED, requestTime);
		int nrows = ctx.getContentResolver().update(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION, values, DSCacheContentProviderDefs.SectionsDefs.TRIBUNE_SECTION_ID + "=?", new String[] { sectionId });
		// For example, a sectionId with no row updates 0 rows, so a row holding only Id and
		// last_accessed is inserted.
		if (nrows == 0) {
			// the section does not exist, so insert it.
			values.put(DSCacheContentProviderDefs.SectionsDefs.TRIBUNE_SECTION_ID, sectionId);
			ctx.getContentResolver().insert(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION, values);
		}
	}
	
	public static void storeContentArray(Context ctx, ContentItem[] contentItemsArray) {
		ContentValues values;
		for (ContentItem contentItemTemp : contentItemsArray) {
			values = DSContentObjectToDatabaseMapping.getDBValuesForContentItem(contentItemTemp);
			// Inserts only the given items through the notifying CONTENT_URI; their child arrays
			// are not written here.
			ctx.getContentResolver().insert(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, values);
		}
	}
	
	public static long deleteContentUnderParent(Context ctx, String parentId) {
		return ctx.getContentResolver().delete(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, DSCacheContentProviderDefs.ContentDefs.PARENT_ID + "=?", new String[] { parentId });
	}
	
	public static long deleteContentUnderParentNotBookmarked(Context ctx, String parentId) {
		// Removes only the rows under parentId whose bookmarked value equals "0", so bookmarked
		// rows remain.
		return ctx.getContentResolver().delete(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, DSCacheContentProviderDefs.ContentDefs.PARENT_ID + "=? AND " + DSCacheContentProviderDefs.ContentDefs.BOOKMARKED + "=? ", new String[] { parentId, "0" });
	}
	
	public static long deleteAllContent(Context ctx) {
		return ctx.getContentResolver().delete(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, null, null);
	}
	
	public static long deleteContentForIdList(Context ctx, ArrayList<String> idList) {
		long deleteCount = 0;
		int count = idList.size();
		if (count != 0) {
			String[] idArray = idList.toArray(new String[count]);
			
			// Capacity count * 2 fits count placeholders plus count - 1 commas.
			StringBuilder idInList = new StringBuilder(count * 2);
			
			// one "?" placeholder per id, separated by commas
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					idInList.append(",");
				}
				idInList.append("?");
			}
			
			// For three ids the selection becomes "_id IN (?,?,?)" with the ids bound in list
			// order.
			deleteCount = ctx.getContentResolver().delete(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, DSCacheContentProviderDefs.ContentDefs._ID + " IN (" + idInList.toString() + ")", idArray);
		}
		return deleteCount;
	}
	
	/**
	 * Mark the content item under the given parent as bookmarked or not. Returns the number of updated rows, or 0 if the
	 * update failed.
	 */
	public static int updateContentItemFavorited(Context context, String contentItemId, String parentId, boolean status) {
		ContentValues values = new ContentValues();
		values.put(DSCacheContentProviderDefs.ContentDefs.BOOKMARKED, status ? 1 : 0);
		int nrows = 0;
		try {
			// Matches on both content id and parent, so the same content id under another parent
			// is left alone. Any exception is swallowed, and nrows stays 0.
			nrows = context.getContentResolver().update(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, values, DSCacheContentProviderDefs.ContentDefs.TRIBUNE_CONTENT_ID + "=? AND " + DSCacheContentProviderDefs.ContentDefs.PARENT_ID + "=?", new String[] { contentItemId, parentId });
		} catch (Exception e) {
		}
		return nrows;
	}
	
	public static int setGlobalPrefValue(Context appCtx, String Key, String Value) {
		int nrows = 0;
		
		ContentValues values = new ContentValues();
		values.put(DSCacheContentProviderDefs.GlobalPreferenceDefs.PREF_KEY, Key);
		values.put(DSCacheContentProviderDefs.GlobalPreferenceDefs.PREF_VALUE, Value);
		
		String where = DSCacheContentProviderDefs.GlobalPreferenceDefs.PREF_KEY + "=?";
		String[] whereArgs = { Key };
		
		// Uses the application context's resolver, whatever kind of context was passed in.
		nrows = appCtx.getApplicationContext().getContentResolver().update(DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI, values, where, whereArgs);
		
		// No row matched the key, so the full key/value row is inserted; a non-null URI counts as
		// one row, otherwise 0 is returned.
		if (nrows < 1) {
			Uri inserted = appCtx.getApplicationContext().getContentResolver().insert(DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI, values);
			if (inserted != null) {
				nrows = 1;
			}
		}
		return nrows;
	}
	
}
