package com.selrolio.pannelloorariotreni;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Position is the page's offset from the centred page, in page widths: 0 is centred and 1 is one
 * full page to the right.
 */
public class ZoomPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Transform values stay on the view between calls, so a page coming back to the left
            // side needs its offset and scale reset.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between minScale and 1)
            float minScale = 0.75f;
            // Example: at position 0.5, alpha is 0.5, scale is 0.75 + 0.25 × 0.5 = 0.875, and
            // translationX is -0.5 × width. The page stays in place while it shrinks and fades.
            float scaleFactor = minScale + (1 - minScale) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
