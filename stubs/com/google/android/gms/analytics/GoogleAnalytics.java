// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which cannot run
// here: hands out Trackers that keep their hits in memory and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Reads ga_trackingId from the given XML tracker configuration, as the library does. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            try {
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())
                            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                        trackingId = parser.nextText().trim();
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception ignored) {
            // A missing or unreadable configuration gives a tracker without id, like the library.
        }
        return new Tracker(trackingId);
    }
}
