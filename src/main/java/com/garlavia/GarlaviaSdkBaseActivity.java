package com.garlavia;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the SDK's own screens. They show in the SDK language, which getNewConfiguration gives
 * once init has run.
 */
public class GarlaviaSdkBaseActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        if (GarlaviaSdk.isInit) {
            newBase = newBase.createConfigurationContext(GarlaviaSdk.getNewConfiguration(null, newBase.getResources().getConfiguration()));
        }
        super.attachBaseContext(newBase);
    }
}
