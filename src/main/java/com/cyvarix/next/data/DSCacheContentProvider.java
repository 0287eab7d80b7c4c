/*
 * Runs an SQLite-backed content provider that caches content items, sections and global
 * preferences and serves title search suggestions. Incoming URIs are mapped to integer codes by a
 * shared UriMatcher, and each entry point switches on that code to pick a table and, for
 * single-row URIs, an _id filter taken from the second path segment. Every write goes through the
 * one open helper, and after rows change, listeners on the URI are told unless the URI carries
 * notify set to anything other than true. The helper builds the schema, upgrades it across
 * versions and keeps a full-text index of titles in step with the content table through triggers.
 */
package com.cyvarix.next.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provider base class; all database work goes through the single open helper created in onCreate,
 * and the URI codes below pick the table.
 */
public abstract class DSCacheContentProvider extends ContentProvider {
    private static final String TAG = "dsCacheContentProvider";
    private static final String DATABASE_NAME = "dscachecontent.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, whose branches
     * test the old version against 44, 45 and 46.
     */
    private static final int DATABASE_VERSION = 46;
    static final String CONTENT_VIEW = "content_view";

    /**
     * Codes returned by sUriMatcher; each plural code addresses a whole table and the matching
     * singular code addresses one row by _id.
     */
    private static final int CONTENTS = 0;
    private static final int CONTENT = 1;
    private static final int DATASOURCES = 2;
    private static final int DATASOURCE = 3;
    private static final int SECTIONS = 4;
    private static final int SECTION = 5;
    private static final int SEARCH_SUGGESTION = 6;
    private static final int GLOBAL_PREFERENCES = 7;
    private static final int GLOBAL_PREFERENCE = 8;

    /**
     * Built lazily on the first search suggestion query and then reused by every instance, since
     * it is static.
     */
    private static Map<String, String> sSearchSuggestionsColumnsMap;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Created in onCreate; the database file is only opened, and created or upgraded, on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    private ContentDatabaseOpenHelper mDatabseOpenHelper;

