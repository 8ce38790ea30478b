package com.galrazo.library.utils;

import android.util.Base64;

public class Base64Utils {

	/** Standard Base64 without line breaks. */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Decodes standard Base64 (line breaks allowed); null when the text is not Base64. */
	public static byte[] decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return Base64.decode(str, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
