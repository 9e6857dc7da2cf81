// Plain stand-in for Google Analytics' Tracker, written from this project's callers
// (GoogleAnalyticsController), not the real SDK. Each hit gets the tracker's fields and is recorded.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    /** Every hit sent by any tracker: its builder's fields plus the tracker's own fields. */
    public static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private final Map<String, String> fields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        fields.put("trackingId", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        set("advertisingIdCollection", "" + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        set("autoActivityTracking", "" + enable);
    }

    public void enableExceptionReporting(boolean enable) {
        set("exceptionReporting", "" + enable);
    }

    public void setScreenName(String screenName) {
        set("screenName", screenName);
    }

    public void set(String key, String value) {
        fields.put(key, value);
        GoogleAnalytics.record("set " + key + "=" + value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
        GoogleAnalytics.record("hit " + hit);
    }
}
