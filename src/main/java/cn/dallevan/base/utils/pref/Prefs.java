/*
 * Each constant names its own SharedPreferences file; get reads a string from that file and
 * returns def when the key is absent.
 */
package cn.dallevan.base.utils.pref;

import android.content.Context;

import cn.dallevan.base.utils.AppUtil;

/**
 * 命名的偏好文件
 */
public enum Prefs {
	VERSION("cn.dallevan.pref.version"),
	SI("cn.dallevan.pref.si");

	private final String fileName;

	Prefs(String fileName) {
		this.fileName = fileName;
	}

	public String get(String key, String def) {
		return AppUtil.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, def);
	}
}
