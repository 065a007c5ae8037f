package com.dravovel.sdkbridge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 安卓Activity生命周期的接管,一些SDK可能需要,没有则无需处理 (SDK中转入口)
 */
public interface IActivityOverrider {
    /**
     * 安卓Activity的onCreate生命周期的接管
     * {@link Activity#onCreate(Bundle) Activity#onCreate}
     * @param activity 当前的主Activity引用
     * @param savedInstanceState the data most recently supplied in {@link Activity#onSaveInstanceState} .
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     *  安卓Activity的onStart生命周期的接管
     * {@link Activity#onStart() Activity#onStart}
     * @param activity 当前的主Activity引用
     */
    void onStart(Activity activity);

    /**
     *  安卓Activity的onRestart生命周期的接管
     * {@link Activity#onRestart() Activity#onRestart}
     * @param activity 当前的主Activity引用
     */
    void onRestart(Activity activity);

    /**
     *  安卓Activity的onResume生命周期的接管
     * {@link Activity#onResume() Activity#onResume}
     * @param activity 当前的主Activity引用
     */
    void onResume(Activity activity);

    /**
     *  安卓Activity的onPause生命周期的接管
     * {@link Activity#onPause() Activity#onPause}
     * @param activity 当前的主Activity引用
     */
    void onPause(Activity activity);

    /**
     *  安卓Activity的onStop生命周期的接管
     * {@link Activity#onStop() Activity#onStop}
     * @param activity 当前的主Activity引用
     */
    void onStop(Activity activity);

    /**
     *  安卓Activity的onDestroy生命周期的接管
     * {@link Activity#onDestroy() Activity#onDestroy}
     * @param activity 当前的主Activity引用
     */
    void onDestroy(Activity activity);

    /**
     *  安卓Activity的onSaveInstanceState生命周期的接管
     * {@link Activity#onSaveInstanceState(Bundle) Activity#onSaveInstanceState}
     * @param activity 当前的主Activity引用
     */
    void onSaveInstanceState(Activity activity, Bundle outState);

    /**
     *  安卓Activity的onNewIntent生命周期的接管
     * {@link Activity#onNewIntent(Intent) Activity#onNewIntent}
     * @param activity 当前的主Activity引用
     */
    void onNewIntent(Activity activity, Intent intent);

    /**
     *  安卓Activity的onActivityResult生命周期的接管
     * {@link Activity#onActivityResult(int, int, Intent)Activity#onActivityResult}
     * @param activity 当前的主Activity引用
     */
    void onActivityResult(Activity activity, int requestCode,
                          int resultCode, Intent data);

    /**
     * 安卓Activity的onConfigurationChanged生命周期的接管
     * {@link Activity#onConfigurationChanged(Configuration)Activity#onConfigurationChanged}
     * @param activity 当前的主Activity引用
     * @param newConfig configs of the instance after changing.
     */
    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
