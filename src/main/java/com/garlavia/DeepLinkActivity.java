/*
 * Handles an incoming deep link. It passes the link to AppsFlyer, saves any UTM referrer found in
 * the link's URI to the default shared preferences under "referrer", and then starts the app's
 * launch activity. The activity finishes in the same onCreate call.
 */
package com.garlavia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class DeepLinkActivity extends GarlaviaSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.util.Log.v("LSDevSDK", "In DeepLinkActivity");
        AppsFlyerController.sendDeepLinkData(this);

        Uri intentData = this.getIntent().getData();
        if (intentData != null) {
            android.util.Log.v("LSDevSDK", intentData.toString());

            String referrer = Util.getUTMQueryString(intentData);
            if(!referrer.equals("")) {
                android.util.Log.v("LSDevSDK", "Referrer: "+referrer);

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("referrer", referrer);
                // commit writes synchronously, so the referrer is stored before the activity
                // finishes and the app is relaunched.
                editor.commit();

                // If the SDK is already initialized, the referrer is reported now; otherwise it is
                // only kept in preferences.
                if(GarlaviaSdk.isInit) {
                    GarlaviaSdk.logReferrer();
                }
            }
        }

        finish();

        PackageManager pm = getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(getPackageName());
        startActivity(intent);
    }
}
