/*
 * Copies section and content objects to and from the Android database layer: each object becomes a
 * ContentValues keyed by column name for writes, and each cursor row becomes a new object for
 * reads. The write and read halves for each type must use the same column keys, spelled exactly
 * alike, because the table columns are addressed only by these strings. The array and list helpers
 * loop over the single-object methods, so a column change belongs in the single-object pair.
 */
package com.cyvarix.next.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;

public final class DSContentObjectToDatabaseMapping
{
	
	/**
	 * Builds one ContentValues per item in the same order; an empty array gives an empty array.
	 */
	public static ContentValues[] getDBValuesForSectionItemArray( SectionItem[] items )
	{
		final ContentValues values[] = new ContentValues[ items.length ];
		for( int i = 0; i < values.length; ++i )
			values[i] = DSContentObjectToDatabaseMapping.getDBValuesForSectionItem( items[i] );
		
		return values;
	}
	
	public static ContentValues getDBValuesForSectionItem( SectionItem item )
	{
		final ContentValues values = new ContentValues();
		values.put( "Name", item.getmName() );
		values.put( "AdZone", item.getAdzone() );
		values.put( "last_updated", item.getmLastUpdated() );
		values.put( "Path", item.getmPath() );
		values.put( "ChildCount", item.getmChildCount() );
		values.put( "MarketId", item.getmMarketId() );
		values.put( "ParentId", item.getmParentId() );
		values.put( "Id", item.getmId() );
		// hidden and prefetch are put as the getters return them; the reader below maps a stored 1
		// to true and anything else to false.
		values.put( "hidden", item.ismHidden() );
		values.put( "Sequence", item.getmSequence() );
		values.put( "prefetch", item.ismPrefetch() );
		return values;
	}

	/**
	 * Moves the cursor to each row in turn, so on return it sits on its last row, or is left where
	 * it was if it has no rows; a cursor with 3 rows gives a 3-element array.
	 */
	public static SectionItem[] getSectionItemArrayFromCursor( Cursor cursor )
	{
		SectionItem[] items = new SectionItem[ cursor.getCount() ];
		for( int i = 0; i < items.length; ++i )
		{
			cursor.moveToPosition( i );
			items[i] = getSectionItemFromCursor( cursor );
		}
		return items;
	}
	
	/**
	 * Same walk as the array version, collected into a growable list; getCount is re-read on each
	 * pass, so the cursor must not change while the loop runs.
	 */
	public static ArrayList< SectionItem > getSectionItemArrayListFromCursor( Cursor cursor )
	{
		ArrayList< SectionItem > items = new ArrayList< SectionItem >();
		for( int i = 0; i < cursor.getCount(); ++i )
		{
			cursor.moveToPosition( i );
			items.add( getSectionItemFromCursor( cursor ) );
		}
		
		return items;
	}
	
	/**
	 * Reads only the row the cursor currently points at, so the caller must position it first.
	 * Each column named here must be in the cursor's projection, since getColumnIndex returns -1
	 * for an absent name and that column cannot then be read.
	 */
	public static SectionItem getSectionItemFromCursor( Cursor cursor )
	{
		final SectionItem item = new SectionItem();
		item.setmName( cursor.getString( cursor.getColumnIndex( "Name" ) ) );
		item.setmId ( cursor.getInt( cursor.getColumnIndex( "Id" ) ) );
		item.setmMarketId ( cursor.getInt( cursor.getColumnIndex( "MarketId" ) ) );
		item.setmParentId ( cursor.getInt( cursor.getColumnIndex( "ParentId" ) ) );
		item.setmPath( cursor.getString( cursor.getColumnIndex( "Path" ) ) );
		item.setmChildCount ( cursor.getInt( cursor.getColumnIndex( "ChildCount" ) ) );
		item.setAdzone( cursor.getString( cursor.getColumnIndex( "AdZone" ) ) );
		
		final int hidden = cursor.getInt( cursor.getColumnIndex( "hidden" ) );
		// Only exactly 1 reads as true: 0, 2 or any other stored number gives false.
		item.setmHidden( ( hidden == 1 ? true : false ) );
		
		item.setmSequence ( cursor.getInt( cursor.getColumnIndex( "Sequence" ) ) );
		
		final int prefetch = cursor.getInt( cursor.getColumnIndex( "prefetch" ) );
		item.setmPrefetch( ( prefetch == 1 ? true : false ) );
		
		return item;
	}
	
