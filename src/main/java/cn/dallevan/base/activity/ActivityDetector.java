/*
 * Tracks the activities that are between onStart and onStop, and tells registered callbacks when
 * the app moves to the foreground (the first activity starts) or to the background (the last one
 * stops). The shared instance has to be attached to the Application before it can see any events.
 * Callbacks can be added at any time, and they are kept in a copy-on-write list, so notifying
 * iterates a snapshot.
 */
package cn.dallevan.base.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计已启动的 Activity，应用进入前台或退到后台时通知回调
 */
public class ActivityDetector implements Application.ActivityLifecycleCallbacks {

	public static class Callback {
		public void onForegroundChanged(boolean newForeground) {
		}
	}

	private static final ActivityDetector INSTANCE = new ActivityDetector();

	private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
	private Application application;
	// 已启动的 Activity；挂上之前启动的不在其中
	private final Set<Activity> started = new HashSet<Activity>();

	public static ActivityDetector getInstance() {
		return INSTANCE;
	}

	// 挂到应用上，同一个应用只挂一次
	public synchronized void attach(Application app) {
		// Attaching the same app a second time does nothing, so the callbacks are not registered
		// twice and each event is not received twice. Attaching a different app clears the started
		// set.
		if (application != app) {
			application = app;
			started.clear();
			app.registerActivityLifecycleCallbacks(this);
		}
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	private void notifyForeground(boolean foreground) {
		for (Callback callback : callbacks) {
			callback.onForegroundChanged(foreground);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The set ignores a second start of the same activity, so only the change from zero to one
		// started activity reports foreground; for example, starting A and then B notifies once.
		if (started.add(activity) && started.size() == 1) {
			notifyForeground(true);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// An activity that was started before attach is not in the set, so remove returns false
		// for it and nothing is reported.
		if (started.remove(activity) && started.isEmpty()) {
			notifyForeground(false);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
