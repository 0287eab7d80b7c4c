/*
 * Turns raw JSON feed text into a profile key map, a section list, a content list, the items under
 * a "ChildContent" object, or one content item. Each method parses the string with org.json and
 * hands the result to DSJSONObjectMapping for field mapping. All methods are static and
 * synchronized, so they share the class lock and never run at the same time. A null string or a
 * JSONException returns the starting value (an empty collection, or null for one item) after
 * printing the stack trace.
 */
package com.cyvarix.next.data;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DSContentFeedParsing
{	
	public synchronized static HashMap< String, String > parseFeedForProfileMetaItemsArray( String feed_string )
	{
		HashMap< String, String > keys = new HashMap< String, String >();

		if( feed_string != null )
		{
			try
			{
				final JSONObject jsonProfile = new JSONObject( feed_string );
				// If the mapping throws, this assignment is skipped and the empty map stays the
				// result.
				keys = DSJSONObjectMapping.parseProfileKeys( jsonProfile );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
		return keys;
	}
	
	public synchronized static ArrayList< SectionItem > parseFeedForSectionItemsArray( String feed_string )
	{
		ArrayList< SectionItem > sections = new ArrayList< SectionItem >();
		if( feed_string != null )
		{
			try
			{
				// The section feed must be a top-level JSON array; an object-shaped string throws
				// here and the empty list is returned.
				final JSONArray jsonSections = new JSONArray( feed_string );
				sections = DSJSONObjectMapping.parseSectionsJSONArray( jsonSections );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
		return sections;
	}
	
	public synchronized static ArrayList< ContentItem > parseFeedForContentItemsArray( String feed_string, String tribune_section_id  )
	{
		ArrayList< ContentItem > items = new ArrayList< ContentItem >();
		if( feed_string != null )
		{
			try
			{
				final JSONObject jsonContent = new JSONObject( feed_string );
				items = DSJSONObjectMapping.parseContentJSONArray( jsonContent, tribune_section_id );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
		return items;
	}
	
	public synchronized static ArrayList< ContentItem > parseFeedForChildContentItemsArray( String feed_string, String tribune_section_id  )
	{
		// Delegates with a null parent, for callers with no parent item to attach.
		return DSContentFeedParsing.parseFeedForChildContentItemsArray( feed_string, tribune_section_id, null );
	}
	
	public synchronized static ArrayList< ContentItem > parseFeedForChildContentItemsArray( String feed_string, String tribune_section_id, ContentItem parent  )
	{
		ArrayList< ContentItem > items = new ArrayList< ContentItem >();
		if( feed_string != null )
		{
			try
			{
				final JSONObject jsonContent = new JSONObject( feed_string );
				// A feed without a ChildContent key returns the empty list instead of failing; a
				// ChildContent value that is not an object makes getJSONObject throw into the
				// catch.
				if( jsonContent.has( "ChildContent" ) )
				{
					JSONObject jsonChildContent = jsonContent.getJSONObject( "ChildContent" );
					items = DSJSONObjectMapping.parseContentJSONArray( jsonChildContent, tribune_section_id, parent );
				}
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
		return items;
	}
	
	public synchronized static ContentItem parseSingleContentItem( String feed_string, String tribune_section_id  )
	{	
		// Stays null on null input or a parse failure, so callers must check for it.
		ContentItem item = null;
		if( feed_string != null )
		{
			try
			{
				final JSONObject jsonContent = new JSONObject( feed_string );
				item = DSJSONObjectMapping.parseContentItem( jsonContent, tribune_section_id );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
		}
		return item;
	}
}
