/*
 * Plain stand-in for the Unity Ads SDK (com.unity3d.ads), written from this project's callers
 * (UnityAdsController), not the real SDK. No network, no real ads: initialize completes when the
 * device has a connection (else it reports an error and retries after RETRY_MS); from then on every
 * placement has an ad. A shown placement plays to the end (FinishState.COMPLETED) and then loads
 * its next ad, reported through onUnityAdsReady.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final String TAG = "UnityAdsStandIn";
    private static final int RETRY_MS = 30000;

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        SHOW_ERROR
    }

    public enum FinishState {
        COMPLETED
    }

    private static Context context;
    private static IUnityAdsListener listener;
    private static boolean initialized = false;
    /** Placements whose ad was shown and whose next ad is not loaded yet. */
    private static final Set<String> used = new HashSet<String>();

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener unityAdsListener) {
        Log.i(TAG, "initialize " + gameId);
        context = activity.getApplicationContext();
        listener = unityAdsListener;
        initialized = false;
        used.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isOnline()) {
                    Log.i(TAG, "initialize failed, no connection " + gameId);
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no connection");
                    new Handler(Looper.getMainLooper()).postDelayed(this, RETRY_MS);
                    return;
                }
                initialized = true;
                Log.i(TAG, "initialized " + gameId);
                // The stand-in knows no placement list: readiness after init is reported once,
                // under the game id.
                listener.onUnityAdsReady(gameId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return initialized && !used.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        final boolean ready = isReady(placementId);
        Log.i(TAG, (ready ? "show " : "show: not ready ") + placementId);
        if (ready) {
            used.add(placementId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement not ready: " + placementId);
                    return;
                }
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                load(placementId);
            }
        });
    }

    private static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isOnline()) {
                    Log.i(TAG, "failed to load, no connection " + placementId);
                    new Handler(Looper.getMainLooper()).postDelayed(this, RETRY_MS);
                    return;
                }
                used.remove(placementId);
                Log.i(TAG, "loaded " + placementId);
                listener.onUnityAdsReady(placementId);
            }
        });
    }

    private static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null;
    }
}
