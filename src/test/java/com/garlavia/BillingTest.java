/*
 * Runs Google Play billing flows through the SDK against a billing service bound by Robolectric
 * and the store's BuyActivity, whose answer follows its answerPaid flag. Each purchase or
 * subscribe call starts an SDK billing screen. buy builds that screen, then the store screen it
 * started, and hands the store's result back to the billing screen's onActivityResult. Both
 * callbacks append their arguments to got, so tests assert on answers in arrival order. The
 * server's purchase_complete requests and the service's owned list show what was verified and
 * consumed.
 */
package com.garlavia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	Activity host;
	/**
	 * Shared by both callbacks; each entry holds the arguments of one answer, in arrival order.
	 */
	final List<List<Object>> got = new ArrayList<List<Object>>();
	final PurchaseCallback purchased = new PurchaseCallback() {
		@Override
		public void onPurchase(Boolean result, String orderId, String productId) {
			got.add(Arrays.<Object>asList(result, orderId, productId));
		}
	};
	final SubscribeCallback subscribed = new SubscribeCallback() {
		@Override
		public void onSubscribe(Boolean success, Integer seconds, String orderId, String sku) {
			got.add(Arrays.<Object>asList(success, seconds, orderId, sku));
		}
	};

	/** The billing stand-in registered for bindService (as the example does), then init. */
	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Binding the InAppBillingService intent now returns this binder, so the SDK's bindService
		// connects during init.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				IInAppBillingService.Stub.serviceBinder(app));
		host = TestSupport.initSdk();
		// The binding completes asynchronously and tests use mService, so setUp waits until the
		// connection has set it.
		assertTrue(TestSupport.waitFor(() -> GoogleBillingController.mService != null));
	}

	/** Builds the activity the SDK or the store last started (Robolectric only records it). */
	static <T extends Activity> T open(Class<T> cls) {
		// Started activities are only recorded, not run, so open waits for one, checks its class,
		// and builds it with that same intent so it sees the extras the starter added.
		assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The billing screen opened, the store's buy screen answers, its result goes back to the screen. */
	static void buy(Class<? extends Activity> screen) {
		Activity billing = open(screen);
		Activity store = open(BuyActivity.class);
		// The store screen never returns on its own; its result code and data are passed by hand
		// to the billing screen's onActivityResult with request code 1001.
		shadowOf(billing).callOnActivityResult(1001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
	}

	List<String> owned(String type) throws Exception {
		// Queries with API version 3 and no continuation token; the list holds one purchase JSON
		// string per owned item of the type, "inapp" or "subs".
		return GoogleBillingController.mService.getPurchases(3, host.getPackageName(), type, null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void purchaseUnpaidThenPaidAndConsumed() throws Exception {
		// This first attempt is expected to be answered unpaid: the callback gets false with nulls
		// and the server gets no purchase_complete.
		GarlaviaSdk.purchaseWithGoogleBilling(host, "coins_100", "level7", purchased);
		buy(GoogleBillingPurchaseActivity.class);
		assertEquals(Arrays.asList(false, null, null), got.get(0));
		assertTrue(TestSupport.server.requests("purchase_complete").isEmpty());

		BuyActivity.answerPaid = true;
		GarlaviaSdk.purchaseWithGoogleBilling(host, "coins_100", "level7", purchased);
		buy(GoogleBillingPurchaseActivity.class);
		assertTrue(TestSupport.waitFor(() -> got.size() == 2));
		JSONObject params = TestSupport.server.requests("purchase_complete").get(0).getJSONObject("params");
		// billing_payload is the store's purchase JSON; its developerPayload carries "level7", the
		// payload argument of the purchase call.
		JSONObject payload = new JSONObject(params.getString("billing_payload"));
		assertEquals("level7", payload.getString("developerPayload"));
		assertFalse(params.getString("billing_signature").isEmpty());
		// The callback's orderId is the one in that payload, and userPurchaseCount counts the one
		// verified purchase.
		assertEquals(Arrays.asList(true, payload.getString("orderId"), "coins_100"), got.get(1));
		assertEquals(1, GarlaviaSdk.userPurchaseCount);
		// Consuming the inapp item happens asynchronously after verification, so the owned list is
		// polled until empty; a failing query counts as not yet.
		assertTrue(TestSupport.waitFor(() -> {
			try {
				return owned("inapp").isEmpty();
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@Test
	public void subscribeUnpaidThenPaidGivesRemainingSecondsAndIsOwned() throws Exception {
		GarlaviaSdk.subscribeWithGoogleBilling(host, "vip_monthly", subscribed);
		buy(GoogleBillingSubscribeActivity.class);
		assertEquals(Arrays.asList(false, null, null, null), got.get(0));

		BuyActivity.answerPaid = true;
		GarlaviaSdk.subscribeWithGoogleBilling(host, "vip_monthly", subscribed);
		buy(GoogleBillingSubscribeActivity.class);
		assertTrue(TestSupport.waitFor(() -> got.size() == 2));
		String orderId = new JSONObject(owned("subs").get(0)).getString("orderId");
		// The remaining time is counted from the purchase just made, so it lies within 60 seconds
		// below 2592000.
		int seconds = (Integer) got.get(1).get(1);
		assertTrue(seconds > 2592000 - 60 && seconds <= 2592000);
		assertEquals(Arrays.asList(true, seconds, orderId, "vip_monthly"), got.get(1));

		// Owned already: the store gives no buy intent, so the call fails at once.
		GarlaviaSdk.subscribeWithGoogleBilling(host, "vip_monthly", subscribed);
		// The failure answer is already in got without building any screen.
		assertEquals(Arrays.asList(false, null, null, null), got.get(2));
	}

	@Test
	public void subscriptionStatusAndItemsDetailFromServerAndStore() throws Exception {
		final List<Object> answers = new ArrayList<Object>();
		// Sends purchase_complete for vip_monthly through the API first, so the server holds an
		// order for it when status is asked.
		JSONObject bought = new JSONObject().put("billing_payload", new JSONObject().put("productId", "vip_monthly").put("orderId", "GPA.1").toString());
		new API().request("purchase_complete", bought, new APICallback() {
			@Override
			public void onFinished(Object... args) {
				answers.add(args[0]);
			}
		});
		assertTrue(TestSupport.waitFor(() -> answers.size() == 1));

		GarlaviaSdk.getSubscriptionItemsStatusWithGoogleBilling(host, new ArrayList<String>(Arrays.asList("vip_monthly", "coins_100")),
				new GetSubscriptionItemsStatusCallback() {
					@Override
					public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> itemsStatus) {
						answers.add(itemsStatus);
					}
				});
		GarlaviaSdk.getItemsDetailWithGoogleBilling(host, new ArrayList<String>(Arrays.asList("vip_monthly", "coins_100", "unknown")),
				new GetItemsDetailCallback() {
					@Override
					public void onGetItemsDetail(ArrayList<GoogleBillingItem> itemsDetail) {
						answers.add(itemsDetail);
					}
				});
		// The two answers can arrive in either order, so the loop tells them apart by the type of
		// their first element.
		assertTrue(TestSupport.waitFor(() -> answers.size() == 3));
		List<GoogleBillingSubscriptionItemStatus> status = null;
		List<GoogleBillingItem> items = null;
		for (Object answer : answers.subList(1, 3)) {
			if (((List<?>) answer).get(0) instanceof GoogleBillingItem) {
				items = (List<GoogleBillingItem>) answer;
			} else {
				status = (List<GoogleBillingSubscriptionItemStatus>) answer;
			}
		}
		assertTrue(status.get(0).isActive());
		assertTrue(status.get(0).getSecondsToExpiration() > 2592000 - 60);
		// coins_100 has no subscription order on the server, so it is inactive with 0 seconds
		// left.
		assertFalse(status.get(1).isActive());
		assertEquals(0, status.get(1).getSecondsToExpiration());

		// "unknown" has no store details, so only two items come back, coins_100 first.
		assertEquals(2, items.size());
		GoogleBillingItem coins = items.get(0);
		assertEquals(Arrays.asList("coins_100", "inapp", "$0.99", "990000", "USD", "100 Coins"),
				Arrays.asList(coins.getProductId(), coins.getType(), coins.getPrice(), coins.getPriceAmountMicros(), coins.getPriceCurrencyCode(), coins.getTitle()));
		assertEquals(Arrays.asList("vip_monthly", "subs"), Arrays.asList(items.get(1).getProductId(), items.get(1).getType()));
	}

	@Test
	public void beforeInitStatusAndDetailsAnswerNull() throws Exception {
		// After reset both calls answer null through their callbacks, and both answers are present
		// by the time the assertion runs.
		TestSupport.reset();
		final List<Object> answers = new ArrayList<Object>();
		GarlaviaSdk.getSubscriptionItemsStatusWithGoogleBilling(host, new ArrayList<String>(), new GetSubscriptionItemsStatusCallback() {
			@Override
			public void onGetSubscriptionItemsStatus(ArrayList<GoogleBillingSubscriptionItemStatus> itemsStatus) {
				answers.add(itemsStatus);
			}
		});
		GarlaviaSdk.getItemsDetailWithGoogleBilling(host, new ArrayList<String>(), new GetItemsDetailCallback() {
			@Override
			public void onGetItemsDetail(ArrayList<GoogleBillingItem> itemsDetail) {
				answers.add(itemsDetail);
			}
		});
		assertEquals(Arrays.asList(null, null), answers);
	}

	/** Both screens: no pending intent, and a paid-looking result the server refuses (unknown product). */
	@Test
	public void screensFailWithoutPendingIntentOrOnServerRefusal() throws Exception {
		// The callbacks are set on the controller directly, since no SDK purchase or subscribe
		// call installs them here.
		GoogleBillingController.purchaseCallback = purchased;
		GoogleBillingController.subscribeCallback = subscribed;
		Intent noPendingIntent = new Intent(host, GoogleBillingPurchaseActivity.class);
		// Without a pending intent each screen finishes during setup and answers failure through
		// its callback.
		assertTrue(Robolectric.buildActivity(GoogleBillingPurchaseActivity.class, noPendingIntent).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(GoogleBillingSubscribeActivity.class, noPendingIntent).setup().get().isFinishing());
		assertEquals(Arrays.asList(Arrays.asList(false, null, null), Arrays.asList(false, null, null, null)), got);

		// Two more screens without a pending intent (got 2, 3), then the server refuses their results.
		Intent forged = new Intent().putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("productId", "gems_9").put("orderId", "GPA.9").toString())
				.putExtra("INAPP_DATA_SIGNATURE", "x");
		// Each of these screens also answers failure during setup, giving entries 2 and 3, before
		// their results are fed in.
		Activity purchase = Robolectric.buildActivity(GoogleBillingPurchaseActivity.class, noPendingIntent).setup().get();
		Activity subscribe = Robolectric.buildActivity(GoogleBillingSubscribeActivity.class, noPendingIntent).setup().get();
		// The extras look like a paid result, but the server refuses the gems_9 product, so each
		// callback answers failure and userPurchaseCount stays 0.
		shadowOf(purchase).callOnActivityResult(1001, Activity.RESULT_OK, forged);
		// Waiting after each result keeps the two refusals at indexes 4 and 5 in a known order.
		assertTrue(TestSupport.waitFor(() -> got.size() == 5));
		shadowOf(subscribe).callOnActivityResult(1001, Activity.RESULT_OK, forged);
		assertTrue(TestSupport.waitFor(() -> got.size() == 6));
		assertEquals(Arrays.asList(false, null, null), got.get(4));
		assertEquals(Arrays.asList(false, null, null, null), got.get(5));
		// Both forged results still reached the server as purchase_complete requests.
		assertEquals(2, TestSupport.server.requests("purchase_complete").size());
		assertEquals(0, GarlaviaSdk.userPurchaseCount);
	}
}
