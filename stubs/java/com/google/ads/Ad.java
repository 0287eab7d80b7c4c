// Stand-in for the legacy Google Mobile Ads SDK's Ad: what the AdListener callbacks hand back (DfpAdView implements it).
package com.google.ads;

public interface Ad
{
}
