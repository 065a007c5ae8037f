/*
 * Runs two checks in order before init and stops at the first failure: the manifest must request
 * INTERNET, and then the application meta-data must name the delegate class. On failure check
 * returns false and keeps a message for getErrorMessage.
 */
package cn.dallevan.ftimpl.preinit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.channel.ChannelUtil;
import cn.dallevan.loader.SdkLoader;

import java.util.Arrays;

/**
 * 初始化前的检查：网络权限和 SDK 代理的配置
 */
public class PreInitializer {

	/**
	 * Null until a check fails; a later passing check does not clear it.
	 */
	private String errorMessage;

	public boolean check(Context context) {
		String[] permissions = null;
		try {
			permissions = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves permissions null, which the next check reports as the
			// missing permission.
			e.printStackTrace();
		}
		if (permissions == null || !Arrays.asList(permissions).contains(Manifest.permission.INTERNET)) {
			errorMessage = "missing permission " + Manifest.permission.INTERNET;
			return false;
		}
		if (StringUtil.isEmpty(ChannelUtil.getMetaString(context, SdkLoader.META_SDK_DELEGATE))) {
			errorMessage = "missing meta-data " + SdkLoader.META_SDK_DELEGATE;
			return false;
		}
		return true;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
