/*
 * Keeps static, app-wide ad state. init reads a JSON config with an "ad" section and a
 * "rewarded_video_ad" section, starts each listed network's controller and turns every usable
 * entry into an AdNetworkConfig held in one of two priority lists. The show methods walk a list in
 * config order and pass the first entry whose own limits allow a show, and whose network reports a
 * loaded ad, to that network's controller, then record the show on the entry. Interstitial, video
 * and fullscreen shows share one global cooldown, nextShowTime, and also require the GarlaviaSdk
 * user and enable flags; rewarded videos skip both. init must succeed before any other method
 * acts, including the lifecycle hooks.
 */
package com.garlavia;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdController {
    /**
     * Set only once init has put at least one entry in either list. Until then every public method
     * returns false or does nothing, and init may be called again.
     */
    private static boolean isInit = false;
    /**
     * Global cooldown added to the uptime after each successful interstitial, video or fullscreen
     * show; it holds the "ad" section's cd_time, not any entry's own cd_time.
     */
    private static int cdTime = 0;
    /**
     * Uptime value that must be strictly passed before a non-rewarded ad is shown; it starts at
     * the uptime at init plus start_cd_time.
     */
    private static int nextShowTime =  0;
    /**
     * Entries from the "ad" network_list in config order, which is the priority order the
     * non-rewarded show methods try.
     */
    private static ArrayList<AdNetworkConfig> adPriorityList = new ArrayList<AdNetworkConfig>();
    /**
     * Entries from the "rewarded_video_ad" network_list, tried in order only by hasRewardedVideoAd
     * and showRewardedVideoAd.
     */
    private static ArrayList<AdNetworkConfig> rewardedVideoAdPriorityList = new ArrayList<AdNetworkConfig>();
    /**
     * These two flags are set when either list names chartboost or unityads, so every Appodeal
     * entry can tell Appodeal not to load those networks itself.
     */
    private static boolean hasChartboost = false;
    private static boolean hasUnityAds = false;

    /**
     * Does nothing when already initialised or when given null. Both section objects and their
     * network_list arrays, plus start_cd_time and cd_time, must be present. If any of them is
     * missing, the outer catch skips the rest and isInit stays false. A single malformed entry is
     * logged and skipped without affecting the others.
     */
    public static void init(Activity activity, JSONObject adConfig) {
        if(!isInit && adConfig != null) {
            JSONArray adConfigArr;
            JSONArray rewardedVideoAdConfigArr;

            JSONObject adConfigObj;
            JSONObject rewardedVideoAdConfigObj;

            try {
                adConfigObj = adConfig.getJSONObject("ad");
                rewardedVideoAdConfigObj = adConfig.getJSONObject("rewarded_video_ad");
                adConfigArr = adConfigObj.getJSONArray("network_list");
                rewardedVideoAdConfigArr = rewardedVideoAdConfigObj.getJSONArray("network_list");

                // Appodeal 초기화 전에, 두 목록에서 사용되는 네트워크를 미리 확인.
                for (int i = 0; i < adConfigArr.length(); i++) {
                    // A malformed entry is ignored by this scan; the parsing loop below fails on
                    // it again and logs it there.
                    try {
                        JSONObject eachAdConfig = adConfigArr.getJSONObject(i);
                        String network = eachAdConfig.getString("network");
                        if (network.equals("unityads")) {
                            // 유니티 광고 사용 여부 저장
                            hasUnityAds = true;
                        } else if (network.equals("chartboost")) {
                            hasChartboost = true;
                        }
                    } catch (JSONException e) {
                    }
                }

                // The same scan runs over the rewarded list, so an Appodeal entry in either list
                // sees a chartboost or unityads entry anywhere in both lists, even one placed
                // after it.
                for (int i = 0; i < rewardedVideoAdConfigArr.length(); i++) {
                    try {
                        JSONObject eachAdConfig = rewardedVideoAdConfigArr.getJSONObject(i);
                        String network = eachAdConfig.getString("network");
                        if (network.equals("unityads")) {
                            // 유니티 광고 사용 여부 저장
                            hasUnityAds = true;
                        } else if (network.equals("chartboost")) {
                            hasChartboost = true;
                        }
                    } catch (JSONException e) {
                    }
                }

                // 광고 초기화
                nextShowTime = Util.getUpTime() + adConfigObj.getInt("start_cd_time");
                cdTime       = adConfigObj.getInt("cd_time");

                // Every main-list entry must carry all of these keys and a data object; if one is
                // missing, getX throws, and the entry is logged and dropped.
                for(int i = 0; i < adConfigArr.length(); i++) {
                    try {
                        JSONObject eachAdConfig = adConfigArr.getJSONObject(i);
                        String network        = eachAdConfig.getString("network");
                        String type           = eachAdConfig.getString("type");
                        int delayStart        = eachAdConfig.getInt("delay_start");
                        int delayEnd          = eachAdConfig.getInt("delay_end");
                        // This local shadows the static cdTime. It is the entry's own cooldown,
                        // stored in AdNetworkConfig, while the static field keeps the section-wide
                        // cd_time read above.
                        int cdTime            = eachAdConfig.getInt("cd_time");
                        int clickCDTime       = eachAdConfig.getInt("click_cd_time");
                        int cap               = eachAdConfig.getInt("cap");
                        // Only the integer 1 enables the entry. Any other value still adds it to
                        // the list, but canShowAd then always returns false for it.
                        boolean canShow       = eachAdConfig.getInt("can_show") == 1;
                        JSONObject data       = eachAdConfig.getJSONObject("data");
                        boolean isNetworkUsed = false;

                        // Each recognised network starts its controller with the ids in data. An
                        // unknown network name leaves isNetworkUsed false, so the entry never
                        // reaches the list.
                        if (network.equals("admob")) {
                            String id = data.getString("id");
                            AdmobController.init(activity, id);
                            isNetworkUsed = true;
                            Log.v("AdController, init Admob: " + id);
                        } else if (network.equals("chartboost")) {
                            String id = data.getString("id");
                            String secret = data.getString("secret");
                            ChartboostController.init(activity, id, secret);
                            isNetworkUsed = true;
                            Log.v("AdController, init chartboost: " + id);
                        } else if (network.equals("appodeal")) {
                            String id = data.getString("id");
                            try {
                                // disableNetworks is optional; without it, the inner catch skips
                                // straight to the Unity Ads and Chartboost checks, and Appodeal
                                // still initialises.
                                JSONArray disableNetworkList = data.getJSONArray("disableNetworks");
                                for (int j = 0; j < disableNetworkList.length(); j++) {
                                    // These disables carry this entry's type, unlike the two
                                    // below, which pass no type.
                                    AppodealController.disableNetwork(activity, disableNetworkList.getString(j), type);
                                }
                            } catch (JSONException e) {
                            }

                            // The flags come from the pre-scan, so this also holds when the
                            // unityads or chartboost entry sits later in either list.
                            if(hasUnityAds) {
                                // 유니티 광고 중복 로드 차단
                                AppodealController.disableNetwork(activity, "unity_ads");
                            }
                            if(hasChartboost) {
                                // 차트부스트 광고 중복 로드 차단
                                AppodealController.disableNetwork(activity, "chartboost");
                            }

                            // Called only after every disable for this entry has been issued.
                            AppodealController.init(activity, id);
                            isNetworkUsed = true;
                            Log.v("AdController, init Appodeal: " + id);
                        } else if (network.equals("unityads")) {
                            String id = data.getString("id");
                            UnityAdsController.init(activity, id);
                            // Only a video-typed Unity Ads entry sets the video placement; an
                            // entry of any other type initialises Unity Ads but stores no
                            // placement.
                            if (type.equals("video")) {
                                String videoPlacementID = data.getString("videoPlacementID");
                                UnityAdsController.setVideoPlacementID(videoPlacementID);
                                Log.v("AdController, init unityads: " + id + ", video: " + videoPlacementID);
                            }
                            isNetworkUsed = true;
                            Log.v("AdController, init unityads: " + id);
                        }

                        if (isNetworkUsed) {
                            // The list keeps config order, so the first recognised entry is the
                            // first one every non-rewarded show method tries.
                            adPriorityList.add(new AdNetworkConfig(
                                    network,
                                    type,
                                    delayStart,
                                    delayEnd,
                                    cdTime,
                                    clickCDTime,
                                    cap,
                                    canShow
                            ));
                            Log.v("AdController, add network, " + network + " " + type);
                        }
                    } catch(JSONException e) {
                        Log.v("AdController, adConfig index " + i + " cannot be parsed.");
                    }
                }

                // Rewarded entries accept only chartboost, appodeal and unityads; an admob entry
                // is not recognised here and is dropped.
                for(int i = 0; i < rewardedVideoAdConfigArr.length(); i++) {
                    try {
                        JSONObject eachAdConfig = rewardedVideoAdConfigArr.getJSONObject(i);
                        String network        = eachAdConfig.getString("network");
                        // Type, delays and both cooldowns are fixed here, so among the config
                        // values only cap and can_show limit a rewarded entry, and its show delay
                        // range is 0 to 0.
                        String type           = "rewarded_video";
                        int delayStart        = 0;
                        int delayEnd          = 0;
                        int cdTime            = 0;
                        int clickCDTime       = 0;
                        int cap               = eachAdConfig.getInt("cap");
                        boolean canShow       = eachAdConfig.getInt("can_show") == 1;
                        JSONObject data       = eachAdConfig.getJSONObject("data");
                        boolean isNetworkUsed = false;

                        if (network.equals("chartboost")) {
                            String id = data.getString("id");
                            String secret = data.getString("secret");
                            ChartboostController.init(activity, id, secret);
                            isNetworkUsed = true;
                            Log.v("AdController, init chartboost: " + id);
                        } else if (network.equals("appodeal")) {
                            String id = data.getString("id");
                            try {
                                JSONArray disableNetworkList = data.getJSONArray("disableNetworks");
                                for (int j = 0; j < disableNetworkList.length(); j++) {
                                    AppodealController.disableNetwork(activity, disableNetworkList.getString(j), type);
                                }
                            } catch (JSONException e) {
                            }

                            if(hasUnityAds) {
                                // 유니티 광고 중복 로드 차단
                                AppodealController.disableNetwork(activity, "unity_ads");
                            }
                            if(hasChartboost) {
                                // 차트부스트 광고 중복 로드 차단
                                AppodealController.disableNetwork(activity, "chartboost");
                            }

                            AppodealController.init(activity, id);
                            isNetworkUsed = true;
                            Log.v("AdController, init Appodeal: " + id);
                        } else if (network.equals("unityads")) {
                            String id = data.getString("id");
                            UnityAdsController.init(activity, id);

                            // A unityads rewarded entry must supply rewardedVideoPlacementID.
                            // Otherwise it is dropped, although Unity Ads has already been
                            // initialised by then.
                            String rewardedVideoPlacementID = data.getString("rewardedVideoPlacementID");
                            UnityAdsController.setRewardedVideoPlacementID(rewardedVideoPlacementID);

                            isNetworkUsed = true;
                            Log.v("AdController, init unityads: " + id + ", rewarded_video: " + rewardedVideoPlacementID);
                        }

                        if (isNetworkUsed) {
                            rewardedVideoAdPriorityList.add(new AdNetworkConfig(
                                    network,
                                    type,
                                    delayStart,
                                    delayEnd,
                                    cdTime,
                                    clickCDTime,
                                    cap,
                                    canShow
                            ));
                            Log.v("AdController, add network, " + network + " " + type);
                        }
                    } catch(JSONException e) {
                        Log.v("AdController, rewardedVideoAdConfig index " + i + " cannot be parsed.");
                    }
                }
            } catch(JSONException e) {
                // Only the section, array and cooldown lookups reach this catch, and all of them
                // run before any entry is added, so both lists stay empty.
                Log.v("AdController, adConfig is not a JSONArray");
            }

            // Either list with an entry counts, so a config with rewarded entries alone still
            // shows rewarded videos and is not initialised again.
            if(adPriorityList.size() > 0 || rewardedVideoAdPriorityList.size() > 0) {
                isInit = true;
            }
        }
    }

    /**
     * Sends an "ad_show" request without waiting for or using the reply; if building the JSON
     * fails, the report is silently dropped. Only the interstitial, video and fullscreen paths
     * call this.
     */
    private static void reportShowAd(String adNetwork, String adType) {
        try {
            JSONObject params = new JSONObject()
                    .put("ad_network", adNetwork)
                    .put("ad_type", adType);

            new API().request("ad_show", params, new APICallback() {
                @Override
                public void onFinished(Object... object) {

                }
            });
        } catch(JSONException e) {
        }
    }

    /**
     * Called when a show attempt found no ready entry. It does nothing unless the device is
     * offline, and then it shows a dialog that cannot be cancelled and closes only through its
     * confirm button.
     */
    private static void doMissAd(Activity activity) {
        if(!Util.isNetworkConnected(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage(Language.show(R.string.alert_message_ad_no_network))
                    .setTitle(Language.show(R.string.alert_title_tips))
                    .setPositiveButton(Language.show(R.string.btn_confirm), null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Returns true once an entry has been passed to its controller, which may show it after a
     * random delay, so the ad need not be on screen yet. Only interstitial-typed entries from
     * admob, appodeal and chartboost qualify; unityads entries are never picked here.
     */
    public static boolean showInterstitialAd(final Activity activity) {
        if(!isInit) return false;

        if(!GarlaviaSdk.userShouldShowAd) return false;

        if(!GarlaviaSdk.isAdEnable) return false;

        // During the global cooldown this returns false at once, with no dialog and no state
        // change.
        if(nextShowTime < Util.getUpTime()) {
            Log.v("AdController CD time passed, showInterstitialAd");
            boolean hasDone = false;
            for (int i = 0; i < adPriorityList.size(); i++) {
                final AdNetworkConfig adNetworkConfig = adPriorityList.get(i);
                String network = adNetworkConfig.getNetwork();
                String type = adNetworkConfig.getType();
                int delayStart = adNetworkConfig.getDelayStart();
                int delayEnd = adNetworkConfig.getDelayEnd();
                // A click recorded on this entry starts its click_cd_time wait in canShowAd;
                // closing needs no action here.
                AdCallback adCallback = new AdCallback() {
                    @Override
                    public void onAdClosed() {}
                    @Override
                    public void onAdClicked() {
                        adNetworkConfig.clicked();
                    }
                    public void onRewardedAdClosed(boolean isGiveReward) {};
                };

                // Example: with the list [appodeal interstitial, admob interstitial], if Appodeal
                // has nothing loaded and Admob does, the loop falls through to Admob. An entry
                // over its cap or still in its own cooldown is skipped in the same way.
                if (type != null && network != null && type.equals("interstitial") && adNetworkConfig.canShowAd()) {
                    if (network.equals("chartboost") && ChartboostController.hasAd(type)) {
                        hasDone = true;
                        ChartboostController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    } else if (network.equals("appodeal") && AppodealController.hasAd(type)) {
                        hasDone = true;
                        AppodealController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    } else if (network.equals("admob") && AdmobController.hasAd(type)) {
                        hasDone = true;
                        AdmobController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    }
                }
                // Stops at the first chosen entry. commitShow raises its shown count and sets its
                // last-show time at scheduling, before the ad actually appears.
                if (hasDone) {
                    Log.v("Interstitial Ad Network Chose: " + network);
                    adNetworkConfig.commitShow();
                    reportShowAd(network, type);
                    break;
                }
            }

            if(hasDone) {
                // The global cooldown restarts only after a show. A miss leaves nextShowTime
                // behind the uptime, so the very next call tries again.
                nextShowTime = Util.getUpTime() + cdTime;
            } else {
                doMissAd(activity);
            }

            return hasDone;
        }

        return false;
    }

    /**
     * Same flow as showInterstitialAd, but only for video-typed entries; the candidate networks
     * are chartboost, appodeal and unityads, and admob is not checked.
     */
    public static boolean showVideoAd(final Activity activity) {
        if(!isInit) return false;

        if(!GarlaviaSdk.userShouldShowAd) return false;

        if(!GarlaviaSdk.isAdEnable) return false;

        if(nextShowTime < Util.getUpTime()) {
            Log.v("AdController CD time passed, showVideoAd");
            boolean hasDone = false;
            for (int i = 0; i < adPriorityList.size(); i++) {
                final AdNetworkConfig adNetworkConfig = adPriorityList.get(i);
                String network = adNetworkConfig.getNetwork();
                String type = adNetworkConfig.getType();
                int delayStart = adNetworkConfig.getDelayStart();
                int delayEnd = adNetworkConfig.getDelayEnd();
                AdCallback adCallback = new AdCallback() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdClicked() {
                        adNetworkConfig.clicked();
                    }

                    public void onRewardedAdClosed(boolean isGiveReward) {
                    }

                    ;
                };

                if (type != null && network != null && type.equals("video") && adNetworkConfig.canShowAd()) {
                    if (network.equals("chartboost") && ChartboostController.hasAd(type)) {
                        hasDone = true;
                        ChartboostController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    } else if (network.equals("appodeal") && AppodealController.hasAd(type)) {
                        hasDone = true;
                        AppodealController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    } else if (network.equals("unityads") && UnityAdsController.hasAd(type)) {
                        hasDone = true;
                        UnityAdsController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    }
                }

                if (hasDone) {
                    Log.v("Video Ad Network Chose: " + network);
                    adNetworkConfig.commitShow();
                    reportShowAd(network, type);
                    break;
                }
            }

            if(hasDone) {
                nextShowTime = Util.getUpTime() + cdTime;

            } else {
                doMissAd(activity);
            }

            return hasDone;
        }

        return false;
    };

    /**
     * Checks the same flags, global cooldown and interstitial conditions as showInterstitialAd,
     * but changes nothing: it neither records a show nor opens the offline dialog.
     */
    public static boolean hasInterstitialAd(final Activity activity) {
        if (!isInit) return false;

        if (!GarlaviaSdk.userShouldShowAd) return false;

        if (!GarlaviaSdk.isAdEnable) return false;

        if (nextShowTime < Util.getUpTime()) {

            for (int i = 0; i < adPriorityList.size(); i++) {
                final AdNetworkConfig adNetworkConfig = adPriorityList.get(i);
                String network = adNetworkConfig.getNetwork();
                String type = adNetworkConfig.getType();

                if (type != null && network != null && type.equals("interstitial") && adNetworkConfig.canShowAd()) {

                    if (network.equals("chartboost") && ChartboostController.hasAd(type)) {
                        return true;
                    } else if (network.equals("appodeal") && AppodealController.hasAd(type)) {
                        return true;
                    } else if (network.equals("admob") && AdmobController.hasAd(type)) {
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Only isInit and each rewarded entry's own limits apply. The SDK flags and the global
     * cooldown are not consulted, which matches showRewardedVideoAd.
     */
    public static boolean hasRewardedVideoAd(final Activity activity) {
        if(!isInit) return false;

        for (int i = 0; i < rewardedVideoAdPriorityList.size(); i++) {
            final AdNetworkConfig adNetworkConfig = rewardedVideoAdPriorityList.get(i);
            String network = adNetworkConfig.getNetwork();
            String type = adNetworkConfig.getType();

            if (type != null && network != null && type.equals("rewarded_video") && adNetworkConfig.canShowAd()) {

                if (network.equals("chartboost") && ChartboostController.hasAd(type)) {
                    return true;
                } else if (network.equals("unityads") && UnityAdsController.hasAd(type)) {
                    return true;
                } else if (network.equals("appodeal") && AppodealController.hasAd(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Walks the rewarded list like the other show methods, but never touches nextShowTime, never
     * reports the show and never opens the offline dialog. The caller's callback fires from the
     * network's close event with whether the reward was earned, and a null callback is allowed.
     * When nothing is ready, it returns false and the callback is never called.
     */
    public static boolean showRewardedVideoAd(final Activity activity, final Callback callback) {
        if(!isInit) return false;

        Log.v("AdController CD time passed, showRewardedVideoAd");
        boolean hasDone = false;

        for(int i = 0; i < rewardedVideoAdPriorityList.size(); i++) {
            final AdNetworkConfig adNetworkConfig = rewardedVideoAdPriorityList.get(i);
            String network = adNetworkConfig.getNetwork();
            String type = adNetworkConfig.getType();
            int delayStart = adNetworkConfig.getDelayStart();
            int delayEnd = adNetworkConfig.getDelayEnd();
            AdCallback adCallback = new AdCallback() {
                @Override
                public void onAdClosed() {}
                @Override
                public void onAdClicked() { adNetworkConfig.clicked(); }
                public void onRewardedAdClosed(boolean isGiveReward) {
                    // 將影片是否播放完畢回傳給呼叫端
                    if(callback != null) {
                        callback.onFinished(isGiveReward);
                    }
                }
            };

            Log.v("showRewardedVideoAd, " + network);
            if (type != null && network != null && type.equals("rewarded_video") && adNetworkConfig.canShowAd()) {
                if (network.equals("chartboost") && ChartboostController.hasAd(type)) {
                    hasDone = true;
                    ChartboostController.showAd(activity, type, delayStart, delayEnd, adCallback);
                } else if (network.equals("unityads") && UnityAdsController.hasAd(type)) {
                    hasDone = true;
                    UnityAdsController.showAd(activity, type, delayStart, delayEnd, adCallback);
                } else if (network.equals("appodeal") && AppodealController.hasAd(type)) {
                    hasDone = true;
                    AppodealController.showAd(activity, type, delayStart, delayEnd, adCallback);
                }
            }

            if (hasDone) {
                Log.v("RewardedVideo Ad Network Chose: " + network);
                adNetworkConfig.commitShow();
                break;
            }
        }

        return hasDone;
    };

    /**
     * Takes the first eligible entry that is either interstitial or video, so list order alone
     * decides the format. This is the only show path that tries all four networks.
     */
    public static boolean showFullscreenAd(final Activity activity) {
        if(!isInit) return false;

        if(!GarlaviaSdk.userShouldShowAd) return false;

        if(!GarlaviaSdk.isAdEnable) return false;

        if(nextShowTime < Util.getUpTime()) {
            Log.v("AdController CD time passed, showFullscreenAd");
            boolean hasDone = false;
            for (int i = 0; i < adPriorityList.size(); i++) {
                final AdNetworkConfig adNetworkConfig = adPriorityList.get(i);
                String network = adNetworkConfig.getNetwork();
                String type = adNetworkConfig.getType();
                int delayStart = adNetworkConfig.getDelayStart();
                int delayEnd = adNetworkConfig.getDelayEnd();
                AdCallback adCallback = new AdCallback() {
                    @Override
                    public void onAdClosed() {}
                    @Override
                    public void onAdClicked() {
                        adNetworkConfig.clicked();
                    }
                    public void onRewardedAdClosed(boolean isGiveReward) {};
                };

                if (type != null && network != null && (type.equals("interstitial") || type.equals("video")) && adNetworkConfig.canShowAd()) {
                    if (network.equals("chartboost") && ChartboostController.hasAd(type)) {
                        hasDone = true;
                        ChartboostController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    } else if (network.equals("appodeal") && AppodealController.hasAd(type)) {
                        hasDone = true;
                        AppodealController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    } else if (network.equals("admob") && AdmobController.hasAd(type)) {
                        hasDone = true;
                        AdmobController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    } else if (network.equals("unityads") && UnityAdsController.hasAd(type)) {
                        hasDone = true;
                        UnityAdsController.showAd(activity, type, delayStart, delayEnd, adCallback);
                    }
                }

                if (hasDone) {
                    Log.v("Fullscreen Ad Network Chose: " + network);
                    adNetworkConfig.commitShow();
                    reportShowAd(network, type);
                    break;
                }
            }

            if(hasDone) {
                nextShowTime = Util.getUpTime() + cdTime;

            } else {
                doMissAd(activity);
            }

            return hasDone;
        }

        return false;
    };

    /**
     * The lifecycle hooks forward only after a successful init. Chartboost gets every event, Unity
     * Ads gets only onResume, and Admob and Appodeal get none.
     */
    public static void onStart(Activity activity) {
        if(isInit) {
            ChartboostController.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        if(isInit) {
            ChartboostController.onStop(activity);
        }
    }

    public static void onPause(Activity activity) {
        if(isInit) {
            ChartboostController.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        if(isInit) {
            UnityAdsController.onResume(activity);
            ChartboostController.onResume(activity);
        }
    }
    public static void onDestroy(Activity activity) {
        if(isInit) {
            ChartboostController.onDestroy(activity);
        }
    }
}
