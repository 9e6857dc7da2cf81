/*
 * Checks the offer wall on Robolectric through the public GarlaviaSdk calls. Each test first calls
 * TestSupport, which resets the SDK's static state, points the SDK at the test server, initialises
 * it and usually sets a uid. The test then calls the SDK and inspects the intents it starts, the
 * rows of the list, or offers built straight from JSON. The SDK starts screens only as intents, so
 * the test builds each activity itself from the intent it captured.
 */
package com.garlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The offer wall list, getOfferCount and the alert hints through GarlaviaSdk,
 * plus the parsing and status rules the list and screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	@Test
	public void showOfferWallListsEveryOfferTypeAndATapOpensItsScreen() throws Exception {
		// initAndSetUid returns only once the user config is fetched and offerList is non-empty,
		// so the wall has data to show.
		Activity host = TestSupport.initAndSetUid("u1");
		assertTrue(GarlaviaSdk.showOfferWall(host));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(OfferWallActivity.class.getName(), intent.getComponent().getClassName());

		Activity wall = Robolectric.buildActivity(OfferWallActivity.class, intent).setup().get();
		ListView list = (ListView) wall.findViewById(R.id.OfferWallList);
		// Eight rows against seven class names in the assert below means one class appears twice;
		// the count test names two download offers, 101 and 102.
		assertTrue(TestSupport.waitFor(() -> !GarlaviaSdk.isCachingOfferList && list.getAdapter().getCount() == 8));
		// A TreeSet sorts the names and drops duplicates, so the comparison below does not depend
		// on list order.
		TreeSet<String> types = new TreeSet<String>();
		int likePage = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Offer offer = (Offer) list.getAdapter().getItem(i);
			types.add(offer.getClass().getSimpleName());
			// likePage keeps the index of the last LikePageOffer; it stays -1 if there is none,
			// and getView below would then get an invalid position.
			likePage = offer instanceof LikePageOffer ? i : likePage;
		}
		assertEquals("[CodeRedeemOffer, DownloadOffer, FacebookInviteFriendOffer, LikePageOffer, RateOffer, RetentionOffer, RewardedVideoAdOffer]",
				types.toString());

		View row = list.getAdapter().getView(likePage, null, list);
		assertEquals("Like our page", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
		assertEquals("120 coins", ((TextView) row.findViewById(R.id.ItemPrize)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.ItemSubTitle2).getVisibility());
		// The click goes through the list's item listener, which starts the matching offer screen;
		// 701 is the like page id carried from the offer.
		list.performItemClick(row, likePage, likePage);
		Intent opened = shadowOf(wall).getNextStartedActivity();
		assertEquals(OfferWallLikePageOfferActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(701, opened.getIntExtra("like_page_id", 0));
	}

	@Test
	public void showOfferWallBeforeInitOrSetUidShowsConnectionError() throws Exception {
		// Before init, in the SDK's default language.
		TestSupport.reset();
		// With no init, the message comes out in the SDK's default language, because no "en" has
		// been set yet.
		assertFalse(GarlaviaSdk.showOfferWall(TestSupport.hostActivity()));
		assertEquals("连接错误，请稍后再试。", OfferWallScreensTest.lastMessage());

		Activity host = TestSupport.initSdk();
		// After init but without setUid, the wall is still refused, now with the English text from
		// Language.
		assertFalse(GarlaviaSdk.showOfferWall(host));
		assertEquals(Language.show(R.string.alert_message_connection_error), OfferWallScreensTest.lastMessage());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void offerCountCountsWhatTheUserCanActOn() throws Exception {
		Activity host = TestSupport.initAndSetUid("u1");
		// Download 101 (recommended, not installed), rewarded video (an ad is ready), Facebook
		// invite, retention and like page; never rate, code redeem or the unrecommended 102.
		assertTrue(GarlaviaSdk.hasRewardedVideoAd(host));
		assertEquals(5, GarlaviaSdk.getOfferCount(host));
		OfferWallScreensTest.install("com.example.gardenpuzzle");
		// Installing the package of download 101 takes it off the count: 5 becomes 4.
		assertEquals(4, GarlaviaSdk.getOfferCount(host));
	}

	@Test
	public void alertHintsComeInTurnAreThrottledAndOpenWhatTheyName() throws Exception {
		Activity host = TestSupport.initAndSetUid("u1");
		// Sets the download that the buffDownload hint offers.
		GarlaviaSdk.autoDownloadOfferId = 101;
		List<String> hints = new ArrayList<String>();
		List<String> opened = new ArrayList<String>();
		AlertMessage hint;
		// Each callback runs before the next call, so the hint just taken falls inside its
		// throttle and the next one comes up; the cap of 10 ends the loop if hints kept repeating.
		while ((hint = GarlaviaSdk.getLobbyAlertMessage(host, true)) != null && hints.size() < 10) {
			hints.add(hint.getType());
			hint.getCallback().onFinished();
			if (hint.getType().equals("buffDownload")) {
				// Accepted on the server, then the store link with the campaign.
				String store = OfferWallScreensTest.nextStarted(host);
				assertTrue(store, store.matches("market://details\\?id=com\\.example\\.\\w+&referrer=.*utm_campaign%3Ddemo_app_key"));
				assertEquals(1, TestSupport.server.requests("offerwall_download_accept").size());
			}
			// Two of the seven hints start no screen, so the hint list has seven entries and the
			// opened list five.
			Intent next = shadowOf(host).getNextStartedActivity();
			if (next != null) {
				// The id falls back from wall_id to like_page_id to 0, so the contribution and
				// video screens show 0; "direct" marks isDirectAccess.
				opened.add(next.getComponent().getShortClassName() + " " + next.getIntExtra("wall_id", next.getIntExtra("like_page_id", 0))
						+ (next.getBooleanExtra("isDirectAccess", false) ? " direct" : ""));
			}
		}
		assertEquals(Arrays.asList("notificationDownload", "buffDownload", "purchaseDiscount", "likePage", "newApp", "contribution", "watchVideo"), hints);
		assertEquals(Arrays.asList(".OfferWallDownloadOfferActivity 101", ".OfferWallLikePageOfferActivity 701", ".OfferWallDownloadOfferActivity 101",
				".OfferWallContributionActivity 0", ".OfferWallRewardedVideoAdOfferActivity 0 direct"), opened);
		// Every hint is now inside its throttle, in game as in the lobby.
		assertNull(GarlaviaSdk.getInGameAlertMessage(host));
	}

	@Test
	public void parsingAndStatusRules() throws Exception {
		TestSupport.initSdk();
		// org.json accepts the unquoted keys and single quotes used here.
		JSONObject json = new JSONObject("{id:7,logo_url:'l',name:'n',short_description:'s',prize:12345,prize_tag:'Up to 5',"
				+ "status:'available',action_step:'a',description:'d',type:'like_page',is_highlight:'yes',page_id:'p',complete_count:1}");
		LikePageOffer like = new LikePageOffer(json);
		assertTrue(like.canShowInList(null));
		// An is_highlight of 'yes' leaves highlight false.
		assertFalse(like.highlight);
		// LikePageOffer builds its tag from prize_tag, not from the 12345 prize.
		assertEquals("Up to 5 coins", like.getPrizeTag());
		// json.put returns the same object, so each status set here carries into the later
		// constructions.
		assertFalse(new LikePageOffer(json.put("status", "complete")).canShowInList(null));
		// A missing key leaves the offer invalid and hidden; keys read before it stay set.
		json.remove("page_id");
		LikePageOffer broken = new LikePageOffer(json.put("status", "available"));
		assertFalse(broken.offerValid);
		assertFalse(broken.canShowInList(null));
		assertEquals("n", broken.getTitle());

		// The base rules, through RateOffer (which keeps them): listed until complete, the base
		// prize tag abbreviates, complete shows the done label in grey.
		json = new JSONObject("{logo_url:'l',name:'n',short_description:'s',prize:12345,action_step:'a',status:'accept',"
				+ "type:'rate',is_highlight:'true',package_id:'p'}");
		RateOffer rate = new RateOffer(json);
		assertTrue(rate.canShowInList(null));
		// 12345 coins shows as 12.3K: 12.345 thousand cut to one decimal.
		assertEquals("12.3K coins", rate.getPrizeTag());
		rate = new RateOffer(json.put("status", "complete"));
		assertFalse(rate.canShowInList(null));
		assertEquals(Language.show(R.string.offer_wall_status_complete), rate.getStatusText(null));
		// Opaque grey, ARGB.
		assertEquals(0xFFBBBBBB, rate.getStatusBackgroundColor(null));
	}
}
