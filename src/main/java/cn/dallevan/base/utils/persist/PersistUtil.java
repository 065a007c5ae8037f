/*
 * Key-value storage in one private SharedPreferences file, opened through AppUtil's Context on
 * each call.
 */
package cn.dallevan.base.utils.persist;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dallevan.base.utils.AppUtil;

/**
 * SDK 自己的持久化键值
 */
public class PersistUtil {

	private static final String FILE = "cn.dallevan.persist";

	private static SharedPreferences prefs() {
		return AppUtil.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static int get(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static String get(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void put(String key, String value) {
		// apply writes to disk asynchronously, but a get that follows in this process already sees
		// the new value.
		prefs().edit().putString(key, value).apply();
	}
}
