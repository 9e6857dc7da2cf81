/*
 * Plain stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin),
 * written from this project's callers (GoogleGameController, GoogleLoginActivity), not the real SDK.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Opens SignInActivity; its result goes to Auth.GoogleSignInApi.getSignInResultFromIntent.
     */
    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class)
                .putExtra(SignInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /**
     * Forgets the last signed-in account when the task runs.
     */
    public Task<Void> signOut() {
        return new Task<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                GoogleSignIn.store(context, null);
                Log.d("GoogleSignIn", "signed out");
                return null;
            }
        });
    }
}
