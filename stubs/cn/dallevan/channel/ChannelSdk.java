/*
 * Stand-in for a channel's sign-in and billing SDK, the delegate that meta-data
 * cn.dallevan.sdkDelegate names: not a real channel SDK and it reaches no server. Login succeeds for
 * the account the params name; pay answers unpaid unless a test has called setPaidForTest(true);
 * exit stands for the channel's exit dialog.
 */
package cn.dallevan.channel;

import android.app.Activity;
import android.util.Log;

import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.FTAdapter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.UUID;

public class ChannelSdk extends BaseChannelAdapter {

	public static final String KEY_ACCOUNT = "account";
	// the player pressed cancel in the exit dialog
	public static final String KEY_CANCEL = "cancel";

	private static final String TAG = "ChannelSdk";

	private static volatile boolean paid;

	private SDKParams roleData;
	private final SDKParams calls = new SDKParams();
	// logs each life-cycle callback
	private final IActivityLifeCycle lifeCycle = (IActivityLifeCycle) Proxy.newProxyInstance(
			IActivityLifeCycle.class.getClassLoader(), new Class<?>[] { IActivityLifeCycle.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					Log.d(TAG, method.getName() + " " + Arrays.toString(args));
					return null;
				}
			});

	public ChannelSdk(FTAdapter ftAdapter) {
		super(ftAdapter);
	}

	// only a test may mark the billing as paid
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	public void init(Activity activity, SDKParams params) {
		Log.d(TAG, "init " + params);
		reportInitResult(true);
	}

	@Override
	public void login(Activity activity, SDKParams params) {
		Object account = params.get(KEY_ACCOUNT);
		if (account == null || String.valueOf(account).length() == 0) {
			ftAdapter.onLoginFailed("no account given");
		} else {
			ftAdapter.onLoginSuccess(String.valueOf(account), UUID.randomUUID().toString());
		}
	}

	@Override
	public void logout(Activity activity, SDKParams params) {
		ftAdapter.onLogout();
	}

	@Override
	public void pay(Activity activity, SDKParams params) {
		if (paid) {
			ftAdapter.onPaySuccess();
		} else {
			ftAdapter.onPayFailed("unpaid");
		}
	}

	@Override
	public void exit(Activity activity, SDKParams params) {
		if (Boolean.TRUE.equals(params.get(KEY_CANCEL))) {
			Log.d(TAG, "exit cancelled by the player");
		} else {
			ftAdapter.onExitConfirmed();
		}
	}

	@Override
	public void setRoleData(Activity activity, SDKParams params) {
		roleData = params;
		Log.d(TAG, "role data " + params);
	}

	@Override
	public void call(String type, Activity activity, SDKParams params) {
		calls.put(type, params);
		Log.d(TAG, "call " + type + " " + params);
	}

	@Override
	public IActivityLifeCycle lifeCycle() {
		return lifeCycle;
	}
}
