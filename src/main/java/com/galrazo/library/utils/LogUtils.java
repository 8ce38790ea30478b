package com.galrazo.library.utils;

import android.content.Context;
import android.util.Log;

import com.galrazo.library.LibApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log wrapper. iRecord also appends the line to files/record.log (restarted once it passes 1 MB).
 */
public class LogUtils {
	private static final String DEFAULT_TAG = "LogUtils";
	private static final String RECORD_FILE = "record.log";
	private static final long RECORD_MAX_SIZE = 1024 * 1024;

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
	}

	public static synchronized void iRecord(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		Context context = LibApplication.getContext();
		if (context == null) {
			return;
		}
		File file = new File(context.getFilesDir(), RECORD_FILE);
		FileWriter writer = null;
		try {
			boolean append = file.length() < RECORD_MAX_SIZE;
			writer = new FileWriter(file, append);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			writer.write(time + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.w(DEFAULT_TAG, "iRecord failed: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The throwable with its stack trace, as text ("" for null). */
	public static String getMessage(Throwable throwable) {
		if (throwable == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		throwable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
