package com.galrazo.library.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding for plain Java callers (Test.main), without android.net.Uri.
 */
public class Uri {
	private static final String ALLOWED = "-_.!~*'()@:/?&=+$,;#%[]";

	/** Percent-encodes (UTF-8) every character of url that is not legal in a URI. */
	public static String encodeUri(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c < 128 && (Character.isLetterOrDigit(c) || ALLOWED.indexOf(c) >= 0)) {
				sb.append(c);
			} else {
				sb.append(encode(String.valueOf(c)).replace("+", "%20"));
			}
		}
		return sb.toString();
	}

	/** Encodes the value of each key=value pair of a form string, keeping '&' and the first '='. */
	public static String encodeParams(String params) {
		StringBuilder sb = new StringBuilder();
		for (String pair : params.split("&")) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				sb.append(pair);
			} else {
				sb.append(pair, 0, eq + 1).append(encode(pair.substring(eq + 1)));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
