package com.gartevo.dj.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.gartevo.dj.R;
import com.galrazo.library.LibApplication;

/**
 * Date and time helpers: formatting, parsing, day comparisons and the microsecond message
 * timestamp.
 */
public class DateTimeUtils {

	private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static long lastTimeU = 0;

	/**
	 * The current local time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String now() {
		return getTime(System.currentTimeMillis(), FULL_PATTERN);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm"). Null when the text fits neither.
	 */
	public static Date parseDate(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		String[] patterns = { FULL_PATTERN, "yyyy-MM-dd HH:mm" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(dateStr.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/**
	 * The current time in microseconds (16 digits). Successive calls always grow, so the value
	 * can tell apart messages sent within the same millisecond.
	 */
	public static synchronized long getCurrentTimeU() {
		long timeU = System.currentTimeMillis() * 1000 + (System.nanoTime() / 1000) % 1000;
		if (timeU <= lastTimeU) {
			timeU = lastTimeU + 1;
		}
		lastTimeU = timeU;
		return timeU;
	}

	/**
	 * A millisecond time as "yyyy-MM-dd HH:mm".
	 */
	public static String getTime(long millisecond) {
		return getTime(millisecond, "yyyy-MM-dd HH:mm");
	}

	public static String getTime(long millisecond, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millisecond));
	}

	/**
	 * "HH:mm" for today, the yesterday prefix plus "HH:mm" for yesterday, "MM-dd HH:mm" earlier
	 * this year and "yyyy-MM-dd HH:mm" before that.
	 */
	public static String getFriendlyDateString(Date date) {
		if (date == null) {
			return "";
		}
		Date now = new Date();
		long time = date.getTime();
		if (isSameDay(date, now)) {
			return getTime(time, "HH:mm");
		} else if (isYesterDay(date, now)) {
			return LibApplication.getStringResources(R.string.day_yesterday) + getTime(time, "HH:mm");
		} else if (getTime(time, "yyyy").equals(getTime(now.getTime(), "yyyy"))) {
			return getTime(time, "MM-dd HH:mm");
		}
		return getTime(time, "yyyy-MM-dd HH:mm");
	}

	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * True when date falls on the day before today.
	 */
	public static boolean isYesterDay(Date date, Date today) {
		if (date == null || today == null) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		c.add(Calendar.DAY_OF_YEAR, -1);
		return isSameDay(date, c.getTime());
	}

	/**
	 * A duration in milliseconds as {days, hours, minutes, seconds}.
	 */
	public static long[] formatDuring(long mss) {
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return new long[] { days, hours, minutes, seconds };
	}
}
