// Plain stand-in for the Facebook SDK (GraphRequest "me"), written from this project's callers, not the real SDK.
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the "me" request: it answers the profile fields the token's login returned. Without a token
 * the callback gets a null object and an error in the response. Answers arrive on the main thread.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookException error = null;
                if (token == null) {
                    error = new FacebookException("No access token");
                }
                else {
                    try {
                        me = new JSONObject(token.getMe().toString());
                    }
                    catch (JSONException e) {
                        error = new FacebookException(e.getMessage());
                    }
                }
                Log.v(FacebookSdk.TAG, "me: " + me);
                callback.onCompleted(me, new GraphResponse(me, error));
            }
        });
    }
}
