/*
 * Plain stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin),
 * written from this project's callers (GoogleGameController, GoogleLoginActivity), not the real SDK.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account: the SignInActivity extras its result Intent carried.
 */
public class GoogleSignInAccount {

    static final String[] KEYS = {SignInActivity.EXTRA_ACCOUNT_ID, SignInActivity.EXTRA_PLAYER_ID,
            SignInActivity.EXTRA_DISPLAY_NAME, SignInActivity.EXTRA_EMAIL,
            SignInActivity.EXTRA_SERVER_AUTH_CODE, SignInActivity.EXTRA_PHOTO_URL};

    final JSONObject json;

    GoogleSignInAccount(JSONObject json) {
        this.json = json;
    }

    static GoogleSignInAccount fromIntent(Intent data) {
        JSONObject json = new JSONObject();
        try {
            for (String key : KEYS) {
                json.put(key, data.getStringExtra(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return new GoogleSignInAccount(json);
    }

    private String get(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getId() {
        return get(SignInActivity.EXTRA_ACCOUNT_ID);
    }

    /**
     * Null when the account has no Play Games profile.
     */
    public String getPlayerId() {
        return get(SignInActivity.EXTRA_PLAYER_ID);
    }

    public String getDisplayName() {
        return get(SignInActivity.EXTRA_DISPLAY_NAME);
    }

    public String getEmail() {
        return get(SignInActivity.EXTRA_EMAIL);
    }

    public String getServerAuthCode() {
        return get(SignInActivity.EXTRA_SERVER_AUTH_CODE);
    }

    public String getPhotoUrl() {
        return get(SignInActivity.EXTRA_PHOTO_URL);
    }
}
