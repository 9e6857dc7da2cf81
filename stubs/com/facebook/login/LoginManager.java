// Plain stand-in for the Facebook SDK (LoginManager), written from this project's callers, not the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandInActivity;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts FacebookStandInActivity for result and turns its answer into the current AccessToken and
 * Profile. A login as the same user keeps the permissions and profile fields granted before.
 */
public class LoginManager {
    private static final String TAG = "FacebookStandIn";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(FacebookStandInActivity.LOGIN_RC, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    Log.v(TAG, "login cancelled");
                    callback.onCancel();
                    return;
                }
                String userId = data.getStringExtra(FacebookStandInActivity.EXTRA_USER_ID);
                String error = data.getStringExtra(FacebookStandInActivity.EXTRA_ERROR);
                if (error == null && (userId == null || userId.isEmpty())) {
                    error = "No user id";
                }
                if (error != null) {
                    Log.v(TAG, "login error: " + error);
                    callback.onError(new FacebookException(error));
                    return;
                }
                Set<String> granted = new HashSet<>();
                ArrayList<String> list = data.getStringArrayListExtra(FacebookStandInActivity.EXTRA_PERMISSIONS);
                if (list != null) {
                    granted.addAll(list);
                }
                AccessToken old = AccessToken.getCurrentAccessToken();
                boolean sameUser = old != null && old.getUserId().equals(userId);
                Set<String> permissions = new HashSet<>(granted);
                JSONObject me = new JSONObject();
                try {
                    if (sameUser) {
                        permissions.addAll(old.getPermissions());
                        me = new JSONObject(old.getMe().toString());
                    }
                    me.put("id", userId);
                    String[] keys = {FacebookStandInActivity.EXTRA_NAME, FacebookStandInActivity.EXTRA_EMAIL, FacebookStandInActivity.EXTRA_GENDER};
                    for (String key : keys) {
                        String value = data.getStringExtra(key);
                        if (value != null && !value.isEmpty()) {
                            me.put(key, value);
                        }
                    }
                }
                catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                    return;
                }
                AccessToken token = new AccessToken(userId, permissions, me);
                AccessToken.setCurrentAccessToken(token);
                // The profile is built at once from the name the login screen returned, whereas
                // the SDK fetches the current profile with a separate Graph request after login.
                Profile.setCurrentProfile(new Profile(userId, me.optString("name")));
                Log.v(TAG, "logged in " + me + " permissions " + permissions);
                callback.onSuccess(new LoginResult(token, granted));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Log.v(TAG, "login screen for " + permissions);
        Intent intent = new Intent(activity, FacebookStandInActivity.class);
        intent.putExtra(FacebookStandInActivity.EXTRA_MODE, FacebookStandInActivity.MODE_LOGIN);
        intent.putStringArrayListExtra(FacebookStandInActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookStandInActivity.LOGIN_RC);
    }
}
