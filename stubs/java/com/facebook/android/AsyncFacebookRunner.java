// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: only its RequestListener, with the error callbacks BaseRequestListener implements; the app runs no requests.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onIOException( IOException e);

		void onFileNotFoundException( FileNotFoundException e);

		void onMalformedURLException( MalformedURLException e);

		void onFacebookError( FacebookError e);
	}
}
