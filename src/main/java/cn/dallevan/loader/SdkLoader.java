/*
 * Creates the delegate by reflection from the class named in the meta-data; that class needs a
 * public constructor that takes an FTAdapter.
 */
package cn.dallevan.loader;

import android.app.Application;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.channel.ChannelUtil;
import cn.dallevan.ftimpl.FTAdapter;

/**
 * 加载 meta-data cn.dallevan.sdkDelegate 指定的 SDK 代理
 */
public class SdkLoader {

	public static final String META_SDK_DELEGATE = "cn.dallevan.sdkDelegate";

	// 加载失败时返回 null
	public ISdk loadSdkDelegate(Application app, FTAdapter adapter) {
		String className = ChannelUtil.getMetaString(app, META_SDK_DELEGATE);
		try {
			return (ISdk) Class.forName(className).getConstructor(FTAdapter.class).newInstance(adapter);
		} catch (Exception e) {
			LogHelper.e("SdkLoader", "cannot load sdk delegate " + className + ": " + e);
			return null;
		}
	}
}
