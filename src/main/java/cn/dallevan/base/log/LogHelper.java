/*
 * Thin wrappers over android.util.Log plus business stats: statSucc records a success through
 * WaEntry and counts it in SessionTracker, and exit sends the session stat.
 */
package cn.dallevan.base.log;

import android.util.Log;

import cn.dallevan.log.enums.BizStat;
import cn.dallevan.session.SessionTracker;

import com.ds.base.wa.WaBodyBuilder;
import com.ds.base.wa.WaEntry;

/**
 * 日志与业务统计
 */
public class LogHelper {

	private static final String TAG = "FTGameSdk";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	// 业务成功统计
	public static void statSucc(BizStat stat) {
		// The stat's event is the enum constant's name, for example FT_LOCAL_LOGIN, with the label
		// succ.
		WaEntry.stat("ctBiz", WaBodyBuilder.newBuilder().group("biz").event(stat.name()).label("succ"));
		SessionTracker.onStatAdded();
	}

	// 进程结束前调用：把当前会话的统计报出去
	public static void exit() {
		d(TAG, "exit");
		SessionTracker.onExit();
	}
}
