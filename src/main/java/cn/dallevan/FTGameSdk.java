/*
 * Static entry point that games call to initialize a channel SDK, then log in, log out, pay, exit,
 * report role data and make extension calls, and to forward Activity lifecycle callbacks. init
 * sets up app-wide helpers and the analytics SDK, runs a pre-init check, then loads a channel ISdk
 * through implCreator into channelSdk. That pending instance only becomes sdkImpl through
 * promotePendingSdk, which runs on receiver event 1 or from ensureReady once the adapter reports
 * init success. Every public business call passes ensureReady first, so each fails until init has
 * finished and promotion has happened.
 */
package cn.dallevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.AppUtil;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.base.utils.channel.ChannelUtil;
import cn.dallevan.crash.CrashManager;
import cn.dallevan.session.SessionTracker;
import cn.dallevan.ftimpl.FTAdapter;
import cn.dallevan.ftimpl.preinit.PreInitializer;
import cn.dallevan.loader.SdkLoader;
import cn.dallevan.log.enums.BizStat;
import cn.uc.dp.sdk.Constants;
import cn.uc.dp.sdk.SDK;

import com.ds.base.wa.WaEntry;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds only static state and methods; the private constructor below keeps it from being
 * instantiated.
 */
public class FTGameSdk {

	private static final String VERSION = "3.1.9";

	private static final String TAG = "FTGameSdk";

	private FTGameSdk() {
	}

	/**
	 * 得到SDK的版本号
	 *
	 * @return 版本号
	 */
	public static String getVersion() {
		return VERSION;
	}


	/**
	 * The live channel SDK that business calls and lifecycle forwarding go to; null until
	 * promotion and again after event 8.
	 */
	private static ISdk sdkImpl;

	/**
	 * Channel SDK created by init but not yet in use; held here until it is promoted or dropped by
	 * event 2 or 8.
	 */
	private static ISdk channelSdk;

	private static final IActivityLifeCycle lifeCycleDispatcher = new LifeCycleDispatcher();

	/**
	 * True from the start of init until promotion or a reset; while set, ensureReady refuses calls
	 * and init returns early.
	 */
	private static boolean initing = false;
	/**
	 * Guards exit against repeated calls; a one-second timer task in exit clears it.
	 */
	private static boolean exiting = false;

	/**
	 * Handlers tie published event ids to state changes: 1 promotes the pending SDK, 2 drops only
	 * the pending one and keeps sdkImpl, 8 clears both.
	 */
	private static BaseReceiver eventReceiver = new BaseReceiver() {

		@Subscribe(event = 1)
		private void onPromoteEvent() {
			promotePendingSdk();
		}

		@Subscribe(event = 2)
		private void onResetEvent() {
			initing = false;
			channelSdk = null;
		}

		@Subscribe(event = 8)
		private void onDestroyEvent() {
			sdkImpl = null;
			channelSdk = null;
			initing = false;
		}
	};

	/**
	 * An existing sdkImpl is kept; channelSdk is moved in only when no live instance exists, and
	 * is cleared in either case.
	 */
	private static void promotePendingSdk() {
		initing = false;
		if (null == sdkImpl && null != channelSdk) {
			sdkImpl = channelSdk;
		}
		channelSdk = null;
	}

