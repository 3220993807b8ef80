/*
 * Computes an MD5 digest and returns it as lowercase hex, two characters per byte. It returns null
 * if the digest is unavailable; the String form hashes UTF-8 bytes.
 */
package com.galraria.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Security 
{
	public static String encodeMD5(byte[] a_data)
	{
		MessageDigest md5 = null;

		try {
			md5 = MessageDigest.getInstance("md5");
		} catch (Exception ex) {
			return null;
		}

		md5.reset();
		md5.update(a_data);

		byte[] digest = md5.digest();

		StringBuffer result = new StringBuffer();

		for (int i=0; i < digest.length; i++) {
		    // Pads one-digit values, so 0x0a becomes "0a" rather than "a".
		    if ((digest[i] & 0xff) < 0x10)
		        result.append("0");

		    result.append(Long.toString(digest[i] & 0xff, 16));
		}
		
		return result.toString();
	}

	public static String encodeMD5(String a_data)
	{
		try {
			return encodeMD5(a_data.getBytes("utf-8"));
		} catch (UnsupportedEncodingException ex) {}

		return null;
	}

}
