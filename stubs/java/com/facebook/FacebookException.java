// Stand-in for the Facebook SDK's FacebookException: the error a feed dialog completes with.
package com.facebook;

public class FacebookException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookException( final String message)
	{
		super( message);
	}
}
