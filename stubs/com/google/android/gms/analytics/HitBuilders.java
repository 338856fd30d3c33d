// Stand-in for Google Analytics' HitBuilders (play-services-analytics cannot run here): builds the
// hit parameter maps that the stand-in Tracker records.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        protected final T set(String name, String value) {
            // A null value is left out of the map in this stub, while the library's set, which is
            // public there, stores the parameter even when its value is null.
            if (value != null) {
                params.put(name, value);
            }
            @SuppressWarnings("unchecked") T self = (T) this;
            return self;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
