/*
 * Static helpers that read and update rows through the app's ContentResolver, against the
 * sections, content and global-preference URIs from DSCacheContentProviderDefs. Most single-value
 * lookups bind their argument into a "column=?" selection, read only the first matching row, close
 * the cursor in a finally block and return a sentinel (-1, 0, "" or null) when no row matches or
 * the read throws. Methods that return a Cursor hand it over unread, so the caller must close it.
 * Sections carry two identifiers, the "Id" column and the "_id" column, and several helpers
 * translate between them.
 */
package com.cyvarix.next.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvarix.next.data.DSCacheContentProviderDefs.ContentDefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DSCacheAccessHelper {
	/**
	 * Sentinel returned by the id lookups when no row matched or reading failed.
	 */
	private static final int INVALID_ID = -1;

    /**
     * Delegates to the timestamp lookup and returns null for any non-positive result, which
     * includes the 0 that lookup returns for a missing row or a failed query.
     */
    public static Date getSectionLastUpdatedDateFromSectionId(Context ctx,
                                                              int sectionId)
	{
        Date lastModifiedDate = null;
        long timeStamp = getSectionLastUpdatedTimestampFromSectionId(ctx, sectionId);
        if (timeStamp > 0)
            lastModifiedDate = new Date(timeStamp);
        return lastModifiedDate;
    }


    public static long getSectionLastUpdatedTimestampFromSectionId(Context ctx,
                                                              int sectionId)
    {
       Cursor c = null;
        long timeStamp = 0;
        try {
           // Matches the section by its "Id" column, with the int passed as a bound string
           // argument.
           c = ctx.getContentResolver().query(
                    DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
                    "Id=?",
                    new String[] { Integer.toString(sectionId)}, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                timeStamp =
                        c.getLong(c.getColumnIndex("last_updated"));
            }
        } catch (Exception e) {
            // Any exception yields 0, the same value as a missing row; the finally block still
            // closes the cursor.
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return timeStamp;
    }


    /**
     * The cursor is returned unread and unclosed, so the caller owns it and must close it; it may
     * be null.
     */
    public static Cursor getSectionFromTribSectionId(Context ctx,
                                                     int tribSectionId)
	{
		Cursor c = ctx.getContentResolver().query(
                DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
                "Id=?",
                new String[] { Integer.toString(tribSectionId)}, null);
		return c;
	}

	/**
	 * Translates the "Id" column value to the row's "_id"; getTribSectionIdFromSectionId performs
	 * the reverse lookup.
	 */
	public static long getSectionIdFromTribSectionId(Context ctx,
			int sectionId)
	{
		long section_id = INVALID_ID;
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
				"Id=?",
				new String[] { Integer.toString(sectionId)}, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					section_id =
							c.getLong(c.getColumnIndex("_id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return section_id;
	}


	/**
	 * Reverse of getSectionIdFromTribSectionId: selects on "_id" and reads "Id", returning
	 * INVALID_ID when nothing matches.
	 */
	public static int getTribSectionIdFromSectionId(Context ctx,
			long section_id)
	{
		int sectionId = INVALID_ID;
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
				"_id=?",
				new String[] { Long.toString(section_id)}, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					sectionId =
                        c.getInt(c.getColumnIndex("Id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return sectionId;
	}

	/**
	 * The section counts as hidden only when its "hidden" column is exactly 1; a missing row
	 * leaves -1 and a value such as 2 also gives false.
	 */
	public static boolean getSectionHiddenFromTribSectionId(Context ctx,
			int sectionId)
	{
		long hiddenFlag = -1;
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
				"Id=?",
				new String[] { Integer.toString(sectionId)}, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					hiddenFlag =
							c.getLong(c.getColumnIndex("hidden"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return (hiddenFlag == 1);
	}

	/**
	 * The id arrives as a String and is bound unchanged; the result is "" when no row matches or
	 * reading throws.
	 */
	public static String getSectionNameFromTribSectionId(Context ctx,
			String sectionId)
	{
		String section_name = "";
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
                "Id=?",
				new String[] { sectionId }, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					section_name =
							c.getString(c.getColumnIndex("Name"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return section_name;
	}

    public static long getSectionLastAccessedFromTribSectionId(Context ctx,
			String sectionId)
	{
        long sectionLastAccessed = -1;
        // The projection holds only "last_accessed"; -1 is returned when no row matches.
        Cursor c = ctx.getContentResolver().query(
                DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
                new String[] { "last_accessed" },
                "Id=?", new String[] { sectionId },
                null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
                    sectionLastAccessed = c.getLong(c
							.getColumnIndex("last_accessed"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}

        return sectionLastAccessed;
	}

	/**
	 * Declared as Object but always returns a String, "" when the section is absent.
	 */
	public static Object getSectionAdZoneFromTribSectionId(Context context,
			int tribuneSectionId)
	{
		String ad_zone = "";
		Cursor c =
				context.getContentResolver().query(
						DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
                        null,
                        "Id=?",
						new String[] { Integer.toString(tribuneSectionId)},
						null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					ad_zone =
							c.getString(c.getColumnIndex("AdZone"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return ad_zone;
	}

	/**
	 * Looks a section up by exact "Name" match and returns the "Id" of the first matching row, or
	 * -1.
	 */
	public static int getSectionIdFromTribSectionName(Context ctx,
			String sectionName)
	{
		int sectionId = -1;
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
                "Name=?",
				new String[] { sectionName }, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					sectionId =
							c.getInt(c.getColumnIndex("Id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return sectionId;
	}

	/**
	 * Same pattern as the name lookup, keyed on the "Path" column.
	 */
	public static int getSectionIdByPath(Context ctx, String sectionPath)
	{
		int section_id = -1;
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
                "Path=?",
				new String[] { sectionPath }, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					section_id =
							c.getInt(c.getColumnIndex("Id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return section_id;
	}

	/**
	 * Writes through CONTENT_URI_NO_NOTIFICATION instead of CONTENT_URI and reports true when at
	 * least one row changed; a null tribuneSectionId throws when it is unboxed for
	 * Integer.toString.
	 */
	public static boolean updateHiddenSectionPrefetching(Context ctx,
			Integer tribuneSectionId, boolean prefetchSection)
	{
		ContentValues values = new ContentValues();
		// The boolean is stored as 1 or 0.
		values.put("prefetch", prefetchSection ? 1 : 0);
		int updatedCnt =
				ctx.getContentResolver().update(
						DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION,
						values,
                        "Id=?",
						new String[] { Integer.toString(tribuneSectionId)});
		return updatedCnt > 0;
	}

	/**
	 * Column index 0 is safe because the projection holds only "Id"; the list is empty when there
	 * are no rows or reading fails, and its order is whatever the provider returns.
	 */
	public static List<Integer> getTribSectionIdList(Context ctx)
	{
		List<Integer> sectionIdList = new ArrayList<Integer>();
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
				new String[] { "Id" }, null, null, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						sectionIdList.add(c.getInt(0));
					}
					while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return sectionIdList;
	}

	/**
	 * Keeps every section whose ParentId differs from ROOT_PARENT_ID, most recently accessed
	 * first, as written by updateSectionAccessed.
	 */
	public static List<Integer> getTribChildSectionIdList(Context ctx)
	{
		List<Integer> sectionIdList = new ArrayList<Integer>();
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
				new String[] { "Id" },
                "ParentId!=?",
				new String[] { Long.toString(DSParsingDefs.Section.ROOT_PARENT_ID) }, "last_accessed DESC");
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						sectionIdList.add(c.getInt(0));
					}
					while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return sectionIdList;
	}

	/**
	 * The complement of the child list: only sections whose ParentId equals ROOT_PARENT_ID, in
	 * provider order.
	 */
	public static List<Integer> getRootSectionIdList(Context ctx)
	{
		List<Integer> sectionIdList = new ArrayList<Integer>();
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI,
				new String[] { "Id" }, "ParentId=?",
				new String[] { Long.toString(DSParsingDefs.Section.ROOT_PARENT_ID) }, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						sectionIdList.add(c.getInt(0));
					}
					while (c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
		return sectionIdList;
	}

	/**
	 * Returns the direct children of the given "Id" as an open cursor for the caller to close.
	 */
	public static Cursor getChildSectionsFromTribSectionId(Context ctx,
			int tribSectionId)
	{
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
                "ParentId=?",
				new String[] { Integer.toString(tribSectionId)}, null);
		return c;
	}

	public static Cursor getAllSections(Context ctx)
	{
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
				null, null, null);
		return c;
	}

	public static Cursor getAllRootSections(Context ctx)
	{
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, null,
                "ParentId=?",
				new String[] { Long.toString(DSParsingDefs.Section.ROOT_PARENT_ID) }, null);
		return c;
	}

	/**
	 * Selects the row by appending sectionId to the URI as a path segment, with no selection
	 * clause, and writes through the no-notification URI.
	 */
	public static void updateSectionAccessed(Context ctx, long sectionId)
	{
		ContentValues values = new ContentValues();
		// Stores the current epoch milliseconds, the value later read by
		// getSectionLastAccessedFromTribSectionId and sorted on by getTribChildSectionIdList.
		values.put("last_accessed",
                System.currentTimeMillis());
		ctx.getContentResolver().update(
                Uri.withAppendedPath(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI_NO_NOTIFICATION,
                        Long.toString(sectionId)), values, null, null);
	}

	/****** CONTENT ***********/
	public static Cursor getAllContent(Context ctx)
	{
		Cursor c = ctx.getContentResolver().query(
				ContentDefs.CONTENT_URI, null, null,
                null, null);
		return c;
	}

    public static Cursor getAllContentFromParent(Context ctx, String parentId)
	{
		// Rows of one parent, ordered by their "sequence" column.
		Cursor c = ctx.getContentResolver().query(
				ContentDefs.CONTENT_URI, null,
                "parent_id=?",
                new String[] {parentId},
                "sequence");
		return c;
    }

    /**
     * Maps the string "id" column to the row "_id", returning -1 when nothing matches.
     */
    public static long getContentIdFromTribuneId(Context ctx, String tribContentId)
	{
		Cursor c = ctx.getContentResolver().query(
				ContentDefs.CONTENT_URI, new String[]{"_id"},
                "id=?",
                new String[] {tribContentId},
                null);
        long contentId = -1;
		if (c != null) {
			try {
            // moveToFirst is checked as well, so the read only happens on a positioned cursor.
            if (c.getCount() > 0 && c.moveToFirst())
			{
                    contentId =
                            c.getLong(c.getColumnIndex("_id"));
                }
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
        return contentId;
    }

    /**
     * Reverse of getContentIdFromTribuneId; returns null when no row matches or the read throws.
     */
    public static String getTribuneIdFromContentId(Context ctx, long contentId) {
        Cursor c = ctx.getContentResolver().query(
                ContentDefs.CONTENT_URI, new String[]{"id"},
                "_id=?",
                new String[]{Long.toString(contentId)},
                null);
        String tribuneId = null;
            if (c != null) {
                try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                        tribuneId =
                                    c.getString(c.getColumnIndex("id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                c.close();
                }
            }
            return tribuneId;
        }

    /**
     * Matches the string "id" column rather than "_id";
     * getContentLastUpdatedTimestampFromContentId and getContentType reuse this cursor and close
     * it themselves.
     */
    public static Cursor getContentFromContentId(Context ctx, String contentId)
	{
		Cursor c = ctx.getContentResolver().query(
                ContentDefs.CONTENT_URI, null,
                "id=?",
				new String[] { contentId}, null);
		return c;
    }

    public static Cursor getAllBookmarkedForType(Context ctx, String type)
	{
        // Builds one placeholder per comma-separated type: "a,b" gives tosend ["1","a","b"] and
        // the selection "bookmarked=? AND type IN(?,?) ". Values are bound, not concatenated, and
        // are not trimmed, so "a, b" binds " b".
        String[] fields = type.split(",");
        String[] tosend = new String[fields.length+1];
        // The first argument fills "bookmarked=?", restricting the query to bookmarked rows.
        tosend[0] = String.valueOf(1);
        String qmarks = " IN(";
        for (int i=0;i<fields.length;i++) {
            tosend[i+1] = fields[i];
            qmarks = qmarks + ((i<fields.length-1)?"?,":"?");
        }
        qmarks = qmarks + ") ";

		Cursor c = ctx.getContentResolver().query(
                ContentDefs.CONTENT_URI, null,
                "bookmarked=? AND type"
                        + qmarks,
				tosend, "date_modified DESC");
		return c;
	}

	public static Cursor getAllBookmarkedForParent(Context ctx, String parent_id)
	{
        // Bookmarked rows of one parent, newest "date_modified" first.
        Cursor c = ctx.getContentResolver().query(
                ContentDefs.CONTENT_URI, null,
                "bookmarked=? AND parent_id=? ",
                new String[] { String.valueOf(1), parent_id }, "date_modified DESC");
        return c;
	}

	/**
	 * Returns true as soon as any row with this id and parent has bookmarked equal to 1, otherwise
	 * false after checking every row.
	 */
	public static boolean getIsBookMarked(Context ctx, String contentId, String parentId)
	{
		Cursor c = ctx.getContentResolver().query(
                ContentDefs.CONTENT_URI, null,
                "id=? AND parent_id=?",
				new String[] {contentId, parentId}, null);
		c.moveToFirst();
        int bookmarked;
		// Each row is visited with moveToPosition, so the earlier moveToFirst does not affect
		// which rows are read.
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
            bookmarked = c.getInt(c.getColumnIndex("bookmarked"));
            if (bookmarked == 1) {
				// The cursor is closed on both return paths.
				c.close();
				return true;
            }
		}
		c.close();
		return false;
	}

	/**
	 * Returns the first matching row's "date_modified", or 0 when there is no row; exceptions are
	 * swallowed without logging and also give 0.
	 */
	public static long getContentLastUpdatedTimestampFromContentId(Context ctx,
                                                              String contentId)
    {
        long timeStamp = 0;
        Cursor c = DSCacheAccessHelper.getContentFromContentId(ctx, contentId);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    timeStamp =
                            c.getLong(c.getColumnIndex("date_modified"));
                }
            } catch (Exception e) {

            } finally {
                c.close();
            }
        }

        return timeStamp;
    }


    /**
     * Returns the "type" column of the first match, or null; this method has no try block, and the
     * cursor is closed right after the read.
     */
    public static String getContentType(Context ctx, String contentId) {
        String type = null;
        Cursor c = DSCacheAccessHelper.getContentFromContentId(ctx, contentId);
        if (c != null) {

            if (c.getCount() > 0 && c.moveToFirst()) {
                type = c.getString(c.getColumnIndex("type"));
            }

            c.close();
        }

        return type;
    }

	/**
	 * Every row with the given slug is updated, and the returned count tells how many changed, 0
	 * when the slug is unknown.
	 */
	public static int updateCommentsCount(Context ctx, int commentsCount, String slug)
	{
		ContentValues values = new ContentValues();
		values.put("comments_count", commentsCount);
		String selection = "slug=?";
		String[] selectionArgs = { slug };
		return ctx.getContentResolver().update(
                ContentDefs.CONTENT_URI, values, selection,
                selectionArgs);
	}

	/**
	 * Reads "comments_count" for the first row with the slug, or -1 when nothing matches or
	 * reading fails.
	 */
	public static int getCommentCount(Context ctx, String tribContentSlug)
	{
		Cursor c = ctx.getContentResolver().query(
                ContentDefs.CONTENT_URI,
                new String[] { "comments_count" },
                "slug=?",
                new String[] { tribContentSlug }, null);

        int commentsCount = -1;
		if (c != null) {
			try {
				if (c.getCount() > 0 && c.moveToFirst()) {
                        commentsCount =
                                c.getInt(c
                                    .getColumnIndex("comments_count"));
                }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					c.close();
				}
			}
        return commentsCount;
		}

    /**
     * Looks the key up in the global-preference table and returns its "value" column, or "" when
     * the key is absent or reading fails.
     */
    public static String getGlobalPrefValue(Context ctx, String key)
	{
        String value = "";
		String[] selectionArgs = { key };
		String selection = "key=?";
		Cursor c = ctx.getContentResolver().query(
				DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI,
                null, selection, selectionArgs, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
                    value =
							c.getString(c.getColumnIndex("value"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}
		}
        return value;
	}
}
