/*
 * Compares the current thread's Looper with the main one; a thread without a Looper gives false.
 */
package cn.dallevan.base.utils;

import android.os.Looper;

public class UIHandler {

	// 当前是否在UI线程
	public static boolean nowOn() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
