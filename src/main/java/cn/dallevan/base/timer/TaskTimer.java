/*
 * Each call to schedule runs its task every periodMs, the first run coming one period from now, on
 * one shared daemon timer thread.
 */
package cn.dallevan.base.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 在后台守护线程上周期执行任务
 */
public class TaskTimer {

	private final Timer timer = new Timer("TaskTimer", true);

	public void schedule(long periodMs, final Runnable task) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		}, periodMs, periodMs);
	}
}
