/*
 * Static entry point of an Android SDK: init stores the app key, secret and listener, saves an
 * open count and a device id, then starts the remote config fetch, a device report and the
 * controllers that need no config. Remote config from fetchConfig and doConfig, with a copy cached
 * in shared preferences as a fallback, and setUid both lead to delayInit, which starts ads and
 * FacebookController only once a uid and config are both present. All state lives in static fields
 * shared by every method, and most public methods check isInit and the flag of the controller they
 * use, returning false, null or a failed callback until the needed step has run. Config, user
 * config and offer list retries run on the Handler created in init, with a delay that doubles up
 * to 60 seconds. getAlertMessage picks at most one prompt by priority, using time stamps kept in
 * shared preferences.
 */
package com.garlavia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarlaviaSdk {

	static final String version = "28";
	static final String apiVersion = "15";
	static String appKey;
	static String secret;
	static String appVersionCode = "";
	static GarlaviaSdkListener listener;
	/**
	 * Defaults to "zh"; setLang accepts only "zh" or "en", and getUnit returns unitEn only when
	 * this is exactly "en", otherwise unitZh.
	 */
	static String lang = "zh";
	static String unitZh = "";
	static String unitEn = "";
	static double prizeRatio = 0;
	static String packageName = "";
	/**
	 * Empty until setUid stores a non-empty value; setUid compares the old value with the new one
	 * to decide whether user config must be fetched again.
	 */
	static String uid = "";
	static String facebookAppId = "";
	static JSONObject adsConfigObject = null;
	static DeviceUser deviceUser = null;
	/**
	 * Reset to 0 whenever setUid switches to a different uid, then filled from purchase_count by
	 * fetchUserConfig.
	 */
	static int userPurchaseCount = 0;
	/**
	 * Persisted under the key openCount and raised by one on each accepted init call; fetchConfig
	 * sends it as open_count.
	 */
	static int openCount = 0;
	/**
	 * Stays null unless the background lookup finds an id while ad tracking is not limited.
	 */
	static String advertisingId = null;
	static String deviceId = "";

	static boolean hasAskedToPurchase = false;
	static boolean hasAskedToShare = false;
	/**
	 * Delays in seconds before the next retry, one counter each for config, user config and offer
	 * list; each starts at 1 and doubles after every scheduled retry up to 60, and nothing here
	 * resets them.
	 */
	static int fetchConfigRetryTime = 1;
	static int fetchUserConfigRetryTime = 1;
	static int cacheOfferListRetryTime = 1;
	static boolean isAdEnable = true;
	static boolean isRewardedVideoAdEnable = true;
	/**
	 * Set from the user config response and reset to true when the uid changes.
	 */
	static boolean userShouldShowAd = true;
	static boolean isUidSet = false;
	/**
	 * Set once by init and never cleared in this class, so a second init call is refused.
	 */
	static boolean isInit = false;
	static boolean isFacebookInit = false;
	static boolean isV5Init = false;
	static boolean isShareInit = false;
	static boolean isNotificationInit = false;
	static boolean isGoogleAnalyticsInit = false;
	static boolean isGameAnalyticsInit = false;
	static boolean isAppsFlyerInit = false;
	static boolean isGoogleGameInit = false;
	static boolean isAdInit = false;
	static boolean isGoogleBillingInit = false;
	static boolean isLogcatInit = false;
	static boolean isHeartBeatInit = false;
	static boolean isFirebaseInit = false;
	static boolean isFacebookEnable = false;
	/**
	 * Set only after a server config was applied and cached; it stops further config_get requests.
	 */
	static boolean isConfigFetch = false;
	/**
	 * Set by doConfig whether the config came from the server or from the cached copy; every ad,
	 * share and offer-wall entry point requires it.
	 */
	static boolean isConfigLoad = false;
	static boolean isUserConfigFetch = false;
	static boolean isOfferWallEnable = false;
	/**
	 * Guards cacheOfferList so only one offerwall_list request is in flight at a time.
	 */
	static boolean isCachingOfferList = false;
	/**
	 * Set true by init and onActivityResume, false by onActivityPause.
	 */
	static boolean isRunning = false;
	static Toast toast = null;

	static int SHARE_RC=16000;

	static Activity rootActivity;
	static Context applicationContext;
	/**
	 * Created in init on the calling thread, so that thread needs a Looper; every delayed retry
	 * and the buff-download thanks dialog run on it.
	 */
	static Handler handler;
	/**
	 * Kept as one instance so setUid can cancel a pending user-config retry with removeCallbacks
	 * before fetching for a new uid.
	 */
	static Runnable userConfigRunnable;

	/**
	 * Rebuilt by cacheOfferList on each successful offerwall_list response and read by
	 * getOfferCount and getAlertMessage; a failed response leaves the previous contents.
	 */
	public static ArrayList<Offer> offerList = new ArrayList<Offer>();
	/**
	 * When non-zero, getAlertMessage first offers the cached DownloadOffer with this id; the
	 * callback of that alert resets it to 0.
	 */
	public static int autoDownloadOfferId = 0;

	/**
	 * Init SDK
	 */
	public static boolean init(Activity activity, String appKey, String secret, String lang, GarlaviaSdkListener listener) {
		// Refuses empty or null credentials, a null listener or a repeat call. lang is not checked
		// here; an unsupported value is refused by setLang and the language stays at its current
		// value.
		if (appKey == null || appKey.compareTo("") == 0 || secret == null || secret.compareTo("") == 0 || listener == null || isInit == true) {
			return false;
		}
		else {
			//Get package version
			PackageInfo pInfo;
			try {
				// A missing package leaves appVersionCode at its previous value, which is "" on
				// the first call.
				pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				appVersionCode = "" + pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}

			handler = new Handler();
			GarlaviaSdk.listener = listener;
			rootActivity = activity;
			applicationContext = activity.getApplicationContext();
			// Runs while the deviceId field is still "", so getDeviceId reads the stored id or
			// creates one, and the result is kept in the field here.
			deviceId = getDeviceId(activity);
			GarlaviaSdk.appKey = appKey;
			GarlaviaSdk.secret = secret;
			packageName = applicationContext.getPackageName();

			// isInit must be true before setLang below, since setLang rejects every call made
			// before init.
			isInit = true;
			isRunning = true;

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			// Example: a stored count of 4 becomes 5, is written back at once with commit, and
			// fetchConfig later sends 5 as open_count.
			openCount = settings.getInt("openCount", 0) + 1;
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("openCount", openCount);
			editor.commit();

			setLang(activity, lang);

			deviceUser = new DeviceUser();
			deviceUser.load();

			// The device report waits for the advertising id lookup, whose callback runs on the
			// main thread whether or not an id was found.
			fetchAdvertisingId(activity, new Callback(){
				@Override
				public void onFinished(Object... obj){
					
					try {
						final JSONObject json = new JSONObject();
						
						json.put("imei", Util.getIMEI(rootActivity));
						json.put("advertisingId", advertisingId);
						json.put("androidID", Util.getAndroidID(rootActivity));
						
						// After a failed or malformed response the callback sends the same json
						// again 10 seconds later with itself as callback, so the report keeps
						// retrying until the server returns result true.
						new API().request("device_report", json, new APICallback(){
							@Override
							public void onFinished(Object... object){
								// Captured so each delayed retry reuses this same callback and so
								// keeps the same retry behaviour.
								final APICallback deviceReportCallback = this;
								JSONObject jsonReturn = (JSONObject) object[0];
								try {
									final boolean result = jsonReturn.getBoolean("result");
									final String resultCode = jsonReturn.getString("resultCode");
									final JSONObject data = jsonReturn.getJSONObject("data");
									if(!result){
										handler.postDelayed(new Runnable(){
											@Override
											public void run()
											{
												new API().request("device_report", json, deviceReportCallback);
											}
										}, 10000);
									}
								} catch (JSONException e) {
									handler.postDelayed(new Runnable(){
										@Override
										public void run()
										{
											new API().request("device_report", json, deviceReportCallback);
										}
									}, 10000);
								}
								
							}
						});
					} catch (JSONException e) {
					}
				}
			});
			
			// Controllers that depend on remote config start later through doConfig and delayInit;
			// the ones started below need no config.
			fetchConfig();

			initGoogleGame(activity);
			initLogcat(activity);
			initGoogleBilling(activity);
			initNotification(activity);
			initShare(activity);
			initHeartBeat(activity);
			initFirebase(activity);

			logReferrer();

			FirebaseController.updateToken();

			Log.v("Init success");

			// Keeps the handler that was the default before this one, so each uncaught exception
			// is first sent through reportCrash and then passed on to that handler.
			class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
				private Thread.UncaughtExceptionHandler mDefaultHandler;
				public CustomExceptionHandler() {
					mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
				}
				@Override 
				public void uncaughtException(Thread thread, Throwable ex){
					Log.v("CAUGHT");
					reportCrash(ex.getClass().getSimpleName(), android.util.Log.getStackTraceString(ex), "GarlaviaSdk");
					mDefaultHandler.uncaughtException(thread, ex); 
				}
			}
			// The constructor runs before the handler is installed, so it stores the previous
			// default rather than itself.
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

			return true;
		}
	}

	/**
	 * Get device ID
	 */
	public static String getDeviceId(Activity activity) {
		// Returns the field when it is already set. Otherwise it reads the stored id, and only
		// when that fails Util.isUUIDValid creates a random UUID and stores it, so the same id
		// survives restarts.
		if (deviceId != null && !deviceId.equals("")) {
			return deviceId;
		}
		else {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
			// This local shadows the field; the method returns the value without storing it in the
			// field, which init does with the returned value.
			String deviceId = settings.getString("deviceId", "");
			if (Util.isUUIDValid(deviceId) == false) {
				String IMEI = Util.getIMEI(activity);
				String MAC = Util.getMacAddress(activity);

				if (Util.isIMEIValid(IMEI)) {
				}
				if (Util.isMACValid(MAC)) {
				}

				Log.v("Create from randomUUID");
				deviceId = UUID.randomUUID().toString();
				settings.edit().putString("deviceId", deviceId).commit();
			}

			Log.v("DeviceID: " + deviceId);
			return deviceId;
		}
	}

	/**
	 * Set GarlaviaSdkListener
	 */
	public static boolean setGarlaviaSdkListener(Activity activity, GarlaviaSdkListener listener) {
		// Before init the listener is not replaced; after init a null listener is accepted here,
		// though init itself refuses one.
		if (!isInit) {
			return false;
		}
		else {
			GarlaviaSdk.listener = listener;
			return true;
		}
	}

	/**
	 * Set language
	 */
	public static boolean setLang(Activity activity, String lang) {
		// Any value other than exactly "zh" or "en" is refused and leaves the current language in
		// place.
		if (!isInit || lang == null || (lang.compareTo("zh") != 0 && lang.compareTo("en") != 0)) {
			return false;
		}
		else {
			GarlaviaSdk.lang = lang;

			Language.setSystemLanguage(GarlaviaSdk.lang);

			return true;
		}
	}

	/**
	 * Set UID
	 */
	public static boolean setUid(Activity activity, String uid) {
		if (!isInit || uid == null || uid.compareTo("") == 0) {
			return false;
		}
		else {
			// Saved before the overwrite so the user-specific state below is reset only when the
			// uid actually changes.
			String lastUid = GarlaviaSdk.uid;

			GarlaviaSdk.uid = uid;
			// Must be set before cacheOfferList and delayInit, which both require a uid.
			isUidSet = true;
			cacheOfferList(activity);

			// Login events go to every analytics path on each call, even when the same uid is set
			// again.
			GoogleAnalyticsController.sendEvent(activity, "account", "login", GarlaviaSdk.uid, null);
			GameAnalyticsController.sendEvent(activity, "account:login:" + GarlaviaSdk.uid, null);
			AppsFlyerController.onLogin(activity, GarlaviaSdk.uid);

			Bundle eventParam = new Bundle();
			eventParam.putString("UID", GarlaviaSdk.uid);
			FirebaseController.logEvent("LOGIN", eventParam);
			FirebaseController.setUserProperty("UID", GarlaviaSdk.uid);

			// If config is already loaded, ads and FacebookController start here; otherwise
			// doConfig calls delayInit once config arrives.
			delayInit();

			// Example: switching from "a" to "b" clears the purchase count and ad flag, cancels
			// any pending retry for "a" and fetches user config for "b"; setting "b" a second time
			// skips this block.
			if (lastUid.compareTo(uid) != 0) {
				isUserConfigFetch = false;
				userShouldShowAd = true;
				userPurchaseCount = 0;

				if(userConfigRunnable != null)
					handler.removeCallbacks(userConfigRunnable);
				
				fetchUserConfig();
			}

			return true;
		}
	}

	/**
	 * Falls back to the config text cacheConfig stored; when that applies, no further fetch is
	 * scheduled. Otherwise, or when config is already loaded, fetchConfig runs again after the
	 * current delay, which then doubles.
	 */
	private static void retryConfig() {
		if (!isConfigLoad) {
			Log.v("Load config from file");
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			String config = settings.getString("config", "");
			if (!config.equals("")) {
				if (doConfig(config)) {
					return;
				}
			}
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fetchConfig();
			}
		}, fetchConfigRetryTime*1000);
		// Example: successive delays are 1, 2, 4, 8, 16 and 32 seconds; the next doubling gives
		// 64, which is capped to 60, and every delay after that stays 60.
		fetchConfigRetryTime = Math.min(fetchConfigRetryTime * 2, 60);
	}

	/**
	 * Called from both setUid and doConfig and acts only once both have happened; initAd and
	 * initFacebook check their own flags, so a later call starts nothing twice.
	 */
	private static void delayInit() {
		if(isUidSet == true && isConfigLoad == true){
			if(adsConfigObject!=null)
				initAd(rootActivity, adsConfigObject);

			if(isFacebookEnable == true && !facebookAppId.equals(""))
				initFacebook(rootActivity);
		}
	}

	/**
	 * Parses the config object. A missing key or wrong type throws, is logged and returns false,
	 * while fields already assigned before that key keep their new values. Each boolean flag is
	 * enabled only by the exact string "true".
	 */
	private static boolean doConfig(String config) {
		try {
			JSONObject json = new JSONObject(config);

			unitZh = json.getString("unit_zh");
			unitEn = json.getString("unit_en");
			prizeRatio = json.getDouble("prize_ratio");
			isAdEnable = (json.getString("is_ad_enable").compareTo("true") == 0) ? true : false;
			isRewardedVideoAdEnable = (json.getString("is_rewarded_video_ad_enable").compareTo("true") == 0) ? true : false;
			isFacebookEnable = (json.getString("is_facebook_enable").compareTo("true") == 0) ? true : false;
			isOfferWallEnable = (json.getString("is_offerwall_enable").compareTo("true") == 0) ? true : false;
			boolean enableRemoteLogging = (json.getString("is_remote_logging_enable").compareTo("true") == 0) ? true : false;
			
			facebookAppId = json.getString("facebook_app_id");

			Boolean isV5Enable = (json.getString("is_v5_enable").compareTo("true") == 0) ? true : false;
			String googleAnalyticsTrackingId = json.getString("google_analytics_tracking_id");
			String gameAnalyticsGameKey = json.getString("game_analytics_game_key");
			String gameAnalyticsSecretKey = json.getString("game_analytics_secret_key");
			String appsFlyerDevKey = json.getString("apps_flyer_dev_key");
			String adsConfig = json.getString("ads_config");
			// ads_config arrives as a JSON string inside the config and is parsed again into the
			// object that delayInit passes to initAd.
			adsConfigObject = new JSONObject(adsConfig);

			if (!googleAnalyticsTrackingId.equals("")) {
				initGoogleAnalytics(rootActivity, googleAnalyticsTrackingId);
			}

			if (!gameAnalyticsGameKey.equals("") && !gameAnalyticsSecretKey.equals("")) {
				initGameAnalytics(rootActivity, gameAnalyticsGameKey, gameAnalyticsSecretKey);
			}

			if(isV5Enable==true)
				initV5(rootActivity);

			if (!appsFlyerDevKey.equals("")) {
				initAppsFlyer(rootActivity, appsFlyerDevKey);
			}

			// Once config enables remote logging, debug mode and logcat capture are switched on;
			// this method never switches them off.
			if(enableRemoteLogging == true){
				setDebugMode(true);
				LogcatController.startCapture();
			}

			if (isOfferWallEnable) {

			}

			// Set only after every key has parsed, so callers gated on isConfigLoad see a complete
			// config.
			isConfigLoad = true;

			// Needed so that a uid set before config arrived still gets ads and FacebookController
			// started.
			delayInit();
		}
		catch (JSONException e) {
			Log.v("Do config fail");
			return false;
		}

		return true;
	}

	/**
	 * Stores the raw config JSON text that retryConfig reloads when a fetch fails.
	 */
	private static void cacheConfig(String config) {
		Log.v("Cache config to file");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("config", config);
		editor.commit();
	}

	private static void fetchConfig() {
		// Once a server config has been applied and cached, later calls send nothing.
		if (!isConfigFetch) {
			try {
				final JSONObject json = new JSONObject();
				json.put("open_count", openCount);
				new API().request("config_get", json, new APICallback() {
					@Override
					public void onFinished(Object... object) {
						final JSONObject json = (JSONObject) object[0];
						try {
							final boolean result = json.getBoolean("result");
							final String resultCode = json.getString("resultCode");
							final JSONObject data = json.getJSONObject("data");

							if (result){
								// When config is already loaded, for example from the cache, a
								// successful response is ignored: it is neither applied nor
								// cached, and isConfigFetch stays false.
								if(GarlaviaSdk.isConfigLoad==false){
									if(GarlaviaSdk.doConfig(data.toString())){
										GarlaviaSdk.cacheConfig(data.toString());
										isConfigFetch = true;
									}
									else {
										retryConfig();
									}
								}
							}
							else {
								// Every failure path, including a malformed response or one that
								// doConfig rejects, goes through retryConfig.
								retryConfig();
							}
						} catch (JSONException e) {
							retryConfig();
						}
					}
				});
			} catch (JSONException e) {
				retryConfig();
			}
		}
	}

	/**
	 * Reuses one runnable for every retry so setUid can cancel it; the delay doubles from 1 up to
	 * 60 seconds and is not reset when the uid changes.
	 */
	private static void retryUserConfig() {
		Log.v("retryUserConfig");
		
		if(userConfigRunnable == null)
			userConfigRunnable = new Runnable(){
				@Override
				public void run(){
					fetchUserConfig();
				}
			};
		handler.postDelayed(userConfigRunnable, fetchUserConfigRetryTime*1000);
		fetchUserConfigRetryTime = Math.min(fetchUserConfigRetryTime * 2, 60);
	}

	private static void fetchUserConfig() {
		Log.v("fetchUserConfig");
		// Captured so a response can be matched to the uid the request was made for.
		final String uid = GarlaviaSdk.uid;
		final JSONObject json = new JSONObject();
		// The request body is empty; purchase_count and should_show_ad are read from the data
		// object of the reply.
		new API().request("config_user_get", json, new APICallback() {
			@Override
			public void onFinished(Object... object) {
				final JSONObject json = (JSONObject) object[0];
				try {
					final boolean result = json.getBoolean("result");
					final String resultCode = json.getString("resultCode");
					final JSONObject data = json.getJSONObject("data");

					if (result) {
						// Ignore the response if the user changed while the request was running
						if(uid.equals(GarlaviaSdk.uid)){
							userPurchaseCount = data.getInt("purchase_count");
							Log.v("User purchase count: " + userPurchaseCount);
							// Only the exact string "true" enables ads for this user; any other
							// value disables them.
							if (data.getString("should_show_ad").compareTo("true") == 0) {
								userShouldShowAd = true;
							}
							else {
								userShouldShowAd = false;
							}
							isUserConfigFetch = true;
						}
					}
					else {
						// A failed response retries even when it belongs to an older uid, and the
						// retry then fetches for whatever uid is current at that time.
						retryUserConfig();
					}
				} catch (JSONException e) {
					retryUserConfig();
				}
			}
		});
	}

	/**
	 * Uses its own counter with the same doubling delay as the config retry; the runnable holds
	 * the given activity until it runs.
	 */
	private static void retryCacheOfferList(final Activity activity) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cacheOfferList(activity);
			}
		}, cacheOfferListRetryTime*1000);
		cacheOfferListRetryTime = Math.min(cacheOfferListRetryTime * 2, 60);
	}

	static void cacheOfferList(final Activity activity) {
		// Skips the call while a request is in flight or when no uid is set; the in-flight flag
		// clears as soon as any response arrives, before it is parsed.
		if (!isCachingOfferList && isUidSet) {
			Log.v("Cache List");
			isCachingOfferList = true;

			new API().request("offerwall_list", new JSONObject(), new APICallback() {
				@Override
				public void onFinished(Object... object) {
					isCachingOfferList = false;
					final JSONObject json = (JSONObject) object[0];
					try {
						final boolean result = json.getBoolean("result");
						final String resultCode = json.getString("resultCode");
						final JSONObject data = json.getJSONObject("data");

						if (result) {
							JSONArray wallList = data.getJSONArray("wall");
							// Cleared only after a successful response, so a failed refresh keeps
							// the old offers; if a later entry throws while parsing, the list
							// stays partly rebuilt and a retry is scheduled.
							offerList.clear();
							for (int i = 0; i < wallList.length(); i++) {
								JSONObject wall = wallList.getJSONObject(i);

								// An unknown type string leaves offer null and the entry is
								// dropped, as is any offer whose canShowInList refuses the given
								// activity.
								Offer offer = null;
								if (wall.getString("type").compareTo("download") == 0) {
									offer = new DownloadOffer(wall);
								}
								else if (wall.getString("type").compareTo("rate") == 0) {
									offer = new RateOffer(wall);
								}
								else if (wall.getString("type").compareTo("rewarded_video_ad") == 0) {
									offer = new RewardedVideoAdOffer(wall);
								}
								else if (wall.getString("type").compareTo("code_redeem") == 0) {
									offer = new CodeRedeemOffer(wall);
								}
								else if (wall.getString("type").compareTo("facebook_invite_friend") == 0) {
									offer = new FacebookInviteFriendOffer(wall);
								}
								else if (wall.getString("type").compareTo("retention") == 0) {
									offer = new RetentionOffer(wall);
								}
								else if (wall.getString("type").compareTo("like_page") == 0) {
									offer = new LikePageOffer(wall);
								}

								if (offer != null && offer.canShowInList(activity)) {
									Log.v("Cache list add offer");
									offerList.add(offer);
								}
							}
						}
						else {
							retryCacheOfferList(activity);
						}
					} catch (JSONException e) {
						retryCacheOfferList(activity);
					}
				}
			});
		}
	}

	protected static String getUnit() {
		return (lang.equals("en")) ? unitEn : unitZh;
	}

	/**
	 * Share message helper
	 */
	public static void shareMessage(Activity activity, String subject, String message, String imageUrl, ShareCallback callback) {
		// Reports failure through the callback at once when init, uid, share controller or loaded
		// config is missing.
		if (isInit == true && isUidSet == true && isShareInit == true && isConfigLoad == true) {
			ShareController.shareMessage(activity, subject, message, imageUrl, callback);
		}
		else {
			callback.onFinished(false);
		}
	}

	/**
	 * Show offer wall
	 */
	public static boolean showOfferWall(Activity activity) {
		// Both offer-wall screens need init, a uid, loaded config and the offer wall enabled by
		// config; if any is missing, the connection-error dialog is shown instead and false is
		// returned.
		if (isInit == true && isUidSet == true && isConfigLoad == true && isOfferWallEnable == true) {
			Intent intent = new Intent(activity, OfferWallActivity.class);
			activity.startActivity(intent);

			return true;
		}
		else {
			new AlertDialog.Builder(activity)
			.setMessage(Language.show(activity, R.string.alert_message_connection_error))
			.setTitle(Language.show(activity, R.string.alert_title_error))
			.setPositiveButton(Language.show(activity, R.string.btn_confirm), null)
			.setCancelable(false)
			.show();

			return false;
		}
	}

	/**
	 * Show contribution
	 */
	public static boolean showContribtuion(Activity activity) {
		if (isInit == true && isUidSet == true && isConfigLoad == true && isOfferWallEnable == true) {
			Intent intent = new Intent(activity, OfferWallContributionActivity.class);
			activity.startActivity(intent);

			return true;
		}
		else {
			new AlertDialog.Builder(activity)
			.setMessage(Language.show(activity, R.string.alert_message_connection_error))
			.setTitle(Language.show(activity, R.string.alert_title_error))
			.setPositiveButton(Language.show(activity, R.string.btn_confirm), null)
			.setCancelable(false)
			.show();

			return false;
		}
	}

	/**
	 * Report crash
	 */
	public static void reportCrash(String name, String message, String tag) {
		// Builds the crash payload with device details, the custom log and captured logcat, sends
		// it as exception_log without reading the reply, then clears the logcat buffer so the next
		// report starts fresh. It reads rootActivity, which init sets.
		try {
			JSONObject json = new JSONObject();
			json.put("name", name);
			json.put("message", message);
			json.put("tag", tag);
			json.put("device_descr", Util.getDeviceModel(rootActivity) + " (" + Util.getDeviceProductName((rootActivity)) + ")");
			json.put("os_ver", Util.getAPILevel(rootActivity));
			json.put("custom_log", Log.getAllLog());
			json.put("log", LogcatController.getLogCatDetails());

			new API().request("exception_log", json, new APICallback() {
				@Override
				public void onFinished(Object... obj) {}
			});

			LogcatController.clearLog();
		} catch (JSONException e) {}
	}

	/**
	 * Send email to CS
	 */
	public static void mailCS(Activity activity, Map<String, String> additionalInfo) {
		mailCS(activity, additionalInfo, "cs@support.example");
	}

	/**
	 * Send email to CS email
	 */
	public static void mailCS(Activity activity, Map<String, String> additionalInfo, String emailAddress) {
		// Does nothing before init. Each additionalInfo entry becomes one "key: value" line, and a
		// null map gives an empty block.
		if(isInit==true){
				
			String additionalInfoString = "";
			if(additionalInfo!=null){
				for(Map.Entry<String, String> entry:additionalInfo.entrySet()){
					additionalInfoString = additionalInfoString + entry.getKey() + ": " + entry.getValue() + "\n";
				}
			}
			
			Date date = new Date();
			SimpleDateFormat ft =
					new SimpleDateFormat ("yyyy-MM-dd HH:mm");
			// Minute precision, formatted in the device's default locale and time zone.
			String dateString = ft.format(date);
	
			final String subject = Language.show(R.string.email_cs_title, new String[]{ Util.getApplicationName(activity), dateString });
			final String attachment = Language.show(R.string.email_cs_attachment, 
					new String[]{activity.getPackageName(), String.valueOf(Util.getVersionCode(activity)), Util.getVersionName(activity), getDeviceId(activity), Util.getAPILevel(activity) + " (" + Util.getAndroidVersion(activity) + ")", Util.getDeviceModel(rootActivity) + " (" + Util.getDeviceProductName((rootActivity)) + ")", uid, additionalInfoString });
	
			String body = Language.show(R.string.email_cs_body);
	
			Intent i = new Intent (Intent.ACTION_SENDTO);
			i.setData(Uri.parse("mailto:"));
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
			// The device, app and user details go before the localized body text.
			body = attachment + body;
	
			i.putExtra(Intent.EXTRA_TEXT, body);
	
			// Catching ActivityNotFoundException means a device with no mail app shows an error
			// dialog that names the target address instead of crashing.
			try {
				activity.startActivity(Intent.createChooser(i, "Send mail..."));
			}
			catch (ActivityNotFoundException ex) {
				new AlertDialog.Builder(activity)
				.setMessage(Language.show(R.string.alert_message_no_mail_clients_found, new String[] {emailAddress}))
				.setTitle(Language.show(R.string.alert_title_error))
				.setPositiveButton(Language.show(R.string.btn_ok), null)
				.setCancelable(false)
				.show();
			}
		}
	}

	/**
	 * Contact customer service
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void contactCS(Activity activity, Map<String, String> additionalInfo) {
		// Needs the V5 controller to be initialized; when V5Controller.contactCS returns false the
		// request falls back to mailCS with the default address. Without V5 init the call does
		// nothing.
		if(isInit == true && isV5Init ==true) {
			if (V5Controller.contactCS(activity, additionalInfo) == false) {
				mailCS(activity, additionalInfo);
			}
		}
	}

	/**
	 * Show regular ad
	 */
	public static boolean showAd(Activity activity) {
		return showFullscreenAd(activity);
	}
	
	/**
	 * Show full screen ad
	 */
	public static boolean showFullscreenAd(Activity activity) {
		// Ad calls need init, loaded config and initAd, which only delayInit triggers once a uid
		// is also set; before that every ad method here returns false without calling
		// AdController.
		if(isInit==true && isAdInit==true && isConfigLoad==true) {
			Log.v("GarlaviaSdk showFullscreenAd");
			return AdController.showFullscreenAd(activity);
		}
		else {
			return false;
		}
	}

	/**
	 * Show interstitial ad
	 */
	public static boolean showInterstitialAd(Activity activity) {
		if(isInit==true && isAdInit==true && isConfigLoad==true) {
			Log.v("GarlaviaSdk showInterstitialAd");
			return AdController.showInterstitialAd(activity);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Show video ad
	 */
	public static boolean showVideoAd(Activity activity) {
		if(isInit==true && isAdInit==true && isConfigLoad==true) {
			Log.v("GarlaviaSdk showVideoAd");
			return AdController.showVideoAd(activity);
		}
		else {
			return false;
		}
	}

	/**
	 * Has interstitial ad
	 */
	public static boolean hasInterstitialAd(Activity activity) {
		if(isInit==true && isAdInit==true && isConfigLoad==true) {
			Log.v("GarlaviaSdk hasInterstitialAd");
			return AdController.hasInterstitialAd(activity);
		}
		else {
			return false;
		}
	}

	/**
	 * Has rewarded video ad
	 */
	public static boolean hasRewardedVideoAd(Activity activity) {
		if(isInit==true && isAdInit==true && isConfigLoad==true) {
			Log.v("GarlaviaSdk hasRewardedVideoAd");
			return AdController.hasRewardedVideoAd(activity);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Show rewarded video ad
	 */
	public static boolean showRewardedVideoAd(Activity activity, Callback callback) {
		if(isInit==true && isAdInit==true && isConfigLoad==true) {
			Log.v("GarlaviaSdk showRewardedVideoAd");
			return AdController.showRewardedVideoAd(activity, callback);
		}
		else {
			return false;
		}
	}

	/**
	 * Purchase with Google Billing
	 */
	public static void purchaseWithGoogleBilling(Activity activity, String productId, String custom, PurchaseCallback callback) {
		// Billing starts during init, so before init the callback receives failure with null
		// details.
		if (isInit == true && isGoogleBillingInit == true) {
			Log.v("GarlaviaSdk purchase");
			GoogleBillingController.purchase(activity, productId, custom, callback);
		}
		else {
			callback.onFinished(false, null, null);
		}
	}

	/**
	 * Subscribe with Google Billing
	 */
	public static void subscribeWithGoogleBilling(Activity activity, String productId, SubscribeCallback callback) {
		if (isInit == true && isGoogleBillingInit == true) {
			Log.v("GarlaviaSdk subscribe");
			GoogleBillingController.subscribe(activity, productId, callback);
		}
		else {
			callback.onFinished(false, null, null, null);
		}
	}

	/**
	 * Get subscription items status with Google Play
	 */
	public static void getSubscriptionItemsStatusWithGoogleBilling(Activity activity, ArrayList<String> items, GetSubscriptionItemsStatusCallback callback) {
		if (isInit == true && isGoogleBillingInit == true) {
			Log.v("GarlaviaSdk getSubscriptionItemsStatus");
			GoogleBillingController.getSubscriptionItemsStatus(activity, items, callback);
		}
		else {
			callback.onFinished((ArrayList) null);
		}
	}

	public static void getItemsDetailWithGoogleBilling(Activity activity, ArrayList<String> items, GetItemsDetailCallback callback) {
		if(isInit == true && isGoogleBillingInit == true) {
			Log.v("GarlaviaSdk getItemsDetailWithGoogleBilling");
			GoogleBillingController.getItemsDetail(activity, items, callback);
		}
		else {
			callback.onFinished((ArrayList) null);
		}
	}
	
	/**
	 * Login to Google Game
	 */
	public static void loginGoogleGame(Activity activity, final LoginCallback callback) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk loginGoogleGame");
			GoogleGameController.login(activity, new GoogleGameLoginCallback() {
				@Override
				public void onLogin(GoogleGameUser googleGameUser) {
					// A null user from the controller means the login failed; otherwise its fields
					// are passed on to the caller's callback.
					if (googleGameUser == null) {
						callback.onFinished(false, null, null, null, null);
					}
					else {
						callback.onFinished(true, googleGameUser.getPlayerId(), googleGameUser.getPlayerName(), googleGameUser.getPlayerAvaterUrl(), googleGameUser.getPlayerToken());
					}
				}
			});
		}
		else {
			callback.onFinished(false, null, null, null, null);
		}
	}

	/**
	 * Logout of Google Game
	 */
	public static void logoutGoogleGame(Activity activity) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk logoutGoogleGame");
			GoogleGameController.logout(activity);
		}
	}

	/**
	 * Report zone progression to all analytics
	 */
	public static void completeZone(Activity activity, int zone, double value) {
		// Example: zone 3 with value 7.5 sends "zone_3" with the rounded value 8 to GameAnalytics,
		// AppsFlyer and Google Analytics, and 7.5 unrounded as SCORE to Firebase; paths that are
		// not initialized are skipped.
		if (isInit == true) {
			Log.v("GarlaviaSdk completeZone");
			
			if (isGameAnalyticsInit) {
				GameAnalyticsController.addProgressionEnd(activity,"zone_" + zone, (int) Math.round(value));
			}
			if (isGoogleAnalyticsInit) {
				GoogleAnalyticsController.sendEvent(activity, "zone_" + zone, "complete", null, Math.round(value));
			}
			if (isAppsFlyerInit) {
				AppsFlyerController.addProgressionEnd(activity, "zone_" + zone, (int) Math.round(value));
			}
			if (isFirebaseInit) {
				Bundle eventParam = new Bundle();
				eventParam.putString("LEVEL", "zone_" + zone);
				eventParam.putDouble("SCORE", value);
				FirebaseController.logEvent("COMPLETE_ZONE", eventParam);
			}
		}
	}

	/**
	 * Unlock an achievement on Google Game
	 */
	public static void unlockGoogleGameAchievement(Activity activity, String achievementID) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk unlockGoogleGameAchievement");
			GoogleGameController.unlockAchievements(activity, achievementID);
		}
	}

	/**
	 * Submit score to Google Game Leaderboards
	 */
	public static void submitScoreToGoogleGame(Activity activity, String leaderboardID, double score) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk submitScoreToGoogleGame");
			GoogleGameController.submitScore(activity, leaderboardID, score);
		}
	}
	
	/**
	 * Show Google Game Leaderboards
	 */
	public static void showGoogleGameLeaderboard(Activity activity) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk showGoogleGameLeaderboard");
			GoogleGameController.showLeaderboard(activity);
		}
	}
	
	/**
	 * Show Google Game Achievements
	 */
	public static void showGoogleGameAchievement(Activity activity) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk showGoogleGameAchievement");
			GoogleGameController.showAchievement(activity);
		}
	}

	/**
	 * Is Google Game connected
	 */
	public static boolean isGoogleGameConnected(Activity activity) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk isGoogleGameConnected");
			return GoogleGameController.isSignedIn(activity);
		}
		else {
			return false;
		}
	}

	/**
	 * Get Google Game friend list
	 */
	public static void getGoogleGameFriendList(Activity activity, GetFriendListCallback callback) {
		if (isInit == true && isGoogleGameInit == true) {
			Log.v("GarlaviaSdk getFriendList");
			GoogleGameController.getFriendList(activity, callback);
		}
		else {
			callback.onFinished((ArrayList) null);
		}
	}

	/**
	 * Add notification task
	 */
	public static void addNotificationTask(Activity activity, String id, String icon, String title, String message, int delay, int repeatInterval) {
		if (isInit == true && isNotificationInit == true) {
			Log.v("GarlaviaSdk addNotificationTask");
			// The extra parameters are fixed to empty strings and false for every task added
			// through this method.
			NotificationController.addNotificationTask(id, icon, title, message, "", "", false, delay, repeatInterval);
		}
	}

	/**
	 * Remove notification task
	 */
	public static void removeNotificationTask(Activity activity, String id) {
		if (isInit == true && isNotificationInit == true) {
			Log.v("GarlaviaSdk removeNotificationTask");
			NotificationController.removeNotificationTask(id);
		}
	}

	/**
	 * Init Facebook
	 */
	private static boolean initFacebook(Activity activity) {
		// Requires the config flag and a non-empty app id; setting the flag afterwards keeps
		// delayInit from starting it a second time.
		if (isFacebookInit == false && isFacebookEnable == true && facebookAppId.compareTo("") != 0) {
			FacebookController.init(activity, facebookAppId);
			isFacebookInit = true;

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Init Google Analytics
	 */
	private static boolean initGoogleAnalytics(Activity activity, String googleAnalyticsTrackingId) {
		if (isGoogleAnalyticsInit == false && googleAnalyticsTrackingId.compareTo("") != 0) {
			GoogleAnalyticsController.init(activity, googleAnalyticsTrackingId);
			isGoogleAnalyticsInit = true;

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Init Game Analytics
	 */
	private static boolean initGameAnalytics(Activity activity, String gaGameKey, String gaSecretKey) {
		if (isGameAnalyticsInit == false && gaGameKey.compareTo("") != 0 && gaSecretKey.compareTo("") != 0) {
			GameAnalyticsController.init(activity, gaGameKey, gaSecretKey);
			isGameAnalyticsInit = true;

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Init V5
	 */
	private static boolean initV5(Activity activity) {
		// Starts only when the manifest meta-data has all three V5 keys; a missing meta-data
		// bundle throws, the trace is printed and V5 stays uninitialized, so false is returned.
		if(isV5Init == false){
			try {
		        ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		        Bundle bundle = app.metaData;
	
				if (bundle.containsKey("V5_SITE") && bundle.containsKey("V5_ACCOUNT") && bundle.containsKey("V5_APPID")) {
					V5Controller.init(activity);
					isV5Init = true;
					
					return true;
				}
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		
		return false;
	}

	/**
	 * Init Apps Flyer
	 */
	private static boolean initAppsFlyer(Activity activity, String appsFlyerDevKey) {
		if (isAppsFlyerInit == false && appsFlyerDevKey.compareTo("") != 0) {
			AppsFlyerController.init(activity, appsFlyerDevKey);
			isAppsFlyerInit = true;

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Init Google Game
	 */
	private static boolean initGoogleGame(Activity activity) {
		// This and the following initializers up to initFirebase, except initAd, are called
		// directly by init; the flag makes any repeat call return false.
		if (isGoogleGameInit == false) {
			GoogleGameController.init(activity);
			isGoogleGameInit = true;

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Init Google Billing
	 */
	private static boolean initGoogleBilling(Activity activity) {
		if (isGoogleBillingInit == false) {
			GoogleBillingController.init(activity);
			isGoogleBillingInit = true;

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Init Notification
	 */
	private static boolean initNotification(Activity activity) {
		if (isNotificationInit == false) {
			// Uses the application context rather than the given activity.
			NotificationController.init(applicationContext);
			isNotificationInit = true;
			
			return true;
		}
		else {
			return false;
		}
	}
	private static boolean initShare(Activity activity) {
		if (isShareInit == false) {
			ShareController.init();
			isShareInit = true;
			
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Called only from delayInit, with the ads_config object parsed by doConfig.
	 */
	private static boolean initAd(Activity activity, JSONObject adConfig) {
		if (isAdInit == false) {
			AdController.init(activity, adConfig);
			isAdInit = true;
			
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean initLogcat(Activity activity) {
		if (isLogcatInit == false) {
			LogcatController.init();
			isLogcatInit = true;
			
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean initHeartBeat(Activity activity) {
		if (isHeartBeatInit == false) {
			HeartBeatController.init();
			isHeartBeatInit = true;
			
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean initFirebase(Activity activity) {
		if (isFirebaseInit == false) {
			FirebaseController.init(activity);
			isFirebaseInit = true;
			
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Open app store
	 */
	public static void openAppStore(Activity activity, String packageName) {
		Util.openAppStore(activity, packageName);
	}

	/**
	 * Set debug mode
	 */
	public static void setDebugMode(boolean bool) {
		Log.setDebugMode(bool);
	}

	/**
	 * Add custom log
	 */
	public static void addLog(String tag, String log) {
		Log.v(tag, log);
	}

	public static void startRemoteLogging(Activity activity) {
		LogcatController.startCapture();
	}

	public static void stopRemoteLogging(Activity activity) {
		LogcatController.stopCapture();
	}

	/**
	 * Show toast
	 */
	public static void showToast(Activity activity, String message){
		// Cancels the previous toast so a new message replaces it instead of waiting behind it.
		if(toast!=null)
			toast.cancel();
		
		toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Counts offers the user can act on now: a DownloadOffer when recommended and not installed, a
	 * RewardedVideoAdOffer when an ad is ready, a FacebookInviteFriendOffer or RetentionOffer once
	 * its next time has passed, and a LikePageOffer when listable. Other cached types, such as
	 * RateOffer and CodeRedeemOffer, add nothing.
	 */
	public static int getOfferCount(Activity activity) {
		int count = 0;

		for (int i = 0; i < offerList.size(); i++) {
			Offer o = offerList.get(i);
			if (o instanceof DownloadOffer) {
				DownloadOffer offer = (DownloadOffer) o;
				if (offer.canShowInList(activity) && !Util.isAppInstalled(applicationContext, offer.getPackageName()) && offer.isRecommend()) {
					count++;
				}
			}
			else if (o instanceof RewardedVideoAdOffer) {
				RewardedVideoAdOffer offer = (RewardedVideoAdOffer) o;
				if (offer.canShowInList(activity) && AdController.hasRewardedVideoAd(activity)) {
					count++;
				}
			}
			else if (o instanceof FacebookInviteFriendOffer) {
				FacebookInviteFriendOffer offer = (FacebookInviteFriendOffer) o;
				if (offer.canShowInList(activity) && Util.getCurrentTimeStamp() >= offer.getNextRewardedShareTime()) {
					count++;
				}
			}
			else if (o instanceof RetentionOffer) {
				RetentionOffer offer = (RetentionOffer) o;
				if (offer.canShowInList(activity) && Util.getCurrentTimeStamp() >= offer.getNextRetentionTime()) {
					count++;
				}
			}
			else if (o instanceof LikePageOffer) {
				LikePageOffer offer = (LikePageOffer) o;
				if (offer.canShowInList(activity)) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * In-game alerts pass hasPlayed true and offerOnly true, which skips the purchase-discount
	 * prompt; lobby alerts use the caller's hasPlayed and allow that prompt.
	 */
	public static AlertMessage getInGameAlertMessage(Activity activity) {
		return getAlertMessage(activity, true, true);
	}

	public static AlertMessage getLobbyAlertMessage(Activity activity, boolean hasPlayed) {
		return getAlertMessage(activity, hasPlayed, false);
	}

	/**
	 * Checks prompts in a fixed priority and returns the first that qualifies, or null:
	 * notificationDownload, buffDownload, purchaseDiscount, likePage, newApp, contribution,
	 * watchVideo. Each timed prompt writes its stamp when it is returned, before the user answers,
	 * so its cooldown starts even if the prompt is declined.
	 */
	private static AlertMessage getAlertMessage(final Activity activity, boolean hasPlayed, boolean offerOnly) {
		Log.v("IN getAlertMessage, " + hasPlayed);
		boolean hasMessage = false;

		if (isInit) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);

			//Hint download app
			if(hasMessage == false && isUidSet == true && isConfigLoad == true && isOfferWallEnable == true && autoDownloadOfferId != 0) {
				DownloadOffer findDownloadOffer = null;
				// The loop keeps going after a match, so if several offers share the id the last
				// one wins.
				for (int i = 0; i < offerList.size(); i++) {
					Offer o = offerList.get(i);
					if (o instanceof DownloadOffer) {
						if(((DownloadOffer) o).getId() == autoDownloadOfferId)
							findDownloadOffer = (DownloadOffer) o;
					}
				}

				// This prompt stores no time stamp, so it is returned on every call until its
				// callback resets autoDownloadOfferId.
				if(findDownloadOffer!=null && findDownloadOffer.canShowInList(activity)){
					Log.v("return notification download alert");

					final DownloadOffer notificationDownloadOffer = findDownloadOffer;

					return new AlertMessage("notificationDownload",
							Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {getUnit()}),
							Language.show(R.string.btn_alert_message_collect),
							Language.show(R.string.btn_alert_message_give_up),
							null,
							new AlertMessageCallback() {
						@Override
						public void onFinished(Object... obj) {
							autoDownloadOfferId = 0;
							notificationDownloadOffer.onClickInList(activity);
						}
					});
				}
			}
			
			//Hint buff download
			int buffDownloadAlertTime = settings.getInt("buffDownloadAlertTime", 0);
			// With the default stamp of 0 the check passes once the current stamp reaches 86400;
			// example: a stored stamp of 1000 blocks this prompt until the current stamp reaches
			// 87400.
			if(hasMessage == false && isUidSet == true && isConfigLoad == true && isOfferWallEnable == true && Util.getCurrentTimeStamp() >= 86400 + buffDownloadAlertTime) {
				DownloadOffer findDownloadOffer = null;
				// Keeps the last DownloadOffer that has a buff time; that offer must then also be
				// listable and have status "available".
				for (int i = 0; i < offerList.size(); i++) {
					Offer o = offerList.get(i);
					if (o instanceof DownloadOffer) {
						if(((DownloadOffer) o).hasBuffTime())
							findDownloadOffer = (DownloadOffer) o;
					}
				}

				if(findDownloadOffer!=null && findDownloadOffer.canShowInList(activity) && findDownloadOffer.status.equals("available")){
					settings.edit().putInt("buffDownloadAlertTime", Util.getCurrentTimeStamp()).commit();

					Log.v("return buff download alert");

					final DownloadOffer buffDownloadOffer = findDownloadOffer;
					return new AlertMessage("buffDownload",
							Language.show(R.string.alert_message_ask_buff_download, new String[0]),
							Language.show(R.string.btn_redeem_prize),
							Language.show(R.string.btn_giveup_prize),
							null,
							new AlertMessageCallback() {
						@Override
						public void onFinished(Object... obj) {
							// The progress dialog cannot be cancelled and is dismissed on every
							// response path, including the JSON error below.
							final ProgressDialog progressDialog = ProgressDialog.show(activity, "", Language.show(R.string.dialog_message_processing), true, false);

							JSONObject json = new JSONObject();
							try {
								json.put("wall_id", buffDownloadOffer.getId());
								json.put("buff", "true");

								new API().request("offerwall_download_accept", json, new APICallback() {
									@Override
									public void onFinished(Object... object) {
										progressDialog.dismiss();

										final JSONObject json = (JSONObject) object[0];
										try {
											final boolean result = json.getBoolean("result");
											final String resultCode = json.getString("resultCode");
											final JSONObject data = json.getJSONObject("data");

											if (result) {
												// After a successful accept the store opens with the
												// app key as campaign; the thanks dialog waits one
												// second and is skipped if the activity is finishing
												// by then.
												Util.openAppStore(activity, buffDownloadOffer.getPackageName(), "utm_source=sdkvendor&utm_medium=offerwall&utm_campaign=" + appKey);

												handler.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (!activity.isFinishing()) {
															new AlertDialog.Builder(activity)
															.setMessage(Language.show(R.string.alert_message_buff_download_thanks_support))
															.setTitle(Language.show(R.string.alert_title_tips))
															.setPositiveButton(Language.show(R.string.btn_confirm), null)
															.setCancelable(false)
															.show();
														}
													}
												}, 1000);
											}
											else {
												if (!activity.isFinishing()) {
													new AlertDialog.Builder(activity)
													.setMessage(Language.show(R.string.alert_message_connection_error))
													.setTitle(Language.show(R.string.alert_title_error))
													.setPositiveButton(Language.show(R.string.btn_confirm), null)
													.setCancelable(false)
													.show();
												}
											}
										}
										catch (JSONException e) {
											if (!activity.isFinishing()) {
												new AlertDialog.Builder(activity)
												.setMessage(Language.show(R.string.alert_message_connection_error))
												.setTitle(Language.show(R.string.alert_title_error))
												.setPositiveButton(Language.show(R.string.btn_confirm), null)
												.setCancelable(false)
												.show();
											}
										}
									}
								});
							}
							catch (JSONException e) {
								progressDialog.dismiss();

								if (!activity.isFinishing()) {
									new AlertDialog.Builder(activity)
									.setMessage(Language.show(R.string.alert_message_connection_error))
									.setTitle(Language.show(R.string.alert_title_error))
									.setPositiveButton(Language.show(R.string.btn_confirm), null)
									.setCancelable(false)
									.show();
								}
							}
						}
					});
				}
			}
			
			//Hint purchase discount
			int purchaseDiscountAlertTime = settings.getInt("purchaseDiscountAlertTime", 0);
			// Needs hasPlayed, a lobby call and a gap of 86400 since this prompt was last
			// returned; it uses no uid, config or offer data.
			if(offerOnly == false && hasMessage == false && hasPlayed && Util.getCurrentTimeStamp() >= 86400 + purchaseDiscountAlertTime) {
				settings.edit().putInt("purchaseDiscountAlertTime", Util.getCurrentTimeStamp()).commit();

				Log.v("return purchaseDiscount");
				return new AlertMessage("purchaseDiscount",
						"%%PURCHASE_MESSAGE%%",
						Language.show(R.string.btn_buy),
						Language.show(R.string.btn_cancel),
						null,
						new AlertMessageCallback() {
					@Override
					public void onFinished(Object... obj) {
						
					}
				});
			}

			//Hint like page
			int likePageAlertTime = settings.getInt("likePageAlertTime", 0);
			// Example: with likePageAlertTime at 5000 the prompt can return only once the stamp
			// reaches 5600; the first listable LikePageOffer in the list is used.
			if(hasMessage == false && hasPlayed == true && isUidSet == true && isConfigLoad == true && isOfferWallEnable == true && Util.getCurrentTimeStamp() >= likePageAlertTime + 600) {
				for (int i = 0; i < offerList.size(); i++) {
					Offer o = offerList.get(i);
					if (o instanceof LikePageOffer) {
						final LikePageOffer offer = (LikePageOffer) o;
						if (offer.canShowInList(activity)) {
							settings.edit().putInt("likePageAlertTime", Util.getCurrentTimeStamp()).commit();

							Log.v("return likePage");
							return new AlertMessage("likePage",
									Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {getUnit()}),
									Language.show(R.string.btn_alert_message_collect),
									Language.show(R.string.btn_alert_message_give_up),
									null,
									new AlertMessageCallback() {
								@Override
								public void onFinished(Object... obj) {
									offer.onClickInList(activity);
								}
							});
						}
					}
				}
			}

			//Hint new app
			int newAppAlertTime = settings.getInt("newAppAlertTime", 0);
			if(hasMessage == false && hasPlayed == true && isUidSet == true && isConfigLoad == true && isOfferWallEnable == true && Util.getCurrentTimeStamp() >= newAppAlertTime + 600) {
				for (int i = 0; i < offerList.size(); i++) {
					Offer o = offerList.get(i);
					if (o instanceof DownloadOffer) {
						final DownloadOffer offer = (DownloadOffer) o;
						// Besides the shared gap of 600, each offer has its own key
						// askDownloadOffer_ plus its id with a gap of 86400, checked with a strict
						// greater-than; both stamps are written when the prompt is returned.
						int askDownloadOfferTime = settings.getInt("askDownloadOffer_" + offer.getId(), 0);
						if (!Util.isAppInstalled(applicationContext, offer.getPackageName())
								&& Util.getCurrentTimeStamp() > 86400 + askDownloadOfferTime && offer.isRecommend()) {
							settings.edit().putInt("newAppAlertTime", Util.getCurrentTimeStamp()).commit();

							settings.edit().putInt("askDownloadOffer_" + offer.getId(), Util.getCurrentTimeStamp()).commit();

							Log.v("return newApp");
							return new AlertMessage("newApp",
									Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {getUnit()}),
									Language.show(R.string.btn_alert_message_collect),
									Language.show(R.string.btn_alert_message_give_up),
									null,
									new AlertMessageCallback() {
								@Override
								public void onFinished(Object... obj) {
									Intent intent = new Intent(activity, OfferWallDownloadOfferActivity.class);
									intent.putExtra("wall_id", offer.getId());
									activity.startActivity(intent);
								}
							});
						}
					}
				}
			}

			//Hint contribution
			int contributionAlertTime = settings.getInt("contributionAlertTime", 0);
			int nextSignAvailableTime = settings.getInt("nextSignAvailableTime", 0);
			// nextSignAvailableTime is only read here; the prompt waits until that stored value
			// has passed and 600 since the last contribution prompt.
			if(hasMessage == false && Util.getCurrentTimeStamp() >= nextSignAvailableTime && Util.getCurrentTimeStamp() >= contributionAlertTime + 600 && hasPlayed && isUidSet && isConfigLoad && isOfferWallEnable) {
				settings.edit().putInt("contributionAlertTime", Util.getCurrentTimeStamp()).commit();

				Log.v("return contribution");
				return new AlertMessage("contribution",
						Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {getUnit()}),
						Language.show(R.string.btn_alert_message_collect),
						Language.show(R.string.btn_alert_message_give_up),
						null,
						new AlertMessageCallback() {
					@Override
					public void onFinished(Object... obj) {
						showContribtuion(activity);
					}
				});
			}

			//Hint watch video
			int watchVideoAlertTime = settings.getInt("watchVideoAlertTime", 0);
			// Unlike the offer-wall prompts this one needs no uid or offer wall, only rewarded
			// video enabled by config, loaded config and a ready ad.
			if(hasMessage == false && isRewardedVideoAdEnable && hasPlayed && isConfigLoad && AdController.hasRewardedVideoAd(activity) && Util.getCurrentTimeStamp() >= watchVideoAlertTime + 600) {
				settings.edit().putInt("watchVideoAlertTime", Util.getCurrentTimeStamp()).commit();

				Log.v("return watchVideo");
				return new AlertMessage(
						"watchVideo",
						Language.show(R.string.alert_message_ask_get_free_bonus, new String[] {getUnit()}),
						Language.show(R.string.btn_alert_message_collect),
						Language.show(R.string.btn_alert_message_give_up),
						null,
						new AlertMessageCallback() {
					@Override
					public void onFinished(Object... obj) {
						Intent intent = new Intent(activity, OfferWallRewardedVideoAdOfferActivity.class);
						intent.putExtra("isDirectAccess", true);
						activity.startActivity(intent);
					}
				});
			}
		}

		return null;
	}

	/**
	 * Sends a stored referrer and clears it right after issuing the request, without waiting for
	 * the reply, so each stored value is sent on one init only.
	 */
	static void logReferrer() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		final String referrer = settings.getString("referrer", "");

		if (!referrer.equals("")) {
			try {
				Log.v("Report referrer: " + referrer);
				JSONObject json = new JSONObject();
				json.put("referrer", referrer);

				new API().request("referrer_log", json, new APICallback() {
					@Override
					public void onFinished(Object... obj) {}
				});

				SharedPreferences.Editor editor = settings.edit();
				editor.putString("referrer", "");
				editor.commit();
			}
			catch (JSONException e) {

			}
		}
	}
	
	/**
	 * Copies the given configuration with the SDK language as locale and reapplies that language;
	 * before init the original object is returned unchanged.
	 */
	public static Configuration getNewConfiguration(Activity activity, Configuration oldConfig) {
		if (isInit) {
			Configuration configuration = new Configuration(oldConfig);
			configuration.locale = new Locale(lang);
	
			Language.setSystemLanguage(lang);
	
			return configuration;
		}
		else {
			return oldConfig;
		}
	}

	public static void onActivityStart(Activity activity) {
		if(isInit) {
			if (isGoogleAnalyticsInit) {
				GoogleAnalyticsController.onStart(activity);
			}
			
			if (isAdInit) {
				AdController.onStart(activity);
			}
		}
	}

	public static void onActivityStop(Activity activity) {
		if(isInit) {
			if (isGoogleAnalyticsInit) {
				GoogleAnalyticsController.onStop(activity);
			}
			
			if (isAdInit) {
				AdController.onStop(activity);
			}
			
			if (isGameAnalyticsInit) {
				GameAnalyticsController.onStop(activity);
			}
		}
	}

	/**
	 * isRunning changes even before init, while forwarding to a controller needs init and that
	 * controller's own flag.
	 */
	public static void onActivityPause(Activity activity) {
		isRunning = false;

		if(isInit) {
			if (isHeartBeatInit) {
				HeartBeatController.onPause(activity);
			}
			
			if (isAdInit) {
				AdController.onPause(activity);
			}
			
			if (isGameAnalyticsInit) {
				GameAnalyticsController.onPause(activity);
			}
		}
	}

	public static void onActivityResume(Activity activity) {
		isRunning = true;
		
		if(isInit) {
			// Reapplies the SDK language on every resume.
			Language.setSystemLanguage(lang);
			
			if (isHeartBeatInit) {
				HeartBeatController.onResume(activity);
			}
			
			if (isAdInit) {
				AdController.onResume(activity);
			}
			
			if (isGameAnalyticsInit) {
				GameAnalyticsController.onResume(activity);
			}
		}
	}

	public static void onActivityDestroy(Activity activity) {
		if(isInit) {
			if (isAdInit) {
				AdController.onDestroy(activity);
			}
		}
	}

	public static void onStart(Activity activity) {
		if(isInit) {

		}
	}

	public static void onStop(Activity activity) {
		if(isInit) {

		}
	}

	public static void onPause(Activity activity) {
		if(isInit) {

		}
	}

	public static void onResume(Activity activity) {
		if(isInit) {

		}
	}

	/**
	 * Only billing is released here; ad cleanup is done in onActivityDestroy.
	 */
	public static void onDestroy(Activity activity) {
		if(isInit){
			if (isGoogleBillingInit) {
				GoogleBillingController.onDestroy(activity);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void fetchAdvertisingId(final Activity activity, final Callback callback){
		AsyncTask<Void, Void, String> adTask = new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... params) {
                String advertisingId = null;

                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient
                            .getAdvertisingIdInfo(activity);
                    if(!info.isLimitAdTrackingEnabled())
                    	advertisingId = info.getId();
                }  catch (IllegalStateException e) {
                } catch (GooglePlayServicesRepairableException e) {
                } catch (IOException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                } catch (Exception e) {
                } 


                return advertisingId;
            }

            // Runs on the main thread; the callback fires whether or not an id was found.
            @Override
            protected void onPostExecute(String advertisingId) {
            	if(advertisingId!=null)
            		GarlaviaSdk.advertisingId = advertisingId;
                
                if(callback != null)
                	callback.onFinished();
            }

        };
        
        // From HONEYCOMB on, execute would use the serial executor, so the thread pool is chosen
        // explicitly and the lookup does not wait behind other tasks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            adTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            adTask.execute();
	}
}
