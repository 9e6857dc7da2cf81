/*
 * Tests the Facebook integration after SDK init. A login made from the share screen is stored,
 * sent with device_user_info_update and passed on to Appodeal as the gender. Purchases are
 * recorded only once FacebookController is available, and a deferred app link's utm parameters are
 * reported as the referrer. setUp clears the access token, profile, deferred link, recorded events
 * and Appodeal gender, because all of them are held statically and would otherwise carry over from
 * an earlier test.
 */
package com.garlavia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.net.Uri;

import com.appodeal.ads.UserSettings;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Before
	public void setUp() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		AppLinkData.setDeferredTargetUri(null);
		AppEventsLogger.events.clear();
		UserSettings.gender = null;
	}

	static Activity start() throws Exception {
		Activity host = TestSupport.initAndSetUid("fb_user");
		// start returns only after FacebookController reports available, which is the point from
		// which purchases are recorded.
		assertTrue(TestSupport.waitFor(() -> FacebookController.isAvailable()));
		return host;
	}

	@Test
	public void loginStoresProfileSyncsItAndGivesAppodealTheGender() throws Exception {
		Activity host = start();
		ShareTest.install("com.facebook.katana");
		List<Boolean> results = new ArrayList<Boolean>();
		Activity activity = ShareTest.share(host, null, results);
		activity.findViewById(R.id.ShareFacebookLayout).performClick();
		// The login answers with RESULT_OK and the two read permissions, which starts the profile
		// fetch and sync checked below.
		ShareTest.login(activity, Activity.RESULT_OK, "public_profile", "email");

		// The sync runs asynchronously, so the test waits until the server has recorded at least
		// one update request.
		assertTrue(TestSupport.waitFor(() -> !TestSupport.server.requests("device_user_info_update").isEmpty()));
		JSONObject sent = TestSupport.server.requests("device_user_info_update").get(0).getJSONObject("params");
		assertEquals("fb42", sent.getString("facebook_id"));
		assertEquals("Ann Lee", sent.getString("facebook_name"));
		assertEquals("ann@example.org", sent.getString("facebook_email"));
		assertEquals("female", sent.getString("facebook_gender"));
		assertEquals(DeviceUser.Gender.FEMALE, GarlaviaSdk.deviceUser.getFacebookGender());
		// The Appodeal gender is also set asynchronously, after the profile has been stored.
		assertTrue(TestSupport.waitFor(() -> UserSettings.gender == UserSettings.Gender.FEMALE));

		// Refusing the publish login that sharing asks for next ends the share with false.
		ShareTest.login(activity, Activity.RESULT_CANCELED);
		// The list holds exactly one false, so the share callback ran once.
		assertEquals(Arrays.asList(false), results);
	}

	@Test
	public void purchaseIsLoggedInHkdOnlyOnceStarted() throws Exception {
		TestSupport.reset();
		FacebookController.logPurchase(4.99);
		// Before start, the purchase is dropped rather than queued: after start, the list holds
		// only one purchase.
		assertTrue(AppEventsLogger.events.isEmpty());
		start();
		FacebookController.logPurchase(4.99);
		// After start, the recorded events are the activation event followed by the purchase with
		// its amount in HKD.
		assertEquals(Arrays.asList("activateApp 100000000000000", "purchase 4.99 HKD"), AppEventsLogger.events);
	}

	@Test
	public void deferredAppLinkWithUtmBecomesStoredReferrer() throws Exception {
		AppLinkData.setDeferredTargetUri(Uri.parse("https://garlavia.example/app?utm_source=fb&x=1&utm_campaign=spring"));
		start();
		assertTrue(TestSupport.waitFor(() -> !TestSupport.server.requests("referrer_log").isEmpty()));
		JSONObject logged = TestSupport.server.requests("referrer_log").get(0).getJSONObject("params");
		// Only the utm_ parameters are kept, so x=1 is dropped. They are rejoined with & in name
		// order, which puts utm_campaign before utm_source although the link had them the other
		// way round.
		assertEquals("utm_campaign=spring&utm_source=fb", logged.getString("referrer"));
	}
}
