/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from this
 * project's callers (AdmobController), not the real SDK. No network, no real ads: a request loads
 * a placeholder ad when the device has a connection, and show opens and closes it at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "AdmobStandIn";
    /** Error code passed to onAdFailedToLoad when the device has no connection. */
    private static final int ERROR_NETWORK = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads asynchronously on the main looper; the listener hears onAdLoaded or onAdFailedToLoad. */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean online = cm != null && cm.getActiveNetworkInfo() != null;
                loaded = online;
                Log.i(TAG, (online ? "loaded " : "failed to load, no connection ") + adUnitId);
                if (listener != null) {
                    if (online) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(ERROR_NETWORK);
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: onAdOpened, then onAdClosed. The ad is used up; the caller loads the next. */
    public void show() {
        if (!loaded) {
            Log.i(TAG, "show: no ad loaded " + adUnitId);
            return;
        }
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
