// Stand-in for the Facebook SDK's Session: no login screen and no server; a session opens at once when asked to and tells its status callback.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	/**
	 * Request code of the login screen. The stand-in starts none, so no result ever comes back with it.
	 */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xFACE;

	private static Session sActiveSession = null;
	private static int sTokenCount = 0;

	private SessionState state = SessionState.CREATED;
	private String accessToken = null;
	private List<String> permissions = new ArrayList<String>();


	public Session( final Context context)
	{
	}


	public static synchronized Session getActiveSession()
	{
		return sActiveSession;
	}

	public static synchronized void setActiveSession( final Session session)
	{
		sActiveSession = session;
	}

	/**
	 * Nothing is cached, so the restored session is a new, unopened one.
	 */
	public static Session restoreSession(
			final Context context,
			final Object tokenCachingStrategy,
			final StatusCallback callback,
			final Bundle bundle)
	{
		return new Session( context);
	}

	/**
	 * Opens the active session (a new one when there is none or it is closed) and returns it.
	 */
	public static Session openActiveSession(
			final Activity activity,
			final boolean allowLoginUI,
			final StatusCallback callback)
	{
		// allowLoginUI is ignored, so this opens even when it is false, where the Facebook SDK
		// opens without a login screen only from a cached token and otherwise returns null.
		Session session = getActiveSession();
		if ( null == session || session.getState().isClosed())
		{
			session = new Session( activity);
			setActiveSession( session);
		}
		session.open( null, callback);
		return session;
	}


	public SessionState getState()
	{
		return this.state;
	}

	public boolean isOpened()
	{
		return this.state.isOpened();
	}

	public String getAccessToken()
	{
		return this.accessToken;
	}

	public List<String> getPermissions()
	{
		return this.permissions;
	}

	public void openForRead( final OpenRequest openRequest)
	{
		open( openRequest.permissions, openRequest.callback);
	}

	public void openForPublish( final OpenRequest openRequest)
	{
		open( openRequest.permissions, openRequest.callback);
	}

	/**
	 * No login screen was started, so there is never a result to take.
	 */
	public boolean onActivityResult(
			final Activity activity,
			final int requestCode,
			final int resultCode,
			final Intent data)
	{
		return false;
	}


	/**
	 * Opens at once with a new token (OPENED), or keeps the token of an open session
	 * (OPENED_TOKEN_UPDATED), and calls the callback on the caller's thread.
	 */
	private void open( final List<String> requestedPermissions, final StatusCallback callback)
	{
		if ( this.state.isOpened())
		{
			// The Facebook SDK throws UnsupportedOperationException when an already opened session
			// is opened again.
			this.state = SessionState.OPENED_TOKEN_UPDATED;
		}
		else
		{
			synchronized ( Session.class)
			{
				sTokenCount++;
				this.accessToken = "stand-in-token-" + sTokenCount;
			}
			this.state = SessionState.OPENED;
		}
		if ( null != requestedPermissions)
		{
			for ( String p : requestedPermissions)
			{
				if ( !this.permissions.contains( p))
				{
					this.permissions.add( p);
				}
			}
		}
		if ( null != callback)
		{
			// The Facebook SDK posts this call later through a handler, not before open returns.
			callback.call( this, this.state, null);
		}
	}


	public interface StatusCallback
	{
		void call( Session session, SessionState state, Exception exception);
	}


	public static class OpenRequest
	{
		private List<String> permissions = null;
		private StatusCallback callback = null;

		public OpenRequest( final Activity activity)
		{
		}

		public OpenRequest setDefaultAudience( final SessionDefaultAudience defaultAudience)
		{
			// The audience is dropped here; the Facebook SDK keeps it on the request.
			return this;
		}

		public OpenRequest setLoginBehavior( final SessionLoginBehavior loginBehavior)
		{
			return this;
		}

		public OpenRequest setCallback( final StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions( final List<String> permissions)
		{
			this.permissions = permissions;
			return this;
		}
	}
}
