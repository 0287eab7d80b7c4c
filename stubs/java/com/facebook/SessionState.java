// Stand-in for the Facebook SDK's SessionState: the session states the app's status callbacks switch on.
package com.facebook;

public enum SessionState
{
	/**
	 * The SDK also has CREATED_TOKEN_LOADED and OPENING.
	 */
	CREATED,
	OPENED,
	OPENED_TOKEN_UPDATED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened()
	{
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed()
	{
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
