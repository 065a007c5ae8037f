/*
 * Reads device facts through the Context held by AppUtil, so AppUtil.init must run first. It
 * covers orientation, memory, external storage size, telephony and Wi-Fi identifiers, build model
 * and brand, screen size, and an id generated once per install. Every call asks the system again;
 * only the install id is stored, in PersistUtil.
 */
package cn.dallevan.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.dallevan.base.utils.persist.PersistUtil;

import java.util.UUID;

/**
 * 设备信息；系统拒绝提供的值为 ""
 */
public class DeviceUtil {

	private static final String KEY_INSTALL_ID = "ft_install_id";

	private static Context context() {
		return AppUtil.getContext();
	}

	public static boolean isScreenL() {
		return context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private static ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static long getTotalMem() {
		return memoryInfo().totalMem;
	}

	public static long getFreeMem() {
		return memoryInfo().availMem;
	}

	public static long getSdTotalSize() {
		// Sizes in bytes of the primary external storage volume, with a new StatFs on each call.
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}

	public static long getSdAvailableSize() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMEI() {
		try {
			// Only a SecurityException, thrown when the permission is denied, gives ""; a null id
			// is turned by String.valueOf into the text "null".
			return String.valueOf(telephony().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMSI() {
		try {
			return String.valueOf(telephony().getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSimSerialNumber() {
		try {
			return String.valueOf(telephony().getSimSerialNumber());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSimOperatorName() {
		return String.valueOf(telephony().getSimOperatorName());
	}

	public static String getMAC() {
		try {
			WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
			return String.valueOf(wifi.getConnectionInfo().getMacAddress());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getModelBrand() {
		return Build.BRAND;
	}

	private static DisplayMetrics metrics() {
		return context().getResources().getDisplayMetrics();
	}

	public static int getDeviceWidth() {
		return metrics().widthPixels;
	}

	public static int getDeviceHeight() {
		return metrics().heightPixels;
	}

	// 首次调用时生成，之后保持不变
	public static synchronized String getInstallId() {
		// Synchronized so that two first calls cannot both see an empty value and save different
		// UUIDs; the id stays the same as long as the stored value remains.
		String id = PersistUtil.get(KEY_INSTALL_ID, "");
		if (StringUtil.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			PersistUtil.put(KEY_INSTALL_ID, id);
		}
		return id;
	}
}
