/*
 * Limits interstitial ads for an activity to at most one load per half hour. showAdIfDue compares
 * the time stored under KEY_LAST_TIME_SHOW with the current time and, when an ad is due, stores
 * the new time and calls loadAd. loadAd builds a fresh InterstitialAd whose listener calls
 * showIfLoaded once the ad arrives, so the ad appears asynchronously, after the load completes.
 */
package com.selrolio.pannelloorariotreni;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * PanelController contiene il metodo che mostra l'annuncio ogni mezzora.
 * Deve sapere da quando questo e' stato caricato l'ultima volta.
 */
public class PanelController {
    private final AppCompatActivity activity;
    private InterstitialAd interstitialAd;

    public PanelController(AppCompatActivity activity) {
        this.activity = activity;
    }

    protected void showAdIfDue() {
        PreferenceStore preferenceStore = new PreferenceStore(activity);
        long timeLoaded = preferenceStore.get(PreferenceStore.KEY_LAST_TIME_SHOW, Long.class);
        boolean show = false;
        Log.d("ADV", "show: falsetimeloaded: " + timeLoaded);
        // A stored time of zero or less means nothing was recorded yet: the call only saves the
        // current time, so the first ad comes at least 30 minutes later.
        if (timeLoaded <= 0) {
            long timeLoaded1 = System.currentTimeMillis();
            preferenceStore.put(PreferenceStore.KEY_LAST_TIME_SHOW, timeLoaded1);
            Log.d("ADV", "show: falsetimetosave: " + timeLoaded1);
        }
        else if (System.currentTimeMillis() - timeLoaded >= (1000*60*30)) {
            show = true;
        }
        Log.d("ADV", "show: " + show + "time: " + ((System.currentTimeMillis()) - timeLoaded));
        if (show) {
            // The time is stored before loading, so even if the load fails the next attempt waits
            // another half hour.
            preferenceStore.put(PreferenceStore.KEY_LAST_TIME_SHOW, System.currentTimeMillis());
            loadAd();
        }
    }

    public void showIfLoaded() {
        // interstitialAd is only assigned in loadAd, so this needs loadAd to have run first.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    protected void loadAd() {
        // Each load replaces any previous InterstitialAd with a new one.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showIfLoaded();
            }
        });
        interstitialAd.loadAd(adRequest);
    }
}
