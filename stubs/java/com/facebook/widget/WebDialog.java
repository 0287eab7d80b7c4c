// Stand-in for the Facebook SDK's WebDialog and its feed dialog builder: shows nothing; showing the dialog completes the post at once and hands the code the post id and the fields it posted.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog
{
	/**
	 * The values of the last feed post completed, so a test can see what was posted; null before any.
	 */
	public static Bundle lastPost = null;

	private static int sPostCount = 0;

	private final Session session;
	private final Bundle params;
	private final OnCompleteListener listener;


	private WebDialog( final Session session, final Bundle params, final OnCompleteListener listener)
	{
		this.session = session;
		this.params = params;
		this.listener = listener;
	}


	/**
	 * With an open session the post completes with "post_id" and the fields set on the builder
	 * ("name", "link", "picture", "source", "description"); otherwise it completes with an error.
	 * The listener is called on the caller's thread.
	 */
	public void show()
	{
		Bundle values = null;
		FacebookException error = null;
		if ( null != this.session && this.session.isOpened())
		{
			// The Facebook feed dialog completes with the parameters of its redirect URL, such as
			// post_id, not with the fields it posted.
			values = new Bundle( this.params);
			synchronized ( WebDialog.class)
			{
				sPostCount++;
				values.putString( "post_id", "stand-in-post-" + sPostCount);
				lastPost = values;
			}
		}
		else
		{
			// The Facebook SDK throws this from the builder's constructor when the session is not
			// open; here it reaches the listener on show.
			error = new FacebookException( "The Facebook session is not open.");
		}
		if ( null != this.listener)
		{
			this.listener.onComplete( values, error);
		}
	}


	public interface OnCompleteListener
	{
		void onComplete( Bundle values, FacebookException error);
	}


	public static class FeedDialogBuilder
	{
		private final Session session;
		private final Bundle params = new Bundle();
		private OnCompleteListener listener = null;

		public FeedDialogBuilder( final Context context, final Session session)
		{
			this.session = session;
		}

		public FeedDialogBuilder setOnCompleteListener( final OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public FeedDialogBuilder setName( final String name)
		{
			this.params.putString( "name", name);
			return this;
		}

		public FeedDialogBuilder setLink( final String link)
		{
			this.params.putString( "link", link);
			return this;
		}

		public FeedDialogBuilder setPicture( final String picture)
		{
			this.params.putString( "picture", picture);
			return this;
		}

		public FeedDialogBuilder setSource( final String source)
		{
			this.params.putString( "source", source);
			return this;
		}

		public FeedDialogBuilder setDescription( final String description)
		{
			this.params.putString( "description", description);
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog( this.session, new Bundle( this.params), this.listener);
		}
	}
}
