package com.gartevo.dj.utils;

import java.util.Locale;

/**
 * The device language as the app's language codes: 0 "cn" (simplified Chinese), 1 "tw"
 * (traditional Chinese), 2 "en" (every other language).
 */
public class LanguageUtils {

	public static int getLanguageType() {
		Locale locale = Locale.getDefault();
		if ("zh".equals(locale.getLanguage())) {
			String country = locale.getCountry();
			if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
					|| "Hant".equals(locale.getScript())) {
				return 1;
			}
			return 0;
		}
		return 2;
	}

	public static String getLanguageEnv() {
		switch (getLanguageType()) {
		case 0:
			return "cn";
		case 1:
			return "tw";
		default:
			return "en";
		}
	}
}
