/*
 * A mutable event whose parameters keep their insertion order through a LinkedHashMap, so logs
 * list them as they were added. A repeated key keeps its first position but takes the last value.
 */
package com.selrodor.live.analytics.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a name and its parameters.
 */
public class AnalyticsEvent {
    private final String name;
    private final Map<String, String> params = new LinkedHashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Same as addParam.
     */
    public AnalyticsEvent put(String key, String value) {
        return addParam(key, value);
    }

    /**
     * Returns the same instance, so later calls still change the built event; getParams likewise
     * returns the live map.
     */
    public AnalyticsEvent build() {
        return this;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
