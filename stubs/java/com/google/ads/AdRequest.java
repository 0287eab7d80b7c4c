// Stand-in for the legacy Google Mobile Ads SDK's AdRequest: an empty request, and the error codes a failed load reports.
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
		/**
		 * The only error code in this stub; the library's AdRequest.ErrorCode also has NO_FILL,
		 * NETWORK_ERROR and INTERNAL_ERROR.
		 */
		INVALID_REQUEST
	}
}
