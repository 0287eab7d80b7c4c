/*
 * Array adapter that renders content items as list rows, with the first item drawn as a lead row.
 * Each getView call shows or hides the shared footer according to the item count, then fills a
 * recycled or newly inflated row through a cached ViewHolder. Position 0 shows the brief and the
 * large lead thumbnail, while every other row shows only the small thumbnail.
 */
package com.cyvarix.next;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

class ArticleListArrayAdapter extends ArrayAdapter<ContentItem>
{
	private Context mContext;
	private View footerView;

	public ArticleListArrayAdapter( final Context context, final int resource, final ArrayList<ContentItem> objects)
	{
		super( context, resource, objects);
		this.mContext = context;
	}


	/**
	 * Replaces every item with the given list: addAll is used on API 11 and above, otherwise items
	 * are added one by one.
	 */
	@SuppressLint( "NewApi" )
	public void setItems( final ArrayList<ContentItem> data)
	{
		super.clear();
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			super.addAll( data);
		}
		else
		{
			for ( final ContentItem item : data)
			{
				super.add( item);
			}
		}
	}


	@Override
	public View getView( final int position, final View convertView, final ViewGroup parent)
	{
		// Footer visibility is refreshed on every row bind, so the footer appears as soon as one
		// item exists.
		if ( null != this.footerView)
		{
			if ( this.getCount() > 0)
			{
				this.footerView.setVisibility( View.VISIBLE);
			}
			else
			{
				this.footerView.setVisibility( View.GONE);
			}
		}

		ViewHolder holder;
		View currentView = convertView;
		// A fresh row is inflated and its child views are looked up once and cached in a
		// ViewHolder in the view tag. Recycled rows reuse that holder.
		if ( null == currentView)
		{
			final LayoutInflater vi = (LayoutInflater) this.mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			currentView = vi.inflate( R.layout.articlelistrow, null);
			holder = new ViewHolder();
			holder.title = (TextView) currentView.findViewById( R.id.articlelistrowtitle);
			holder.title.setTextColor( new ColorStateList( new int[][] { new int[] { android.R.attr.state_pressed
			}, new int[] { android.R.attr.state_focused }, new int[] {} }, new int[] { Color.WHITE, Color.WHITE, Color.BLACK }));

			holder.brief = (TextView) currentView.findViewById( R.id.articlelistrowbrief);
			holder.brief.setTextColor( new ColorStateList( new int[][] { new int[] { android.R.attr.state_pressed
			}, new int[] { android.R.attr.state_focused }, new int[] {} }, new int[] { Color.WHITE, Color.WHITE, Color.BLACK }));

			holder.thumbnail = (ImageView) currentView.findViewById( R.id.articlelistrowthumbnail);
			holder.leadthumbnail = (ImageView) currentView.findViewById( R.id.articlelistrowleadthumbnail);
			currentView.setTag( holder);
		}
		else
		{
			holder = (ViewHolder) currentView.getTag();
		}

		final ContentItem item = super.getItem( position);
		if ( item != null)
		{
			holder.title.setText( Html.fromHtml( item.get_title()));
			// Rows are recycled, so every branch sets visibility explicitly. Otherwise a reused
			// lead row would keep its brief or large image at another position.
			if ( position == 0)
			{
				if ( item.get_brief() != null && item.get_brief().length() > 0)
				{
					final Spanned fromHtml = Html.fromHtml( item.get_brief());
					holder.brief.setText( fromHtml);
					holder.brief.setVisibility( View.VISIBLE);
				}
				else
				{
					holder.brief.setVisibility( View.GONE);
				}
			}
			else
			{
				holder.brief.setVisibility( View.GONE);
			}
			if ( position == 0)
			{
				holder.thumbnail.setVisibility( View.GONE);
				// A URL with no loaded bitmap yet shows a placeholder image instead, and an empty
				// or null URL hides the image.
				if ( item.getAlternate_thumbnail_url() != null && !item.getAlternate_thumbnail_url().equalsIgnoreCase( ""))
				{
					if ( item.get_lead_thumbnailbitmap() != null)
					{
						holder.leadthumbnail.setImageBitmap( null);
						holder.leadthumbnail.setImageBitmap( item.get_lead_thumbnailbitmap());
					}
					else
					{
						holder.leadthumbnail.setImageDrawable( this.mContext.getResources().getDrawable( R.drawable.ms_noimagelead));
					}
					holder.leadthumbnail.setVisibility( View.VISIBLE);
				}
				else
				{
					holder.leadthumbnail.setVisibility( View.GONE);
				}
			}
			else
			{
				holder.leadthumbnail.setVisibility( View.GONE);
				if ( item.getThumbnail_url() != null && !item.getThumbnail_url().equalsIgnoreCase( ""))
				{
					if ( item.get_thumbnailbitmap() != null)
					{
						holder.thumbnail.setImageBitmap( null);
						holder.thumbnail.setImageBitmap( item.get_thumbnailbitmap());
					}
					else
					{
						holder.thumbnail.setImageDrawable( this.mContext.getResources().getDrawable( R.drawable.ms_noimage));
					}
					holder.thumbnail.setVisibility( View.VISIBLE);
				}
				else
				{
					holder.thumbnail.setVisibility( View.GONE);
				}
			}
		}
		return currentView;
	}


	private class ViewHolder
	{
		TextView title;
		TextView brief;
		ImageView thumbnail;
		ImageView leadthumbnail;
	}


	public View getFooterView()
	{
		return this.footerView;
	}


	public void setFooterView( final View footerView)
	{
		this.footerView = footerView;
	}
}
