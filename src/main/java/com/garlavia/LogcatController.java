package com.garlavia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Captures this app's logcat while capture is on (remote logging), for crash reports. It reads
 * the output of the device's logcat tool, filtered to this process, on its own thread.
 */
public class LogcatController {
	private static final int MAX_LOG_LENGTH = 64 * 1024;
	private static boolean isInit = false;
	private static Process logcatProcess = null;
	private static final StringBuilder logcatLog = new StringBuilder();

	public static void init() {
		if (!isInit) {
			isInit = true;
			Log.v("LogcatController init");
		}
	}

	/**
	 * A second call while capturing does nothing.
	 */
	public static synchronized void startCapture() {
		if (isInit && logcatProcess == null) {
			try {
				final Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
				logcatProcess = process;
				Log.v("Logcat capture start");

				Thread reader = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
							String line;
							while ((line = in.readLine()) != null) {
								synchronized (logcatLog) {
									logcatLog.append(line).append("\n");
									// Keeps the newest part when the capture grows past the limit.
									if (logcatLog.length() > MAX_LOG_LENGTH) {
										logcatLog.delete(0, logcatLog.length() - MAX_LOG_LENGTH);
									}
								}
							}
						} catch (IOException e) {
						}
					}
				}, "GarlaviaSdk-Logcat");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				Log.v("Logcat capture failed: " + e);
			}
		}
	}

	public static synchronized void stopCapture() {
		if (logcatProcess != null) {
			Log.v("Logcat capture stop");
			logcatProcess.destroy();
			logcatProcess = null;
		}
	}

	public static void clearLog() {
		synchronized (logcatLog) {
			logcatLog.setLength(0);
		}
	}

	public static String getLogCatDetails() {
		synchronized (logcatLog) {
			return logcatLog.toString();
		}
	}
}
