/*
 * Stand-in for the data SDK (cn.uc.dp.sdk.SDK): not the real SDK. It keeps what it is given and
 * logs it; nothing is sent anywhere.
 */
package cn.uc.dp.sdk;

import android.app.Activity;
import android.util.Log;

public class SDK {

	private static final String TAG = "DataSDK";
	private static final SDK INSTANCE = new SDK();

	private String appKey;
	private String token;
	private String channel;
	private Constants.Mode mode;
	private boolean loggerEnabled = true;

	public static SDK getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity, String appKey, String token, String channel, Constants.Mode mode) {
		this.appKey = appKey;
		this.token = token;
		this.channel = channel;
		this.mode = mode;
		Log.d(TAG, "init appKey=" + appKey + " token=" + token + " channel=" + channel + " mode=" + mode);
	}

	public void setLoggerEnabled(boolean enabled) {
		this.loggerEnabled = enabled;
		Log.d(TAG, "logger enabled=" + enabled);
	}

	public void onCheck() {
		Log.d(TAG, "check channel=" + channel);
	}

	public void onStop() {
		Log.d(TAG, "stop channel=" + channel);
	}

	public String getChannel() {
		return channel;
	}
}
