/*
 * Plain stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin),
 * written from this project's callers (GoogleGameController, GoogleLoginActivity), not the real SDK.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.resultFromIntent(data);
        }
    }
}
