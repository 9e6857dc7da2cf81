/*
 * Hosts the Google sign-in screen. onCreate launches signInClient's sign-in Intent with the
 * request code taken from the "RC_SIGN_IN" extra, and onActivityResult forwards the result to
 * GoogleGameController.onActivityResult, which finishes this activity. If either init flag is
 * unset, the activity closes at once and no login callback runs.
 */
package com.garlavia;

import android.content.Intent;
import android.os.Bundle;

public class GoogleLoginActivity extends GarlaviaSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(!GarlaviaSdk.isInit || !GarlaviaSdk.isGoogleGameInit){
            finish();
            return;
        }

        Log.v("GoogleLoginActivity");
        Intent intent = GoogleGameController.signInClient.getSignInIntent();
        // getExtras() must be non-null here. GoogleGameController.doLogin always supplies the
        // "RC_SIGN_IN" extra.
        startActivityForResult(intent, getIntent().getExtras().getInt("RC_SIGN_IN"));
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Log.v("GoogleLoginActivity onActivityResult");

        super.onActivityResult(requestCode, resultCode, intent);

        // GoogleGameController checks the request code itself, so results from other codes are
        // passed on and ignored there.
        GoogleGameController.onActivityResult(this, requestCode, resultCode, intent);
    }
}
