// Plain stand-in for the GameAnalytics SDK, written from this project's callers
// (GameAnalyticsController), not the real SDK. Events are recorded and logged once it is
// initialised; before that they are dropped with a log line.
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GameAnalytics {
    /** Every accepted call, e.g. "progression Complete zone_3 13 user=...". */
    public static final List<String> recorded = new ArrayList<String>();
    static String userId = null;
    static String gameKey = null;

    public static void configureUserId(String id) {
        userId = id;
        android.util.Log.i("GameAnalytics", "user id " + id);
    }

    public static void initializeWithGameKey(Activity activity, String key, String secretKey) {
        gameKey = key;
        record("init " + key);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String store, String signature) {
        record("business " + currency + " " + amount + " " + itemType + " " + itemId + " " + cartType + " " + store);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression, int score) {
        record("progression " + status + " " + progression + " " + score);
    }

    public static void addDesignEventWithEventId(String eventId) {
        record("design " + eventId);
    }

    public static void addDesignEventWithEventId(String eventId, float value) {
        record("design " + eventId + " " + value);
    }

    static void record(String call) {
        if (gameKey == null) {
            android.util.Log.w("GameAnalytics", "not initialised, dropped: " + call);
            return;
        }
        call += " user=" + userId;
        recorded.add(call);
        android.util.Log.i("GameAnalytics", call);
    }
}
