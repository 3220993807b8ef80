/*
 * Converts bytes to lowercase hex text and back, and converts integers to and from little-endian
 * byte arrays, least significant byte first.
 */
package com.galraria.util;

public class ShcHex {
	public static String hexstr(byte[] in) {
		StringBuffer r = new StringBuffer();
		String lookup = "0123456789abcdef";
		int i;
		// Masks each byte to 0-255 and emits the high nibble, then the low one; e.g. -1 becomes
		// 255, giving "ff".
		for (i = 0; i < in.length; ++i)
			r.append(lookup.charAt((((int) in[i]) & 255) >>> 4)).append(
					lookup.charAt((((int) in[i]) & 255) & 15));
		return r.toString();
	}

	/*
	 * Convert hex string to byte array
	 */
	public static byte[] hex2bin(String hex) {
		// Odd length returns null; otherwise each character pair becomes one byte via hex2byte.
		if (hex.length() % 2 != 0)
			return null;

		byte[] b;
		b = new byte[hex.length() / 2];
		for (int i = 0, j = 0; i < hex.length(); i += 2, j += 1) {
			b[j] = hex2byte(hex.charAt(i), hex.charAt(i + 1));
		}
		return b;
	}

	public static byte[] longToByte(long n) {
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) {
			// E.g. 0x0102 gives b[0]=0x02, b[1]=0x01, and the remaining bytes 0.
			b[i] = (byte) (n & 0xff);
			n = n >> 8;
		}
		return b;
	}

	public static long byteToLong(byte[] b) {
		long s = 0;
		// Masking with 0xff stops sign extension, so each byte adds 0-255 at its place; exactly
		// eight bytes from index 0 are read.
		long s0 = b[0] & 0xff;
		long s1 = b[1] & 0xff;
		long s2 = b[2] & 0xff;
		long s3 = b[3] & 0xff;
		long s4 = b[4] & 0xff;
		long s5 = b[5] & 0xff;
		long s6 = b[6] & 0xff;
		long s7 = b[7] & 0xff;

		s1 <<= 8;
		s2 <<= 16;
		s3 <<= 24;
		s4 <<= 8 * 4;
		s5 <<= 8 * 5;
		s6 <<= 8 * 6;
		s7 <<= 8 * 7;
		s = s0 | s1 | s2 | s3 | s4 | s5 | s6 | s7;
		return s;
	}

	public static byte[] intToByte(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (n & 0xff);
			n = n >> 8;
		}
		return b;
	}

	public static int byteToInt(byte[] b) {
		int s = 0;
		int s0 = b[0] & 0xff;
		int s1 = b[1] & 0xff;
		int s2 = b[2] & 0xff;
		int s3 = b[3] & 0xff;
		s3 <<= 24;
		s2 <<= 16;
		s1 <<= 8;
		// Same layout as intToByte, so byteToInt(intToByte(n)) equals n.
		s = s0 | s1 | s2 | s3;
		return s;
	}

	public static byte[] shortToByte(short n) {
		int m = n;
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (m & 0xff);
			m = m >> 8;
		}
		return b;
	}

	public static short byteToShort(byte[] b) {
		short s;
		short s0 = (short) (b[0] & 0xff);
		short s1 = (short) (b[1] & 0xff);
		s1 <<= 8;
		// The cast keeps the low 16 bits, so {0xff, 0xff} gives -1.
		s = (short) (s0 | s1);
		return s;
	}

	/*
	 * Utility to pack two hex characters into a byte
	 */
	public static byte hex2byte(char upper, char lower) {

		byte short_upper, short_lower, packed;

		// Any character that is not a digit or ASCII letter makes the whole result 0.
		if (upper >= '0' && upper <= '9') {
			short_upper = (byte) (upper - '0');
		} else if (upper >= 'A' && upper <= 'Z') {
			short_upper = (byte) (upper - 'A' + 10);
		} else if (upper >= 'a' && upper <= 'z') {
			short_upper = (byte) (upper - 'a' + 10);
		} else {
			return 0;
		}

		if (lower >= '0' && lower <= '9') {
			short_lower = (byte) (lower - '0');
		} else if (lower >= 'A' && lower <= 'Z') {
			short_lower = (byte) (lower - 'A' + 10);
		} else if (lower >= 'a' && lower <= 'z') {
			short_lower = (byte) (lower - 'a' + 10);
		} else {
			return 0;
		}

		// E.g. 'a','f' gives (10<<4)|15 = 175, which casts to byte -81.
		packed = (byte) ((short_upper << 4) | short_lower);

		return packed;

	}

	/**
	 * Accepts only 0-9, a-f and A-F.
	 */
	public static boolean ishex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
				|| (c >= 'A' && c <= 'F');
	}
}
