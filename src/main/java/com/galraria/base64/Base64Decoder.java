/*
 * Decodes Base64 text into a byte array, or into a string in a named charset. decode(String) pads
 * the input with '=' to a multiple of four, asks getValidLen for the output size, then looks each
 * character up in MAP. A table entry of 255 is skipped, 254 counts as padding, and any other entry
 * is a 6-bit value. Each group of four values is packed into up to three bytes.
 * decode(String,String) wraps that result and turns it into text.
 */
package com.galraria.base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/** * * @ClassName: Base64Decoder * @Description:Base64解码 * */

public class Base64Decoder 
{
	/** 字节码映射表 */
	private static final int[] MAP=	{

										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255, 62,255,255,255, 63,
										 52, 53, 54, 55, 56, 57, 58, 59,
										 60, 61,255,255,255,254,255,255,
										255,  0,  1,  2,  3,  4,  5,  6,
										7,   8,  9, 10, 11, 12, 13, 14,
										15, 16, 17, 18, 19, 20, 21, 22,
										23, 24, 25,255,255,255,255,255,
										255, 26, 27, 28, 29, 30, 31, 32,
										33, 34, 35, 36, 37, 38, 39, 40,
										41, 42, 43, 44, 45, 46, 47, 48,
										49, 50, 51,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255,
										255,255,255,255,255,255,255,255
																	};
    /***
     * 把Base64字符串解码为字节数组
     * @param sBase64	base64字符串
     * @return byte[]
     */
	public static byte[] decode(String sBase64) {

		// A null input gives null, not an empty array.
		if (sBase64 == null)
			return null;

		// A 6-character input gets two '=' appended to reach length 8; an empty string stays at
		// length 0.
		int iOrg_len = sBase64.length();
		// 用'='补齐到4的倍数
		while (iOrg_len % 4 != 0) {
			sBase64 += '=';
			iOrg_len++;
		}
		// For the padded 8-character example with two '=', getValidLen gives 8*3/4 - 2 = 4 bytes.
		// An empty input gives 0, so it returns null.
		int iValid_len = getValidLen(sBase64);
		if (iValid_len <= 0)
			return null;

		// 根据 Valid_len 进行解码
		byte[] bytes = new byte[iValid_len];
		// iBits collects the current group's bits, iChars counts its characters, and iOut is the
		// next write index. iPads counts padding characters seen so far.
		int iBits=0, iChars=0, iOut=0, iPads=0;// 临时变量
		int  iTmp=0;    // Base64中的值或直接读取的值

		// 逐个字符处理
		for (int idx = 0;idx < iOrg_len;idx++)
		{
			// Masking with 0xff keeps the index inside the 256-entry table; a char above 255 is
			// looked up by its low byte.
			iTmp = MAP[(sBase64.charAt(idx) &	0xff)];
			if (iTmp == 255) {
				continue; // 无效字符
			}
			// Padding still fills a slot in the group but adds zero bits.
			if (iTmp == 254) {
				iPads++;  	// 填充字符
				iTmp = 0;
			}
			// Each character adds 6 bits. After four characters iBits holds 24 bits, split into
			// three bytes, of which padding drops the last one or two.
			iBits = (iBits<<6) | iTmp;
			iChars++;
			// The check below stops before the array overflows. With iValid_len 4, iOut 3 and
			// iPads 2: 3 - 2 + 3 = 4, which is not above 4, so one more byte is written.
			if(iChars==4){
				// 得到了一组4个Base64字符
				if (3 - iPads + iOut > iValid_len)// 已经填满了byte
					break;
				bytes[iOut++] = (byte)((iBits >>> 16) & 0xff);
				if (iPads < 2) // 最多一个填充
					bytes[iOut++] = (byte)((iBits >>> 8) & 0xff);
				if (iPads < 1) // 没有填充
					bytes[iOut++] = (byte)(iBits & 0xff);
				// Only iChars and iBits are reset; iPads keeps its count across groups.
				iChars = iBits = 0;
			}
		}

		// Skipped characters such as line breaks count toward iValid_len, so only the bytes written
		// are returned.
		return iOut < iValid_len ? Arrays.copyOf(bytes, iOut) : bytes;
	}

	/**
	 * Gives "" when the bytes decode to null, and falls back to the platform default charset when
	 * charSet is not supported.
	 */
	public static String decode(String sBase64,String charSet){
		byte[] rst = decode(sBase64);
		if(rst == null)
			return "";
		String strRst = "";
		try {
			strRst = new String(rst, charSet);
		} catch (UnsupportedEncodingException e) {
			strRst = new String(rst);
		}
		return strRst;
	}
	/**
	 * 取得解释Base64字符串后得到的字节数组长度
	 * @param sBase64 包含Base64符号的字符串
	 * @return int
	 */
	public static int getValidLen(String sBase64) {
		// Null, empty, or a length that is not a multiple of four all give 0. Every '=' in the
		// string is subtracted, wherever it sits: "AB==" gives 3 - 2 = 1.
		if (sBase64 == null) {
			return 0;
		}

		int iResult = 0;
		int iLen = sBase64.length();
		if (iLen > 0 && iLen % 4 == 0) {
			iResult = iLen * 3 / 4;
			for (iLen--; iLen >= 0; iLen--) {
				if (sBase64.charAt(iLen) == '=') {
					iResult--;
				}
			}
		} else
			iResult = 0;
		return iResult;
	}
}
