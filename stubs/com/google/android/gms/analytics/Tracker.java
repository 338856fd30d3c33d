// Stand-in for Google Analytics' Tracker (play-services-analytics cannot run here): each hit is
// merged with the tracker's screen name and kept in memory; nothing is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(hit));
        }
    }

    /** The hits sent so far, oldest first (stand-in only, for inspection). */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
