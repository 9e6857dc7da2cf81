/*
 * Covers the SDK's core services against the test server: init and its config fetch with backoff
 * and cache, the device id, languages, uid changes, and crash reports with captured logcat. It
 * also covers referrers, heartbeats, the store link, toasts and the signed API. setUp resets SDK
 * state and starts a fresh server before each test, so counters, prefs and requests do not carry
 * over. Requests run off the test thread, so checks poll with waitFor; timed behaviour is driven
 * by moving the main looper's clock.
 */
package com.garlavia;

import static com.garlavia.TestSupport.server;
import static com.garlavia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private SharedPreferences prefs() {
		// The app's default preferences, where the SDK keeps openCount, config and referrer.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.startServer();
	}

	@Test
	public void initReportsDeviceLoadsUserCachesConfigAndRefusesBadCalls() throws Exception {
		Activity activity = TestSupport.hostActivity();
		// An empty app key, an empty secret or a null listener each make init return false.
		assertFalse(GarlaviaSdk.init(activity, "", TestSupport.SECRET, "en", TestSupport.listener));
		assertFalse(GarlaviaSdk.init(activity, TestSupport.APP_KEY, "", "en", TestSupport.listener));
		assertFalse(GarlaviaSdk.init(activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", null));

		assertTrue(GarlaviaSdk.init(activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", TestSupport.listener));
		// init returns before its network work ends, so the test waits for the fetched config and
		// both device requests.
		assertTrue(waitFor(() -> GarlaviaSdk.isConfigFetch && !server.requests("device_report").isEmpty()
				&& !server.requests("device_user_info_get").isEmpty()));
		assertEquals(1, server.requests("config_get").get(0).getJSONObject("params").getInt("open_count"));
		// On the first launch open_count is 1, both as sent in config_get and as stored.
		assertEquals(1, prefs().getInt("openCount", 0));
		// The fetched config is cached in prefs, and unitEn comes from its unit_en.
		assertEquals(new JSONObject(prefs().getString("config", "")).getString("unit_en"), GarlaviaSdk.unitEn);
		assertTrue(GarlaviaSdk.isHeartBeatInit && GarlaviaSdk.isGoogleBillingInit && GarlaviaSdk.isNotificationInit
				&& GarlaviaSdk.isShareInit && GarlaviaSdk.isFirebaseInit && GarlaviaSdk.isGoogleGameInit);
		assertTrue(GarlaviaSdk.isGoogleAnalyticsInit && GarlaviaSdk.isGameAnalyticsInit && GarlaviaSdk.isAppsFlyerInit);
		// A second init after a successful one is refused.
		assertFalse(GarlaviaSdk.init(activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", TestSupport.listener));
	}

	@Test
	public void configRetriesWithBackoffUpToSixtySeconds() throws Exception {
		server.setFailing(true);
		Activity activity = TestSupport.hostActivity();
		GarlaviaSdk.init(activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", TestSupport.listener);
		// The delay doubles from 2 seconds per failure and is held at 60: 2, 4, 8, 16, 32, then 64
		// becomes 60.
		int[] expected = {2, 4, 8, 16, 32, 60, 60};
		for (int i = 0; i < expected.length; i++) {
			// The i+1-th failed answer is handled and its retry scheduled before the clock moves.
			assertTrue(TestSupport.waitForAnswers("config_get", i + 1));
			assertEquals(expected[i], GarlaviaSdk.fetchConfigRetryTime);
			// Moving the clock by exactly the current delay fires the next config_get retry.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(expected[i]));
		}
		// The eighth answer, after the last 60-second wait, still fails, so no config is loaded.
		assertTrue(TestSupport.waitForAnswers("config_get", expected.length + 1));
		assertFalse(GarlaviaSdk.isConfigLoad);

		server.setFailing(false);
		// Once the server answers again, the next 60-second retry succeeds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(waitFor(() -> GarlaviaSdk.isConfigFetch));
	}

	@Test
	public void cachedConfigIsUsedWhenServerFailsAndBadOneRefused() throws Exception {
		server.setFailing(true);
		// A cached config holding only unit_en is not loaded: after the first failure isConfigLoad
		// stays false.
		prefs().edit().putString("config", "{\"unit_en\":\"coins\"}").commit();
		GarlaviaSdk.init(TestSupport.hostActivity(), TestSupport.APP_KEY, TestSupport.SECRET, "en", TestSupport.listener);
		// fetchConfigRetryTime reaching 2 marks that the first failed answer has been handled.
		assertTrue(waitFor(() -> GarlaviaSdk.fetchConfigRetryTime == 2));
		assertFalse(GarlaviaSdk.isConfigLoad);

		// The config an earlier launch cached: the one the server hands out.
		String data = new Scanner(getClass().getClassLoader().getResourceAsStream("standin-server.json"), "UTF-8").useDelimiter("\\A").next();
		prefs().edit().putString("config", new JSONObject(data).getJSONObject("config").toString()).commit();
		// With a full config now cached, one second of clock lets the SDK load it while the server
		// still fails. Config counts as loaded but not fetched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(waitFor(() -> GarlaviaSdk.isConfigLoad));
		assertFalse(GarlaviaSdk.isConfigFetch);
		assertEquals("coins", GarlaviaSdk.unitEn);
	}

	@Test
	public void deviceIdIsKeptAcrossLaunches() throws Exception {
		Activity activity = TestSupport.hostActivity();
		String id = GarlaviaSdk.getDeviceId(activity);
		assertTrue(Util.isUUIDValid(id));
		// Clearing the in-memory id makes getDeviceId read the stored one again, which must match
		// the first.
		GarlaviaSdk.deviceId = "";
		assertEquals(id, GarlaviaSdk.getDeviceId(activity));
	}

	@Test
	public void setLangSwitchesStringsAndRefusesOthers() throws Exception {
		Activity activity = TestSupport.initSdk();
		assertEquals("OK", Language.show(R.string.btn_confirm));
		assertTrue(GarlaviaSdk.setLang(activity, "zh"));
		assertEquals("确定", Language.show(R.string.btn_confirm));
		// The argument array fills the placeholder in the zh string.
		assertEquals("想免费获得金币吗？", Language.show(R.string.alert_message_ask_get_free_bonus, new String[]{"金币"}));
		// An unsupported language returns false and leaves lang as it was.
		assertFalse(GarlaviaSdk.setLang(activity, "fr"));
		assertEquals("zh", GarlaviaSdk.lang);
		assertTrue(GarlaviaSdk.setLang(activity, "en"));
		assertEquals("Connection error. Please try again later.", Language.show(activity, R.string.alert_message_connection_error));
	}

	@Test
	public void setUidFetchesUserConfigCachesOffersAndResetsOnChange() throws Exception {
		Activity activity = TestSupport.initAndSetUid("player-1");
		// setUid sends the uid as a top-level field of config_user_get, not inside params.
		assertEquals("player-1", server.requests("config_user_get").get(0).getString("uid"));
		assertFalse(GarlaviaSdk.offerList.isEmpty());

		// Values set by hand so the uid change can be seen to reset them.
		GarlaviaSdk.userPurchaseCount = 5;
		GarlaviaSdk.userShouldShowAd = false;
		assertTrue(GarlaviaSdk.setUid(activity, "player-2"));
		assertEquals(0, GarlaviaSdk.userPurchaseCount);
		assertTrue(GarlaviaSdk.userShouldShowAd);
		// The new uid starts another user config fetch, so isUserConfigFetch stays false until
		// that answer arrives.
		assertFalse(GarlaviaSdk.isUserConfigFetch);
		// The same uid again, in another String, while that fetch runs: its answer still counts.
		assertTrue(GarlaviaSdk.setUid(activity, new String("player-2")));
		assertTrue(waitFor(() -> GarlaviaSdk.isUserConfigFetch));
		// An empty uid is refused.
		assertFalse(GarlaviaSdk.setUid(activity, ""));
	}

	@Test
	public void crashReportsCarryCustomLogAndCapturedLogcat() throws Exception {
		Activity activity = TestSupport.initSdk();

		GarlaviaSdk.addLog("game", "level 3 started");
		GarlaviaSdk.startRemoteLogging(activity);
		// Capture runs asynchronously, so the line is logged again on every poll until it shows up
		// in the captured details.
		assertTrue(waitFor(() -> {
			android.util.Log.i("Game", "captured line");
			return LogcatController.getLogCatDetails().contains("captured line");
		}));
		GarlaviaSdk.stopRemoteLogging(activity);

		RuntimeException crash = new RuntimeException("boom");
		// Calling the default handler runs the SDK's crash handling: the exception also reaches
		// the handler recorded in platformCrashes, and an exception_log request is sent.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(crash, TestSupport.platformCrashes.get(0));
		assertTrue(waitFor(() -> !server.requests("exception_log").isEmpty()));
		JSONObject report = server.requests("exception_log").get(0).getJSONObject("params");
		assertEquals("RuntimeException", report.getString("name"));
		assertTrue(report.getString("message").contains("boom"));
		// custom_log carries addLog entries as "tag: message".
		assertTrue(report.getString("custom_log").contains("game: level 3 started"));
		assertTrue(report.getString("log").contains("captured line"));
		// After the report, the captured logcat details are empty.
		assertEquals("", LogcatController.getLogCatDetails());
	}

	@Test
	public void referrerFromDeepLinkAndBroadcastIsStoredAndLoggedOnce() throws Exception {
		TestSupport.initSdk();
		ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
		// A launcher activity is registered so DeepLinkActivity has an app launch intent to start
		// before it finishes.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garlavia://open?utm_source=news&utm_campaign=spring"));
		DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).create().get();
		assertTrue(deepLink.isFinishing());
		assertEquals(launcher, shadowOf(deepLink).getNextStartedActivity().getComponent());
		assertTrue(waitFor(() -> server.requests("referrer_log").size() == 1));
		// The referrer sent is rebuilt from the link's query, here with utm_campaign first. Once
		// it has been logged, prefs hold no referrer.
		assertEquals("utm_campaign=spring&utm_source=news", server.requests("referrer_log").get(0).getJSONObject("params").getString("referrer"));
		assertEquals("", prefs().getString("referrer", ""));

		Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// An INSTALL_REFERRER broadcast to the app's own package logs its referrer extra as the
		// second referrer_log.
		RuntimeEnvironment.getApplication().sendBroadcast(broadcast.putExtra("referrer", "utm_source=fb"));
		assertTrue(waitFor(() -> server.requests("referrer_log").size() == 2));
		assertEquals("utm_source=fb", server.requests("referrer_log").get(1).getJSONObject("params").getString("referrer"));
	}

	@Test
	public void heartbeatKeepsSessionAndStopsWhilePaused() throws Exception {
		Activity activity = TestSupport.initSdk();
		assertTrue(TestSupport.waitForAnswers("heartbeat_beat", 1));
		// The first beat follows init; 60 seconds of clock brings the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(waitFor(() -> server.requests("heartbeat_beat").size() == 2));
		String session = server.requests("heartbeat_beat").get(1).getJSONObject("params").getString("session_id");
		assertNotEquals("", session);

		GarlaviaSdk.onActivityPause(activity);
		// While paused, 180 seconds of clock produce no beat; waitFor(() -> false) runs its full
		// wait so any late request lands before the count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		waitFor(() -> false);
		assertEquals(2, server.requests("heartbeat_beat").size());

		GarlaviaSdk.onActivityResume(activity);
		// Resuming beats at once and keeps the session_id of the earlier beat.
		assertTrue(waitFor(() -> server.requests("heartbeat_beat").size() == 3));
		assertEquals(session, server.requests("heartbeat_beat").get(2).getJSONObject("params").getString("session_id"));
	}

	@Test
	public void storeLinkAndOneToastAtATime() throws Exception {
		Activity activity = TestSupport.initSdk();
		GarlaviaSdk.openAppStore(activity, "com.example.game");
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

		GarlaviaSdk.showToast(activity, "first");
		Toast first = GarlaviaSdk.toast;
		GarlaviaSdk.showToast(activity, "second");
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		// Showing a second toast cancels the one kept in GarlaviaSdk.toast.
		assertTrue(shadowOf(first).isCancelled());
	}

	@Test
	public void apiSignsRequestsAndGivesAnswerWithoutResultOnFailure() throws Exception {
		TestSupport.initSdk();
		final List<JSONObject> answers = new ArrayList<JSONObject>();
		APICallback callback = new APICallback() {
			@Override
			public void onFinished(Object... obj) {
				answers.add((JSONObject) obj[0]);
			}
		};
		// Whole seconds; the time field signed into the request must lie between this and the
		// moment the answer is checked.
		long before = System.currentTimeMillis() / 1000;
		new API().request("config_user_get", new JSONObject(), callback);
		assertTrue(waitFor(() -> answers.size() == 1));
		assertTrue(answers.get(0).getBoolean("result"));
		long time = server.requests("config_user_get").get(0).getLong("time");
		assertTrue(time + " not in " + before + "..now", before <= time && time <= System.currentTimeMillis() / 1000);
		// With a wrong secret the server still answers, but with result false.
		GarlaviaSdk.secret = "wrong";
		new API().request("config_user_get", new JSONObject(), callback);
		assertTrue(waitFor(() -> answers.size() == 2));
		assertFalse(answers.get(1).getBoolean("result"));

		server.setFailing(true);
		new API().request("config_user_get", new JSONObject(), callback);
		assertTrue(waitFor(() -> answers.size() == 3));
		// When the server fails, the callback still runs, with an answer that has no result field;
		// apiPostProcess(null) likewise gives an empty object.
		assertFalse(answers.get(2).has("result"));
		assertEquals(0, API.apiPostProcess(null).length());
	}
}
