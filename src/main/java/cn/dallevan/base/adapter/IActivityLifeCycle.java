/*
 * Hooks that mirror the callbacks of the game's main Activity; each gets that Activity plus the
 * arguments of the matching Android callback, and ISdk.lifeCycle supplies the implementation.
 */
package cn.dallevan.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏主Activity的生命周期
 */
public interface IActivityLifeCycle {

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	void onSaveInstanceState(Activity activity, Bundle outState);

	/**
	 * requestCode and resultCode are passed on exactly as Android delivered them; data may be
	 * null.
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
