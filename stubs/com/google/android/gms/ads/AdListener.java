// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener, play-services-ads 19):
// the stand-in ads never load, so no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