	/**
	 * 确保sdk 是ok的
	 *
	 * @param act
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	private static void ensureReady(Activity act) throws IllegalAccessException, IllegalArgumentException {
		if (act == null) {
			LogHelper.d("activity == null,error:Activity\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a.");
			throw new IllegalArgumentException("Activity\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a.");
		}
		// When no live SDK exists but the pending adapter already reports success, it is promoted
		// here, which also clears initing so the check below passes.
		if (sdkImpl == null) {
			LogHelper.d("mSDKImpl==null!!!!!!!!!!!!!!!!!!!!");
			if (null != channelSdk && channelSdk instanceof BaseChannelAdapter && ((BaseChannelAdapter) channelSdk).isInitSuccess()) {
				LogHelper.d("mSDKImpl==null,\u4f46\u662f\u521d\u59cb\u5316\u5df2\u7ecf\u6210\u529f");
				promotePendingSdk();
			} else {
				LogHelper.d("mSDKImpl==null,\u8bf7\u5148\u8c03\u7528FTGameSDK.init\u65b9\u6cd5.");
				throw new IllegalAccessException("\u8bf7\u5148\u8c03\u7528FTGameSDK.init\u65b9\u6cd5.");
			}
		}
		// Reached only with a live SDK; calls are still refused while initing is set.
		if (initing) {
			LogHelper.d("mIniting=true,\u6b63\u5728\u6267\u884c\u521d\u59cb\u5316.");
			throw new IllegalAccessException("\u6b63\u5728\u6267\u884c\u521d\u59cb\u5316.");
		}

	}


	/**
	 * 初始化
	 *
	 * @param activity
	 * @param params
	 */
	public static void init(final Activity activity, final SDKParams params) throws UnknownError {

		// Repeated calls return at once while initing is set. Promotion, the receiver's events
		// 1, 2 and 8, and a failed pre-init check or load clear it.
		if (initing) {
			return;
		}
		initing = true;
		// These app-wide helpers are attached on every init attempt, including one that is
		// forwarded to an existing sdkImpl.
		AppUtil.init(activity.getApplication());
		ActivityDetector.getInstance().attach(activity.getApplication());
		CrashManager.getInstance().init(activity.getApplication());

		// With a live SDK present, init is forwarded to it and no channel loading happens.
		if (null != sdkImpl) {
			sdkImpl.init(activity, params);
			return;
		}
		// Reads the app id, token and hex channel id from manifest meta-data; any exception here,
		// including from the analytics SDK init, is printed and init carries on.
		try {
			String apiKey = readMetaData(activity, "cn.dpsdk.appid");
			String apiToken = readMetaData(activity, "cn.dpsdk.apiToken");
			String hex = readMetaData(activity, "cn.dallevan.channelId");
			// The hex text is turned into bytes, passed through ByteUtil.reverseBit, and the
			// resulting bytes become the channel string.
			String ch = new String(ByteUtil.reverseBit(StringUtil.fromHexString(hex)));
			String subChannelId = ChannelUtil.getSubChannelId(activity);
			if (StringUtil.isEmpty(subChannelId)) {
				LogHelper.d(TAG, "subChannelId is null");
			}else{
				// A non-empty sub-channel is appended after a double-bar separator, so channel abc
				// with sub-channel 12 gives abc||12.
				ch = ch + "||" + subChannelId;
				LogHelper.d(TAG, "ch:" + ch);
			}
			SDK.getInstance().init(activity, apiKey, apiToken, ch, Constants.Mode.PRODUCTION);
			SDK.getInstance().setLoggerEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		EventPublisher.instance().publish(20015);
		PreInitializer preInit = new PreInitializer();
		// initing is cleared before throwing so that a later init can try again.
		if (!preInit.check(activity.getApplicationContext())) {
			initing = false;
			throw new UnknownError(preInit.getErrorMessage());
		}
		
		// Loads the channel SDK and starts its init with a copy of params; the result stays
		// pending in channelSdk until promoted.
		Runnable initRunnable = new Runnable() {
			@Override
			public void run() {
				channelSdk = implCreator.create(activity);
				if (null == channelSdk) {
					initing = false;
					throw new UnknownError("\u521d\u59cb\u5316\u53d1\u751f\u672a\u77e5\u9519\u8bef");
				}
				channelSdk.init(activity, new SDKParams(params));
			}
		};
		// When UIHandler.nowOn() returns true the loading runs on a new thread and init returns
		// before it completes; otherwise it runs on the calling thread.
		if (UIHandler.nowOn()) {
			new Thread(initRunnable).start();
		} else {
			initRunnable.run();
		}
	}

	/**
	 * 登录
	 *
	 * @param act
	 * @param params
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static void login(Activity act, SDKParams params) throws IllegalAccessException, IllegalArgumentException {

		ensureReady(act);

		// Passes a new SDKParams built from the caller's params, as logout, pay, exit and call
		// also do.
		sdkImpl.login(act, new SDKParams(params));
		LogHelper.statSucc(BizStat.FT_LOCAL_LOGIN);
	}

	/**
	 * 注销
	 *
	 * @param act
	 * @param params
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static void logout(Activity act, SDKParams params) throws IllegalAccessException, IllegalArgumentException {

		ensureReady(act);

		sdkImpl.logout(act, new SDKParams(params));
	}

	/**
	 * 支付
	 *
	 * @param act
	 * @param params
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static void pay(Activity act, SDKParams params) throws IllegalAccessException, IllegalArgumentException {

		ensureReady(act);

		// Readiness is checked first, so an uninitialized SDK is reported before bad params; null
		// or empty params never reach the channel.
		if (params == null || params.isEmpty()) {
			throw new IllegalArgumentException("params\u4e0d\u80fd\u4e3a\u7a7a");
		}
		sdkImpl.pay(act, new SDKParams(params));
		LogHelper.statSucc(BizStat.FT_LOCAL_PAY);
	}

	/**
	 * 退出游戏
	 *
	 * @param act
	 * @param params
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static void exit(Activity act, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
		// Session exit is recorded before the readiness check, so it happens even when ensureReady
		// throws.
		SessionTracker.onExit();
		ensureReady(act);
		Timer timer = new Timer();
		System.out.println("call exit");
		// A second exit within one second of the first is ignored; the task scheduled below clears
		// exiting after 1000 ms.
		if(!exiting){
			System.out.println("exit fight");
			exiting = true;
			TimerTask task = new TimerTask(){
                public void run() {  
                    FTGameSdk.exiting = false;
            		System.out.println("1min is lost");
                }  
            }; 
            timer.schedule(task, 1000);
			sdkImpl.exit(act, new SDKParams(params));
        }

	}

	/**
	 * 设置角色信息
	 *
	 * @param act
	 * @param params
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static void setRoleData(Activity act, SDKParams params) throws IllegalAccessException, IllegalArgumentException {

		ensureReady(act);

		// Unlike the other calls, hands the caller's params object itself to the SDK rather than a
		// new SDKParams.
		sdkImpl.setRoleData(act, params);
	}

	/**
	 * 调用扩展接口
	 *
	 * @param type
	 * @param act
	 * @param params
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public static void call(String type, Activity act, SDKParams params) throws IllegalAccessException, IllegalArgumentException {

		ensureReady(act);

		sdkImpl.call(type, act, new SDKParams(params));
	}

	/**
	 * 获得生命周期
	 *
	 * @return 生命周期分发器
	 */
	public static IActivityLifeCycle lifeCycle() {
		return lifeCycleDispatcher;
	}

	/**
	 * Forwards each callback to the live SDK's lifecycle only when sdkImpl is set; before
	 * promotion, only the extra work in onResume, onPause and onDestroy happens.
	 */
	private static class LifeCycleDispatcher implements IActivityLifeCycle {

		@Override
		public void onConfigurationChanged(Activity a, Configuration c) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onConfigurationChanged(a, c);
		}

		@Override
		public void onCreate(Activity activity) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onCreate(activity);
		}

