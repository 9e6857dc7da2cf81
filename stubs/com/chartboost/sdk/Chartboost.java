/*
 * Plain stand-in for the Chartboost SDK (com.chartboost.sdk), written from this project's callers
 * (ChartboostController), not the real SDK. No network, no real ads: a cache request loads a
 * placeholder ad for its location when the device has a connection; a shown ad closes at once, a
 * rewarded video after being watched to the end; with auto caching the next ad is then cached.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "ChartboostStandIn";

    private static Context context;
    private static ChartboostDelegate delegate;
    private static boolean autoCacheAds = true;
    /** Locations with a cached ad, keyed "interstitial:<location>" or "rewarded:<location>". */
    private static final Set<String> cached = new HashSet<String>();
    private static final Set<String> loading = new HashSet<String>();

    /** Starts a new session: nothing is cached yet. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId " + appId);
        context = activity.getApplicationContext();
        cached.clear();
        loading.clear();
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        Log.i(TAG, "setShouldRequestInterstitialsInFirstSession " + shouldRequest);
    }

    public static void setShouldPrefetchVideoContent(boolean shouldPrefetch) {
        Log.i(TAG, "setShouldPrefetchVideoContent " + shouldPrefetch);
    }

    /** With auto caching, a shown ad is followed by a cache request for its location. */
    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity);
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity);
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity);
    }

    public static void cacheInterstitial(String location) {
        cache(false, location);
    }

    public static void cacheRewardedVideo(String location) {
        cache(true, location);
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains("interstitial:" + location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains("rewarded:" + location);
    }

    public static void showInterstitial(String location) {
        show(false, location);
    }

    public static void showRewardedVideo(String location) {
        show(true, location);
    }

    /** Loads asynchronously on the main looper; a location already cached or loading is left as it is. */
    private static void cache(final boolean rewarded, final String location) {
        final String key = (rewarded ? "rewarded:" : "interstitial:") + location;
        if (context == null || cached.contains(key) || !loading.add(key)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading.remove(key);
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean online = cm != null && cm.getActiveNetworkInfo() != null;
                Log.i(TAG, (online ? "cached " : "failed to cache, no connection ") + key);
                if (online) {
                    cached.add(key);
                }
                if (delegate == null) {
                    return;
                }
                if (online && rewarded) {
                    delegate.didCacheRewardedVideo(location);
                } else if (online) {
                    delegate.didCacheInterstitial(location);
                } else if (rewarded) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
                } else {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
                }
            }
        });
    }

    /** Shows the cached ad of the location; a rewarded video is watched to the end before it closes. */
    private static void show(final boolean rewarded, final String location) {
        final String key = (rewarded ? "rewarded:" : "interstitial:") + location;
        final boolean hasAd = cached.remove(key);
        Log.i(TAG, (hasAd ? "show " : "show: nothing cached ") + key);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null && !hasAd && rewarded) {
                    delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (delegate != null && !hasAd) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (delegate != null && rewarded) {
                    delegate.didDisplayRewardedVideo(location);
                    // The stand-in has no reward amount configured for the location.
                    delegate.didCompleteRewardedVideo(location, 0);
                    delegate.didCloseRewardedVideo(location);
                } else if (delegate != null) {
                    delegate.didCloseInterstitial(location);
                }
                if (hasAd && autoCacheAds) {
                    cache(rewarded, location);
                }
            }
        });
    }
}