    static {
        // A "#" segment only matches digits and "*" matches any text, so "content/42" gives
        // CONTENT, while "search_suggest_query" with or without a trailing segment gives
        // SEARCH_SUGGESTION.
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "content", CONTENTS);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "content/#", CONTENT);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "datasource", DATASOURCES);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "datasource/#", DATASOURCE);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "sections", SECTIONS);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "sections/#", SECTION);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "global_preferences", GLOBAL_PREFERENCES);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "global_preferences/#", GLOBAL_PREFERENCE);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "search_suggest_query", SEARCH_SUGGESTION);
        sUriMatcher.addURI(DSCacheContentProviderDefs.AUTHORITY, "search_suggest_query/*", SEARCH_SUGGESTION);

    }

    /**
     * Returns true without touching the database, so opening the file is deferred to the first
     * query or write.
     */
    @Override
    public boolean onCreate() {
        mDatabseOpenHelper = new ContentDatabaseOpenHelper(getContext());
        return true;
    }

    /**
     * The datasource codes have no case here, so those URIs fall to the default branch and throw,
     * as in every other switch of this class.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (sUriMatcher.match(uri)) {
            case CONTENTS:
                type = DSCacheContentProviderDefs.ContentDefs.CONTENT_TYPE;
                break;
            case CONTENT:
                type = DSCacheContentProviderDefs.ContentDefs.CONTENT_ITEM_TYPE;
                break;
            case SEARCH_SUGGESTION:
                type = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case GLOBAL_PREFERENCES:
                type = DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_TYPE;
                break;
            case GLOBAL_PREFERENCE:
                type = DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_ITEM_TYPE;
                break;
            case SECTION:
                type = DSCacheContentProviderDefs.SectionsDefs.CONTENT_ITEM_TYPE;
                break;
            case SECTIONS:
                type = DSCacheContentProviderDefs.SectionsDefs.CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("dsCacheContentProvider: Unsupported URI: " + uri);
        }
        return type;
    }

    /**
     * Inserts every row inside one transaction; rows the insert rejects are collected and, for the
     * content and sections tables, re-applied as updates keyed on their natural id column before
     * the transaction commits.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numFailed = 0;

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            int numValues = values.length;

            // The table is chosen by URI code; only content and sections URIs yield a name.
            String table = getTableNameFromUri(uri);
            Log.d(TAG, " bulkInsert table = " + table + " values.length = " + values.length);
            List<ContentValues> updateList = new ArrayList<ContentValues>();
            List<String> updateKeysList = new ArrayList<String>();

            for (int i = 0; i < numValues; i++) {
                // In the sections table Id is declared UNIQUE ON CONFLICT IGNORE, so a row whose
                // Id already exists changes nothing and insert reports a negative row id, which
                // sends it down the update path below.
                long rowId = db.insert(table, null, values[i]);
                if (rowId < 0) {
                    // Rows that could not be inserted are updated by their key column instead
                    String conflictingKey = null;
                    if (table.equals("content")) {
                        conflictingKey = "id";
                    } else if (table.equals("sections")) {
                        conflictingKey = "Id";
                    }

                    // Rejected rows for any other table are only counted as failed and are not
                    // retried.
                    if (!TextUtils.isEmpty(conflictingKey)) {
                        updateList.add(values[i]);
                        updateKeysList.add(conflictingKey);
                    }
                    // Increment number of failed records
                    numFailed++;
                }
            }

            // Runs inside the outer transaction still open on the same database, so the updates
            // commit or roll back together with the inserts.
            bulkUpdate(uri, updateList, updateKeysList);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

        // The notification for inserts fires only after the transaction has ended, so observers
        // that re-query see committed rows.
        if ((values.length - numFailed) > 0) {
            sendNotify(uri);
        }

        // Updated rows are counted as failed, so the result is only the number of fresh inserts:
        // 10 values with 3 existing section Ids return 7.
        return values.length - numFailed;
    }

    /*      UPDATES     */
    private void bulkUpdate(Uri uri, List<ContentValues> updateList, List<String> updateKeysList) {

        // Applies each queued row as an UPDATE on its table where the key column equals that row's
        // own value for the key, e.g. key "Id" with Id 17 gives "Id=?" bound to "17"; the two
        // lists are read in step by index.
        int numUpdated = 0;

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {

            String table = getTableNameFromUri(uri);

            for (int i = 0; i < updateList.size(); i++) {
                String keyName = updateKeysList.get(i);
                String keyValue = updateList.get(i).getAsString(keyName);
                String whereClause = keyName + "=?";

                // The row is written in full, so every column in the values replaces the stored
                // one, including the key itself with the same value.
                numUpdated += db.update(table, updateList.get(i), whereClause, new String[]{keyValue});
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // This notification is separate from the insert one, so a batch that both inserts and
        // updates can notify twice.
        if (numUpdated > 0) {
            sendNotify(uri);
        }

    }


    public int bulkSectionUpdate(Uri uri, List<ContentValues> sectionLayoutUpdateList) {

        int numUpdated = 0;

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        if (numUpdated > 0) {
            sendNotify(uri);
        }

        return numUpdated;
    }

    /**
     * Deletes each section row by its local _id in one transaction and returns the total removed;
     * ids [5, 9, 12] where 9 is absent return 2.
     */
    public int bulkSectionDelete(Uri uri, List<Long> sectionIds) {
        int numDeleted = 0;

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            String table = getTableNameFromUri(uri);

            for (Long id : sectionIds) {
                numDeleted += db.delete(table,
                        "_id=?",
                        new String[]{Long.toString(id)});
            }

            db.setTransactionSuccessful();

        } catch (Exception x) {
            // An exception skips setTransactionSuccessful, so endTransaction rolls back every
            // delete in the batch before the wrapped exception propagates.
            throw new RuntimeException(x);
        } finally {
            db.endTransaction();
        }

        if (numDeleted > 0) {
            sendNotify(uri);
        }

        return numDeleted;
    }

    /**
     * Returns null for every URI code except the content and sections ones.
     */
    private String getTableNameFromUri(Uri uri) {
        int uriMatchCode = sUriMatcher.match(uri);
        String table;

        switch (uriMatchCode) {
            case CONTENTS:
            case CONTENT:
                table = "content";
                break;
            case SECTIONS:
                table = "sections";
                break;
            default:
                table = null;
        }

        return table;
    }

    /**
     * Only the plural table URIs accept inserts; a single-row URI falls to the default branch and
     * throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri insertedUri;

        switch (sUriMatcher.match(uri)) {

            case CONTENTS:
                insertedUri = insertNewContent(uri, initialValues);
                break;
            case SECTIONS:
                insertedUri = insertNewSection(uri, initialValues);
                break;
            case SEARCH_SUGGESTION:
                throw new IllegalArgumentException("Invalid URI. Inserting a record to suggestions content is not supported");
            case GLOBAL_PREFERENCES:
                insertedUri = insertNewGlobalPreference(uri, initialValues);
                break;
            default:
                throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }

        return insertedUri;
    }

    /**
     * Copies the caller's values before inserting, so the caller's object is left unchanged;
     * returns null when no row id above zero comes back, for example when the Id is already
     * present and the insert is ignored.
     */
    private Uri insertNewSection(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert("sections", null, values);
        Uri rowUri = null;

        // The notification uses the new row's URI, so observers of the sections table URI hear it
        // only if they registered for descendants.
        if (rowId > 0) {
            rowUri = ContentUris.withAppendedId(DSCacheContentProviderDefs.SectionsDefs.CONTENT_URI, rowId);
            sendNotify(rowUri);
        }
        return rowUri;
    }

    /**
     * Same flow as the section insert, with the content table and its row URI.
     */
    private Uri insertNewContent(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // A caller that omits bookmarked gets 0 written explicitly in its copy.
        if (values.containsKey("bookmarked") == false) {
            values.put("bookmarked", 0);
        }

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert("content", null, values);
        Uri rowUri = null;

        if (rowId > 0) {
            rowUri = ContentUris.withAppendedId(DSCacheContentProviderDefs.ContentDefs.CONTENT_URI, rowId);
            sendNotify(rowUri);
        }
        return rowUri;
    }

    /**
     * Same flow as the other inserts, against the global_preferences table; keys are not checked
     * for duplicates, so inserting an existing key adds a second row.
     */
    private Uri insertNewGlobalPreference(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        long rowId = db.insert("global_preferences", null, values);
        Uri rowUri = null;

        if (rowId > 0) {
            rowUri = ContentUris.withAppendedId(DSCacheContentProviderDefs.GlobalPreferenceDefs.CONTENT_URI, rowId);
            sendNotify(rowUri);
        }
        return rowUri;
    }

    public void printContentValues(ContentValues vals) {
    }

    /**
     * Returns the number of rows removed and notifies on the request URI only when it is above
     * zero.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case CONTENTS:
                count = db.delete("content", selection, selectionArgs);
                break;
            case CONTENT: {
                // For a URI such as content/42 with selection "type=?" the clause becomes "_id=42
                // AND (type=?)", and selectionArgs bind only the caller's placeholders.
                String id = uri.getPathSegments().get(1);
                count = db.delete("content", "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            }
            case SECTIONS:
                count = db.delete("sections", selection, selectionArgs);
                break;
            case SECTION: {
                String secId = uri.getPathSegments().get(1);
                count = db.delete("sections", "_id=" + secId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            }
            case GLOBAL_PREFERENCES:
                count = db.delete("global_preferences", selection, selectionArgs);
                break;
            case GLOBAL_PREFERENCE: {
                String prefId = uri.getPathSegments().get(1);
                count = db.delete("global_preferences", "_id=" + prefId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }

        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    /**
     * Mirrors delete: same table and _id rules, same notification only when rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabseOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case CONTENTS:
                count = db.update("content", values, selection, selectionArgs);
                break;
            case CONTENT: {
                // The row id from the path is ANDed with any caller selection, so a selection can
                // narrow the match but never widen it beyond that row.
                String id = uri.getPathSegments().get(1);
                count = db.update("content", values, "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            }
            case SECTIONS:
                count = db.update("sections", values, selection, selectionArgs);
                break;
            case SECTION: {
                String secId = uri.getPathSegments().get(1);
                count = db.update("sections", values, "_id=" + secId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            }
            case GLOBAL_PREFERENCES:
                count = db.update("global_preferences", values, selection, selectionArgs);
                break;
            case GLOBAL_PREFERENCE: {
                String prefId = uri.getPathSegments().get(1);
                count = db.update("global_preferences", values, "_id=" + prefId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }

        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

    /**
     * Picks a table, an optional _id filter and a default sort from the URI code, runs the query
     * and, unless disabled, registers the cursor for change notifications on the request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A missing notify parameter means notify; any value other than the exact text "true"
        // turns it off.
        String q = uri.getQueryParameter("notify");

        boolean notifyOnURIChange;

        if (q != null) {
            notifyOnURIChange = "true".equals(q);
        } else {
            notifyOnURIChange = true;
        }

        String defaultOrderBy = null;
        String limit = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case CONTENTS:
                qb.setTables("content");
                defaultOrderBy = DSCacheContentProviderDefs.ContentDefs.DEFAULT_SORT_ORDER;
                break;
            case CONTENT:
                qb.setTables("content");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultOrderBy = DSCacheContentProviderDefs.ContentDefs.DEFAULT_SORT_ORDER;
                break;
            case SEARCH_SUGGESTION:
                // Maps the suggestion column names SearchManager expects onto the full-text table:
                // title becomes text 1, the content _id becomes the intent data id and the index
                // rowid becomes _id.
                if (sSearchSuggestionsColumnsMap == null) {
                    sSearchSuggestionsColumnsMap = new HashMap<String, String>();
                    sSearchSuggestionsColumnsMap.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "title AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
                    sSearchSuggestionsColumnsMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "_id AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
                    sSearchSuggestionsColumnsMap.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
                }
    
                qb.setTables("content_fts");
                qb.setProjectionMap(sSearchSuggestionsColumnsMap);
                // The caller's selection and projection are replaced here, so only the first
                // selection argument is used, as the typed query.
                selection = "title MATCH ?";
                // Lowercasing and appending "*" turns the text into an FTS prefix match: "Stor"
                // becomes "stor*", matching titles with a word that starts with those letters
                // after porter stemming.
                selectionArgs = new String[]{selectionArgs[0].toLowerCase(Locale.US) + "*"};
    
                projection = new String[]{
                        BaseColumns._ID,
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                };
    
                // Suggestion cursors never watch for changes, whatever the notify parameter says.
                notifyOnURIChange = false;
    
                // Search passes a row limit as a query parameter; when it is absent, limit stays
                // null and the query below runs without one.
                limit = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);
                break;
            case GLOBAL_PREFERENCES:
                qb.setTables("global_preferences");
                defaultOrderBy = DSCacheContentProviderDefs.GlobalPreferenceDefs.DEFAULT_SORT_ORDER;
                break;
            case GLOBAL_PREFERENCE:
                qb.setTables("global_preferences");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultOrderBy = DSCacheContentProviderDefs.GlobalPreferenceDefs.DEFAULT_SORT_ORDER;
                break;
            case SECTION:
                qb.setTables("sections");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                defaultOrderBy = DSCacheContentProviderDefs.SectionsDefs.DEFAULT_SORT_ORDER;
                break;
            case SECTIONS:
                qb.setTables("sections");
                defaultOrderBy = DSCacheContentProviderDefs.SectionsDefs.DEFAULT_SORT_ORDER;
                break;
            default:
                throw new IllegalArgumentException("dsCacheContentProvider: Unknown URI " + uri);
        }

        // A caller's non-empty sort order wins; otherwise the table's default from the definitions
        // is used, and suggestions have none.
        String orderBy = !TextUtils.isEmpty(sortOrder) ? sortOrder : defaultOrderBy;

        Cursor c;
        if (limit != null) {
            c = qb.query(mDatabseOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null,
                    null, orderBy, limit);
        } else {
            c = qb.query(mDatabseOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null,
                    null, orderBy);
        }

        // Registering the URI lets sendNotify calls on the same URI, or a descendant of it,
        // re-trigger the cursor's observers.
        if (notifyOnURIChange) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Uses the same notify rule as query: no parameter or "true" broadcasts, any other value stays
     * silent.
     */
    private void sendNotify(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Creates the schema on first open and migrates it by version; SQLiteOpenHelper runs onCreate
     * or onUpgrade inside its own transaction when the file is opened.
     */
    private static class ContentDatabaseOpenHelper extends SQLiteOpenHelper {

        ContentDatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("PRAGMA foreign_keys=ON;");

            // Id holds the section's key from the source data, separate from the local _id;
            // duplicate Ids are silently ignored on insert, which bulkInsert relies on to switch
            // to updates.
            db.execSQL("CREATE TABLE sections ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "Id INTEGER UNIQUE ON CONFLICT IGNORE,"
                    + "MarketId INTEGER,"
                    + "Name TEXT,"
                    + "ParentId INTEGER,"
                    + "Path TEXT,"
                    + "ChildCount INTEGER,"
                    + "AdZone TEXT,"
                    + "last_updated INTEGER,"
                    + "last_accessed INTEGER,"
                    + "hidden INTEGER default (0),"
                    + "prefetch INTEGER default (0),"
                    + "Sequence INTEGER);");

            // Here id is the item's source key, used by bulkInsert to update rows, while _id is
            // the local row id used in content URIs and copied into the search index.
            db.execSQL("CREATE TABLE content ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT,"
                    + "body TEXT,"
                    + "date_modified INTEGER,"
                    + "id TEXT,"
                    + "description TEXT,"
                    + "credit TEXT,"
                    + "display_time INTEGER,"
                    + "type TEXT,"
                    + "mime_type TEXT,"
                    + "image_path TEXT,"

                    + "bookmarked INTEGER default (0),"

                    + "child_count INTEGER default (0),"
                    + "related_count INTEGER default (0),"

                    // IMAGE URLS
                    + "thumnail_path TEXT,"
                    + "alt_thumbnail_path TEXT,"
                    + "photo_service_url TEXT,"
                    + "extra_img_2 TEXT,"
                    + "extra_img_3 TEXT,"

                    + "publication TEXT,"
                    + "source_type TEXT,"
                    + "slug TEXT,"
                    + "web_url TEXT,"
                    + "url TEXT,"
                    + "is_graphic INTEGER default (0),"
                    + "video_id TEXT,"
                    + "columnist_bio TEXT,"
                    + "columnist_email TEXT,"
                    + "columnist_facebook TEXT,"
                    + "columnist_name TEXT,"

                    + "columnist_twiter TEXT,"
                    + "columnist_thumbnail TEXT,"
                    + "columnist_alt_thumbnail TEXT,"

                    + "child_photo_count INTEGER default (0),"
                    + "child_video_count INTEGER default (0),"
                    + "is_opinion_editorial INTEGER default (0),"
                    + "comments_count INTEGER default (0),"
                    + "geocodes_count INTEGER default (0),"

                    + "parent_id TEXT,"
                    + "product_affiliate_code TEXT,"
                    + "sequence INTEGER);");

            // Both key and value are TEXT, so values keep their exact text.
            db.execSQL("CREATE TABLE global_preferences ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "key TEXT,"
                    + "value TEXT" + ");");


            // The search index and its triggers are created last, after the content table they
            // refer to exists.
            initFTS(db);
            Log.w(TAG, "DSContentProvider -> New database created : version " + DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Below version 44 every table is dropped and rebuilt, discarding all cached data; the
            // full-text table is dropped too, so its triggers go with it.
            if (oldVersion < 44) {
                Log.w(TAG, "DSContentProvider -> Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                db.execSQL("DROP TABLE IF EXISTS content");
                db.execSQL("DROP TABLE IF EXISTS content_fts");
                db.execSQL("DROP TABLE IF EXISTS sections");
                db.execSQL("DROP TABLE IF EXISTS global_preferences");
                onCreate(db);
            } else if(oldVersion < 45){
                // Only databases at version 44 take this step; 45 already has the column, and
                // rebuilt databases get it from onCreate.
                db.execSQL("ALTER TABLE content ADD COLUMN product_affiliate_code TEXT");
            }
            // Version 46 keeps preference keys and values as TEXT, so "007" stays "007". The table
            // only caches the profile, which the next start downloads again.
            if (oldVersion >= 44 && oldVersion < 46) {
                // Runs for old versions 44 and 45: a database at 44 gets the new column above and
                // then this rebuild, while one at 45 gets only this rebuild.
                db.execSQL("DROP TABLE IF EXISTS global_preferences");
                db.execSQL("CREATE TABLE global_preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT);");
            }
        }

        /**
         * Builds a full-text index over content titles and three triggers that copy inserts, title
         * updates and deletes from content into it, so search queries never touch the content
         * table directly.
         */
        private void initFTS(SQLiteDatabase db) {
            // On API level 11 or lower none of this runs, and no content_fts table is created.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

                final String INSERT_TRIGGER = "content_fts_insert";
                final String UPDATE_TRIGGER = "content_fts_update";
                final String DELETE_TRIGGER = "content_fts_delete";

                // Dropping first makes this safe to run on a database that already has the index
                // or triggers.
                db.execSQL("DROP TABLE IF EXISTS content_fts");
                db.execSQL("DROP TRIGGER IF EXISTS " + INSERT_TRIGGER);
                db.execSQL("DROP TRIGGER IF EXISTS " + UPDATE_TRIGGER);
                db.execSQL("DROP TRIGGER IF EXISTS " + DELETE_TRIGGER);

                // The porter tokenizer reduces words to stems, so "running" and "runs" index under
                // the same term.
                db.execSQL("CREATE VIRTUAL TABLE content_fts USING fts4 ("
                        + "_id, "
                        + "title,tokenize=porter);");


                // Copies each new content row's _id and title into the index, so rows added by any
                // insert path become searchable.
                db.execSQL("CREATE TRIGGER " + INSERT_TRIGGER + " AFTER INSERT"
                        + " ON content"
                        + " FOR EACH ROW"
                        + " BEGIN"
                        + " INSERT INTO content_fts"
                        + "(_id, title)"
                        + " VALUES(NEW._id, NEW.title);"
                        + " END");

                // Fires only when title is among the updated columns, so updates to other columns
                // leave the index untouched.
                db.execSQL("CREATE TRIGGER " + UPDATE_TRIGGER + " AFTER UPDATE OF title"
                        + " ON content"
                        + " FOR EACH ROW"
                        + " BEGIN"
                        + " UPDATE content_fts"
                        + " SET title=NEW.title "
                        + "WHERE _id=NEW._id;"
                        + " END");

                // Removes the index entry whose _id matches the deleted content row, keeping
                // suggestions from pointing at missing rows.
                db.execSQL("CREATE TRIGGER " + DELETE_TRIGGER
                        + " AFTER DELETE ON content"
                        + " BEGIN DELETE FROM content_fts"
                        + " WHERE _id=OLD._id;"
                        + " END");
            }
        }
    }
}
