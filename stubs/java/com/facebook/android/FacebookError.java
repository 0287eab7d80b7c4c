// Stand-in for the old Facebook Android SDK's FacebookError: the error a request listener is told about.
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookError( final String message)
	{
		super( message);
	}
}
