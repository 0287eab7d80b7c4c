/*
 * Base for request listeners that handles each error callback the same way: it logs the message
 * under the "Facebook" tag when logging is enabled and always prints the stack trace. Subclasses
 * provide only the success callbacks.
 */
package com.cyvarix.next;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener
{
	@Override
	public void onFacebookError( final FacebookError e)
	{
		if (globals.ENABLE_LOGS)
			Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onFileNotFoundException( final FileNotFoundException e)
	{
		if (globals.ENABLE_LOGS)
			Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onIOException( final IOException e)
	{
		if (globals.ENABLE_LOGS)
			Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public void onMalformedURLException( final MalformedURLException e)
	{
		if (globals.ENABLE_LOGS)
			Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}
}
