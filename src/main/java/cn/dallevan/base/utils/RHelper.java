/*
 * Looks up a string resource id by name in this package; getIdentifier gives 0 when the name is
 * not found.
 */
package cn.dallevan.base.utils;

/**
 * 按名字查找应用包里的资源 id
 */
public class RHelper {

	public static int getString(String name) {
		return AppUtil.getContext().getResources().getIdentifier(name, "string", PackageUtil.getPackageName());
	}
}
