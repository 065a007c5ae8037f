/*
 * Starts a new, unpooled thread named download for each task.
 */
package cn.dallevan.base.taskpool;

/**
 * 每个下载在自己的后台线程里运行，直到下载结束
 */
public class DownloadTaskPool {

	public static void post(Runnable task) {
		new Thread(task, "download").start();
	}
}
