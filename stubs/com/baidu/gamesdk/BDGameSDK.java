/*
 * Stand-in for the Baidu game SDK's sign-in service (com.baidu.gamesdk.BDGameSDK): not the real SDK
 * and it reaches no server. Its init checks the settings it is given and answers on the UI thread:
 * 0 when the app id is above 0 and the key is not empty, else a non-zero code.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BDGameSDK {

	public static final int INIT_SUCCESS = 0;
	public static final int INIT_FAIL = -1;

	public static void init(Activity activity, BDGameSDKSetting setting, final IResponse<Void> callback) {
		final boolean valid = setting.getAppID() > 0 && setting.getAppKey() != null && setting.getAppKey().length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					callback.onResponse(INIT_SUCCESS, "success", null);
				} else {
					callback.onResponse(INIT_FAIL, "invalid app id or app key", null);
				}
			}
		});
	}
}
