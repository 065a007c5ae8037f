/*
 * Adds up foreground time between onResume and onPause and counts the stats added; onExit then
 * sends both in one ctSession stat and resets them. resumedAt is 0 while paused.
 */
package cn.dallevan.session;

import android.os.SystemClock;

import com.ds.base.wa.WaBodyBuilder;
import com.ds.base.wa.WaEntry;

/**
 * 会话统计：前台时长和会话内的统计条数，退出时作为一条统计上报
 */
public class SessionTracker {

	private static long resumedAt;
	private static long foregroundMs;
	private static int statCount;

	public static synchronized void onResume() {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static synchronized void onPause() {
		// Ignores a pause that had no resume before it; for example, a resume at 5000 ms and a
		// pause at 8000 ms add 3000.
		if (resumedAt > 0) {
			foregroundMs += SystemClock.elapsedRealtime() - resumedAt;
			resumedAt = 0;
		}
	}

	public static synchronized void onStatAdded() {
		statCount++;
	}

	// 上报本次会话并开始新的会话（仍在前台时从现在起计时）
	public static synchronized void onExit() {
		if (resumedAt > 0) {
			long now = SystemClock.elapsedRealtime();
			foregroundMs += now - resumedAt;
			// Restarting the clock at now keeps the time already reported out of the next session.
			resumedAt = now;
		}
		WaEntry.stat("ctSession", WaBodyBuilder.newBuilder().group("session").event("session_end").label("default")
				.put("fg_time", String.valueOf(foregroundMs)).put("stat_count", String.valueOf(statCount)));
		foregroundMs = 0;
		statCount = 0;
	}
}
