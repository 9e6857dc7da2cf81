package com.garlavia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Receives com.android.vending.INSTALL_REFERRER (sent by the store, and by FacebookController for
 * a deferred app link) and stores the referrer the way DeepLinkActivity does.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null && !referrer.equals("")) {
            android.util.Log.v("LSDevSDK", "Install referrer: " + referrer);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            settings.edit().putString("referrer", referrer).commit();

            if (GarlaviaSdk.isInit) {
                GarlaviaSdk.logReferrer();
            }
        }
    }
}
