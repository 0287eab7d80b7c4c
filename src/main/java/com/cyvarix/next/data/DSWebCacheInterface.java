/*
 * Fetches JSON feeds over HTTP for the profile, the section list, section content, item children,
 * batches of items and photo galleries, and parses them with DSContentFeedParsing. The caching
 * methods write results to DSCacheInterface, or to global preferences for the profile. They share
 * one path: read a stored time, decide whether to go to the network, send If-Modified-Since built
 * from that time, parse, store only a non-empty result, then return what the cache holds rather
 * than the parsed list. An IOException is printed and the flow continues with a null body.
 */
package com.cyvarix.next.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvarix.next.config.SyncingGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.DeviceServicesUtil;
import com.cyvarix.next.util.HttpUtility;
import com.cyvarix.next.util.StorageUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.impl.cookie.DateUtils;

public final class DSWebCacheInterface {

	static String TAG = DSWebCacheInterface.class.getName();

	/**
	 * Old photos are deleted from storage before anything is downloaded. The profile request
	 * carries no headers, and each key/value pair from the parser is written as a global
	 * preference. Because a HashMap has no defined order, the write order is arbitrary.
	 */
	public static void PullProfileAndCache(Context context) {

		String profile_feed_url = DSFeedURLFactory.ProfileCallURL(context);

		StorageUtils.deleteOldPhotosFromSDCard();

		String profile = null;
		try {
			profile = HttpUtility.downloadJSONFeed(profile_feed_url, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		HashMap<String, String> items = DSContentFeedParsing
			.parseFeedForProfileMetaItemsArray(profile);

		List<String> keys = new ArrayList<String>(items.keySet());
		for (int i = 0; i < keys.size(); i++) {

			String key = keys.get(i);
			String value = items.get(key);

			DSCacheStoreHelper.setGlobalPrefValue(context, key, value);

		}

	}

	/**
	 * Key in the default SharedPreferences that holds the millisecond time of the last section
	 * fetch that returned at least one section. When the key is absent it reads as 0, the epoch.
	 */
	static String SECTION_LIST_LAST_MODIFIED_KEY = "section_list_last_modified";

	// Section Items
	public static ArrayList<SectionItem> PullSectionsAndCache(Context context) {

		// Taken before the request; this value, not the time the download finished, is saved when
		// sections come back.
		long date = System.currentTimeMillis();

		SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(context);

		String sections_feed_url = DSFeedURLFactory.SectionsCallURL(context);
		String sections_dl = null;
		// On the first run the stored time is 0, so the header reads "Thu, 1 Jan 1970 00:00:00
		// GMT" and asks for anything newer than the epoch.
		try {

			// Get the last modified date with the last date this feed was
			// downloaded
			String date_modified_format = DateUtils.formatDate(new Date(
				preferences.getLong(SECTION_LIST_LAST_MODIFIED_KEY, 0)),
				"EEE, d MMM yyyy HH:mm:ss 'GMT'");

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("If-Modified-Since", date_modified_format);

			// Pull Sections Data from Web
			sections_dl = HttpUtility.downloadJSONFeed(sections_feed_url,
				headers);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Parse Sections Items and Store
		ArrayList<SectionItem> pulledSections = DSContentFeedParsing
			.parseFeedForSectionItemsArray(sections_dl);


		// An empty result leaves both the stored time and the cached sections untouched, so the
		// next call sends the same If-Modified-Since date again.
		if (pulledSections.size() > 0) {

			SharedPreferences.Editor edit = preferences.edit();
			edit.putLong(SECTION_LIST_LAST_MODIFIED_KEY, date);
			edit.commit();

			// The time is committed before the sections are stored.
			DSCacheInterface.storeSectionArray(context, pulledSections);
		}

		// Pull Sections from Cached Source
		return DSCacheInterface.PullSectionsFromCache(context);

	}

	/**
	 * Passes an empty section filter and no forced refresh on to the full overload.
	 */
	public static ArrayList<ContentItem> PullContentSectionAndCache(
		Context context, String section_id, int offset, int limit,
		String structure, String content_types, Boolean children_inlude) {

		return PullContentSectionAndCache(context, section_id, offset, limit,
			structure, content_types, children_inlude, "");

	}

	/**
	 * Passes forceNetwork as false, so the freshness check below decides whether the network is
	 * used.
	 */
	public static ArrayList<ContentItem> PullContentSectionAndCache(
		Context context, String parent_id, int offset, int limit,
		String structure, String content_types, Boolean children_include,
		String section_filter) {
		return PullContentSectionAndCache(context, parent_id, offset, limit,
			structure, content_types, children_include, section_filter, false);
	}

    /**
     * The section's last-accessed time from DSCacheAccessHelper does two jobs: it drives the
     * freshness check and it supplies the If-Modified-Since date. Whether or not a download
     * happened, the result is the cached list for parent_id after removeDuplicates.
     */
    public static ArrayList<ContentItem> PullContentSectionAndCache(
            Context context, String parent_id, int offset, int limit,
            String structure, String content_types, Boolean children_include,
            String section_filter,boolean forceNetwork) {

        String content_feed_url = DSFeedURLFactory
                .ContentForSectionURL(context, parent_id, offset, limit, structure,
                content_types, children_include,section_filter);

        String content_dl = null;

        // Get the last modified date for this section
        long last_modified = DSCacheAccessHelper
                .getSectionLastAccessedFromTribSectionId(context,
                        parent_id);

        // Goes to the network only when forced or when the section was last accessed more than an
        // hour ago (Sync_Buffer, 3,600,000 ms). Otherwise the cached list is returned
        // without a request.
        if (forceNetwork || System.currentTimeMillis() - last_modified > SyncingGlobals.Sync_Buffer) {

            // Captured before the download, so the stored time marks when the request began.
            long date = System.currentTimeMillis();
            try {
                HashMap<String, String> headers = new HashMap<String, String>();
                // A forced refresh sends no If-Modified-Since, which makes the request
                // unconditional.
                if (!forceNetwork){
                    // Get the last modified date with the last date this feed was
                    // downloaded
                    String date_modified_format = DateUtils.formatDate(new Date(
                        last_modified), "EEE, d MMM yyyy HH:mm:ss 'GMT'");
                    headers.put("If-Modified-Since", date_modified_format);
                }
                // Pull Section Content Data
                content_dl = HttpUtility.downloadJSONFeed(content_feed_url, headers);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ArrayList<ContentItem> pulledContentList = DSContentFeedParsing
                    .parseFeedForContentItemsArray(content_dl, parent_id);

            // Stored under parent_id with this page's offset and the time captured above. An empty
            // parse stores nothing, so the cached list below is returned as it was.
            if (pulledContentList.size() > 0) {

                DSCacheInterface.storeSectionContentArray(context,
                        pulledContentList, parent_id, offset, date);
            }
        }

        return DeviceServicesUtil
                .removeDuplicates(DSCacheInterface
                        .PullContentFromCache(context, parent_id));
    }

    /**
     * Always downloads, with no freshness check and no cache write. The empty header map makes the
     * request unconditional, and section_id is handed to the parser for the returned item.
     */
    public static ContentItem PullSingleContentItem(
        Context context, String content_id, String section_id, int offset, int limit,
        String structure, String content_types, Boolean children_include,
        String section_filter,boolean forceNetwork) {

        String content_feed_url = DSFeedURLFactory
            .SingleItemUrl(context, content_id, offset, limit, structure,
                content_types, children_include,section_filter);
        String content_dl = null;
        try {
            HashMap<String, String> headers = new HashMap<String, String>();

            // Pull Section Content Data
            content_dl = HttpUtility.downloadJSONFeed(content_feed_url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DSContentFeedParsing.parseSingleContentItem(content_dl, section_id);
    }

    /**
     * Passes a null contentItem on to the full overload.
     */
    public static ArrayList<ContentItem> PullContentChildrenOfItemAndCache(Context context,
                                                                           String parent_id, int offset, int limit, String structure, String content_types,
                                                                           Boolean children_include, String section_filter, boolean forceNetwork) {

        return PullContentChildrenOfItemAndCache(context, parent_id, offset, limit, structure, content_types,
                children_include, section_filter, null, forceNetwork);
    }

    /**
     * Uses the same freshness rule as the section content method, but sends no If-Modified-Since
     * and applies no removeDuplicates.
     */
    public static ArrayList<ContentItem> PullContentChildrenOfItemAndCache(Context context,
                                                                           String parent_id, int offset, int limit, String structure, String content_types,
                                                                           Boolean children_include, String section_filter, ContentItem contentItem, boolean forceNetwork) {

        // Get the last modified date for this section
        long last_modified = DSCacheAccessHelper
                .getSectionLastAccessedFromTribSectionId(context,
                        parent_id);

        if (forceNetwork || System.currentTimeMillis() - last_modified > SyncingGlobals.Sync_Buffer) {

            long date = System.currentTimeMillis();

            ArrayList<ContentItem> items = GetListOfChilderen(context, parent_id, offset, limit, structure, content_types, children_include, section_filter, contentItem);
            if (items.size() > 0) {
                // The list is stored under the parent id of its first item, while the read-back
                // below uses parent_id.
                DSCacheInterface.storeSectionContentArray(context,
                        items, items.get(0).getParent_id(), offset, date);
            }

        }

        return DSCacheInterface
                .PullContentFromCache(context, parent_id);

    }

    /**
     * Passes a null contentItem on to the full overload.
     */
    public static ArrayList<ContentItem> GetListOfChilderen(Context context,  String section, int offset, int limit, String structure, String content_types, Boolean children_include, String section_filter){
        return GetListOfChilderen(context, section, offset, limit, structure, content_types, children_include, section_filter, null);
    }

    /**
     * Requests the single-item URL for the given id and lets the parser turn that item's children
     * into a list. contentItem is passed through to the parser. Nothing is cached here.
     */
    public static ArrayList<ContentItem> GetListOfChilderen(Context context,  String section, int offset, int limit, String structure, String content_types, Boolean children_include, String section_filter, ContentItem contentItem){
        String multiple_child_feed_data = null;
        HashMap<String,String > headers = null;
        try {
            multiple_child_feed_data = HttpUtility.downloadJSONFeed(
                    DSFeedURLFactory.SingleItemUrl(context, section, offset, limit, structure, content_types, children_include, section_filter), headers);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Parse Sections Items and Store
        return DSContentFeedParsing.parseFeedForChildContentItemsArray(multiple_child_feed_data,section,  contentItem);
    }

	/**
	 * Fetches several items in one request whose URL is built from the id set. A HashSet has no
	 * defined iteration order. Each parsed item is given section as its parent id, and the cache
	 * is not touched.
	 */
	public static ArrayList<ContentItem> GetBatchOfItems(Context context,  String section, HashSet<String> content_ids, int limit, String structure, String content_types, Boolean children_include, String section_filter){
		String multiple_child_feed_data = null;
		HashMap<String,String > headers = null;
		try {
			multiple_child_feed_data = HttpUtility.downloadJSONFeed(
					DSFeedURLFactory.MultiItemUrl(context, content_ids, limit, structure, content_types, children_include, section_filter), headers);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Parse Sections Items and Store
		return DSContentFeedParsing.parseFeedForContentItemsArray(multiple_child_feed_data,section);
	}

	/**
	 * Galleries are cached under their own id, parent_id plus "-Gallery"; for example, "123"
	 * becomes "123-Gallery". This keeps them apart from the section's ordinary content.
	 */
	public static ArrayList<ContentItem> PullPhotoGalleryContentForSectionAndCache(Context context,
																	String parent_id, int limit,String structure,
																	Boolean bypass_cache) {

		String photo_section_feed_url = DSFeedURLFactory
			.PhotoGalleryContentForSectionURL(context, parent_id, limit,structure);

		String feed_dl = null;

		String section_id = parent_id + "-" + "Gallery";
		// Keyed by content id and kept in insertion order, so a gallery met twice is kept once and
		// the top-level order survives into the stored list.
		LinkedHashMap<String, ContentItem> batchedPhotoItemsWithNoChildren = new LinkedHashMap<String, ContentItem>();

		// Get the last modified date for this section
		long last_modified = DSCacheAccessHelper
			.getSectionLastAccessedFromTribSectionId(context, section_id);

		// Refresh from the network when forced, when the section was last
		// accessed more than an hour ago, or when nothing is cached yet
		if (bypass_cache
			|| System.currentTimeMillis() - last_modified > SyncingGlobals.Sync_Buffer
			|| DSCacheInterface.PullContentFromCache(context, section_id).size() < 1) {

			long date = System.currentTimeMillis();

			try {
				// Get the last modified date with the last date this feed was
				// downloaded
				String date_modified_format = DateUtils.formatDate(new Date(
					last_modified), "EEE, d MMM yyyy HH:mm:ss 'GMT'");

				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("If-Modified-Since", date_modified_format);

				// Pull Section Content Data
				feed_dl = HttpUtility.downloadJSONFeed(photo_section_feed_url,
					headers);
			} catch (IOException e) {
				e.printStackTrace();
			}

			ArrayList<ContentItem> pulledContentList = DSContentFeedParsing
				.parseFeedForContentItemsArray(feed_dl, parent_id);

			// Two passes follow: first top-level galleries, then galleries nested one level down.
			if (pulledContentList.size() > 0) {

				// Extract Top Level Photo Content
				ContentItem[] list = pulledContentList
					.toArray(new ContentItem[pulledContentList.size()]);

				for (ContentItem item : list) {

					if (DeviceServicesUtil.isPhotoGallery(item)) {

						// Move the gallery under the gallery section
						item.setParent_id(section_id);
						batchedPhotoItemsWithNoChildren.put(item.get_content_id(),
							item);

					}
				}

				// Extract Child Level Photo Content
				HashSet<String> childrenContentItemsNeedToRequestArray = new HashSet<String>();

				for (ContentItem item1 : list) {

					ContentItem[] children = item1.get_childContentItems();
					if ((children != null) && (children.length > 0)) {

						for (ContentItem child : children) {

							// A nested gallery whose id was already taken at top level is skipped,
							// so the top-level copy wins.
							if (!(batchedPhotoItemsWithNoChildren
								.containsKey(child.get_content_id()))

								&& DeviceServicesUtil.isPhotoGallery(child))

							{

								// The parent id is reassigned even for a child that is then only
								// flagged, not stored.
								child.setParent_id(section_id);

								ContentItem[] grandchildren = child
									.get_childContentItems();
								// A nested gallery that has no children of its own is only added
								// to childrenContentItemsNeedToRequestArray and is not batched.
								// One that already carries children is batched directly.
								if ((grandchildren == null) || (grandchildren.length < 1)) {

									// Flag Child for Request
									childrenContentItemsNeedToRequestArray.add(child
										.get_content_id());

								} else {

									batchedPhotoItemsWithNoChildren.put(
										child.get_content_id(), child);

								}
							}
						}
					}
				}

				if (batchedPhotoItemsWithNoChildren.size() > 0) {

					// Stored at offset 0 under the gallery section id.
					ArrayList<ContentItem> batchingArrayToStore = new ArrayList<ContentItem>();
					batchingArrayToStore.addAll(batchedPhotoItemsWithNoChildren
						.values());
					// The stored date is the time this list was requested,
					// not the last modification of its items
					DSCacheInterface.storeSectionContentArray(context,
						batchingArrayToStore, section_id, 0, date);
				}
			}
		}

		// The cache is read after any store, so a refresh that returned nothing still yields the
		// previously cached galleries.
		ArrayList<ContentItem> contentItems = DSCacheInterface
			.PullContentFromCache(context, section_id);
		Iterator<ContentItem> it = contentItems.iterator();
		// Removal goes through the iterator, which is the way to delete from an ArrayList while
		// walking it without a ConcurrentModificationException.
		while (it.hasNext()) {
			ContentItem item = it.next();
			// Entries whose children are null or empty are dropped from the returned list. They
			// stay in the cache.
			if ((item.get_childContentItems() == null) || (item.get_childContentItems().length < 1)) {
				it.remove();
			}
		}

		// Items are sorted with ContentItem.LastModifiedComparator before duplicates are removed,
		// so removeDuplicates works on the sorted order.
		Collections.sort(contentItems, ContentItem.LastModifiedComparator);
		return DeviceServicesUtil.removeDuplicates(contentItems);

	}

	/**
	 * Returns the same list it is given. Each item's last-modified millis are only loaded into a
	 * Date inside the loop.
	 */
	private static ArrayList<ContentItem> printByLastModified(ArrayList<ContentItem> items){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.UK);
		for (ContentItem item : items){
			Date date = new Date();
			long time = item.get_last_modified();
			date.setTime(time);
		}
		return items;
	}

}
