// Stand-in for the EvteNo paywall SDK's BaseEvteNoDelegate: the callbacks EvteNo calls on the app's delegate (EvteNoWrapper) for a tick and its lightbox.
package com.evteno.android;

public abstract class BaseEvteNoDelegate
{
	/**
	 * The reader may see the item.
	 */
	public abstract void tickSucceeded( String contentID, String zoneID);

	/**
	 * The reader may not see the item; the lightbox follows when shouldPresentLightbox allows it.
	 */
	public abstract void tickFailed( String contentID, String zoneID);

	/**
	 * The tick could not be answered.
	 */
	public abstract void tickError( String contentID, String zoneID, EvteNoException exception);

	/**
	 * The package of the app's paywall activities; the lightbox is its ".Cover" activity.
	 */
	public abstract String ppActivityPackageName();

	/**
	 * Asked before each tick; false stops the tick, which then ends in tickError.
	 */
	public boolean tickPreCheck( String contentID)
	{
		return true;
	}

	/**
	 * Asked after a failed tick; false leaves the lightbox out.
	 */
	public boolean shouldPresentLightbox()
	{
		return true;
	}

	public void willPresentLightbox()
	{
	}

	public void didPresentLightbox()
	{
	}
}
