// Plain stand-in for GameAnalytics' GAPlatform, written from this project's callers
// (GameAnalyticsController), not the real SDK. Activity changes are recorded in GameAnalytics.recorded.
package com.gameanalytics.sdk;

import android.app.Activity;

public class GAPlatform {
    public static void onActivityResumed(Activity activity) {
        GameAnalytics.record("resumed " + activity.getClass().getSimpleName());
    }

    public static void onActivityPaused(Activity activity) {
        GameAnalytics.record("paused " + activity.getClass().getSimpleName());
    }

    public static void onActivityStopped(Activity activity) {
        GameAnalytics.record("stopped " + activity.getClass().getSimpleName());
    }
}
