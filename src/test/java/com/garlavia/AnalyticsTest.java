/*
 * Checks that SDK calls fan out to every analytics library by reading each library's recorded
 * entries and the last Tracker hit. clear empties all four records so only entries made by the
 * call under test remain, and lastHit reads the newest hit. The Firebase test calls
 * FirebaseController directly to show which event and parameter names pass its mapping and that
 * nothing is sent before its init.
 */
package com.garlavia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static void clear() {
        // Clearing after init drops the entries init and setUid already made, so later checks see
        // only the call under test.
        GameAnalytics.recorded.clear();
        Tracker.hits.clear();
        AppsFlyerLib.recorded.clear();
        FirebaseAnalytics.recorded.clear();
    }

    private static Map<String, String> lastHit() {
        // The newest hit is the list's last element; with no hits recorded this throws.
        return Tracker.hits.get(Tracker.hits.size() - 1);
    }

    @Test
    public void setUidLoginReachesEveryAnalytics() throws Exception {
        Activity activity = TestSupport.initSdk();
        clear();
        GarlaviaSdk.setUid(activity, "u7");
        // GameAnalytics and AppsFlyer entries end with the device id as user, so the expected
        // strings append it.
        String user = " user=" + GarlaviaSdk.getDeviceId(activity);

        assertEquals("event", lastHit().get("hitType"));
        assertEquals("account/login/u7", lastHit().get("category") + "/" + lastHit().get("action") + "/" + lastHit().get("label"));
        assertEquals("UA-00000000-1", lastHit().get("trackingId"));
        assertTrue(GameAnalytics.recorded.contains("design account:login:u7" + user));
        assertTrue(AppsFlyerLib.recorded.contains("event af_login {UID=u7}" + user + " currency=HKD"));
        assertTrue(FirebaseAnalytics.recorded.contains("event login {uid=u7}"));
        assertTrue(FirebaseAnalytics.recorded.contains("property uid=u7"));
    }

    @Test
    public void completeZoneReachesEveryAnalyticsWithRoundedScore() throws Exception {
        Activity activity = TestSupport.initAndSetUid("u1");
        String user = " user=" + GarlaviaSdk.getDeviceId(activity);
        clear();
        // A score of 12.6 rounds to 13 for GameAnalytics, the Tracker value and AppsFlyer's
        // af_score, while Firebase receives the raw 12.6.
        GarlaviaSdk.completeZone(activity, 3, 12.6);

        assertTrue(GameAnalytics.recorded.contains("progression Complete zone_3 13" + user));
        assertEquals("zone_3/complete/13", lastHit().get("category") + "/" + lastHit().get("action") + "/" + lastHit().get("value"));
        assertNull(lastHit().get("label"));
        assertTrue(AppsFlyerLib.recorded.contains("event COMPLETE_ZONE {af_level=zone_3, af_score=13}" + user + " currency=HKD"));
        assertTrue(FirebaseAnalytics.recorded.contains("event post_score {level=zone_3, score=12.6}"));

        // A negative score is a failed zone for GameAnalytics.
        GarlaviaSdk.completeZone(activity, 4, -2.4);
        // -2.4 rounds to -2 and, being negative, is logged as Fail rather than Complete.
        assertTrue(GameAnalytics.recorded.contains("progression Fail zone_4 -2" + user));
    }

    @Test
    public void firebaseSendsOnlyMappedEventsAndParams() throws Exception {
        TestSupport.reset();
        FirebaseAnalytics.recorded.clear();
        // Before FirebaseController.init these calls record nothing.
        FirebaseController.logEvent("LOGIN", null);
        FirebaseController.setUserProperty("UID", "x");
        assertTrue("nothing before init", FirebaseAnalytics.recorded.isEmpty());

        Activity activity = TestSupport.hostActivity();
        FirebaseController.init(activity);
        // Init records the deviceId user property first, then an app_open event with no params.
        assertEquals("property deviceId=" + GarlaviaSdk.getDeviceId(activity), FirebaseAnalytics.recorded.get(0));
        assertEquals("event app_open {}", FirebaseAnalytics.recorded.get(1));
        FirebaseAnalytics.recorded.clear();

        Bundle params = new Bundle();
        params.putString("LEVEL", "zone_1");
        params.putInt("GAME_PLAY_COUNT", 2);
        params.putString("COINS", "5");
        FirebaseController.logEvent("SIGN_UP", params);
        FirebaseController.logEvent("PURCHASE", params);
        FirebaseController.logEvent("LOGIN", params);
        FirebaseController.setUserProperty("SCORE", "9");
        FirebaseController.setUserProperty("COINS", "5");
        // Only SIGN_UP, LOGIN and the SCORE property come through, with lowercase names; PURCHASE,
        // the COINS param and the COINS property are dropped.
        assertEquals("[event sign_up {game_play_count=2, level=zone_1}, event login {game_play_count=2, level=zone_1}, property score=9]",
                FirebaseAnalytics.recorded.toString());
    }
}
