// Plain stand-in for the Facebook SDK (AppLinkData), written from this project's callers, not the real SDK.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The deferred app link is whatever the host handed in with setDeferredTargetUri (none: the
 * handler gets null). fetchDeferredAppLinkData answers on the main thread.
 */
public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri deferredTargetUri;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** For the host or a test: the link this install was "deferred" with; null for none. */
    public static void setDeferredTargetUri(Uri uri) {
        deferredTargetUri = uri;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, final CompletionHandler handler) {
        final Uri uri = deferredTargetUri;
        Log.v("FacebookStandIn", "deferred app link for " + applicationId + ": " + uri);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
            }
        });
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
