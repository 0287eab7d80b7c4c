package com.cyvarix.next;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer{
private static float MIN_SCALE = 0.85f;
private static float MIN_ALPHA = 0.5f;

public void transformPage(View view, float position) {
    int pageWidth = view.getWidth();
    // Position is the page offset in page widths: 0 is centred, -1 is one page left, 1 is one page
    // right.
    if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
        view.setAlpha(0);

    } else if (position <= 0) { // [-1,0]
        view.setAlpha(1);
        view.setTranslationX(0);
    } else if (position <= 1) { // (0,1]
    	// Slow the page's slide to half speed and fade it out (alpha between MIN_ALPHA and 1)
    	float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
    	view.setTranslationX(-0.5f*position*pageWidth);
    	view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) /
    	(1 - MIN_SCALE) * (1 - MIN_ALPHA));

    } else { // (1,+Infinity]
        // This page is way off-screen to the right.
        view.setAlpha(0);
    }
}
}
