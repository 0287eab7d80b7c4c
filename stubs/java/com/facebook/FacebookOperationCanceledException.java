// Stand-in for the Facebook SDK's FacebookOperationCanceledException: the error of a dialog the user closed.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException( final String message)
	{
		super( message);
	}
}
