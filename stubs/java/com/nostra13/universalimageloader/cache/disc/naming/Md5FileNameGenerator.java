/* Stand-in for Universal Image Loader's Md5FileNameGenerator: names disc-cache files by the MD5 of the URI. */
package com.nostra13.universalimageloader.cache.disc.naming;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5FileNameGenerator {

	public String generate(String imageUri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUri.getBytes(StandardCharsets.UTF_8));
			return new BigInteger(1, md5).toString(36);
		} catch (Exception e) {
			return String.valueOf(imageUri.hashCode());
		}
	}
}
