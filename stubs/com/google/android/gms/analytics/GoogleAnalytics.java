// Plain stand-in for Google Analytics (gms.analytics), written from this project's callers
// (GoogleAnalyticsController), not the real SDK. It records every call and logs it.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    /** Every call on the instance, e.g. "dispatchPeriod 5" or "activityStart MainActivity". */
    public static final List<String> recorded = new ArrayList<String>();
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        record("dispatchPeriod " + seconds);
    }

    public void enableAutoActivityReports(Application application) {
        record("autoActivityReports " + application.getPackageName());
    }

    public Tracker newTracker(String trackingId) {
        record("newTracker " + trackingId);
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        record("activityStart " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        record("activityStop " + activity.getClass().getSimpleName());
    }

    static void record(String call) {
        recorded.add(call);
        android.util.Log.i("GoogleAnalytics", call);
    }
}
