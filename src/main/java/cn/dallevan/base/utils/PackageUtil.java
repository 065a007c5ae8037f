/*
 * Package name of the app whose Context AppUtil holds; AppUtil.init has to run first.
 */
package cn.dallevan.base.utils;

public class PackageUtil {

	public static String getPackageName() {
		return AppUtil.getContext().getPackageName();
	}
}
