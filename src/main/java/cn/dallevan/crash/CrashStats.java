/*
 * Records crash-related events through WaEntry.stat under the ctCrash category. Each event is
 * built from a group, an event name and a label, with count, logType or fileName fields where
 * needed. After each event, SessionTracker.onStatAdded is called. CrashManager calls these static
 * methods during init, when it reads the last exit type and from its crash client callbacks.
 * ExpType and ExitType supply the labels and codes it passes in.
 */
package cn.dallevan.crash;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.session.SessionTracker;

import com.ds.base.wa.WaBodyBuilder;
import com.ds.base.wa.WaEntry;

public class CrashStats {
	private static final String TAG = CrashStats.class.getSimpleName();

	// 初始化崩溃sdk
	public static void reportCrashInit() {
		LogHelper.d(TAG, "statCrashSDKInit");
		WaEntry.stat("ctCrash", WaBodyBuilder.newBuilder().group("crash_init").event("crash_init_start").label("default"));
		SessionTracker.onStatAdded();
	}

	// 初始化崩溃sdk结果
	public static void reportCrashInitResult(String label) {
		LogHelper.d(TAG, "statCrashSDKInitResult result=" + label);
		WaEntry.stat("ctCrash", WaBodyBuilder.newBuilder().group("crash_init").event("crash_init_result").label(label));
		SessionTracker.onStatAdded();
	}

	// 上次退出类型
	public static void reportLastExit(int type) {
		LogHelper.d(TAG, "statLastExit type=" + type);
		WaBodyBuilder builder = WaBodyBuilder.newBuilder().group("crash_exit").event("crash_exit_type");
		// Each ExitType code maps to its own label; any other int leaves the label unset, and the
		// event is still sent.
		switch (type) {
			case ExitType.EXIT_NORMAL:
				builder.label("crash_exit_normal");
				break;
			case ExitType.EXIT_TOTAL:
				builder.label("crash_exit_total");
				break;
			case ExitType.EXIT_FORE_UNEXP:
				builder.label("crash_fore_unexp");
				break;
			case ExitType.EXIT_BACK_UNEXP:
				builder.label("crash_back_unexp");
				break;
			case ExitType.EXIT_FORE_EXP:
				builder.label("crash_fore_exp");
				break;
			case ExitType.EXIT_BACK_EXP:
				builder.label("crash_back_exp");
				break;
			case ExitType.EXIT_UNKNOWN:
				builder.label("crash_unknown");
				break;
		}
		WaEntry.stat("ctCrash", builder);
		SessionTracker.onStatAdded();
	}

	// 崩溃分析
	public static void reportCrashAnalyze(int key, int count) {
		LogHelper.d(TAG, "statCrashAnalyze key=" + key + " count=" + count);
		// The raw code becomes the label; for example, key 10 and count 3 give label "10" with
		// count "3".
		WaEntry.stat("ctCrash", WaBodyBuilder.newBuilder().group("crash_count").event("crash_all").label("" + key).put("count", "" + count));
		SessionTracker.onStatAdded();
	}

	// 前台崩溃数
	public static void reportCrashFg(int count) {
		LogHelper.d(TAG, "statCrashFg count=" + count);
		WaEntry.stat("ctCrash", WaBodyBuilder.newBuilder().group("crash_count").event("crash_fg").label("default").put("count", "" + count));
		SessionTracker.onStatAdded();
	}

	// anr崩溃数
	public static void reportCrashAnr(int count) {
		LogHelper.d(TAG, "statCrashAnr count=" + count);
		WaEntry.stat("ctCrash", WaBodyBuilder.newBuilder().group("crash_count").event("crash_anr").label("default").put("count", "" + count));
		SessionTracker.onStatAdded();
	}

	// 按分组和异常类型统计崩溃数
	public static void reportCrashExp(String groupType, String expType, int count) {
		LogHelper.d(TAG, "statCrashExp groupType=" + groupType + " expType=" + expType + " count=" + count);
		// groupType is used as the event name, not the group; for example, "crash_bg" with
		// TYPE_NATIVE gives event crash_bg with label native.
		WaEntry.stat("ctCrash", WaBodyBuilder.newBuilder().group("crash_count").event(groupType).label(expType).put("count", "" + count));
		SessionTracker.onStatAdded();
	}

	// 文件记录
	public static void reportCrashFileLog(String logType, String fileName) {
		LogHelper.d(TAG, "statCrashFileLog"
				+ " logType=" + logType + "\n"
				+ " fileName=" + fileName);
		// Sends only the log type and file name; the file itself is not read here.
		WaEntry.stat("ctCrash", WaBodyBuilder.newBuilder().group("crash_file").event("crash_file_log").label("default").put("logType", logType).put("fileName", fileName));
		SessionTracker.onStatAdded();
	}

	/**
	 * 异常原因
	 */
	public static class ExpType {
		// java异常
		public static final String TYPE_JAVA = "java";
		// native异常
		public static final String TYPE_NATIVE = "native";
		// unexp
		public static final String TYPE_UNEXP = "unexp";
	}

	/**
	 * 退出类型
	 */
	public static class ExitType {
		/* 退出类型:正常退出 */
		public static final int EXIT_NORMAL = 100;
		/* 退出类型:不正常退出 */
		public static final int EXIT_TOTAL = 101;
		/* 退出类型:前台非预期退出 */
		public static final int EXIT_FORE_UNEXP = 102;
		/* 退出类型:后台非预期退出 */
		public static final int EXIT_BACK_UNEXP = 103;
		/* 退出类型:前台异常 */
		public static final int EXIT_FORE_EXP = 104;
		/* 退出类型:后台异常 */
		public static final int EXIT_BACK_EXP = 105;
		/* 退出类型:未知 */
		public static final int EXIT_UNKNOWN = 106;
	}
}
