// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest, play-services-ads 19):
// AdMob cannot run here. A request carries nothing and is never sent.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /** Stand-in for AdRequest.Builder: build() gives an empty request. */
    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
