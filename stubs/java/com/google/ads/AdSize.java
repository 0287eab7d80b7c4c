// Stand-in for the legacy Google Mobile Ads SDK's AdSize: the two ad sizes the app asks for, in dp.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER    = new AdSize( 320, 50);
	public static final AdSize IAB_MRECT = new AdSize( 300, 250);

	private final int width;
	private final int height;


	public AdSize( final int width, final int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return this.width;
	}

	public int getHeight()
	{
		return this.height;
	}
}
