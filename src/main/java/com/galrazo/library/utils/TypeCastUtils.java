package com.galrazo.library.utils;

/**
 * Conversions for the MQTT binary frames; multi-byte numbers are big-endian (network order).
 */
public class TypeCastUtils {

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	/** The first four bytes as a big-endian int. */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	/** The first eight bytes as a big-endian long. */
	public static long bytesToLong(byte[] bytes) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
		return value;
	}

	/** Unsigned value of one byte (0..255). */
	public static int byteToInt(byte b) {
		return b & 0xff;
	}

	/** Each byte as eight binary digits, high bit first: {5} gives "00000101". */
	public static String getBinaryStrFromByteArr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 8);
		for (byte b : bytes) {
			for (int bit = 7; bit >= 0; bit--) {
				sb.append(((b >> bit) & 1) == 1 ? '1' : '0');
			}
		}
		return sb.toString();
	}

	/** 16-bit PCM samples from recorder bytes, which are little-endian (AudioRecord's order). */
	public static short[] byteArray2ShortArray(byte[] bytes, int count) {
		short[] shorts = new short[count];
		for (int i = 0; i < count && 2 * i + 1 < bytes.length; i++) {
			shorts[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		}
		return shorts;
	}
}
