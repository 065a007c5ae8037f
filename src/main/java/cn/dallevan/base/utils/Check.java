/*
 * Soft assertions: a false condition logs a warning under the tag Check, and execution goes on.
 */
package cn.dallevan.base.utils;

import cn.dallevan.base.log.LogHelper;

/**
 * 断言：不成立时只记一条警告，不抛异常
 */
public class Check {

	public static void d(boolean condition) {
		d(condition, "check failed");
	}

	public static void d(boolean condition, String msg) {
		if (!condition) {
			LogHelper.w("Check", msg);
		}
	}
}
