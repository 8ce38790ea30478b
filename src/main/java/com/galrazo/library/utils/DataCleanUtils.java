package com.galrazo.library.utils;

import android.content.Context;

import java.io.File;

/**
 * Wipes the app's local data (used when the server reports the account destroyed).
 */
public class DataCleanUtils {

	/** Deletes the caches, databases, preferences and files of the app, and the given folders. */
	public static void cleanApplicationData(Context context, String... folders) {
		File dataDir = context.getFilesDir().getParentFile();
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getExternalCacheDir());
		if (dataDir != null) {
			deleteChildren(new File(dataDir, "databases"));
			deleteChildren(new File(dataDir, "shared_prefs"));
		}
		deleteChildren(context.getFilesDir());
		if (folders != null) {
			for (String folder : folders) {
				if (folder != null) {
					deleteChildren(new File(folder));
				}
			}
		}
	}

	private static void deleteChildren(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				FileUtils.deleteFileOrFolder(f);
			}
		}
	}
}
