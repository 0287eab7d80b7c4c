// Stand-in for the EvteNo paywall SDK's Product: a subscription plan of the active border.
package com.evteno.android.model;

public class Product
{
	private final String id;
	private final String name;
	private final String description;
	private final double fee;
	private final boolean free;
	private final boolean psc;


	/**
	 * @param psc true for a print subscription, which needs a delivery address
	 */
	public Product( final String id, final String name, final String description, final double fee, final boolean free, final boolean psc)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.fee = fee;
		this.free = free;
		this.psc = psc;
	}

	public String getID()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * HTML text.
	 */
	public String getDescription()
	{
		return this.description;
	}

	public double getFee()
	{
		return this.fee;
	}

	public boolean isFree()
	{
		return this.free;
	}

	public boolean isPSC()
	{
		return this.psc;
	}
}
