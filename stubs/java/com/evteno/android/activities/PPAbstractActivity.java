// Stand-in for the EvteNo paywall SDK's PPAbstractActivity: the Activity base of the app's paywall screens, with the extra names they pass along.
package com.evteno.android.activities;

import android.app.Activity;

public abstract class PPAbstractActivity extends Activity
{
	/**
	 * Extra naming the item behind the paywall; EvteNo puts it on the Cover intent of the lightbox.
	 */
	public static final String CONTENT_ID = "CONTENT_ID";

	/**
	 * Extra naming the product the reader picked.
	 */
	public static final String PRODUCT_ID = "PRODUCT_ID";
}
