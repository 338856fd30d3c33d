// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView, play-services-ads 19):
// an empty FrameLayout so layouts can hold it; it shows nothing and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Records the request; no ad is fetched or shown. */
    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
    }

    /** Nothing to release. */
    public void destroy() {
        lastRequest = null;
    }
}
