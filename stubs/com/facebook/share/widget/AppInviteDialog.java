// Plain stand-in for the Facebook SDK (AppInviteDialog), written from this project's callers, not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.FacebookStandInActivity;
import com.facebook.share.model.AppInviteContent;

/**
 * show starts FacebookStandInActivity (invite mode) for result; RESULT_OK reaches onSuccess with
 * the result Intent's extras as the Result data (EXTRA_DID_COMPLETE), anything else onCancel.
 */
public class AppInviteDialog {
    public static class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
    }

    /** The invite screen is there once the SDK is initialised. */
    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(FacebookStandInActivity.INVITE_RC, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                Log.v("FacebookStandIn", "invite result " + resultCode);
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                }
                else if (data.hasExtra(FacebookStandInActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookStandInActivity.EXTRA_ERROR)));
                }
                else {
                    Bundle extras = data.getExtras();
                    callback.onSuccess(new Result(extras == null ? new Bundle() : extras));
                }
            }
        });
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.v("FacebookStandIn", "invite screen for " + content.applinkUrl);
        Intent intent = new Intent(activity, FacebookStandInActivity.class);
        intent.putExtra(FacebookStandInActivity.EXTRA_MODE, FacebookStandInActivity.MODE_INVITE);
        intent.putExtra(FacebookStandInActivity.EXTRA_APPLINK_URL, content.applinkUrl);
        activity.startActivityForResult(intent, FacebookStandInActivity.INVITE_RC);
    }
}
