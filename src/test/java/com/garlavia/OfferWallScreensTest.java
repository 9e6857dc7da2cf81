/*
 * Tests the offer wall screens end to end against TestSupport's server. Each screen is opened with
 * its offer id extra and its buttons are tapped once shown. granted then waits until
 * TestSupport.coins holds exactly the prize and the congratulations dialog names it. Screens that
 * leave for the store, a page or another app are checked through their next started activity and
 * brought back with pause then resume, which is when they show their next step. The retention test
 * also drives the cooldown countdown with the system clock, and the last test reads the
 * contribution ranking list.
 */
package com.garlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The seven offer screens and the contribution screen, each against the
 * stand-in server's offers: act, redeem, and the listener gets the prize the server granted.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallScreensTest {
	/**
	 * Set by setUp through initAndSetUid("u1"); the offer-list refresh and the contribution screen
	 * are started from it.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		host = TestSupport.initAndSetUid("u1");
	}

	/**
	 * With a null key the intent carries no id, for the offers opened without one. setup runs the
	 * activity through create, start and resume.
	 */
	static <T extends Activity> ActivityController<T> open(Class<T> cls, String key, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (key != null) {
			intent.putExtra(key, id);
		}
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Waits for the view to be shown, then taps it. */
	static void tap(Activity activity, int id) {
		// Waiting for both VISIBLE and isShown matters because the button can be visible while a
		// parent is still hidden during loading.
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE && activity.findViewById(id).isShown()));
		activity.findViewById(id).performClick();
	}

	static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Waits for the prize, then for the congratulations dialog. */
	static void granted(int prize) {
		// The comparison is with a one-element list, so a second grant or a different amount keeps
		// the wait failing.
		assertTrue(TestSupport.waitFor(() -> TestSupport.coins.equals(Arrays.asList(prize))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Language.show(R.string.alert_title_congratulations), shadowOf(dialog).getTitle().toString());
		assertTrue(lastMessage().contains(Integer.toString(prize)));
	}

	static String nextStarted(Activity activity) {
		assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		// The started intent is consumed here, so the next call sees only a later start.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Installing the package lets the screens' installed-app checks find it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void downloadAcceptsOpensStoreWithCampaignAndRedeemsOnceInstalled() {
		ActivityController<OfferWallDownloadOfferActivity> c = open(OfferWallDownloadOfferActivity.class, "wall_id", 101);
		Activity a = c.get();
		tap(a, R.id.OfferWallDownloadOfferAcceptButton);
		// The referrer is URL-encoded: utm_source, utm_medium and utm_campaign pairs, with %3D for
		// = and %26 for &.
		assertEquals("market://details?id=com.example.gardenpuzzle&referrer=utm_source%3Dsdkvendor%26utm_medium%3Dofferwall%26utm_campaign%3Ddemo_app_key",
				nextStarted(a));

		// Back from the store without the app: install again; with it: redeem.
		c.pause().resume();
		tap(a, R.id.OfferWallDownloadOfferInstallButton);
		assertTrue(nextStarted(a).startsWith("market://details?id=com.example.gardenpuzzle&referrer="));
		install("com.example.gardenpuzzle");
		c.pause().resume();
		tap(a, R.id.OfferWallDownloadOfferRedeemButton);
		granted(300);
	}

	@Test
	public void rateAcceptsOpensStoreThenRedeems() {
		ActivityController<OfferWallRateOfferActivity> c = open(OfferWallRateOfferActivity.class, null, 0);
		tap(c.get(), R.id.OfferWallRateOfferRateButton);
		assertEquals("market://details?id=com.example.demogame", nextStarted(c.get()));
		// Accepting sets RateOffer.isDone and reports offerwall_rate_accept exactly once.
		assertTrue(RateOffer.isDone);
		assertEquals(1, TestSupport.server.requests("offerwall_rate_accept").size());

		c.pause().resume();
		tap(c.get(), R.id.OfferWallRateOfferRedeemButton);
		granted(100);
	}

	@Test
	public void codeRedeemRefusesEmptyAndWrongCodesThenRedeems() {
		Activity a = open(OfferWallCodeRedeemOfferActivity.class, null, 0).get();
		tap(a, R.id.OfferWallCodeRedeemOfferRedeemButton);
		assertEquals(Language.show(R.string.offer_wall_code_redeem_empty), lastMessage());
		// An empty code is refused on the screen itself, without any request to the server.
		assertEquals(0, TestSupport.server.requests("offerwall_code_redeem").size());

		EditText code = (EditText) a.findViewById(R.id.OfferWallCodeRedeemOfferCodeInput);
		code.setText("NOPE");
		tap(a, R.id.OfferWallCodeRedeemOfferRedeemButton);
		assertTrue(TestSupport.waitFor(() -> Language.show(R.string.offer_wall_code_redeem_invalid).equals(lastMessage())));
		// A wrong code gets the invalid message only after the server answers, and no coins are
		// granted.
		assertTrue(TestSupport.coins.isEmpty());

		code.setText("WELCOME100");
		tap(a, R.id.OfferWallCodeRedeemOfferRedeemButton);
		granted(100);
	}

	@Test
	public void facebookInviteReportsCompletionThenCollects() {
		Activity a = open(OfferWallFacebookInviteFriendOfferActivity.class, null, 0).get();
		tap(a, R.id.OfferWallFacebookInviteFriendOfferInviteButton);
		ShareTest.login(a, Activity.RESULT_OK, "public_profile", "email");
		assertTrue(TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null));
		org.robolectric.shadows.ShadowActivity.IntentForResult invite = shadowOf(a).getNextStartedActivityForResult();
		// The invite screen receives the offer's app link URL as an extra.
		assertEquals("https://example.com/demogame/applink", invite.intent.getStringExtra(com.facebook.FacebookStandInActivity.EXTRA_APPLINK_URL));
		// A completion flag of 1 in the result marks the invite as done, which is what allows the
		// collect step.
		shadowOf(a).receiveResult(invite.intent, Activity.RESULT_OK, new Intent().putExtra(com.facebook.FacebookStandInActivity.EXTRA_DID_COMPLETE, 1));

		tap(a, R.id.OfferWallFacebookInviteFriendOfferCollectButton);
		granted(150);
	}

	@Test
	public void rewardedVideoWatchesCompletesAndCollects() {
		Activity a = open(OfferWallRewardedVideoAdOfferActivity.class, null, 0).get();
		tap(a, R.id.OfferWallRewardedVideoAdOfferWatchButton);
		tap(a, R.id.OfferWallRewardedVideoAdOfferRedeemButton);
		granted(50);
		// Redeeming after the watch reports the video completion to the server exactly once.
		assertEquals(1, TestSupport.server.requests("offerwall_rewarded_video_ad_complete").size());
	}

	@Test
	public void retentionOpensAppRedeemsThenCountsDownAndRefetches() {
		install("com.example.gardenpuzzle");
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/gardenpuzzle")).setPackage("com.example.gardenpuzzle");
		ResolveInfo resolved = new ResolveInfo();
		resolved.activityInfo = new android.content.pm.ActivityInfo();
		resolved.activityInfo.packageName = "com.example.gardenpuzzle";
		resolved.activityInfo.name = "Main";
		// This resolve info lets the open button's ACTION_VIEW intent, which is tied to the app's
		// package, resolve to an activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, resolved);

		ActivityController<OfferWallRetentionOfferActivity> c = open(OfferWallRetentionOfferActivity.class, "retention_id", 601);
		tap(c.get(), R.id.OfferWallRetentionOfferOpenButton);
		assertEquals("https://example.com/gardenpuzzle", nextStarted(c.get()));
		c.pause().resume();
		tap(c.get(), R.id.OfferWallRetentionOfferRedeemButton);
		granted(80);

		// Now inside the 86400 s cooldown: the countdown shows, and when it ends the offer is fetched again.
		ActivityController<OfferWallRetentionOfferActivity> shown = open(OfferWallRetentionOfferActivity.class, "retention_id", 601);
		Activity a = shown.get();
		// Redeeming starts the 86400 s cooldown, so the countdown begins just under 24 hours, for
		// example 23:59:59, and its text starts with "23".
		assertTrue(TestSupport.waitFor(() -> ((Button) a.findViewById(R.id.OfferWallRetentionOfferCDButton)).getText().toString().startsWith("23")));
		int fetches = TestSupport.server.requests("offerwall_retention_get").size();
		// One jump past the end: the timer's next tick finds no time left and finishes.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(86401));
		assertTrue(TestSupport.waitFor(() -> TestSupport.server.requests("offerwall_retention_get").size() > fetches));

		// Waiting for this answer before destroying the screen keeps a late answer from reaching
		// the next part of the test.
		TestSupport.waitForAnswers("offerwall_retention_get", fetches + 1);
		shown.pause().stop().destroy();

		// Closed before its answer came (the server's lock holds the answer back): no countdown
		// starts, so none ends in a fetch on a dead screen.
		synchronized (TestSupport.server) {
			open(OfferWallRetentionOfferActivity.class, "retention_id", 601).pause().stop().destroy();
		}
		TestSupport.waitForAnswers("offerwall_retention_get", fetches + 2);
		// The latest dialog is remembered so the test can show that nothing new appears after the
		// clock jump.
		Dialog last = ShadowDialog.getLatestDialog();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(86401));
		shadowOf(Looper.getMainLooper()).idle();
		// The same dialog is still the latest, so no countdown ended in a fetch or a dialog for
		// the destroyed screen.
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void likePageOpensPageThenRedeemsOnce() {
		ActivityController<OfferWallLikePageOfferActivity> c = open(OfferWallLikePageOfferActivity.class, "like_page_id", 701);
		tap(c.get(), R.id.OfferWallLikePageOfferLikeButton);
		assertEquals("https://www.facebook.com/100000000000001", nextStarted(c.get()));
		c.pause().resume();
		tap(c.get(), R.id.OfferWallLikePageOfferRedeemButton);
		granted(120);

		// Redeemed: the list no longer holds it once refreshed.
		GarlaviaSdk.cacheOfferList(host);
		// cacheOfferList loads in the background; the list is read only after isCachingOfferList
		// turns false.
		assertTrue(TestSupport.waitFor(() -> !GarlaviaSdk.isCachingOfferList));
		for (Offer offer : GarlaviaSdk.offerList) {
			assertTrue(!(offer instanceof LikePageOffer));
		}
	}

	@Test
	public void unknownOfferShowsNotExistsAndCloses() {
		// Id 999 is not among the server's offers, so the screen reports that the offer does not
		// exist.
		Activity a = open(OfferWallDownloadOfferActivity.class, "wall_id", 999).get();
		assertTrue(TestSupport.waitFor(() -> Language.show(R.string.alert_message_offer_not_exists).equals(lastMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes the screen.
		assertTrue(TestSupport.waitFor(a::isFinishing));
	}

	@Test
	public void contributionListsRankingAndOwnRank() {
		// showContribtuion returns true when it starts the contribution screen on the host.
		assertTrue(GarlaviaSdk.showContribtuion(host));
		Intent intent = shadowOf(host).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(OfferWallContributionActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.OfferWallContributionList);
		// The ranking loads asynchronously; the test waits until the adapter holds all five rows.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 5));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			ContributionRankUser user = (ContributionRankUser) list.getAdapter().getItem(i);
			rows.add(user.getRank() + " " + user.getName() + " " + user.getContribution());
		}
		assertEquals(Arrays.asList("1 Alice 5200", "2 Bob 3100", "3 Chen 1800", "4 Dana 950", "5 Eli 400"), rows);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.ContributionItemName)).getText().toString());
		// The own-rank line is filled with rank 6 and contribution 0, one place after the five
		// listed users.
		assertEquals(Language.show(R.string.offer_wall_contribution_my_rank, new String[]{"6", "0"}),
				((TextView) a.findViewById(R.id.OfferWallContributionMyRank)).getText().toString());
	}
}
