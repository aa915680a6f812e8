/*
 * Offers two MD5 string forms of a text: getMD5 hashes the bytes in the platform default charset
 * and joins signed decimal byte values, while stringToMD5 hashes UTF-8 bytes into 32 lowercase hex
 * digits. The two outputs differ for the same input.
 */
package com.oblatix.mpay.sdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	public static String getMD5(String text) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(text.getBytes());
			return getString(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {

		}
		return null;
	}

	/**
	 * Appends each byte's signed decimal value with no separator or padding, e.g. bytes {-1, 5}
	 * give "-15".
	 */
	private static String getString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; ; i++) {
			if (i >= bytes.length) {
				return sb.toString();
			}
			sb.append(bytes[i]);
		}
	}

	public static String stringToMD5(String plainText) {
		byte[] secretBytes = null;
		try {
			// A null plainText throws NullPointerException here, which neither catch handles.
			secretBytes = MessageDigest.getInstance("MD5").digest(
					plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		// two lowercase hex digits per byte
		StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
		for (byte b : secretBytes) {
			// Masking maps the signed byte to 0..255, and values under 16 get a leading zero, e.g.
			// 0x0a becomes "0a", keeping each byte at two digits.
			if ((b & 0xff) < 16) {
				md5code.append("0");
			}
			md5code.append(Integer.toHexString(b & 0xff));
		}
		return md5code.toString();
	}
}
