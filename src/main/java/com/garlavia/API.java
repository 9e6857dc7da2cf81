/*
 * Sends signed requests to the backend. request reads the URL and builds the body on the calling
 * thread, posts it from a pool thread, and hands the response text to RequestCallback on the main
 * thread. buildBody takes its payload from GarlaviaSdk's static fields and pairs it with an
 * HMAC-SHA256 hex signature. post gives back the body text or an empty string. apiPostProcess
 * turns that text into a JSONObject.
 */
package com.garlavia;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the SDK's backend. The address is the host app's manifest meta-data GARLAVIA_API_URL.
 * Each request is a JSON payload (action, app key, device id, uid, language, SDK version and the
 * caller's parameters) signed with HMAC-SHA256 under the secret given to init.
 */
public class API {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Threads are made as needed and idle ones are reused. They are daemons, so open requests
	 * never keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "GarlaviaSdk-API");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Posts off the main thread; the callback gets the answer on the main thread as a JSONObject.
	 * A failed connection or an unparsable body gives a JSONObject without "result".
	 */
	public void request(final String action, JSONObject params, APICallback callback) {
		final RequestCallback requestCallback = new RequestCallback(callback);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// The URL and body are computed before the hand-off, so the SDK fields are read at call
		// time, not when the worker runs.
		final String url = getApiUrl();
		final String body = buildBody(action, params);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				// post catches its own exceptions, so the main-thread hand-off always happens.
				final String response = post(action, url, body);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						requestCallback.onFinished(response);
					}
				});
			}
		});
	}

	/**
	 * Never returns null.
	 */
	static JSONObject apiPostProcess(String responseString) {
		try {
			// An empty or malformed body throws JSONException here, and a null one throws
			// NullPointerException; both end in an empty object.
			return new JSONObject(responseString);
		} catch (JSONException | NullPointerException e) {
			Log.v("API answer not parsed: " + responseString);
			return new JSONObject();
		}
	}

	private static String buildBody(String action, JSONObject params) {
		try {
			JSONObject payload = new JSONObject();
			payload.put("action", action);
			payload.put("app_key", GarlaviaSdk.appKey);
			payload.put("device_id", GarlaviaSdk.deviceId);
			payload.put("uid", GarlaviaSdk.uid);
			payload.put("lang", GarlaviaSdk.lang);
			payload.put("sdk_version", GarlaviaSdk.version);
			payload.put("api_version", GarlaviaSdk.apiVersion);
			payload.put("package_name", GarlaviaSdk.packageName);
			payload.put("app_version", GarlaviaSdk.appVersionCode);
			payload.put("time", Util.getCurrentTimeStamp());
			// A null params still yields a "params" key holding an empty object.
			payload.put("params", params != null ? params : new JSONObject());

			String payloadString = payload.toString();
			// The payload travels as a string, and the signature is over exactly that string, so
			// the receiver can check the HMAC against the same characters.
			return new JSONObject().put("payload", payloadString).put("sign", sign(payloadString, GarlaviaSdk.secret)).toString();
		} catch (Exception e) {
			Log.v("API request not built: " + e);
			// A null body makes post skip the network and return "".
			return null;
		}
	}

	static String sign(String payload, String secret) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(payload.getBytes(UTF8))) {
			// Each byte becomes two lowercase hex digits, for example byte -1 gives "ff", so the
			// 32-byte MAC gives 64 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Returns the response body, or "" when the request failed.
	 */
	private static String post(String action, String url, String body) {
		// url is null when the meta-data is missing or unreadable; body is null when buildBody
		// failed.
		if (url == null || body == null) {
			Log.v("API " + action + ": no GARLAVIA_API_URL meta-data or request");
			return "";
		}
		HttpURLConnection connection = null;
		try {
			Log.v("API request: " + action);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(UTF8));
			out.close();

			// Status 400 and above reads the error stream, so the server's error body still
			// reaches the caller. A null stream ends the loop at once and gives "".
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while (in != null && (len = in.read(buf)) > 0) {
				bytes.write(buf, 0, len);
			}
			return new String(bytes.toByteArray(), UTF8);
		} catch (Exception e) {
			Log.v("API " + action + " failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				// Runs on success and on failure alike, releasing the connection either way.
				connection.disconnect();
			}
		}
	}

	private static String getApiUrl() {
		try {
			// Read again on every request; if applicationContext is unset the exception is caught
			// and the URL is null.
			ApplicationInfo app = GarlaviaSdk.applicationContext.getPackageManager().getApplicationInfo(GarlaviaSdk.packageName, PackageManager.GET_META_DATA);
			return app.metaData != null ? app.metaData.getString("GARLAVIA_API_URL") : null;
		} catch (Exception e) {
			Log.v("GARLAVIA_API_URL not read: " + e);
			return null;
		}
	}
}
