package com.galrazo.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.galrazo.library.LibApplication;

import java.text.DecimalFormat;
import java.util.List;

public class CommonFunction {

	/**
	 * Length for input limits: an ASCII character counts one, any other character two.
	 * "ab" gives 2, "张三" gives 4, "a" gives 1.
	 */
	public static long calculateLength(CharSequence c) {
		long len = 0;
		if (c != null) {
			for (int i = 0; i < c.length(); i++) {
				int tmp = c.charAt(i);
				if (tmp > 0 && tmp < 127) {
					len++;
				} else {
					len += 2;
				}
			}
		}
		return len;
	}

	/** A byte count as text: "512B", "1.5KB", "2.25MB", "1.02GB". */
	public static String ByteConversionGBMBKB(int size) {
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** Audio length in ms as whole seconds, at least 1: 3400 gives 3". */
	public static String getAudioLen(long ms) {
		long seconds = Math.max(1, Math.round(ms / 1000.0));
		return seconds + "\"";
	}

	/** Screen {width, height} in px. */
	public static int[] getPhone(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** true when one of this app's processes runs in the foreground. */
	public static boolean isAppOnForeground() {
		Context context = LibApplication.getContext();
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& info.processName != null && info.processName.startsWith(packageName)) {
				return true;
			}
		}
		return false;
	}

	/** true when the activity class named className is on top of this app's task. */
	@SuppressWarnings("deprecation")
	public static boolean isInLauncher(String className, Context context) {
		if (className == null || context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && className.equals(top.getClassName());
	}

	/** The first length characters of name followed by "...", or name itself when not longer. */
	public static String subOrgName(String name, int length) {
		if (name == null || name.length() <= length) {
			return name;
		}
		return name.substring(0, length) + "...";
	}

	/** Shows the home screen, leaving the app running behind it. */
	public static void toHome(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
