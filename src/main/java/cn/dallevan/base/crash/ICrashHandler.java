/*
 * Crash handler contract: set up with a Context, shut down on exit, and put its uncaught-exception
 * handler back on a thread.
 */
package cn.dallevan.base.crash;

import android.content.Context;

/**
 * 崩溃处理
 */
public interface ICrashHandler {

	void init(Context app);

	void exit();

	// 把被替换掉的崩溃处理器换回来
	void insureCrashHandler(Thread thread);

	Thread.UncaughtExceptionHandler getUncaughtExceptionHandler();
}
