/*
 * Reverses the bit order within each byte into a new array; for example, 0x01 becomes 0x80.
 */
package cn.dallevan.base.utils;

public class ByteUtil {

	// 每个字节的位顺序颠倒
	public static byte[] reverseBit(byte[] data) {
		byte[] ret = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The mask stops sign extension; Integer.reverse moves the 8 bits to the top, and >>>
			// 24 brings them back to the bottom.
			ret[i] = (byte) (Integer.reverse(data[i] & 0xff) >>> 24);
		}
		return ret;
	}
}
