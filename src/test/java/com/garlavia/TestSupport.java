package com.garlavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.garlavia.server.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the stand-in server, the SDK pointed at it, and the SDK's static state put back
 * between tests (Robolectric keeps static fields across tests of one sandbox).
 */
public class TestSupport {
	public static final String APP_KEY = "demo_app_key";
	public static final String SECRET = "demo_secret";

	public static StandInServer server;
	/** Coins the test listener got, in order. */
	public static final List<Integer> coins = new ArrayList<Integer>();
	public static final GarlaviaSdkListener listener = new AddCoinCallback() {
		@Override
		public void onAddCoin(int coin) {
			coins.add(coin);
		}
	};

	private static final String[] STATEFUL = {"GarlaviaSdk", "AdController", "AdmobController", "AppodealController",
			"ChartboostController", "UnityAdsController", "HeartBeatController", "FacebookController", "ShareController",
			"GoogleGameController", "GoogleBillingController", "V5Controller", "FirebaseController", "GoogleAnalyticsController",
			"GameAnalyticsController", "AppsFlyerController", "NotificationController", "LogcatController", "Log", "Language",
			"RateOffer", "android.support.v4.content.FileProvider"};
	/** What reached the platform's crash handler, which a device always has. */
	public static final List<Throwable> platformCrashes = new ArrayList<Throwable>();
	private static Map<Field, Object> snapshot;

	/**
	 * Starts the server once per JVM, empties its state and points this test's app at it.
	 */
	public static StandInServer startServer() {
		if (server == null) {
			server = StandInServer.start(0);
		}
		server.reset();
		server.setFailing(false);
		setMetaData("GARLAVIA_API_URL", server.getUrl());
		return server;
	}

	/** Puts a value in the app's manifest meta-data, as a host app's manifest would. */
	public static void setMetaData(String key, String value) {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		info.metaData.putString(key, value);
	}

	/**
	 * Every static field of the SDK's stateful classes back to its value at first load.
	 */
	public static void reset() throws Exception {
		// Answers still on their way from the last test land first, while its state still stands.
		long quiet = System.currentTimeMillis() + 300;
		answersHandled(() -> System.currentTimeMillis() >= quiet);
		LogcatController.stopCapture();
		if (snapshot == null) {
			snapshot = new HashMap<Field, Object>();
			for (String name : STATEFUL) {
				for (Field field : Class.forName(name.contains(".") ? name : "com.garlavia." + name).getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
						field.setAccessible(true);
						Object value = field.get(null);
						if (value instanceof Collection) {
							value = new ArrayList<Object>((Collection<?>) value);
						} else if (value instanceof Map) {
							value = new HashMap<Object, Object>((Map<?, ?>) value);
						}
						snapshot.put(field, value);
					}
				}
			}
		}
		for (Map.Entry<Field, Object> entry : snapshot.entrySet()) {
			Field field = entry.getKey();
			Object value = entry.getValue();
			Object current = field.get(null);
			if (value instanceof Collection && current != null) {
				try {
					((Collection<Object>) current).clear();
					((Collection<Object>) current).addAll((Collection<?>) value);
				} catch (UnsupportedOperationException constant) {
				}
			} else if (value instanceof Map && current != null) {
				((Map<Object, Object>) current).clear();
				((Map<Object, Object>) current).putAll((Map<?, ?>) value);
			} else if (!Modifier.isFinal(field.getModifiers())) {
				field.set(null, value);
			}
		}
		platformCrashes.clear();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				platformCrashes.add(ex);
			}
		});
		coins.clear();
	}

	/** A started host Activity, as the game's own. */
	public static Activity hostActivity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** reset, server, init in English, and waits for the config. */
	public static Activity initSdk() throws Exception {
		reset();
		startServer();
		Activity activity = hostActivity();
		if (!GarlaviaSdk.init(activity, APP_KEY, SECRET, "en", listener)) {
			throw new AssertionError("init refused");
		}
		if (!waitFor(() -> GarlaviaSdk.isConfigLoad)) {
			throw new AssertionError("no config");
		}
		return activity;
	}

	/** initSdk, then setUid, waiting for the user config and the offer list. */
	public static Activity initAndSetUid(String uid) throws Exception {
		Activity activity = initSdk();
		GarlaviaSdk.setUid(activity, uid);
		if (!waitFor(() -> GarlaviaSdk.isUserConfigFetch && !GarlaviaSdk.offerList.isEmpty())) {
			throw new AssertionError("no user config or offer list");
		}
		return activity;
	}

	/**
	 * Runs the main looper until the server has had n requests of action and no API request is on
	 * its way, so that every answer given has been handled, and what it scheduled is scheduled,
	 * before the test moves the clock.
	 */
	public static boolean waitForAnswers(String action, int n) {
		return answersHandled(() -> server.requests(action).size() >= n);
	}

	/**
	 * Runs the main looper until cond holds and none of API's requests is still running (each
	 * posts its answer to the main looper before it ends), then once more for those answers.
	 */
	private static boolean answersHandled(BooleanSupplier cond) {
		boolean done = waitFor(() -> {
			try {
				Field executor = API.class.getDeclaredField("executor");
				executor.setAccessible(true);
				return cond.getAsBoolean() && ((ThreadPoolExecutor) executor.get(null)).getActiveCount() == 0;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return done;
	}

	/**
	 * Runs the main looper until cond holds, for up to 10 seconds. Background answers are posted
	 * to the main looper, so waiting without running it would never see them.
	 */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
