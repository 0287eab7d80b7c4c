// Stand-in for the Facebook SDK's SessionLoginBehavior: the one login behaviour the app asks for.
package com.facebook;

public enum SessionLoginBehavior
{
	/**
	 * The SDK also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
