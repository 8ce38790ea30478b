package com.galrazo.library.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (ECB, PKCS5 padding) with a fixed key, used to keep preference values unreadable on
 * the device. Only this app reads the result.
 */
public class DesSecurity {
	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final byte[] KEY = "dj.local.prefs.key.24byt".getBytes();

	public static byte[] des3EncodeECB(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
		return cipher.doFinal(data);
	}

	public static byte[] ees3DecodeECB(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, ALGORITHM));
		return cipher.doFinal(data);
	}
}
