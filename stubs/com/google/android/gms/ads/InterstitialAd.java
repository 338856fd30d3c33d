// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd, play-services-ads 19):
// keeps its unit id and listener, records the request, never loads, never shows anything.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Records the request; onAdLoaded is never called. */
    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing to show. */
    public void show() {
    }
}
