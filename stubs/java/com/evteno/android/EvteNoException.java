// Stand-in for the EvteNo paywall SDK's EvteNoException: the error a tick reports to the delegate's tickError.
package com.evteno.android;

public class EvteNoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EvteNoException( final String message)
	{
		super( message);
	}
}
