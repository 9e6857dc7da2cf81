/*
 * Plain stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin),
 * written from this project's callers (GoogleGameController, GoogleLoginActivity), not the real SDK.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last signed-in account in SharedPreferences until signOut.
 */
public final class GoogleSignIn {

    private static final String PREFS = "gms_sign_in", KEY = "last_account";

    /**
     * The app's context, taken by getClient; sign-in results are stored through it.
     */
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String stored = prefs(context).getString(KEY, null);
        try {
            return stored == null ? null : new GoogleSignInAccount(new JSONObject(stored));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads a SignInActivity result: an account id means signed in (the account becomes the last
     * signed-in one); anything else, a null Intent included, is a failure with the Intent's
     * status message, if any.
     */
    public static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null || TextUtils.isEmpty(data.getStringExtra(SignInActivity.EXTRA_ACCOUNT_ID))) {
            Log.d("GoogleSignIn", "sign-in failed or cancelled");
            return new GoogleSignInResult(new Status(data == null ? null : data.getStringExtra(SignInActivity.EXTRA_STATUS_MESSAGE)), null);
        }
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        store(appContext, account);
        Log.d("GoogleSignIn", "signed in " + account.getId());
        return new GoogleSignInResult(new Status(null), account);
    }

    static void store(Context context, GoogleSignInAccount account) {
        prefs(context).edit().putString(KEY, account == null ? null : account.json.toString()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
