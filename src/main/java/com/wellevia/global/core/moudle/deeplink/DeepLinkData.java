/*
 * A plain holder that the code parsing an event link fills through the setters. toString prints
 * the name and the map's own text, e.g. DeepLinkData{eventName='x', params={a=1}}.
 */
package com.wellevia.global.core.moudle.deeplink;

import java.util.Map;

/**
 * An event link's event name and, when its query has more than the name, its query values.
 */
public class DeepLinkData {
    private String eventName;
    private Map<String, String> params;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Keeps the given map itself, and params stays null until this is called.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "DeepLinkData{eventName='" + eventName + "', params=" + params + "}";
    }
}
