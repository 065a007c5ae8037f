/*
 * Reads string meta-data from the manifest's application entry; the sub-channel id is one such
 * key.
 */
package cn.dallevan.base.utils.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtil {

	private static final String SUB_CHANNEL_ID = "cn.dallevan.subChannelId";

	// 子渠道号，没有时为 null
	public static String getSubChannelId(Context context) {
		return getMetaString(context, SUB_CHANNEL_ID);
	}

	/**
	 * 读取 manifest 中 application 的 meta-data，读不到时为 null
	 */
	public static String getMetaString(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// getString also gives null when the key holds a value that is not a string, such as a
			// number written in the manifest without text around it.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
