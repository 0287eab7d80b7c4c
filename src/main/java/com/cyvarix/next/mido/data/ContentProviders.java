/*
 * Declares an empty nested subclass of DSCacheContentProvider that inherits all of its behavior
 * unchanged.
 */
package com.cyvarix.next.mido.data;

import com.cyvarix.next.data.DSCacheContentProvider;

public final class ContentProviders {
	public static final class MIDODSCacheContentProvider extends DSCacheContentProvider {
	}
}
