/*
 * Converts between byte arrays and hex text in both directions using static methods that keep no
 * state.
 */
package com.callavik.order;

/**
 * Hex text for the gateway packets: one byte is one two-digit token.
 */
public class Hex {

	/**
	 * Lowercase two-digit tokens joined by single spaces, e.g. {0x01, 0x2c} gives "01 2c".
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// Masking after the shift drops the sign bits that a negative byte carries, so 0xff
			// gives "ff" and not a negative digit.
			sb.append(Character.forDigit((src[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(src[i] & 0xf, 16));
		}
		return sb.toString();
	}

	/**
	 * Hex digits in either case, two per byte, e.g. "Ff" gives {(byte) 0xff}.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		// Digits are read in adjacent pairs with no separators, and an odd last digit is dropped,
		// so "abc" gives the one byte 0xab.
		int n = hexString.length() / 2;
		byte[] d = new byte[n];
		for (int i = 0; i < n; i++) {
			d[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		}
		return d;
	}
}
