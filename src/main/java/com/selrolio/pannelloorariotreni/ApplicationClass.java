package com.selrolio.pannelloorariotreni;

import android.content.Context;

import com.selrolio.pannelloorariotreni.di.AppComponent;
import com.selrolio.pannelloorariotreni.di.AppModule;
import com.selrolio.pannelloorariotreni.di.DaggerAppComponent;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.k_2;

import e.a.b_2;
import e.a.c_2;

import java.util.HashMap;

public final class ApplicationClass extends c_2 {
    public enum TrackerId {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    private static final String TRACKING_ID = "UA-00000000-1";
    private HashMap<TrackerId, k_2> trackers = new HashMap<>();
    private NotificationChannelHelper notificationManager;

    protected AppModule createComponentBuilder() {
        return new AppModule();
    }

    public b_2<? extends c_2> injector;

    @Override
    public b_2<? extends c_2> c() {
        return injector;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before the injector is built.
        c.f.a.k(this);
        AppComponent.Builder builder = DaggerAppComponent.builder();
        builder.application(this);
        builder.appModule(createComponentBuilder());

        // Built in attachBaseContext, which runs before onCreate, so c() returns null only if
        // called earlier than this.
        injector = builder.build();
    }

    /**
     * Creates each tracker once on first request and caches it by id. Synchronized so two threads
     * cannot both create a tracker for the same id.
     */
    public final synchronized k_2 getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            d_2 analytics = d_2.k(this);
            k_2 t;
            if (trackerId == TrackerId.APP_TRACKER) {
                t = analytics.o(TRACKING_ID);
            } else if (trackerId == TrackerId.GLOBAL_TRACKER) {
                t = analytics.n(R.xml.global_tracker);
            } else {
                // Any id other than APP_TRACKER and GLOBAL_TRACKER gets the ecommerce config.
                t = analytics.n(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        m.a.a.c();
        notificationManager = NotificationChannelHelper.getInstance(this);

        notificationManager.createUpdateChannel();
        notificationManager.createStopChannel();
    }
}
