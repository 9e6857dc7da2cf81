/*
 * Wraps one Admob interstitial shared by the whole app. init starts loading it once, a failed load
 * is retried with growing delays, and each close starts loading the next ad. AdController asks
 * hasAd before showAd. showAd schedules the show after a random delay and routes close and
 * leave-application events to the caller's AdCallback.
 */
package com.garlavia;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobController {
    private static InterstitialAd interstitial;

    private static boolean isInit = false;
    /**
     * Seconds to wait before the next reload after a failure; it doubles up to at most 60 and
     * falls back to 1 after a successful load.
     */
    private static int retryTime = 1;

    /**
     * Assigned only when a delayed show runs, so listener events go to the callback of the most
     * recent show.
     */
    private static AdCallback adCallback = null;

    /**
     * Later calls are ignored, so a second Admob entry's id never replaces the first one.
     */
    public static void init(Context context, String adID) {
        if(!isInit) {
            isInit = true;
            createNewAdmob(context, adID);
        }
    }

    private static void createNewAdmob(final Context context, final String adID) {
        if(isInit)
        {
            Log.v("Create ADMOB: " + adID);
            interstitial = new InterstitialAd(context);

            interstitial.setAdUnitId(adID);

            /* start loading ad here */
            loadAd(context);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v("Admob onAdLoaded");
                    retryTime = 1;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.v("Admob onAdFailedToLoad, " + errorCode);

                    Log.v("Retry in reload ad in " + retryTime + " second");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            loadAd(context);
                        }
                    }, retryTime * 1000);

                    // Example: consecutive failures wait 1, 2, 4, 8, 16 and 32 seconds, then 60
                    // seconds for every further retry until a load succeeds.
                    retryTime = Math.min(retryTime * 2, 60);
                }

                @Override
                public void onAdOpened() {
                    Log.v("Admob onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    Log.v("Admob onAdClosed");
                    // Reloads right after a close so that hasAd can become true again for the next
                    // show.
                    loadAd(context);
                    if(adCallback != null) {
                        adCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    Log.v("Admob onAdLeftApplication");
                    // Leaving the app is reported as a click, which starts the entry's click
                    // cooldown in AdNetworkConfig.
                    if(adCallback != null) {
                        adCallback.onAdClicked();
                    }
                }
            });
        }
    }

    private static void loadAd(Context context) {
        if(isInit) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitial.loadAd(adRequest);
        }
    }

    public static boolean hasAd(String adType) {
        boolean isAdReady = false;

        if(isInit) {
            if (adType.equals("interstitial")) {
                // Any type other than interstitial always reports no ad.
                isAdReady = interstitial.isLoaded();
            }
        }

        return isAdReady;
    }

    /**
     * Returns true as soon as the show is scheduled. postDelayed waits the value from
     * Util.randomWithRange(delayStart, delayEnd) in milliseconds, on the Looper of the thread that
     * calls this method.
     */
    public static boolean showAd(final Context context, final String adType, int delayStart, int delayEnd, final AdCallback adCallback) {
        boolean isAdShown = false;

        Log.v("Admob showAd");

        if(isInit && hasAd(adType)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    AdmobController.adCallback = adCallback;
                    if (adType.equals("interstitial")) {
                        Log.v("Admob interstitial show");
                        interstitial.show();
                    }
                }
            }, Util.randomWithRange(delayStart, delayEnd));
            isAdShown = true;
        }

        return isAdShown;
    }
}
