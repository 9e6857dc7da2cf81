/*
 * Tests Play Games login and the features built on it. loginGoogleGame opens GoogleLoginActivity,
 * which starts the sign-in screen for a result; answer feeds back what the person chose, and each
 * LoginCallback call appends (success, id, name, avatar, token) to results. Tests cover a second
 * login while one is running, cancelled and failed sign-ins, accounts without a player, silent
 * login until logout, and the friend list before and after logout. They also cover the achievement
 * and leaderboard screens and the advertising id sent with device_report.
 */
package com.garlavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.games.GamesActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameTest {
	/**
	 * Holds one entry per callback in call order; tests count its entries to know how many
	 * callbacks have run.
	 */
	final List<List<Object>> results = new ArrayList<List<Object>>();

	void login(Activity host) {
		GarlaviaSdk.loginGoogleGame(host, new LoginCallback() {
			@Override
			public void onLogin(Boolean success, String id, String name, String avatarUrl, String token) {
				// Arrays.asList keeps null values, so a failed login is recorded as false followed
				// by four nulls.
				results.add(Arrays.<Object>asList(success, id, name, avatarUrl, token));
			}
		});
	}

	/** loginGoogleGame, then the GoogleLoginActivity it opens, which opens the sign-in screen. */
	Activity openLogin(Activity host) {
		login(host);
		// Taking this start from the queue and building the activity from it runs
		// GoogleLoginActivity's setup, which starts the sign-in screen that answer reads.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(GoogleLoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup().get();
	}

	/** The sign-in screen comes back with resultCode and data (what the person chose). */
	static void answer(Activity login, int resultCode, Intent data) {
		// Robolectric records a start for result in both the for-result queue and the plain queue,
		// so the next line also removes it from the plain queue. Later plain peeks on this
		// activity then miss it.
		Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		shadowOf(login).receiveResult(signIn, resultCode, data);
	}

	/**
	 * For example, account("p1", "code1") carries player p1 and auth code code1, which the
	 * callback returns as the id and the token. A null player still gives the account id
	 * "acc-null" through string concatenation.
	 */
	static Intent account(String player, String authCode) {
		return new Intent().putExtra(SignInActivity.EXTRA_ACCOUNT_ID, "acc-" + player)
				.putExtra(SignInActivity.EXTRA_PLAYER_ID, player)
				.putExtra(SignInActivity.EXTRA_DISPLAY_NAME, "Ann Lee")
				.putExtra(SignInActivity.EXTRA_EMAIL, "ann@example.org")
				.putExtra(SignInActivity.EXTRA_PHOTO_URL, "http://img.example/ann.png")
				.putExtra(SignInActivity.EXTRA_SERVER_AUTH_CODE, authCode);
	}

	Activity signedIn() throws Exception {
		Activity host = TestSupport.initSdk();
		answer(openLogin(host), Activity.RESULT_OK, account("p1", "code1"));
		// The callback can arrive after answer returns, so the test waits for it.
		assertTrue(TestSupport.waitFor(() -> results.size() == 1));
		return host;
	}

	@Test
	public void loginCallsBackWithPlayerAndSyncsGoogleFields() throws Exception {
		Activity host = TestSupport.initSdk();
		assertFalse(GarlaviaSdk.isGoogleGameConnected(host));
		Activity login = openLogin(host);
		// A login started while another is running throws a RuntimeException with "Is logging in"
		// and adds nothing to results.
		try {
			login(host);
			fail("second login while one runs");
		} catch (RuntimeException e) {
			assertEquals("Is logging in", e.getMessage());
		}
		answer(login, Activity.RESULT_OK, account("p1", "code1"));

		assertTrue(TestSupport.waitFor(() -> !results.isEmpty()));
		assertEquals(Arrays.<Object>asList(true, "p1", "Ann Lee", "http://img.example/ann.png", "code1"), results.get(0));
		// A successful sign-in finishes GoogleLoginActivity and leaves the SDK connected.
		assertTrue(login.isFinishing());
		assertTrue(GarlaviaSdk.isGoogleGameConnected(host));
		assertTrue(TestSupport.waitFor(() -> !TestSupport.server.requests("device_user_info_update").isEmpty()));
		JSONObject sent = TestSupport.server.requests("device_user_info_update").get(0).getJSONObject("params");
		assertEquals("p1", sent.getString("google_id"));
		assertEquals("Ann Lee", sent.getString("google_name"));
		assertEquals("ann@example.org", sent.getString("google_email"));
	}

	@Test
	public void cancelledFailedAndPlayerlessSignInsCallBackFalse() throws Exception {
		Activity host = TestSupport.initSdk();
		// Cancelled: no Intent back.
		Activity login = openLogin(host);
		answer(login, Activity.RESULT_CANCELED, null);
		// With no data, the false callback has already happened when answer returns, so this check
		// needs no wait.
		assertEquals(Arrays.<Object>asList(false, null, null, null, null), results.get(0));
		assertTrue(login.isFinishing());
		assertFalse(GarlaviaSdk.isGoogleGameConnected(host));

		// A failure with a status message waits for OK on its dialog.
		login = openLogin(host);
		answer(login, Activity.RESULT_CANCELED, new Intent().putExtra(SignInActivity.EXTRA_STATUS_MESSAGE, "Network error"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Network error", shadowOf(dialog).getMessage().toString());
		// While the status dialog is showing, the callback is held back and results still has only
		// the cancelled login's entry.
		assertEquals(1, results.size());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(TestSupport.waitFor(() -> results.size() == 2));
		assertEquals(false, results.get(1).get(0));
		assertTrue(login.isFinishing());
		// Back or a tap outside closes that dialog the same way.
		Activity closed = openLogin(host);
		answer(closed, Activity.RESULT_CANCELED, new Intent().putExtra(SignInActivity.EXTRA_STATUS_MESSAGE, "Network error"));
		ShadowAlertDialog.getLatestDialog().cancel();
		assertTrue(TestSupport.waitFor(() -> results.size() == 3));
		assertEquals(false, results.get(2).get(0));
		assertTrue(closed.isFinishing());

		// Signed in, but the account has no Play Games player: the lookup fails.
		answer(openLogin(host), Activity.RESULT_OK, account(null, "code2"));
		assertTrue(TestSupport.waitFor(() -> results.size() == 4));
		assertEquals(false, results.get(3).get(0));
		// The next login's silent attempt fails the same way and falls back to the prompt.
		login(host);
		// The silent attempt runs asynchronously, so the test waits until the prompt activity has
		// been started.
		assertTrue(TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
		assertEquals(GoogleLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void silentLoginUsesLastAccountUntilLogout() throws Exception {
		Activity host = signedIn();
		login(host);
		assertTrue(TestSupport.waitFor(() -> results.size() == 2));
		// The silent login started no activity and returned exactly what the first login returned.
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(results.get(0), results.get(1));

		List<Object> friends = new ArrayList<Object>();
		GetFriendListCallback friendsCallback = new GetFriendListCallback() {
			@Override
			public void onGetFriendList(ArrayList<GoogleGameUser> list) {
				friends.add(list);
			}
		};
		GarlaviaSdk.getGoogleGameFriendList(host, friendsCallback);
		GarlaviaSdk.logoutGoogleGame(host);
		assertTrue(TestSupport.waitFor(() -> !GarlaviaSdk.isGoogleGameConnected(host)));
		GarlaviaSdk.getGoogleGameFriendList(host, friendsCallback);
		// While connected, the friend list comes back empty. After logout, the callback gets null
		// rather than an empty list.
		assertEquals(Arrays.asList(new ArrayList<GoogleGameUser>(), null), friends);
	}

	@Test
	public void achievementsAndBestScoresShowOnTheirScreens() throws Exception {
		Activity host = signedIn();
		GarlaviaSdk.unlockGoogleGameAchievement(host, "ach_b");
		GarlaviaSdk.unlockGoogleGameAchievement(host, "ach_a");
		// Of the scores 12.9 and 5 on the same board, only the best is shown, cut to the whole
		// number 12. Achievements unlocked as ach_b then ach_a are listed in name order.
		GarlaviaSdk.submitScoreToGoogleGame(host, "board", 12.9);
		GarlaviaSdk.submitScoreToGoogleGame(host, "board", 5);

		GarlaviaSdk.showGoogleGameAchievement(host);
		// The achievement screen uses request code 9003 and the leaderboard uses 9004.
		assertEquals(Arrays.asList("ach_a", "ach_b"), shown(host, 9003));
		GarlaviaSdk.showGoogleGameLeaderboard(host);
		assertEquals(Arrays.asList("board: 12"), shown(host, 9004));
	}

	static List<String> shown(Activity host, int requestCode) {
		// The screens are started for a result after asynchronous work, so the test waits before
		// reading the queue.
		assertTrue(TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null));
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(GamesActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent.getStringArrayListExtra(GamesActivity.EXTRA_LINES);
	}

	@Test
	public void initReportsTheAdvertisingId() throws Exception {
		TestSupport.initSdk();
		assertTrue(TestSupport.waitFor(() -> !TestSupport.server.requests("device_report").isEmpty()));
		// optString returns "" when the key is missing, so the isEmpty check also catches a report
		// without the id.
		String id = TestSupport.server.requests("device_report").get(0).getJSONObject("params").optString("advertisingId");
		assertFalse(id.isEmpty());
		assertEquals(GarlaviaSdk.advertisingId, id);
	}
}
