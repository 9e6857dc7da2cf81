/*
 * Static one-time wrapper around the GameAnalytics SDK. init sets the device id as the user id,
 * initialises the SDK with the game keys, and reports the first resume. Every other method does
 * nothing until init has run. The lifecycle methods forward events only on API levels below
 * ICE_CREAM_SANDWICH.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Build;

import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsController {
    /**
     * Set before the SDK calls in init and never cleared. It gates every other method.
     */
    private static boolean isInit =  false;

    /**
     * Returns true only on the first call. Later calls ignore their keys and return false.
     */
    public static boolean init(Activity activity, String gameKey, String secretKey) {
        boolean isFirstTime = false;

        if(!isInit) {
            isFirstTime = true;
            isInit = true;

            // The user id is configured before initializeWithGameKey so that it applies from the
            // start.
            GameAnalytics.configureUserId(GarlaviaSdk.getDeviceId(activity));
            GameAnalytics.initializeWithGameKey(activity, gameKey, secretKey);
            GAPlatform.onActivityResumed(activity);
        }


        return isFirstTime;
    }

    static void onPurchase(Activity activity, String itemName, String itemId, Double value) {
        if(isInit) {
            // The amount is converted to whole hundredths and floored, always in HKD. For example,
            // 12.345 becomes 1234.5, which floors to 1234. A null value throws
            // NullPointerException when it is unboxed.
            GameAnalytics.addBusinessEventWithCurrency("HKD", (int) Math.floor(value * 100), itemName, itemId, "store", null, "google_play", null);
        }
    }

    static void addProgressionEnd(Activity activity, String progressID, int score) {
        if(isInit) {
            // A negative score is reported as Fail; zero or positive as Complete. For example, -1
            // gives Fail and 0 gives Complete.
            GAProgressionStatus status = score < 0 ? GAProgressionStatus.Fail : GAProgressionStatus.Complete;
            GameAnalytics.addProgressionEventWithProgressionStatus(status, progressID, score);
        }
    }

    static void sendEvent(Activity activity, String eventId, Float eventValue) {
        if(isInit) {
            // A null value sends the design event with no numeric value.
            if(eventValue != null) {
                GameAnalytics.addDesignEventWithEventId(eventId, eventValue);
            }
            else {
                GameAnalytics.addDesignEventWithEventId(eventId);
            }
        }
    }

    static void onResume(Activity activity) {
        if(isInit) {
            // On ICE_CREAM_SANDWICH and later, nothing is forwarded here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                GAPlatform.onActivityResumed(activity);
            }
        }
    }

    static void onStop(Activity activity) {
        if(isInit) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                GAPlatform.onActivityStopped(activity);
            }
        }
    }

    static void onPause(Activity activity) {
        if(isInit) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                GAPlatform.onActivityPaused(activity);
            }
        }
    }
}
