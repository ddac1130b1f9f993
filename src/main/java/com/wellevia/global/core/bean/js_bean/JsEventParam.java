/*
 * Holds the event's name and its string-to-string values.
 */
package com.wellevia.global.core.bean.js_bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of sdkTrackEvent and trackEventAD: the event and its values.
 */
public class JsEventParam {
    private String eventName;
    /**
     * Starts as an empty map, so a page that sends no info still yields a map; a parser that
     * writes the field can still replace it, even with null.
     */
    private Map<String, String> info = new HashMap<>();

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getInfo() {
        return info;
    }
}
