/*
 * Keeps the application Context set by init and uses it, together with PersistUtil, to tell first
 * launches apart by comparing the package's lastUpdateTime with the value saved under
 * ft_last_update_time. init must run before any other method, because they all read the static
 * context.
 */
package cn.dallevan.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dallevan.base.utils.persist.PersistUtil;

/**
 * 持有应用的 Context，供各个静态工具类使用
 */
public class AppUtil {

	private static final String KEY_LAST_UPDATE = "ft_last_update_time";

	private static Context context;

	public static void init(Context app) {
		context = app.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static String getApplicationName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	// 全新安装后的首次启动
	public static boolean isFirstStartNewInstall() {
		PackageInfo info = packageInfo();
		// Fresh install: nothing has been saved yet, and the package has never been updated, so
		// firstInstallTime equals lastUpdateTime.
		return StringUtil.isEmpty(PersistUtil.get(KEY_LAST_UPDATE, "")) && info.firstInstallTime == info.lastUpdateTime;
	}

	// 覆盖安装后的首次启动
	public static boolean isFirstStartAfterOverWrite() {
		// Example: with 100 saved and lastUpdateTime now 200 this gives true; after saveUpLastTime
		// stores 200, both this check and isFirstStartNewInstall give false.
		return !String.valueOf(packageInfo().lastUpdateTime).equals(PersistUtil.get(KEY_LAST_UPDATE, ""))
				&& !isFirstStartNewInstall();
	}

	// 记住本次安装的更新时间，之后的启动不再是首次启动
	public static void saveUpLastTime() {
		PersistUtil.put(KEY_LAST_UPDATE, String.valueOf(packageInfo().lastUpdateTime));
	}

	private static PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Rethrown as an unchecked exception, so callers need no catch.
			throw new IllegalStateException(e);
		}
	}
}
