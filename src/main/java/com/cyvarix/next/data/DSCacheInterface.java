/*
 * Moves sections and content items between objects and the cache provider. Writes go through
 * DSCacheStoreHelper, cursors come from DSCacheAccessHelper, and rows are converted by
 * DSContentObjectToDatabaseMapping. Sections are replaced as a whole. Content is merged for each
 * parent by page, keeping earlier pages and some bookmarked rows, then stored again for each
 * item's children. Reads rebuild one level of children under each item and close each cursor once
 * it has been converted.
 */
package com.cyvarix.next.data;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cyvarix.next.config.SyncingGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;
import java.util.Arrays;

public final class DSCacheInterface {
    
    /**
     * Log tag for the timing messages below.
     */
    static String TAG = DSCacheInterface.class.getName();
    
    /* Read/ Write to Database */
    
    /*
    * Storing the incoming web sections to database
    *
    * first deletes the database sections and then inserts all the new section
    */
    public static void storeSectionArray(Context context, ArrayList<SectionItem> sectionItems)
    {
        // A null list fails here on size() before deleteAllSections runs, so the cached sections
        // stay untouched.
        SectionItem sectionArray[] = sectionItems.toArray(new SectionItem[sectionItems.size()]);

        // The delete and the inserts are separate provider calls, so a read in between sees no
        // sections, and a failure while inserting leaves only the rows written so far.
        DSCacheStoreHelper.deleteAllSections(context);

        DSCacheStoreHelper.storeSectionsArray(context, sectionArray);
    }
    
    /*
     * Retrieve the sections from cache
     */
    public static ArrayList<SectionItem> PullSectionsFromCache(Context context)
    {
        long initTime = System.currentTimeMillis();
        Cursor sectionsCursor = DSCacheAccessHelper.getAllSections(context);
        ArrayList<SectionItem> sectionItems = DSContentObjectToDatabaseMapping.getSectionItemArrayListFromCursor(sectionsCursor);
        // Closed before closeTime is taken, so the logged duration covers the query, the
        // conversion and the close.
        sectionsCursor.close();
        long closeTime = System.currentTimeMillis();
        Log.i(TAG,"Pull From cache time taken "+(closeTime - initTime));
        return sectionItems;
    }
    
    /*
     * Storing the incoming web section content to database
     * 
     * then records the time the section was accessed
     */
    public static void storeSectionContentArray(Context context, ArrayList<ContentItem> contentItems, String sectionId, int pageNumber, long requestTime)
    {
        // Content is stored with the section id as its parent, then the section's last_accessed is
        // set to requestTime; updateSectionAccessed inserts a bare section row if none matches the
        // id.
        storeContentArray(context, contentItems, sectionId, pageNumber, requestTime);
        DSCacheStoreHelper.updateSectionAccessed(context, sectionId, requestTime);
    }
    
