/*
 * Empty check and hex parsing for strings.
 */
package cn.dallevan.base.utils;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// 十六进制字符串转字节，如 "8646c6"
	public static byte[] fromHexString(String hex) {
		// Two characters make one byte, and an odd trailing character is ignored: "0aff" gives
		// {0x0a, -1}, and "abc" gives one byte. Non-hex text throws NumberFormatException.
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}
}
