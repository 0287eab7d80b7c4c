// Stand-in for the EvteNo paywall SDK's Zone: a metering zone, known only by its id.
package com.evteno.android.model;

public class Zone
{
	private final String id;


	private Zone( final String id)
	{
		this.id = id;
	}

	public static Zone WithID( final String id)
	{
		return new Zone( id);
	}

	public String getID()
	{
		return this.id;
	}
}
