/*
 * Translates the SDK's own event and parameter keys into Firebase Analytics names and logs with
 * them, and registers the Firebase messaging token with the backend. init fills both maps, creates
 * the analytics instance, sets the deviceId user property and logs the app-open event; before
 * init, setUserProperty and logEvent do nothing. Events and parameters whose keys are not in the
 * maps are dropped.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FirebaseController {
    private static boolean isInit = false;
    private static FirebaseAnalytics firebaseAnalytics = null;
    /**
     * Keys are the SDK's names and values are Firebase's, e.g. COMPLETE_ZONE is sent as
     * post_score.
     */
    public static HashMap<String, String> eventNameMap = new HashMap<String, String>();
    public static HashMap<String, String> eventParamMap = new HashMap<String, String>();

    public static void init(final Activity activity) {
        if (!isInit) {
            eventNameMap.put("APP_OPEN", "app_open");
            eventNameMap.put("LOGIN", "login");
            eventNameMap.put("SIGN_UP", "sign_up");
            eventNameMap.put("COMPLETE_ZONE", "post_score");

            eventParamMap.put("LEVEL", "level");
            eventParamMap.put("SCORE", "score");
            eventParamMap.put("UID", "uid");
            eventParamMap.put("GAME_PLAY_COUNT", "game_play_count");

            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            // Set user properties
            firebaseAnalytics.setUserProperty("deviceId", GarlaviaSdk.getDeviceId(activity));


            isInit = true;
            // Logged after isInit is set, because logEvent ignores every call until then.
            logEvent("APP_OPEN", null);
        }
    }

    /**
     * Only keys found in eventParamMap are applied, under their mapped name; any other key is
     * ignored.
     */
    public static void setUserProperty(String param, String value) {
        if (isInit && eventParamMap.get(param.toString()) != null) {
            firebaseAnalytics.setUserProperty(eventParamMap.get(param.toString()), value);
        }
    }

    public static void logEvent(String event, Bundle params) {
        if (isInit) {
            if (params != null) {
                // Renamed in a copy, so the caller's bundle keeps its keys for another event.
                params = new Bundle(params);
                // Iterate over a copy so keys can be renamed and unknown keys removed safely
                for (String key : new ArrayList<String>(params.keySet())) {
                    String name = eventParamMap.get(key);
                    Object value = params.get(key);
                    params.remove(key);
                    // For example, {"SCORE": 12, "FOO": "x"} becomes {"score": 12L} and FOO is
                    // dropped. Floats and doubles go in as double, other numbers as long, and
                    // anything else as its string form, so a null value becomes "null".
                    if (name != null && (value instanceof Double || value instanceof Float)) {
                        params.putDouble(name, ((Number) value).doubleValue());
                    }
                    else if (name != null && value instanceof Number) {
                        params.putLong(name, ((Number) value).longValue());
                    }
                    else if (name != null) {
                        params.putString(name, String.valueOf(value));
                    }
                }
            }

            // An event name missing from eventNameMap is not logged at all, even when it has
            // parameters.
            if (eventNameMap.get(event.toString()) != null) {
                firebaseAnalytics.logEvent(eventNameMap.get(event.toString()), params);
            }
        }
    }

    /**
     * Sends the current token to cm_register as {"type":"fcm","token":...}. A null token sends
     * nothing, and both the response and any exception are ignored.
     */
    public static void updateToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            try {
                Log.v("FCM ID = " + token);
                JSONObject json = new JSONObject();
                json.put("type", "fcm");
                json.put("token", token);
                new API().request("cm_register", json, new APICallback() {
                    @Override
                    public void onFinished(Object... object) {

                    }
                });
            }
            catch (Exception e) {

            }
        }
    }
}
