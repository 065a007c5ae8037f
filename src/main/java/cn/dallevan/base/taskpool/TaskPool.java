/*
 * Cached pool: idle threads are reused, and new threads are created on demand without a limit.
 */
package cn.dallevan.base.taskpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class TaskPool {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		POOL.execute(task);
	}
}
