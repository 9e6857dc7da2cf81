package com.garlavia;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives the SDK's strings in the SDK language ("zh" or "en"), whatever the device language.
 * Arguments fill the string's %1$s, %2$s ... placeholders in order.
 */
public class Language {
	private static Locale locale = new Locale("zh");

	/**
	 * Also applies the language to the application's resources, so the SDK screens built from
	 * layouts follow it.
	 */
	public static void setSystemLanguage(String lang) {
		locale = new Locale(lang);

		if (GarlaviaSdk.applicationContext != null) {
			Resources resources = GarlaviaSdk.applicationContext.getResources();
			Configuration configuration = resources.getConfiguration();
			configuration.setLocale(locale);
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
	}

	public static String show(int resId) {
		return show(GarlaviaSdk.applicationContext, resId, new String[0]);
	}

	public static String show(int resId, String[] args) {
		return show(GarlaviaSdk.applicationContext, resId, args);
	}

	public static String show(Context context, int resId) {
		return show(context, resId, new String[0]);
	}

	public static String show(Context context, int resId, String[] args) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		Resources resources = context.createConfigurationContext(configuration).getResources();

		if (args == null || args.length == 0) {
			return resources.getString(resId);
		}
		return resources.getString(resId, (Object[]) args);
	}
}
