/*
 * Normalises and fills in URL strings. regularUrl escapes backslashes and spaces, and checkUrl
 * tests for an http or https prefix. The changeURL overloads splice user values after empty query
 * keys already present in the URL, but only when checkUrlISQFH passes, which demands a provider
 * marker only if isQFH is true.
 */
package com.gartevo.dj.utils;

import android.text.TextUtils;
import android.util.Log;

import com.galrazo.library.utils.ICTURLUtils;

public class URLUtils extends  ICTURLUtils {
	
	/**
	 * A backslash becomes %2F and a space %20, e.g. "a\b c" gives "a%2Fb%20c".
	 */
	public static String regularUrl(String url) {
		return url.replace("\\", "%2F")
				.replace(" ", "%20");
	}
	
	
	public static boolean checkUrl(String url) {
		return (url != null) ? (url.startsWith("http://") || url.startsWith("https://")|| url.startsWith("Http://") || url.startsWith("Https://")) : false;
	}
	
	public static boolean checkUrlISQFH(String url,boolean isQFH) {
		return isQFH?url.contains("provider=sipsys"):true;
	}
	
	public static String changeURL(String url, String uid,
			String eguid, String auth_token, boolean isQFH) {
		url.trim();
		Log.e("url", url);
		String finalurl = url;
		if (checkUrlISQFH(url,isQFH)) {
			finalurl = url.trim();
			// replaceFirst fills only the first matching key, and only when it is preceded by "&".
			// For example "?x=1&uid=&eguid=" with uid "42" becomes "?x=1&uid=42&eguid=", while
			// "?uid=" is left unfilled.
			finalurl = finalurl.replaceFirst("&uid=", "&uid=" + uid);
			finalurl = finalurl.replaceFirst("&eguid=", "&eguid=" + eguid);
			finalurl = finalurl.replaceFirst("&auth_token=", "&auth_token="
					+ auth_token);
		}
		finalurl = finalurl.trim();
		return finalurl;
	}
	

	public static String changeURL(String url, String uid,
			String eguid, String auth_token, String gid, String nid,boolean isQFH) {
		// Unlike the five-argument overload, a null or empty URL returns "" here before anything
		// else runs.
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		url.trim();
		Log.e("url", url);
		String finalurl = url;
		if (checkUrlISQFH(url,isQFH)) {
			finalurl = url.trim();
			finalurl = finalurl.replaceFirst("&uid=", "&uid=" + uid);
			finalurl = finalurl.replaceFirst("&eguid=", "&eguid=" + eguid);
			finalurl = finalurl.replaceFirst("&auth_token=", "&auth_token="
					+ auth_token);
			finalurl = finalurl.replaceFirst("&gid=", "&gid=" + gid);
			finalurl = finalurl.replaceFirst("&nid=", "&nid=" + nid);
		}
		finalurl = finalurl.trim();
		return finalurl;
	}

}
