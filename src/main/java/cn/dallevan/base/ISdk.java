/*
 * Operations a channel delegate must provide, each given the calling Activity and an SDKParams
 * map; call runs extra operations chosen by a type string, and lifeCycle returns the object that
 * receives the main activity's callbacks.
 */
package cn.dallevan.base;

import android.app.Activity;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;

/**
 * SDK 代理需要实现的接口
 */
public interface ISdk {

	void init(Activity activity, SDKParams params);

	void login(Activity activity, SDKParams params);

	void logout(Activity activity, SDKParams params);

	void pay(Activity activity, SDKParams params);

	void exit(Activity activity, SDKParams params);

	void setRoleData(Activity activity, SDKParams params);

	void call(String type, Activity activity, SDKParams params);

	IActivityLifeCycle lifeCycle();
}
