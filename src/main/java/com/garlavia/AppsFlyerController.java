/*
 * Reports installs, deep links and in-app events to the AppsFlyer SDK through static methods. init
 * starts tracking once per process. The event methods do nothing before init, while updateGCMToken
 * keeps an early token in a static field so that init can send it later. Purchase amounts are
 * reported in Hong Kong dollars.
 */
package com.garlavia;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerController {
    private static boolean isInit = false;
    /**
     * Token received before init; an empty string means none is pending.
     */
    private static String gcmToken = "";

    /**
     * Only the first call starts tracking and returns true; later calls return false and change
     * nothing.
     */
    public static boolean init(Activity activity, String devKey) {
        if(!isInit) {
            isInit = true;

            AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_GCM_SENDER_ID");
            // Ties AppsFlyer records to the same device id that GarlaviaSdk uses.
            AppsFlyerLib.getInstance().setCustomerUserId(GarlaviaSdk.getDeviceId(activity));
            AppsFlyerLib.getInstance().setCurrencyCode("HKD");
            AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);

            // Sends a token that arrived before init, so an early updateGCMToken call is not lost.
            if(!gcmToken.equals("")) {
                updateGCMToken(activity, gcmToken);
            }

            return true;
        }
        return false;
    }

    static void sendDeepLinkData(Activity activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
    }

    /**
     * Before init the token is only stored, and a second early call replaces the first.
     */
    static void updateGCMToken(Activity activity, String token) {
        if(isInit) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(activity, token);
        }
        else {
            gcmToken = token;
        }
    }

    /**
     * Sends a login event with the user id under "UID"; before init the event is dropped.
     */
    static void onLogin(Activity activity, String uid) {
        if(isInit) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("UID", uid);
            AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);
        }
    }

    static void onPurchase(Activity activity, String name, String productId, Double price) {
        if(isInit) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", price); //af_revenue is a reserved event parameter key. Float value required.
            eventValue.put("af_content_type", name); //Arbitrary string.
            eventValue.put("af_content_id", productId); //Arbitrary string.
            eventValue.put("af_currency", "HKD"); // ISO 4217 currency code.
            AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
        }
    }

    /**
     * Reports a finished level as the custom event "COMPLETE_ZONE" with the level name and score;
     * before init nothing is sent.
     */
    static void addProgressionEnd(Activity activity, String name, int score) {
        if(isInit) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_level", name);
            eventValue.put("af_score", score);
            AppsFlyerLib.getInstance().trackEvent(activity, "COMPLETE_ZONE", eventValue);
        }
    }
}
