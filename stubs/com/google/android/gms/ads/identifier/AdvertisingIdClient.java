/*
 * Plain stand-in for the Google Play services advertising id client
 * (com.google.android.gms.ads.identifier), written from this project's callers
 * (GarlaviaSdk.fetchAdvertisingId), not the real SDK.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * The device's advertising id: a random UUID made on first use and kept in SharedPreferences.
 * The limit-ad-tracking flag is the device setting kept beside it (off unless set).
 */
public class AdvertisingIdClient {

    private static final String PREFS = "gms_ads_identifier";

    /**
     * Blocks in the real service, so it refuses the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
            GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo called on the main thread");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("advertising_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("advertising_id", id).commit();
                Log.d("AdvertisingIdClient", "created advertising id " + id);
            }
            return new Info(id, prefs.getBoolean("limit_ad_tracking", false));
        }
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
