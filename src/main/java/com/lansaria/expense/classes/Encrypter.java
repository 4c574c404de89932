/*
 * Reversibly transforms strings by XOR-ing their bytes with a repeating key and Base64-encoding
 * the result without padding. Decode undoes both steps in reverse order with the same key.
 */
package com.lansaria.expense.classes;

import android.util.Base64;

public class Encrypter {

	public Encrypter() {}

	public static String encode(String message, String key) {

		byte[] keyBytes = key.getBytes();
		byte[] messageBytes = message.getBytes();
		byte[] resultBytes = xorWithKey(messageBytes, keyBytes);
		return base64Encode(resultBytes);
	}

	public static String decode(String message, String key) {

		byte[] keyBytes = key.getBytes();
		byte[] messageBytes = base64Decode(message);
		byte[] resultBytes = xorWithKey(messageBytes, keyBytes);
		return new String(resultBytes);
	}

	private static byte[] xorWithKey(byte[] a, byte[] key) {

		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			// The key repeats by index modulo its length: with a 3-byte key, index 4 uses key byte
			// 1. An empty key divides by zero.
			out[i] = (byte) (a[i] ^ key[i % key.length]);
		}
		return out;
	}

	private static byte[] base64Decode(String s) {
		return Base64.decode(s, Base64.NO_PADDING);
	}

	private static String base64Encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_PADDING);
	}

}
