/*
 * Wraps the Appodeal ad SDK in static methods keyed by the ad type strings "interstitial" and
 * "rewarded_video". init must run first: it enables both ad kinds, registers SDK listeners and
 * applies user settings, and before it runs hasAd and showAd return false. showAd schedules the
 * display after a random delay, and when the display runs it stores the caller's callback and ad
 * type in shared static fields. The SDK listeners read those fields to forward click and close
 * events. The fields hold only the latest display, so a later show replaces the receiver of events
 * from an earlier ad.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.UserSettings;

public class AppodealController {
    /**
     * Guards init so the SDK is set up at most once per process; updateUserSettings, hasAd and
     * showAd also check it.
     */
    private static boolean isInit = false;
    /**
     * Settings object taken from the SDK in init; updateUserSettings writes the user's gender into
     * it.
     */
    private static UserSettings userSettings;
    /**
     * This field and lastAdType describe the most recently displayed ad. They are written only
     * when a delayed display actually runs, and the listeners use them to route close and click
     * events.
     */
    private static AdCallback adCallback = null;
    private static String lastAdType = "";

    public static void init(Activity activity, String adID) {

        if(!isInit) {
            isInit = true;

            userSettings = Appodeal.getUserSettings(activity);
            // The network named "yandex" is turned off for every ad type before the SDK is
            // initialized.
            Appodeal.disableNetwork(activity, "yandex");
            Appodeal.initialize(activity, adID, Appodeal.INTERSTITIAL | Appodeal.REWARDED_VIDEO);

            // Interstitial events are only logged, except clicks and closes, which go to the
            // current adCallback if one is set.
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                    Log.v("AppodealController onInterstitialLoaded, "+isPrecache);
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    Log.v("AppodealController onInterstitialFailedToLoad");
                }

                @Override
                public void onInterstitialShown() {
                    Log.v("AppodealController onInterstitialShown");
                }

                @Override
                public void onInterstitialClicked() {
                    Log.v("AppodealController onInterstitialClicked");
                    if(adCallback != null) {
                        adCallback.onAdClicked();
                    }
                }

                @Override
                public void onInterstitialClosed() {
                    Log.v("AppodealController onInterstitialClosed");
                    if(adCallback != null) {
                        adCallback.onAdClosed();
                    }
                }

                @Override
                public void onInterstitialExpired() {
                    Log.v("AppodealController onInterstitialExpired");
                }
            });

            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoLoaded(boolean isPrecache) {
                    Log.v("AppodealController onRewardedVideoLoaded");
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                    Log.v("AppodealController onRewardedVideoFailedToLoad");
                }

                @Override
                public void onRewardedVideoShown() {
                    Log.v("AppodealController onRewardedVideoShown");
                }

                @Override
                public void onRewardedVideoFinished(double amount, String currency) {
                    Log.v("AppodealController onRewardedVideoFinished, "+amount+" "+currency);
                }

                @Override
                public void onRewardedVideoClosed(boolean finished) {
                    Log.v("AppodealController onRewardedVideoClosed");

                    // The finished flag reaches the callback only when the last ad displayed
                    // through showAd was "rewarded_video"; otherwise the close is reported as a
                    // plain onAdClosed.
                    if(adCallback != null) {
                        if(lastAdType.equals("rewarded_video")) {
                            adCallback.onRewardedAdClosed(finished);

                        }
                        else {
                            adCallback.onAdClosed();
                        }
                    }
                }

                @Override
                public void onRewardedVideoExpired() {

                }

                @Override
                public void onRewardedVideoClicked() {

                }
            });

            // Applies a gender that the device user may already hold, because calls to
            // updateUserSettings made before init did nothing.
            updateUserSettings();
        }
    }

    /**
     * Copies the device user's Facebook gender into the SDK's user settings. It does nothing
     * before init or while GarlaviaSdk.deviceUser is null, and a null gender leaves the settings
     * untouched. DeviceUser calls it after a load and at the start of a sync.
     */
    public static void updateUserSettings() {
        if(isInit && GarlaviaSdk.deviceUser != null) {
            Log.v("AppodealController updateUserSettings");

            if(GarlaviaSdk.deviceUser.getFacebookGender() != null) {
                userSettings.setGender(
                        GarlaviaSdk.deviceUser.getFacebookGender() == DeviceUser.Gender.MALE ? UserSettings.Gender.MALE : UserSettings.Gender.FEMALE);
            }
        }
    }

    /**
     * Maps the ad type string to an SDK flag. Any value other than "interstitial" or
     * "rewarded_video", for example "all", disables the network for every ad type. This method
     * does not check isInit.
     */
    public static void disableNetwork(Context context, String network, String adType) {
        if(adType.equals("interstitial")) {
            Appodeal.disableNetwork(context, network, Appodeal.INTERSTITIAL);
        }
        else if(adType.equals("rewarded_video")) {
            Appodeal.disableNetwork(context, network, Appodeal.REWARDED_VIDEO);
        }
        else {
            Appodeal.disableNetwork(context, network);
        }
    }

    /**
     * Disables the network for all ad types by passing "all" to the three-argument form.
     */
    public static void disableNetwork(Context context, String network) {
        Log.v("AppodealController disable "+network);
        disableNetwork(context, network, "all");
    }

    /**
     * Returns whether the SDK has an ad of that type loaded; before init, or for any other type
     * string, it returns false.
     */
    public static boolean hasAd(String adType) {
        if(isInit) {
            if (adType.equals("interstitial")) {
                return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
            } else if (adType.equals("rewarded_video")) {
                return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
            }
        }
        return false;
    }

    /**
     * Returns true when an ad of the type is loaded and a display has been scheduled. On false
     * nothing is scheduled and the callback is never stored or called. The delay is
     * Util.randomWithRange(delayStart, delayEnd), in milliseconds because postDelayed takes
     * milliseconds.
     */
    public static boolean showAd(final Activity activity, final String adType,
                                 int delayStart, int delayEnd,
                                 final AdCallback callback) {
        Log.v("Appodeal showAd");

        if(isInit && hasAd(adType)) {
            // new Handler() binds to the calling thread's Looper, so showAd must be called on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The callback and type are stored only when this task runs. Until then,
                    // events from an ad already on screen still go to the previous callback.
                    adCallback = callback;
                    lastAdType = adType;

                    // The loaded state was checked when the display was scheduled and is not
                    // checked again here.
                    if (adType.equals("interstitial")) {
                        Log.v("Appodeal interstitial show");
                        Appodeal.show(activity, Appodeal.INTERSTITIAL);

                    } else if (adType.equals("rewarded_video")) {
                        Log.v("Appodeal " + adType + " show");
                        Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
                    }
                }
            }, Util.randomWithRange(delayStart, delayEnd));

            return true;
        }
        return false;
    }
}
