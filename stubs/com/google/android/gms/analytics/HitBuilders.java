// Stand-in for Google Analytics' HitBuilders: builds the parameter map of a screen or event hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds only the hit type, category, action, label, value and custom dimension keys; the
 * library's builders offer many more fields than these.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> map = new HashMap<String, String>();

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            map.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(map);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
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

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }
}
