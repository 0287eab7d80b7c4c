// Stand-in for the legacy Google Mobile Ads SDK's DoubleClickSpec: only a field type in the app, never created.
package com.google.ads;

public class DoubleClickSpec
{
}