	/**
	 * Same per-item mapping as the section array helper, applied to content items.
	 */
	public static ContentValues[] getDBValuesForContentItemArray( ContentItem[] items )
	{
		final ContentValues values[] = new ContentValues[ items.length ];
		for( int i = 0; i < values.length; ++i )
			values[i] = DSContentObjectToDatabaseMapping.getDBValuesForContentItem( items[i] );
		
		return values;

	}
	
	public static ContentValues getDBValuesForContentItem( ContentItem item )
	{
		final ContentValues values = new ContentValues();
		// _id is read back with getInt and then String.valueOf, so a stored 42 returns as the
		// string "42".
		values.put( "_id", item.get_id() );
		values.put( "title", item.get_title() );
		values.put( "body", item.get_body() );
		values.put( "date_modified", item.get_last_modified() );
		// The lower-case id column holds the content id, kept apart from the _id row key above.
		values.put( "id" , item.get_content_id() );
		values.put( "description" , item.get_brief() );
		values.put( "credit" , item.get_credit() );
		values.put( "display_time" , item.get_pub_date() );
		values.put( "type" , item.get_type() );
		values.put( "mime_type" , item.getMime_type() );
		values.put( "image_path" , item.getImg_url() );
		
		// Booleans are written as 1 or 0 explicitly, matching the == 1 test the reader applies.
		final int bookmark = item.getBookmarked() ? 1 : 0;
		values.put( "bookmarked" , bookmark );		
		
		values.put( "child_count" , item.getChild_count() );
		values.put( "related_count" , item.getRelated_count() );
		// The keys thumnail_path and columnist_twiter are spelled the same way in the reader;
		// changing one without the reader and the table breaks the mapping.
		values.put( "thumnail_path" , item.getThumbnail_url() );
		values.put( "alt_thumbnail_path" , item.getAlternate_thumbnail_url() );
		values.put( "photo_service_url" , item.getPhotoservice_url() );
		values.put( "extra_img_2" , item.getExtra_img2() );
		values.put( "extra_img_3" , item.getExtra_img3() );
		values.put( "publication" , item.getPublication() );
		values.put( "slug" , item.get_slug() );
		values.put( "web_url" , item.getWeb_url() );
		values.put( "url" , item.get_url() );
		values.put( "source_type" , item.getSource_type() );
		
		final int is_graphic = item.getIs_graphic() ? 1 : 0;
		values.put( "is_graphic" , is_graphic );			
		
		values.put( "video_id" , item.getVideo_id() );
		values.put( "columnist_bio" , item.getColumnist_bio() );
		values.put( "columnist_email" , item.getColumnist_email() );
		values.put( "columnist_facebook" , item.getColumnist_facebook() );
		values.put( "columnist_name" , item.getColumnist_name() );
		values.put( "columnist_twiter" , item.getColumnist_twitter() );
		values.put( "columnist_thumbnail" , item.getColumnist_thumbnail() );
		values.put( "columnist_alt_thumbnail" , item.getColumnist_alternate_thumbnail() );
		values.put( "child_photo_count", item.getChild_photo_count() );
		values.put( "child_video_count" , item.getChild_video_count() );
		
		final int isOpEd = item.getIs_opinion_editorial() ? 1 : 0;
		values.put( "is_opinion_editorial", isOpEd );
		
		values.put( "comments_count" , item.getComments_count() );
		values.put( "geocodes_count" , item.getGeocodes_count() );
		values.put( "sequence" , item.getSequence() );
		values.put( "parent_id" , item.getParent_id() );
		values.put( "product_affiliate_code" , item.getProductAffiliateCode() );

		return values;
	
	}
	
	/**
	 * Same full walk as the section list helper; an empty cursor gives an empty list.
	 */
	public static ArrayList< ContentItem > getContentItemArrayListFromCursor( Cursor cursor )
	{
		final ArrayList< ContentItem > items = new ArrayList< ContentItem >();
		for( int i = 0; i < cursor.getCount(); ++i )
		{
			cursor.moveToPosition( i );
			items.add( getContentItemFromCursor( cursor ) );
		}
		
		return items;
	}
	
