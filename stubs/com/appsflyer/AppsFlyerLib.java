// Plain stand-in for the AppsFlyer SDK, written from this project's callers (AppsFlyerController),
// not the real SDK. It keeps the user id, currency and dev key, and records every event with them.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    /** Every call, e.g. "event COMPLETE_ZONE {af_level=zone_3, af_score=13} user=... currency=HKD". */
    public static final List<String> recorded = new ArrayList<String>();
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String customerUserId = null;
    private String currencyCode = null;
    private String devKey = null;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void enableUninstallTracking(String senderId) {
        record("uninstallTracking " + senderId);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        record("customerUserId " + id);
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
        record("currency " + code);
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        record("startTracking " + key);
    }

    public void sendDeepLinkData(Activity activity) {
        record("deepLink " + activity.getIntent().getData());
    }

    public void updateServerUninstallToken(Context context, String token) {
        record("uninstallToken " + token);
    }

    public void trackEvent(Context context, String name, Map<String, Object> values) {
        if (devKey == null) {
            android.util.Log.w("AppsFlyer", "not started, dropped event " + name);
            return;
        }
        record("event " + name + " " + new TreeMap<String, Object>(values) + " user=" + customerUserId + " currency=" + currencyCode);
    }

    private static void record(String call) {
        recorded.add(call);
        android.util.Log.i("AppsFlyer", call);
    }
}
