/*
 * Wraps the Unity Ads SDK behind static methods. init registers a single listener, the placement
 * ids are set separately, hasAd checks readiness for "video" or "rewarded_video", and showAd
 * schedules a show. When an ad finishes, the listener reports to the AdCallback and ad type stored
 * by the most recent show: a rewarded close says whether the video completed, and any other type
 * gets a plain close.
 */
package com.garlavia;

import android.app.Activity;
import android.os.Handler;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsController {

    private static boolean isInit = false;
    private static boolean isReady = false;
    private static AdCallback adCallback = null;
    private static String lastAdType = "";
    private static boolean videoCompleted = false;

    private static String rewardedVideoPlacementID = "";
    private static String videoPlacementID = "";

    public static void init(Activity activity, String appID) {
        if(isInit) {
            return;
        }

        isInit = true;

        UnityAds.initialize(activity, appID, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                Log.v("UnityAdsController onFetchCompleted");
                // A single flag covers every placement: any ready event sets it and any error
                // clears it, so hasAd also asks the SDK about each placement.
                isReady = true;
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                Log.v("UnityAdsController onFetchFailed");
                isReady = false;
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                Log.v("UnityAdsController onShow");
                videoCompleted = false;
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                Log.v("UnityAdsController onHide");
                // Only COMPLETED counts as watched; a skipped or errored video reports false.
                videoCompleted = finishState == UnityAds.FinishState.COMPLETED;
                if(adCallback != null) {
                    if (lastAdType.equals("rewarded_video")) {
                        adCallback.onRewardedAdClosed(videoCompleted);
                    } else {
                        adCallback.onAdClosed();
                    }
                }
            }
        });

        Log.v("UnityAdsController init: " + appID);
    }

    public static void setVideoPlacementID(String placementID) {
        videoPlacementID = placementID;
    }

    public static void setRewardedVideoPlacementID(String placementID) {
        rewardedVideoPlacementID = placementID;
    }

    /**
     * Unknown types, and placements whose id has not been set, return false.
     */
    public static boolean hasAd(String adType) {
        if(!isInit || !isReady) {
            return false;
        }

        if(adType.equals("video") && !videoPlacementID.equals("")) {
            return UnityAds.isReady(videoPlacementID);
        }

        if(adType.equals("rewarded_video") && !rewardedVideoPlacementID.equals("")) {
            return UnityAds.isReady(rewardedVideoPlacementID);
        }

        return false;
    }

    /**
     * Returns true once the show is scheduled after a random delay between delayStart and delayEnd
     * milliseconds. Readiness is checked now, not when the delay ends. Must be called on a thread
     * with a Looper.
     */
    public static boolean showAd(final Activity activity, final String adType, int delayStart, int delayEnd, final AdCallback adCallback) {
        Log.v("UnityAdsController showAd");

        if(!isInit || !isReady || !hasAd(adType) ) {
            return false;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Callback and type are stored when the delayed show runs, so the finish listener
                // answers whichever show ran last.
                UnityAdsController.adCallback = adCallback;
                lastAdType = adType;

                if (adType.equals("video")) {
                    UnityAds.show(activity, videoPlacementID);
                } else if (adType.equals("rewarded_video")) {
                    UnityAds.show(activity, rewardedVideoPlacementID);
                }
            }
        }, Util.randomWithRange(delayStart, delayEnd));

        return true;
    }

    /**
     * Returns early before init and does nothing otherwise.
     */
    public static void onResume(Activity activity) {
        if(!isInit) {
            return;
        }
    }
}
