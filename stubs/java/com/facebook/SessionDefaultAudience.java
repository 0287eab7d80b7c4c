// Stand-in for the Facebook SDK's SessionDefaultAudience: the one audience the app asks for.
package com.facebook;

public enum SessionDefaultAudience
{
	/**
	 * The SDK also has NONE, ONLY_ME and EVERYONE.
	 */
	FRIENDS
}