    /**
     * Merges incoming items into the rows cached under one parent. It reads the cached children,
     * marks for deletion those at index pageNumber * CONTENT_ITEM_CHILDREN_PER_PAGE or later, then
     * deletes them by _ID, inserts every incoming item and recurses into children. With page size
     * P and pageNumber 2, cached indexes 0 to 2P-1 are kept; pageNumber 0 puts every cached row up
     * for replacement.
     */
    public static void storeContentArray(Context context, ArrayList<ContentItem> contentItems, String parentContentId, int pageNumber, long requestTime)
    {
        ArrayList<String> contentItemIdToBeDeleted = new ArrayList<String>();
        
        Cursor cachedContentCursor = DSCacheAccessHelper.getAllContentFromParent(context, parentContentId);
        ArrayList<ContentItem> cachedContentItems = DSContentObjectToDatabaseMapping.getContentItemArrayListFromCursor(cachedContentCursor);
        cachedContentCursor.close();
        
        for (int i = 0; i < cachedContentItems.size(); i++)
        {
            ContentItem cachedItem = cachedContentItems.get(i);
            
            cachedItem.setSequence(Integer.MAX_VALUE);
            
            // Cached contents from the current page (15 items per page) onward
            // get replaced by the incoming contents.
            if (i >= pageNumber * SyncingGlobals.CONTENT_ITEM_CHILDREN_PER_PAGE)
            {
                // Bookmarked content is kept unless the incoming array has it;
                // then the bookmark moves to the incoming item.
                if (!cachedItem.getBookmarked())
                {
                    contentItemIdToBeDeleted.add(cachedItem.get_id());
                }
                else
                {
                    for(ContentItem incomingItem : contentItems)
                    {
                        // Content ids are compared ignoring case; a null id on an incoming item
                        // would throw here.
                        if (incomingItem.get_content_id().equalsIgnoreCase(cachedItem.get_content_id()))
                        {
                            incomingItem.setBookmarked(true);
                            contentItemIdToBeDeleted.add(cachedItem.get_id());
                            break;
                        }
                    }
                }
            }
        }
        
        // Deletion runs before insertion; with an empty id list, deleteContentForIdList makes no
        // provider call.
        DSCacheStoreHelper.deleteContentForIdList(context, contentItemIdToBeDeleted);
        DSCacheStoreHelper.storeContentArray(context, contentItems.toArray(new ContentItem[contentItems.size()]));
        for (ContentItem contentItem : contentItems)
        {
            if ((contentItem.get_childContentItems() != null) && (contentItem.get_childContentItems().length > 0))
            {
                ContentItem[] childContent = contentItem.get_childContentItems();
                ArrayList<ContentItem> childContentItems = new ArrayList<ContentItem>(Arrays.asList(childContent));
                // Children are stored with their parent item's content id as parent and page 0, so
                // each of that item's cached children is up for replacement; the recursion follows
                // nested children to any depth.
                storeContentArray(context, childContentItems, contentItem.get_content_id(), 0, requestTime);
            }
        }
    }
    
    /**
     * Returns the cached items under parentContentId, each with its direct children attached. This
     * costs one extra query per item, and grandchildren are not loaded.
     */
    public static ArrayList<ContentItem> PullContentFromCache(Context context, String parentContentId)
    {
        long initTime = System.currentTimeMillis();
        Cursor cachedContentCursor = DSCacheAccessHelper.getAllContentFromParent(context, parentContentId);
        ArrayList<ContentItem> cachedContentItemsList = DSContentObjectToDatabaseMapping.getContentItemArrayListFromCursor(cachedContentCursor);
        cachedContentCursor.close();
        
        for (int i = 0; i < cachedContentItemsList.size(); i++)
        {
            Cursor childContentCursor = DSCacheAccessHelper.getAllContentFromParent(context, cachedContentItemsList.get(i).get_content_id());
            ArrayList<ContentItem> childCachedContentItemsList = DSContentObjectToDatabaseMapping.getContentItemArrayListFromCursor(childContentCursor);
            childContentCursor.close();
            // An item with no cached children receives a zero-length array built from the empty
            // converted list.
            cachedContentItemsList.get(i)
                    .set_childContentItems(childCachedContentItemsList.toArray(new ContentItem[childCachedContentItemsList.size()]));
        }
        
        long closeTime = System.currentTimeMillis();
        Log.i(TAG,"Pull From cache for parentId: "+ parentContentId +", time:"+(closeTime - initTime));
        Log.i(TAG,"Pulled size "+ cachedContentItemsList.size());

        return cachedContentItemsList;
    }
    
    /**
     * Returns the item from the first row the cursor yields for contentId, or null when no row
     * matches; further rows with the same id are ignored.
     */
    public static ContentItem PullContentItemFromCache(Context context, String contentId)
    {
        Cursor cachedContentCursor = DSCacheAccessHelper.getContentFromContentId(context, contentId);
        if (cachedContentCursor.moveToFirst())
        {
            ContentItem cachedItem = DSContentObjectToDatabaseMapping.getContentItemFromCursor(cachedContentCursor);
            cachedContentCursor.close();
            return cachedItem;
        }
        
        cachedContentCursor.close();
        return null;
    }
}
