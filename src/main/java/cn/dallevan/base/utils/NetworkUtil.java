/*
 * Sorts the active network into a NetworkType whose name and code are fixed for each constant; for
 * example, WIFI is "wifi" with code 1.
 */
package cn.dallevan.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public enum NetworkType {
		NONE("none", 0),
		WIFI("wifi", 1),
		MOBILE("mobile", 2),
		OTHER("other", 9);

		private final String name;
		private final int code;

		NetworkType(String name, int code) {
			this.name = name;
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public int getCode() {
			return code;
		}
	}

	// 当前活动网络的类型
	public static NetworkType getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, no active network, and a network that is not connected yet all
		// count as NONE.
		if (info == null || !info.isConnected()) {
			return NetworkType.NONE;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return NetworkType.WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return NetworkType.MOBILE;
			// Any other transport type, such as Ethernet, maps to OTHER with code 9.
			default:
				return NetworkType.OTHER;
		}
	}
}
