/*
 * Strips every leading and trailing copy of one character; e.g. trim("xxabx", 'x') gives "ab", and
 * null or empty input comes back unchanged.
 */
package com.galraria.util;

public final class StringUtil {
	public static String trim(String s, char ch){
		if(s==null)return s;
		int l = s.length();
		if(l==0)return s;
		
		int lft = 0;
		for(int i=0; i<l && s.charAt(i)==ch; ++i)
			lft++;
		String r = lft>0 ? s.substring(lft) : s;
		l = r.length();
		if(l==0)return r;
		
		int rgt = 0;
		for(int i=l-1; i>=0 && r.charAt(i)==ch; --i)
			rgt++;
		return rgt>0 ? r.substring(0, l-rgt) : r;
	}
}
