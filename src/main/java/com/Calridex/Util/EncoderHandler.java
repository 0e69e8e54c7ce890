/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-1 through one shared encode routine and returns
 * the digest as lowercase hex, two characters per byte.
 */
package com.Calridex.Util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lowercase hex strings of the text's UTF-8 bytes.
 */
public class EncoderHandler {

	public static String MD5(String text) {
		return encode("MD5", text);
	}

	public static String SHA1(String text) {
		return encode("SHA-1", text);
	}

	private static String encode(String algorithm, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// High nibble first, one hex digit per nibble, so byte 0x0A gives "0a"; the mask
				// drops the sign bits a negative byte brings after the shift.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
