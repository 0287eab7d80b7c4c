/*
 * Computes a SHA-1 hex digest of a string through the platform MessageDigest, turning each digest
 * byte into two lowercase hex digits.
 */
package com.cyvarix.next.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	/**
	 * Returns the SHA-1 digest of the UTF-8 bytes of text as 40 lowercase hex characters, or null
	 * if the digest is unavailable. A null text throws NullPointerException.
	 */
	public static String hash(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] sha1 = digest.digest(text.getBytes("UTF-8"));

			// Two hex digits per byte, leading zeros kept.
			StringBuilder hex = new StringBuilder(sha1.length * 2);
			for (byte b : sha1) {
				// The shift keeps the sign bit, so the mask drops it: byte 0xAB is -85, -85 >> 4
				// is -6, and -6 & 0xf gives 10, the digit a.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
