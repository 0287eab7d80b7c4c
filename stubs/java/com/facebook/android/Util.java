// Stand-in for the old Facebook Android SDK's Util: parseUrl, which the app uses to read the parameters of the Twitter log-in callback URL.
package com.facebook.android;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;

public class Util
{
	/**
	 * The query and fragment parameters of a URL of any scheme, decoded, as strings; a later
	 * parameter replaces an earlier one of the same name. Throws IllegalArgumentException when
	 * the URL cannot be parsed.
	 */
	public static Bundle parseUrl( final String url)
	{
		// An unparseable URL throws here; the old Facebook SDK returns an empty Bundle instead.
		final URI uri = URI.create( url);
		final Bundle params = new Bundle();
		decodeInto( params, uri.getRawQuery());
		decodeInto( params, uri.getRawFragment());
		return params;
	}


	private static void decodeInto( final Bundle params, final String encoded)
	{
		if ( null == encoded || encoded.length() == 0)
		{
			return;
		}
		try
		{
			for ( String pair : encoded.split( "&"))
			{
				if ( pair.length() == 0)
				{
					continue;
				}
				final int eq = pair.indexOf( '=');
				final String name = eq < 0 ? pair : pair.substring( 0, eq);
				final String value = eq < 0 ? "" : pair.substring( eq + 1);
				params.putString( URLDecoder.decode( name, "UTF-8"), URLDecoder.decode( value, "UTF-8"));
			}
		}
		catch ( UnsupportedEncodingException e)
		{
			throw new IllegalArgumentException( e);
		}
	}
}
