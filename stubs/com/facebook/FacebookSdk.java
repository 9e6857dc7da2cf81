// Plain stand-in for the Facebook SDK (FacebookSdk), written from this project's callers, not the real SDK.
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the application id the host set and whether sdkInitialize ran.
 */
public final class FacebookSdk {
    static final String TAG = "FacebookStandIn";
    private static String applicationId;
    private static boolean initialized;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
        Log.v(TAG, "sdkInitialize app id " + applicationId);
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
