/*
 * Wraps a compiled pattern and rebuilds a string by passing each match and its Matcher to a
 * callback, copying the text between matches unchanged.
 */
package com.galraria.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShcRegex {
	public static interface OnReplace{
		public String replace(String v, Matcher mr);
	}
	
	private Pattern m_ptn;

	public ShcRegex(String expr, int flag) {
		m_ptn = Pattern.compile(expr, flag);
	}
	
	public Pattern getPattern(){return m_ptn;}
	
	public Matcher matcher(String s){return m_ptn.matcher(s);}
	
	public String replace(String src, OnReplace onreplace){
		// Null or empty input comes back as is, without calling the callback.
		if(src == null || src.length() == 0)return src;
		int pos = 0;
		StringBuilder sb = new StringBuilder();
		Matcher mr = m_ptn.matcher(src);
		while(mr.find()){
			int start = mr.start();
			int end = mr.end();
			sb.append(src.substring(pos, start));
			sb.append(onreplace.replace(src.substring(start, end), mr));
			pos = end;
		}
		// append the rest after the last match
		if(pos <= src.length() - 1)
			sb.append(src.substring(pos, src.length()));
		return sb.toString();
	}
}
