// Plain stand-in for the Facebook SDK (ShareApi), written from this project's callers, not the real SDK.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Posts as the current token's user, which needs the publish_actions permission (else onError).
 * Each post is recorded in posts and answered with a post id "<user id>_<n>" on the main thread.
 */
public class ShareApi {
    public static final List<Object> posts = Collections.synchronizedList(new ArrayList<Object>());

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        post(content, callback);
    }

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        post(content, callback);
    }

    private static void post(final Object content, final FacebookCallback<Sharer.Result> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        final boolean allowed = token != null && token.getPermissions().contains("publish_actions");
        String postId = null;
        if (allowed) {
            posts.add(content);
            postId = token.getUserId() + "_" + posts.size();
        }
        Log.v("FacebookStandIn", "share " + content + (allowed ? " posted " + postId : " refused: no publish permission"));
        final String id = postId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (allowed) {
                    callback.onSuccess(new Sharer.Result(id));
                }
                else {
                    callback.onError(new FacebookException("publish_actions not granted"));
                }
            }
        });
    }
}
