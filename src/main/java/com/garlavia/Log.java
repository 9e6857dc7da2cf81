package com.garlavia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's own log. Lines print to logcat only in debug mode. Lines the game adds with a tag
 * (GarlaviaSdk.addLog) are also kept, the newest 100, and sent as custom_log with crash reports.
 */
public class Log {
	private static final String TAG = "GarlaviaSdk";
	private static final int MAX_CUSTOM_LOG = 100;
	private static boolean debugMode = false;
	private static final ArrayList<String> customLog = new ArrayList<String>();

	public static void setDebugMode(boolean bool) {
		debugMode = bool;
	}

	public static void v(String log) {
		if (debugMode) {
			android.util.Log.v(TAG, log);
		}
	}

	/**
	 * Custom log: kept for crash reports whatever the debug mode.
	 */
	public static void v(String tag, String log) {
		String time = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US).format(new Date());
		synchronized (customLog) {
			customLog.add(time + " " + tag + ": " + log);
			if (customLog.size() > MAX_CUSTOM_LOG) {
				customLog.remove(0);
			}
		}
		if (debugMode) {
			android.util.Log.v(tag, log);
		}
	}

	public static String getAllLog() {
		StringBuilder allLog = new StringBuilder();
		synchronized (customLog) {
			for (String line : customLog) {
				allLog.append(line).append("\n");
			}
		}
		return allLog.toString();
	}
}
