// Plain stand-in for Firebase Analytics, written from this project's callers (FirebaseController),
// not the real SDK. It records every event and user property and logs it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FirebaseAnalytics {
    /** Every call, e.g. "event post_score {level=zone_3, score=12.5}" or "property uid=u1". */
    public static final List<String> recorded = new ArrayList<String>();
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value) {
        record("property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                map.put(key, params.get(key));
            }
        }
        record("event " + name + " " + map);
    }

    private static void record(String call) {
        recorded.add(call);
        android.util.Log.i("FirebaseAnalytics", call);
    }
}
