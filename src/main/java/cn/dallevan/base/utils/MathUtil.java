/*
 * Inclusive range check; for example, isBoundIn(1, 1, 3) is true.
 */
package cn.dallevan.base.utils;

public class MathUtil {

	// low <= value <= high
	public static boolean isBoundIn(long low, long value, long high) {
		return low <= value && value <= high;
	}
}
