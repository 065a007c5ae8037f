/*
 * A single worker thread runs the tasks one at a time in submission order, so two writes never
 * overlap.
 */
package cn.dallevan.base.taskpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件写入：一个后台线程，按提交顺序执行
 */
public class FileTaskPool {

	private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

	public static void post(Runnable task) {
		POOL.execute(task);
	}
}
