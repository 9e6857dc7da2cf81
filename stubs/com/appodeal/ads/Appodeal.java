/*
 * Plain stand-in for the Appodeal SDK (com.appodeal.ads), written from this project's callers
 * (AppodealController), not the real SDK. No network, no real ads: initialize loads a placeholder
 * ad for each ad type it names when the device has a connection (a failed load is retried after
 * RETRY_MS); a shown interstitial closes at once, a rewarded video closes watched to the end; the
 * next ad of that type is then loaded. Disabled networks are recorded.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int REWARDED_VIDEO = 2;
    private static final int ALL_TYPES = INTERSTITIAL | REWARDED_VIDEO;
    private static final int RETRY_MS = 30000;
    private static final String TAG = "AppodealStandIn";

    /** Ad network name -> ad types (INTERSTITIAL | REWARDED_VIDEO) it is disabled for; readable by tests. */
    public static final Map<String, Integer> disabledNetworks = new HashMap<String, Integer>();

    private static final UserSettings userSettings = new UserSettings();
    private static Context context;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static int loaded = 0;
    private static int loading = 0;

    public static UserSettings getUserSettings(Context context) {
        return userSettings;
    }

    public static void disableNetwork(Context context, String network) {
        disableNetwork(context, network, ALL_TYPES);
    }

    public static void disableNetwork(Context context, String network, int adTypes) {
        Integer before = disabledNetworks.get(network);
        disabledNetworks.put(network, (before == null ? 0 : before) | adTypes);
        Log.i(TAG, "disableNetwork " + network + " for ad types " + adTypes);
    }

    /** Starts loading one ad of each type in adTypes. */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.i(TAG, "initialize " + appKey + " ad types " + adTypes);
        context = activity.getApplicationContext();
        loaded = 0;
        loading = 0;
        if ((adTypes & INTERSTITIAL) != 0) {
            load(INTERSTITIAL);
        }
        if ((adTypes & REWARDED_VIDEO) != 0) {
            load(REWARDED_VIDEO);
        }
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return (loaded & adTypes) != 0;
    }

    /** Shows the loaded ad of adType; false when none is loaded. */
    public static boolean show(Activity activity, final int adType) {
        if ((loaded & adType) == 0 || (adType != INTERSTITIAL && adType != REWARDED_VIDEO)) {
            Log.i(TAG, "show: nothing loaded for ad type " + adType);
            return false;
        }
        loaded &= ~adType;
        Log.i(TAG, "show ad type " + adType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adType == INTERSTITIAL && interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialShown();
                    interstitialCallbacks.onInterstitialClosed();
                } else if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoShown();
                    // The stand-in has no reward amount or currency configured.
                    rewardedVideoCallbacks.onRewardedVideoFinished(0, "");
                    rewardedVideoCallbacks.onRewardedVideoClosed(true);
                }
                load(adType);
            }
        });
        return true;
    }

    private static void load(final int adType) {
        if ((loading & adType) != 0) {
            return;
        }
        loading |= adType;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading &= ~adType;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean online = cm != null && cm.getActiveNetworkInfo() != null;
                Log.i(TAG, (online ? "loaded ad type " : "failed to load, no connection, ad type ") + adType);
                if (online) {
                    loaded |= adType;
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            load(adType);
                        }
                    }, RETRY_MS);
                }
                if (adType == INTERSTITIAL && interstitialCallbacks != null) {
                    if (online) {
                        interstitialCallbacks.onInterstitialLoaded(false);
                    } else {
                        interstitialCallbacks.onInterstitialFailedToLoad();
                    }
                } else if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
                    if (online) {
                        rewardedVideoCallbacks.onRewardedVideoLoaded(false);
                    } else {
                        rewardedVideoCallbacks.onRewardedVideoFailedToLoad();
                    }
                }
            }
        });
    }
}