	/**
	 * Like the section reader, this reads only the current row and needs every named column in the
	 * projection; date_modified and display_time are read as longs.
	 */
	public static ContentItem getContentItemFromCursor( Cursor cursor )
	{
		final ContentItem item = new ContentItem();
		item.set_id(  String.valueOf( cursor.getInt( cursor.getColumnIndex( "_id" ) ) ) );
		item.set_title( cursor.getString( cursor.getColumnIndex( "title" ) ) );
		item.set_body( cursor.getString( cursor.getColumnIndex( "body" ) ) );
		item.set_last_modified( cursor.getLong( cursor.getColumnIndex( "date_modified" ) ) );
		item.set_content_id( cursor.getString( cursor.getColumnIndex( "id" ) ) );
		item.set_brief( cursor.getString( cursor.getColumnIndex( "description" ) ) );
		item.set_credit( cursor.getString( cursor.getColumnIndex( "credit" ) ) );
		item.set_pub_date( cursor.getLong( cursor.getColumnIndex( "display_time" ) ) );
		item.set_type( cursor.getString( cursor.getColumnIndex( "type" ) ) );
		item.setMime_type( cursor.getString( cursor.getColumnIndex( "mime_type" ) ) );
		item.setImg_url( cursor.getString( cursor.getColumnIndex( "image_path" ) ) );
		
		final int bookmark = cursor.getInt( cursor.getColumnIndex( "bookmarked" ) );
		item.setBookmarked( bookmark == 1 ? true : false );
		
		item.setChild_count ( cursor.getInt( cursor.getColumnIndex( "child_count" ) ) );
		item.setRelated_count ( cursor.getInt( cursor.getColumnIndex( "related_count" ) ) );
		item.setThumbnail_url( cursor.getString( cursor.getColumnIndex( "thumnail_path" ) ) );
		item.setAlternate_thumbnail_url( cursor.getString( cursor.getColumnIndex( "alt_thumbnail_path" ) ) );
		item.setPhotoservice_url( cursor.getString( cursor.getColumnIndex( "photo_service_url" ) ) );
		item.setExtra_img2( cursor.getString( cursor.getColumnIndex( "extra_img_2" ) ) );
		item.setExtra_img3( cursor.getString( cursor.getColumnIndex( "extra_img_3" ) ) );
		item.setPublication( cursor.getString( cursor.getColumnIndex( "publication" ) ) );
		// source_type is read before slug, web_url and url, in a different order from the writer;
		// this is harmless because each value is fetched by column name.
		item.setSource_type( cursor.getString( cursor.getColumnIndex( "source_type" ) ) );
		item.set_slug( cursor.getString( cursor.getColumnIndex( "slug" ) ) );
		item.setWeb_url( cursor.getString( cursor.getColumnIndex( "web_url" ) ) );
		item.set_url( cursor.getString( cursor.getColumnIndex( "url" ) ) );
	
		final int is_graphic = cursor.getInt( cursor.getColumnIndex( "is_graphic" ) );
		item.setIs_graphic( is_graphic == 1 ? true : false );	
		
		item.setVideo_id( cursor.getString( cursor.getColumnIndex( "video_id" ) ) );
		item.setColumnist_bio( cursor.getString( cursor.getColumnIndex( "columnist_bio" ) ) );
		item.setColumnist_email( cursor.getString( cursor.getColumnIndex( "columnist_email" ) ) );
		item.setColumnist_facebook( cursor.getString( cursor.getColumnIndex( "columnist_facebook" ) ) );
		item.setColumnist_name( cursor.getString( cursor.getColumnIndex( "columnist_name" ) ) );
		item.setColumnist_twitter( cursor.getString( cursor.getColumnIndex( "columnist_twiter" ) ) );
		item.setColumnist_thumbnail( cursor.getString( cursor.getColumnIndex( "columnist_thumbnail" ) ) );
		item.setColumnist_alternate_thumbnail( cursor.getString( cursor.getColumnIndex( "columnist_alt_thumbnail" ) ) );
		item.setChild_photo_count( cursor.getInt( cursor.getColumnIndex( "child_photo_count" ) ) );
		item.setChild_video_count( cursor.getInt( cursor.getColumnIndex( "child_video_count" ) ) );
		
		final int isOpEd = cursor.getInt( cursor.getColumnIndex( "is_opinion_editorial" ) );
		item.setIs_opinion_editorial( isOpEd == 1 ? true : false );
		
		item.setComments_count( cursor.getInt( cursor.getColumnIndex( "comments_count" ) ) );
		item.setGeocodes_count( cursor.getInt( cursor.getColumnIndex( "geocodes_count" ) ) );
		item.setSequence( cursor.getInt( cursor.getColumnIndex( "sequence" ) ) );
		item.setParent_id( cursor.getString( cursor.getColumnIndex( "parent_id" ) ) );
		item.setProductAffiliateCode( cursor.getString( cursor.getColumnIndex( "product_affiliate_code" ) ) );
		
		return item;	
	}
	

}
