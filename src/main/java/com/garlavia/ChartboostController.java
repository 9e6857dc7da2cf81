/*
 * Wraps the Chartboost ad SDK with the same static interface as the Appodeal wrapper: call init
 * once, query hasAd, then call showAd with "interstitial" or "rewarded_video". init starts the
 * SDK, installs a delegate and requests the first ads. The delegate forwards clicks and closes to
 * the callback stored by the last display that ran. The activity lifecycle methods pass through to
 * the SDK only after init.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Handler;

import com.chartboost.sdk.CBLocation;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostController {
    /**
     * Set once in init; until it is true, hasAd and showAd return false and the lifecycle methods
     * do nothing.
     */
    private static boolean isInit = false;
    /**
     * Callback stored when the last delayed display ran; the delegate sends click and close events
     * to it.
     */
    private static AdCallback adCallback = null;
    /**
     * Set when a rewarded video completes and cleared when one is displayed, so the close handler
     * can tell the callback whether the video was watched to the end.
     */
    private static boolean videoCompleted = false;

    public static void init(Activity activity, String appId, String appSignature) {
        if(!isInit) {
            isInit = true;

            Chartboost.startWithAppId(activity, appId, appSignature);
            Chartboost.setDelegate(new ChartboostDelegate() {
                @Override
                public void didCacheInterstitial(String location) {
                    Log.v("ChartboostController didCacheInterstitial");
                }

                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    Log.v("ChartboostController didFailToLoadInterstitial");
                }

                @Override
                public void didCloseInterstitial(String location) {
                    Log.v("ChartboostController didCloseInterstitial");

                    if(adCallback != null) {
                        adCallback.onAdClosed();
                    }
                }

                @Override
                public void didClickInterstitial(String location) {
                    Log.v("ChartboostController didClickInterstitial");

                    if(adCallback != null) {
                        adCallback.onAdClicked();
                    }
                }

                @Override
                public void didDisplayRewardedVideo(String location) {

                    Log.v("ChartboostController didDisplayRewardedVideo");

                    // Reset when the video is displayed, so a completion from an earlier video
                    // cannot carry over into this one's close report.
                    videoCompleted = false;
                }

                @Override
                public void didCompleteRewardedVideo(String location, int reward) {

                    Log.v("ChartboostController didCompleteRewardedVideo");

                    videoCompleted = true;
                }

                @Override
                public void didCacheRewardedVideo(String location) {
                    Log.v("ChartboostController didCacheRewardedVideo");
                }

                @Override
                public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                    Log.v("ChartboostController didFailToLoadRewardedVideo, " + error.name());
                }

                @Override
                public void didCloseRewardedVideo(String location) {
                    Log.v("ChartboostController didCloseRewardedVideo");

                    if(adCallback != null) {
                        // A video closed before didCompleteRewardedVideo fired reports false here.
                        adCallback.onRewardedAdClosed(videoCompleted);
                    }
                }
            });

            Chartboost.setShouldRequestInterstitialsInFirstSession(true);
            // The wrapper's own lifecycle methods ignore calls made before init, so these three
            // calls bring the SDK up to the resumed state of the given activity.
            Chartboost.onCreate(activity);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);

            // Turns on automatic caching and requests one interstitial and one rewarded video at
            // the default location, so that an early hasAd check can succeed.
            Chartboost.setShouldPrefetchVideoContent(true);
            Chartboost.setAutoCacheAds(true);
            Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
            Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
        }
    }

    /**
     * Returns whether an ad of the type is cached at the default location. When none is cached, it
     * also requests one, so a false result starts a load that a later call can find. Other type
     * strings, or a call before init, return false without a request.
     */
    public static boolean hasAd(String adType) {
        if(isInit) {
            if (adType.equals("interstitial")) {
                boolean hasAd = Chartboost.hasInterstitial(CBLocation.LOCATION_DEFAULT);
                if (!hasAd) {
                    Chartboost.cacheInterstitial(CBLocation.LOCATION_DEFAULT);
                }
                return hasAd;
            } else if (adType.equals("rewarded_video")) {
                boolean hasAd = Chartboost.hasRewardedVideo(CBLocation.LOCATION_DEFAULT);
                if (!hasAd) {
                    Chartboost.cacheRewardedVideo(CBLocation.LOCATION_DEFAULT);
                }
                return hasAd;
            }
        }
        return false;
    }

    /**
     * The callback parameter shadows the static field, so the task writes the field through the
     * class name. Returns true once a display is scheduled after a delay from
     * Util.randomWithRange, in milliseconds; on false nothing is scheduled and the callback is
     * never called.
     */
    public static boolean showAd(final Activity activity, final String adType,
                                 int delayStart, int delayEnd,
                                 final AdCallback adCallback) {
        Log.v("ChartboostController showAd");
        if(isInit && hasAd(adType)) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ChartboostController.adCallback = adCallback;

                    if (adType.equals("interstitial")) {
                        Log.v("ChartboostController interstitial show");
                        Chartboost.showInterstitial(CBLocation.LOCATION_DEFAULT);
                    } else if (adType.equals("rewarded_video")) {
                        Log.v("ChartboostController rewarded_video show");
                        Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
                    }
                }
            }, Util.randomWithRange(delayStart, delayEnd));
            return true;
        }
        return false;
    }

    /**
     * Each lifecycle forwarder does nothing before init, so the host activity can call them
     * without checking.
     */
    public static void onStart(Activity activity) {
        if(isInit) {
            Chartboost.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        if(isInit) {
            Chartboost.onStop(activity);
        }
    }

    public static void onResume(Activity activity) {
        if(isInit) {
            Chartboost.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if(isInit) {
            Chartboost.onPause(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        if(isInit) {
            Chartboost.onDestroy(activity);
        }
    }
}
