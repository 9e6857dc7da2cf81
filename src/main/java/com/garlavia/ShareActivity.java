/*
 * Hosts the share flow and hands its creation, activity results and back presses to
 * ShareController. Without SDK initialisation it closes at once and never hands control over.
 */
package com.garlavia;

import android.content.Intent;
import android.os.Bundle;

public class ShareActivity extends GarlaviaSdkBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!GarlaviaSdk.isInit){
            finish();
        }else{
            ShareController.onCreate(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The superclass is not called here, so results reach only ShareController.
        ShareController.onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The default back handling runs first and the controller is told afterwards.
        super.onBackPressed();
        ShareController.onBackPressed(this);
    }

}
