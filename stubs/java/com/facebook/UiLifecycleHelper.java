// Stand-in for the Facebook SDK's UiLifecycleHelper: follows the screen's lifecycle and keeps an active session in place for it.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper
{
	private final Activity activity;


	public UiLifecycleHelper( final Activity activity, final Session.StatusCallback callback)
	{
		// The callback is dropped; the Facebook SDK calls it on each state change of the active
		// session.
		this.activity = activity;
	}


	/**
	 * Makes a new, unopened session the active one when there is none, so the screen always
	 * finds one.
	 */
	public void onCreate( final Bundle savedInstanceState)
	{
		synchronized ( Session.class)
		{
			if ( null == Session.getActiveSession())
			{
				Session.setActiveSession( new Session( this.activity));
			}
		}
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onSaveInstanceState( final Bundle outState)
	{
	}

	public void onDestroy()
	{
	}
}
