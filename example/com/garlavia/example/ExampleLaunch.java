package com.garlavia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.garlavia.GarlaviaSdk;
import com.garlavia.Offer;
import com.garlavia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the example game under Robolectric, Android's host here: starts the stand-in server,
 * points the SDK at it as a host app's manifest would, registers the billing stand-in for
 * bindService, creates the game's Activity and runs its looper until the config and the offer
 * list have come, printing what happened. Run it with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLaunch {

	@Test
	public void launch() throws Exception {
		StandInServer server = StandInServer.start(0);
		System.out.println("Example: stand-in server at " + server.getUrl());

		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		info.metaData.putString("GARLAVIA_API_URL", server.getUrl());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				IInAppBillingService.Stub.serviceBinder(app));

		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();

		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && (GarlaviaSdk.offerList.isEmpty() || server.requests("config_get").isEmpty())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Example: config requests answered: " + server.requests("config_get").size());
		System.out.println("Example: offers received: " + GarlaviaSdk.offerList.size());
		for (Offer offer : GarlaviaSdk.offerList) {
			System.out.println("Example:   " + offer.getTitle() + " - " + offer.getPrizeTag());
		}
		System.out.println("Example: offers to act on: " + GarlaviaSdk.getOfferCount(activity));
		boolean shown = GarlaviaSdk.showOfferWall(activity);
		System.out.println("Example: showOfferWall " + shown + " -> " + shadowOf(activity).getNextStartedActivity());

		controller.pause().stop().destroy();
		server.stop();
	}
}
