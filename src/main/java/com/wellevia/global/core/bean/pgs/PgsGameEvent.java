/*
 * Holds an event name, which is not checked, with a read-only map of properties.
 */
package com.wellevia.global.core.bean.pgs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PgsGameEvent {

    private final String eventName;
    private final Map<String, Object> properties;

    public PgsGameEvent(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        // Null gives an empty map; otherwise entries are copied into a LinkedHashMap that keeps
        // the source's iteration order, but the values themselves are shared.
        this.properties = properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
