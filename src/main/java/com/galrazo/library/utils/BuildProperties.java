package com.galrazo.library.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the vendor system the phone runs.
 */
public class BuildProperties {

	/** "emui" (Huawei/Honor), "miui" (Xiaomi), "flyme" (Meizu) or "" for any other system. */
	public String checkSystemVersion() {
		String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
		String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase(Locale.US);
		if (maker.contains("huawei") || maker.contains("honor")) {
			return "emui";
		} else if (maker.contains("xiaomi")) {
			return "miui";
		} else if (maker.contains("meizu") || display.contains("flyme")) {
			return "flyme";
		}
		return "";
	}
}
