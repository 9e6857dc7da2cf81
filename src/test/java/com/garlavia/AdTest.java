/*
 * Drives the SDK's ad calls under Robolectric against the server's ads_config. It checks which
 * network and ad type each show reports, how often each network logs a "show" line, and when calls
 * are refused. pass moves the main looper's clock so cooldowns expire. adShow waits for and reads
 * the server's ad_show requests, shown counts log lines, and setOnline swaps the active network
 * info. Every SDK test starts from TestSupport's init so config and uid are in place first; the
 * last test checks AdNetworkConfig directly.
 */
package com.garlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Ads through GarlaviaSdk, with the stand-in server's ads_config: interstitials admob
 * (cap 3), chartboost, appodeal; video unityads; rewarded chartboost (cap 3), unityads, appodeal;
 * start_cd_time 0, cd_time 30.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	/** Runs the main looper with the clock moved on; the ad cooldowns use the uptime clock. */
	private static void pass(int seconds) {
		// idleFor advances the looper's clock and runs every task that comes due, so a cooldown
		// measured on that clock ends; pass(31) steps past the 30-second cd_time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits for the n-th ad_show report and returns "network type" of the last one. */
	private static String adShow(int n) {
		// Waits until at least n reports exist, then demands exactly n, so an extra report from a
		// call meant to be refused fails the test. For example, adShow(2) after two shows returns
		// the second report as "admob interstitial".
		assertTrue(TestSupport.waitFor(() -> TestSupport.server.requests("ad_show").size() >= n));
		List<JSONObject> shows = TestSupport.server.requests("ad_show");
		assertEquals(n, shows.size());
		// n counts from 1, so report n sits at index n - 1.
		JSONObject params = shows.get(n - 1).optJSONObject("params");
		return params.optString("ad_network") + " " + params.optString("ad_type");
	}

	/** How often the stand-in with this log tag showed an ad. */
	private static int shown(String tag) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only messages starting with "show " count; any other line logged under the same tag
			// is skipped.
			if (item.msg.startsWith("show ")) {
				count++;
			}
		}
		return count;
	}

	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A CONNECTED Wi-Fi NetworkInfo makes the device online; null leaves no active network at
		// all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void interstitialShowsReportsAndCoolsDown() throws Exception {
		Activity activity = TestSupport.initAndSetUid("u1");
		// One second runs the queued work of init and setUid before the first ad call.
		pass(1);

		assertTrue(GarlaviaSdk.hasInterstitialAd(activity));
		assertTrue(GarlaviaSdk.showInterstitialAd(activity));
		assertEquals("admob interstitial", adShow(1));
		assertEquals(1, shown("AdmobStandIn"));

		// Inside cd_time (30 s) every non-rewarded call is refused and nothing is reported.
		assertFalse(GarlaviaSdk.hasInterstitialAd(activity));
		assertFalse(GarlaviaSdk.showInterstitialAd(activity));
		assertFalse(GarlaviaSdk.showFullscreenAd(activity));
		// The clock moves on so any report a refused call might still post has time to arrive
		// before the count is checked.
		pass(1);
		assertEquals(1, TestSupport.server.requests("ad_show").size());
	}

	@Test
	public void videoFullscreenAndShowAdPickTheirNetworks() throws Exception {
		Activity activity = TestSupport.initAndSetUid("u1");
		pass(1);

		assertTrue(GarlaviaSdk.showVideoAd(activity));
		assertEquals("unityads video", adShow(1));
		assertEquals(1, shown("UnityAdsStandIn"));

		// Each 31-second pass puts the clock past cd_time 30 since the last show, so the next
		// non-rewarded call is not refused by the cooldown.
		pass(31);
		assertTrue(GarlaviaSdk.showFullscreenAd(activity));
		// showFullscreenAd and showAd both land on the admob interstitial, the first interstitial
		// entry, while it is still under its cap.
		assertEquals("admob interstitial", adShow(2));

		pass(31);
		assertTrue(GarlaviaSdk.showAd(activity));
		assertEquals("admob interstitial", adShow(3));
		assertEquals(2, shown("AdmobStandIn"));
	}

	@Test
	public void entryPastItsCapIsSkippedForTheNext() throws Exception {
		Activity activity = TestSupport.initAndSetUid("u1");
		// Each round passes 31 seconds first so cd_time never refuses; three shows use up admob's
		// cap of 3.
		for (int i = 1; i <= 3; i++) {
			pass(31);
			assertTrue(GarlaviaSdk.showInterstitialAd(activity));
			assertEquals("admob interstitial", adShow(i));
		}
		pass(31);
		// With admob at its cap, the fourth interstitial moves to chartboost, the next entry in
		// the list.
		assertTrue(GarlaviaSdk.showInterstitialAd(activity));
		assertEquals("chartboost interstitial", adShow(4));
		assertEquals(1, shown("ChartboostStandIn"));
	}

	@Test
	public void rewardedVideoCallsBackWatchedToTheEnd() throws Exception {
		Activity activity = TestSupport.initAndSetUid("u1");
		final List<Object> results = new ArrayList<Object>();
		Callback callback = new Callback() {
			@Override
			public void onFinished(Object... obj) {
				results.add(obj[0]);
			}
		};

		// chartboost (cap 3) three times, then unityads; no cooldown between rewarded videos.
		for (int i = 1; i <= 4; i++) {
			assertTrue(GarlaviaSdk.hasRewardedVideoAd(activity));
			assertTrue(GarlaviaSdk.showRewardedVideoAd(activity, callback));
			final int n = i;
			// The callback comes asynchronously; waiting for exactly n answers ties each
			// Boolean.TRUE to its own show.
			assertTrue(TestSupport.waitFor(() -> results.size() == n));
			assertEquals(Boolean.TRUE, results.get(i - 1));
		}
		assertEquals(3, shown("ChartboostStandIn"));
		assertEquals(1, shown("UnityAdsStandIn"));
		// Rewarded shows send no ad_show report to the server.
		assertEquals(0, TestSupport.server.requests("ad_show").size());
	}

	@Test
	public void offlineMissShowsNoNetworkDialogAndAdsLoadOnceOnline() throws Exception {
		// The device goes offline before init, so the networks' first loads find no connection.
		setOnline(false);
		Activity activity = TestSupport.initAndSetUid("u1");
		pass(1);

		assertFalse(GarlaviaSdk.hasInterstitialAd(activity));
		assertFalse(GarlaviaSdk.hasRewardedVideoAd(activity));
		// A rewarded miss returns false without any dialog; only the interstitial miss below opens
		// the no-network alert.
		assertFalse(GarlaviaSdk.showRewardedVideoAd(activity, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(GarlaviaSdk.showInterstitialAd(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Language.show(R.string.alert_message_ad_no_network), shadowOf(dialog).getMessage().toString());

		// The networks retry their loads; once online, the ads are there again.
		setOnline(true);
		// Moving the clock lets the networks' scheduled load retries run now that a connection
		// exists.
		pass(31);
		assertTrue(GarlaviaSdk.hasInterstitialAd(activity));
		assertTrue(GarlaviaSdk.hasRewardedVideoAd(activity));
	}

	@Test
	public void everyAdCallIsFalseBeforeSetUid() throws Exception {
		// initSdk sets no uid, so every ad call has to refuse.
		Activity activity = TestSupport.initSdk();
		pass(1);
		assertNoAdCall(activity);
	}

	@Test
	public void everyAdCallIsFalseBeforeConfig() throws Exception {
		TestSupport.reset();
		// With the server failing, config_get never succeeds, so isConfigLoad stays false even
		// with a uid set.
		TestSupport.startServer().setFailing(true);
		Activity activity = TestSupport.hostActivity();
		assertTrue(GarlaviaSdk.init(activity, TestSupport.APP_KEY, TestSupport.SECRET, "en", TestSupport.listener));
		GarlaviaSdk.setUid(activity, "u1");
		pass(1);
		assertFalse(GarlaviaSdk.isConfigLoad);
		assertNoAdCall(activity);
	}

	/**
	 * Calls every ad entry point, expects false from each, and expects none of them to have opened
	 * an alert dialog.
	 */
	private static void assertNoAdCall(Activity activity) {
		assertFalse(GarlaviaSdk.hasInterstitialAd(activity));
		assertFalse(GarlaviaSdk.hasRewardedVideoAd(activity));
		assertFalse(GarlaviaSdk.showInterstitialAd(activity));
		assertFalse(GarlaviaSdk.showVideoAd(activity));
		assertFalse(GarlaviaSdk.showFullscreenAd(activity));
		assertFalse(GarlaviaSdk.showAd(activity));
		assertFalse(GarlaviaSdk.showRewardedVideoAd(activity, null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void networkConfigCapAndCooldowns() {
		// As these cases show: after a show, the fifth argument blocks canShowAd; after a click,
		// the sixth blocks it; the seventh caps the number of shows. With 2 here, the second
		// commitShow reaches the cap.
		AdNetworkConfig capped = new AdNetworkConfig("admob", "interstitial", 0, 0, 0, 0, 2, true);
		capped.commitShow();
		// cd_time 0: the cooldown ends inclusively, at the show's own second.
		assertTrue(capped.canShowAd());
		capped.commitShow();
		assertFalse(capped.canShowAd());

		// A cap of 0 sets no limit, so five shows still leave canShowAd true.
		AdNetworkConfig unlimited = new AdNetworkConfig("appodeal", "interstitial", 0, 0, 0, 0, 0, true);
		for (int i = 0; i < 5; i++) {
			unlimited.commitShow();
		}
		assertTrue(unlimited.canShowAd());

		AdNetworkConfig cooling = new AdNetworkConfig("chartboost", "interstitial", 0, 0, 60, 0, 0, true);
		cooling.commitShow();
		assertFalse(cooling.canShowAd());

		AdNetworkConfig clicked = new AdNetworkConfig("chartboost", "interstitial", 0, 0, 0, 60, 0, true);
		assertTrue(clicked.canShowAd());
		clicked.clicked();
		assertFalse(clicked.canShowAd());

		// With the last argument false, canShowAd is false even before any show.
		assertFalse(new AdNetworkConfig("admob", "interstitial", 0, 0, 0, 0, 0, false).canShowAd());
	}
}
