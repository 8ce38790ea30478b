package com.galrazo.library.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String emptyValue() {
		return "";
	}

	/**
	 * Pinyin of a name, lower case: {initials, full, part1, part2, ...}. Each Chinese character
	 * gives one part (its first reading), each run of letters or digits gives one part; other
	 * characters only separate parts. "张三" gives {"zs", "zhangsan", "zhang", "san"}, "Li Lei"
	 * gives {"ll", "lilei", "li", "lei"}. null for a null name.
	 */
	public static String[] getPinYinString(String name) {
		if (name == null) {
			return null;
		}
		List<String> parts = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] readings = null;
			if (c > 127) {
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					readings = null;
				}
			}
			if (readings != null && readings.length > 0) {
				flushWord(word, parts);
				parts.add(readings[0]);
			} else if (Character.isLetterOrDigit(c)) {
				word.append(Character.toLowerCase(c));
			} else {
				flushWord(word, parts);
			}
		}
		flushWord(word, parts);
		StringBuilder initials = new StringBuilder();
		StringBuilder full = new StringBuilder();
		for (String part : parts) {
			initials.append(part.charAt(0));
			full.append(part);
		}
		String[] result = new String[parts.size() + 2];
		result[0] = initials.toString();
		result[1] = full.toString();
		for (int i = 0; i < parts.size(); i++) {
			result[i + 2] = parts.get(i);
		}
		return result;
	}

	private static void flushWord(StringBuilder word, List<String> parts) {
		if (word.length() > 0) {
			parts.add(word.toString());
			word.setLength(0);
		}
	}

	/** The whole text in the given colour. */
	public static SpannableString getSpannableString(String text, int color) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