		@Override
		public void onStart(Activity a) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onStart(a);
		}

		@Override
		public void onRestart(Activity a) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onRestart(a);
		}

		@Override
		public void onResume(Activity a) {
			// The analytics check runs before forwarding, and the session resume is recorded after
			// it.
			SDK.getInstance().onCheck();
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onResume(a);
			SessionTracker.onResume();
		}


		@Override
		public void onPause(Activity a) {
			// The session pause is recorded before the channel SDK sees the pause.
			SessionTracker.onPause();
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onPause(a);
		}

		@Override
		public void onStop(Activity a) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onStop(a);
		}

		@Override
		public void onDestroy(Activity a) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onDestroy(a);
			// Failures from the event report are printed and swallowed so that the analytics SDK
			// is still stopped.
			try {
				WaEntry.onEvent(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SDK.getInstance().onStop();
		}

		@Override
		public void onNewIntent(Activity a, Intent i) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onNewIntent(a, i);
		}

		@Override
		public void onSaveInstanceState(Activity a, Bundle b) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onSaveInstanceState(a, b);
		}

		@Override
		public void onActivityResult(Activity a, int i, int j, Intent k) {
			if (null != sdkImpl)
				sdkImpl.lifeCycle().onActivityResult(a, i, j, k);
		}
	}

	/**
	 * Builds the channel SDK through SdkLoader, giving it an FTAdapter bound to the shared
	 * EventPublisher; init calls this once per loading attempt.
	 */
	private static ImplCreator implCreator = new ImplCreator() {
		@Override
		public ISdk create(Activity activity) {
			return new SdkLoader().loadSdkDelegate(activity.getApplication(), new FTAdapter(EventPublisher.instance()));
		}
	};

	public interface ImplCreator {
		ISdk create(Activity activity);
	}


	
	/**
	 * Returns the string under key in the application's meta-data, or an empty string when the
	 * package lookup fails or there is no meta-data; Bundle.getString gives null when the key is
	 * absent.
	 */
	private static String readMetaData(Context context, String key) {
		String value = "";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				value = metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;
	}

}
