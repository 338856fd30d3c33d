/*
 * Builds the Dagger application component, creates analytics trackers on demand, and at startup
 * plants a Timber debug tree, creates the update and stop notification channels, then sends an
 * explicit START_NEWS broadcast to BootReceiver. The injector is built in attachBaseContext, so it
 * exists before onCreate and before any injection that reads applicationInjector().
 */
package com.selrolio.pannelloorariotreni;

import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import com.selrolio.pannelloorariotreni.di.AppComponent;
import com.selrolio.pannelloorariotreni.di.AppModule;
import com.selrolio.pannelloorariotreni.di.DaggerAppComponent;
import com.selrolio.pannelloorariotreni.news.BootReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

import java.util.HashMap;

import timber.log.Timber;

public final class ApplicationClass extends DaggerApplication {
    public enum TrackerId {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    private static final String TRACKING_ID = "UA-00000000-1";
    /**
     * Filled on demand by getTracker, so each TrackerId gets at most one Tracker for the life of
     * the process.
     */
    private HashMap<TrackerId, Tracker> trackers = new HashMap<>();
    private NotificationChannelHelper notificationManager;

    /**
     * Protected hook whose result is handed to the component builder, so a subclass can supply a
     * different AppModule.
     */
    protected AppModule createAppModule() {
        return new AppModule();
    }

    public AndroidInjector<? extends DaggerApplication> injector;

    @Override
    public AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return injector;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before the component is built so that classes in secondary dex files can be
        // loaded when the component is created.
        MultiDex.install(this);
        AppComponent.Builder builder = DaggerAppComponent.builder();
        builder.application(this);
        builder.appModule(createAppModule());

        // Built in attachBaseContext, which runs before onCreate, so applicationInjector() returns null only if
        // called earlier than this.
        injector = builder.build();
    }

    /**
     * Synchronized so two threads asking for the same id cannot each create a tracker. APP_TRACKER
     * uses the TRACKING_ID property, GLOBAL_TRACKER uses the global_tracker XML config, and any
     * other id falls to the ecommerce_tracker config.
     */
    public final synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerId.APP_TRACKER) {
                t = analytics.newTracker(TRACKING_ID);
            } else if (trackerId == TrackerId.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new Timber.DebugTree());
        notificationManager = NotificationChannelHelper.getInstance(this);

        // Both channels are created before the broadcast below, so they already exist when the
        // receiver starts its work.
        notificationManager.createUpdateChannel();
        notificationManager.createStopChannel();
        // Each start asks BootReceiver for the news alarm (its first-start path); the broadcast is explicit.
        sendBroadcast(new Intent(BootReceiver.START_NEWS).setClass(this, BootReceiver.class));
    }
}
