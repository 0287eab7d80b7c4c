/*
 * Wraps a ListView of content items with a "load more" footer and turns row taps into handler
 * messages. Taps on the footer always ask to advance the page; taps on items are forwarded only
 * while selection is enabled. The items list is the adapter's backing data, and setHandler must be
 * called before the first tap reaches the listener.
 */
package com.cyvarix.next;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

public class ArticleList
{
	private Boolean mAllowItemClick = false;
	public ArrayList<ContentItem> articleItems = new ArrayList<ContentItem>();
	public ArticleListArrayAdapter articleListArrayAdapter = null;
	public ListView attachedListView = null;
	public Handler mMainHandler = null;

	private AppProperties appProperties = AppProperties.getSingleInstance();

	/**
	 * Only stored and returned here; this class itself never changes it.
	 */
	private int pageIndex = 0;

	public int getPageIndex()
	{
		return pageIndex;
	}


	public void setPageIndex( final int pageIndex)
	{
		this.pageIndex = pageIndex;
	}


	public ArticleList( final Context context)
	{
		this.attachedListView = new ListView( context);
		this.attachedListView.setFocusable( false);
		this.articleListArrayAdapter = new ArticleListArrayAdapter( context, R.layout.articlelistrow, this.articleItems);

		final LayoutInflater vi = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		final View footerView = vi.inflate( R.layout.articlelist_loadmore_row, null, false);
		final TextView moreText = (TextView) footerView.findViewById( R.id.tvLoadMore);

		// The first matching state wins, so pressed or focused text is white and anything else is
		// black. The empty state set matches everything and has to stay last.
		moreText.setTextColor( new ColorStateList( new int[][] { new int[] { android.R.attr.state_pressed
		}, new int[] { android.R.attr.state_focused }, new int[] {} }, new int[] { Color.WHITE, Color.WHITE, Color.BLACK }));
		footerView.setTag( globals.FOOTER_TAG);
		this.attachedListView.addFooterView( footerView);
		this.attachedListView.setFooterDividersEnabled( false);
		// The adapter gets the footer so it can hide it while the list is empty.
		this.articleListArrayAdapter.setFooterView( footerView);
		footerView.setVisibility( View.GONE);
		this.attachedListView.setAdapter( this.articleListArrayAdapter);
		this.attachedListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( final AdapterView<?> parent, final View v, final int position, final long id)
			{
				Message m;
				// The footer sits after the last item, so any position at or past the item count
				// is the footer. That position is passed as arg1.
				if ( position >= ArticleList.this.articleListArrayAdapter.getCount()) // load more click
				{
					m = ArticleList.this.mMainHandler.obtainMessage( globals.INCREMENT_PAGE_INDEX, position, 0);
					ArticleList.this.mMainHandler.sendMessage( m);
				}
				else if ( ArticleList.this.mAllowItemClick) // item click
				{
					m = ArticleList.this.mMainHandler.obtainMessage( globals.SHOW_ARTICLE, position, 0);
					ArticleList.this.mMainHandler.sendMessage( m);
				}
			}
		});
		this.attachedListView.setCacheColorHint( 0x00000000);
		this.attachedListView.setSelector( this.appProperties.getResources().getDrawable( R.drawable.list_selector));
		this.attachedListView.setDrawSelectorOnTop( false);
	}


	/**
	 * Turns on item clicks and switches the selector so rows show a press highlight;
	 * disableItemsSelection reverses both.
	 */
	public void enableItemsSelection()
	{
		this.mAllowItemClick = true;
		this.attachedListView.setSelector( this.appProperties.getResources().getDrawable( R.drawable.row_selector));
	}


	public void disableItemsSelection()
	{
		this.mAllowItemClick = false;
		this.attachedListView.setSelector( this.appProperties.getResources().getDrawable( R.drawable.transparent));
	}


	public void setHandler( final Handler handler)
	{
		this.mMainHandler = handler;
	}
}
