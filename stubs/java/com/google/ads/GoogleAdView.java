// Stand-in for the legacy Google Mobile Ads SDK's GoogleAdView: only a field type in LaunchSplashAdDialog, never created.
package com.google.ads;

public class GoogleAdView
{
}
