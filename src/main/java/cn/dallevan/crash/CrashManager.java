/*
 * Sets up a crash reporter built on CrashApi, once per process, and connects it to the app. init
 * builds the log settings and version info and creates the CrashApi with crashClient as its
 * callback object. It then loads the native library, reports how the last run ended, attaches
 * fixed header fields, follows foreground changes and starts an upload of stored logs on the task
 * pool. Changing fields are added as headers later, each time the registered custom_java callback
 * fires. insureCrashHandler keeps the SDK handler installed and saves whichever handlers displaced
 * it, and onLogGenerated passes Java crashes on to those saved handlers.
 */
package cn.dallevan.crash;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.crash.ICrashHandler;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.taskpool.TaskPool;
import cn.dallevan.base.utils.AppUtil;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.PackageUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistUtil;
import cn.dallevan.base.utils.pref.Prefs;

import com.uc.crashsdk.export.CrashApi;
import com.uc.crashsdk.export.CustomInfo;
import com.uc.crashsdk.export.ICrashClient;
import com.uc.crashsdk.export.VersionInfo;

import java.io.File;

public class CrashManager implements ICrashHandler {

	private static final String TAG = CrashManager.class.getSimpleName();
	/**
	 * Not final: the constructor appends a per-game folder. For example, gameId 12 and channelId
	 * "9" give "mahatmaSDK/crash/logs/12/9", and an empty channel gives
	 * "mahatmaSDK/crash/logs/12".
	 */
	private static String logsFolderName = "mahatmaSDK/crash/logs";
	private static String tagsFolderName = "mahatmaSDK/crash/tags";
	private static final String HEADER_PREFIX = "mt_";
	private static final String HEADER_GAME_ID = HEADER_PREFIX + "game_id";
	private static final String HEADER_GAME_NAME = HEADER_PREFIX + "game_name";
	private static final String HEADER_VERSION_NAME = HEADER_PREFIX + "version_name";
	private static final String HEADER_VERSION_CODE = HEADER_PREFIX + "version_code";
	private static final String HEADER_USER_ID = HEADER_PREFIX + "user_id";

	private static final String HEADER_CHANNEL_ID = HEADER_PREFIX + "channel_id";
	private static final String HEADER_CHANNEL_VER = HEADER_PREFIX + "channel_ver";
	private static final String HEADER_PKG_NAME = HEADER_PREFIX + "pkg_name";
	private static final String HEADER_IMEI = HEADER_PREFIX + "imei";
	private static final String HEADER_IMSI = HEADER_PREFIX + "imsi";
	private static final String HEADER_MAC = HEADER_PREFIX + "mac";
	private static final String HEADER_MODEL = HEADER_PREFIX + "model";
	private static final String HEADER_BRAND = HEADER_PREFIX + "brand";
	private static final String HEADER_RES_X = HEADER_PREFIX + "resX";
	private static final String HEADER_RES_Y = HEADER_PREFIX + "resY";
	private static final String HEADER_ORIENT = HEADER_PREFIX + "orient";
	private static final String HEADER_NET = HEADER_PREFIX + "net";
	private static final String HEADER_NET_TYPE = HEADER_PREFIX + "net_type";
	private static final String HEADER_SDK_VERSION = HEADER_PREFIX + "ve";
	private static final String HEADER_SI = HEADER_PREFIX + "si";
	private static final String HEADER_OS = HEADER_PREFIX + "os";
	private static final String HEADER_OS_VERSION = HEADER_PREFIX + "os_ver";
	private static final String HEADER_DEVICE_INFO = HEADER_PREFIX + "fr";
	private static final String HEADER_CRASH_TIME = HEADER_PREFIX + "ctime";// 出现崩溃时间
	private static final String HEADER_UUID = HEADER_PREFIX + "uuid";
	private static final String HEADER_RAM = HEADER_PREFIX + "ram";
	private static final String HEADER_SDCARD = HEADER_PREFIX + "sdcard";
	private static final String HEADER_FREE_MEM = HEADER_PREFIX + "free_mem";
	private static final String HEADER_FREE_SDCARD = HEADER_PREFIX + "free_sdcard";
	private static final String HEADER_ICCID = HEADER_PREFIX + "iccid";
	private static final String HEADER_OPERATOR = HEADER_PREFIX + "operator";

	private static final String CUSTOM_JAVA_TYPE = "custom_java";
	private static final String UPLOAD_URL = "https://up4.example:8012/upload";
	private static final String LOG_PREFIX = "mahatmaSDK";
	private static final int UNEXP_DELAY_MILLIS = 60 * 1000;
	/**
	 * The same value of 100 caps both the stored log files and the daily upload count in
	 * createCustomInfo.
	 */
	private static final int MAX_CRASH_LOG_FILES = 100;
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes uploaded per day at most.
	 */
	private static final int MAX_UPLOAD_BYTES_PER_DAY = 10 * 1024 * 1024;

	private boolean initialized = false;
	private CrashApi crashApi;
	/**
	 * Set at the end of init's try block, so any exception in an earlier setup step leaves it
	 * null, and then insureCrashHandler does nothing.
	 */
	private Thread.UncaughtExceptionHandler systemHandler;        // 当前初始化的Crash sdk handler
	private Thread.UncaughtExceptionHandler threadHandler;        // 线程的handler(crash sdk的handler之外)
	private Thread.UncaughtExceptionHandler defaultHandlerBackup; // 默认的handler(系统handler)
	/**
	 * Refers to crashApi and the handler fields, so its callbacks have effect only once init and
	 * insureCrashHandler have filled them in.
	 */
	private ICrashClient crashClient = new ICrashClient() {
		@Override
		public void onLogGenerated(File crashLogFile, String type) {
			LogHelper.d(TAG, "产生崩溃文件 : " + crashLogFile.getName());
			CrashStats.reportCrashFileLog(type, crashLogFile.getName());
			LogHelper.exit();
			// if type java再次抛出一次异常，让系统或者其他处理机制处理
			if ("java".equals(type)) {
				if (crashApi != null) {
					// The callback gets only the log file, so the throwable is fetched from
					// CrashApi; if it is null, nothing is forwarded.
					Throwable ex = crashApi.getUncaughtException();
					if (ex != null) {
						// The saved thread handler runs before the replaced default handler; both
						// get the thread that is running this callback.
						if (threadHandler != null) {
							threadHandler.uncaughtException(Thread.currentThread(), ex);
						}
						if (defaultHandlerBackup != null) {
							// 下一步执行被替换下来的默认处理器
							defaultHandlerBackup.uncaughtException(Thread.currentThread(), ex);
						}
					}
				}
			}
		}

		@Override
		public File onBeforeUploadLog(File crashLogFile) {
			LogHelper.d(TAG, "准备上传文件 : " + crashLogFile.getName());
			// Returns the same file, so the log goes to upload as it was written.
			return crashLogFile;
		}

		@Override
		public void onCrashRestarting(boolean restart) {
			Log.d(TAG, "崩溃sdk正在重启");
		}

		@Override
		public boolean onAddCrashStats(String process, int what, int howmuch) {
			// Counts of zero or below are not reported, and true is returned in every case.
			if (howmuch > 0) {
				reportCrashStats(process, what, howmuch);
			}
			return true;
		}

		@Override
		public String onGetCallbackInfo(String type) {
			// Only the custom_java type registered in init refreshes these headers. They are read
			// when the callback runs, so ctime holds the current epoch milliseconds.
			if (CUSTOM_JAVA_TYPE.equals(type)) {
				crashApi.addHeaderInfo(HEADER_USER_ID, PersistUtil.get("ft_user_id", ""));
				crashApi.addHeaderInfo(HEADER_ORIENT, DeviceUtil.isScreenL() ? "L" : "P");
				crashApi.addHeaderInfo(HEADER_NET, NetworkUtil.getNetworkType().getName());
				crashApi.addHeaderInfo(HEADER_NET_TYPE, String.valueOf(NetworkUtil.getNetworkType().getCode()));
				crashApi.addHeaderInfo(HEADER_RAM, String.valueOf(DeviceUtil.getTotalMem()));
				crashApi.addHeaderInfo(HEADER_FREE_MEM, String.valueOf(DeviceUtil.getFreeMem()));
				crashApi.addHeaderInfo(HEADER_SDCARD, String.valueOf(DeviceUtil.getSdTotalSize()));
				crashApi.addHeaderInfo(HEADER_FREE_SDCARD, String.valueOf(DeviceUtil.getSdAvailableSize()));
				crashApi.addHeaderInfo(HEADER_CRASH_TIME, String.valueOf(System.currentTimeMillis()));
			}
			return "";
		}
	};

	/**
	 * Field initializers run before the constructor body, so gameId and channelId are already read
	 * when the folder names are built. They are read only once, when the singleton is created.
	 */
	private int gameId = PersistUtil.get("ft_game_id", 0);
	private String gameVersionName = PersistUtil.get("ft_game_ver_name", "");
	/**
	 * The persisted int version code is stored as a string for its header.
	 */
	private String gameVersionCode = String.valueOf(PersistUtil.get("ft_game_ver_code", 0));
	private String channelId = PersistUtil.get("ft_channel_id", "");
	private String channelVersion = PersistUtil.get("ft_channel_ver", "");
	private String buildSeq = PersistUtil.get("ft_build_seq", "0");

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
	 * makes that happen exactly once.
	 */
	private static class SingletonHolder {
		private static final CrashManager INSTANCE = new CrashManager();
	}

	public static final CrashManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private CrashManager() {
		// The static folder names are appended to here, which is why exactly one instance must
		// exist.
		String folder = File.separator + String.valueOf(gameId);
		if (!StringUtil.isEmpty(channelId)) {
			folder += File.separator + channelId;
		}
		logsFolderName += folder;
		tagsFolderName += folder;
	}

	private CustomInfo createCustomInfo() {
		CustomInfo cinfo = new CustomInfo();
		cinfo.mCallJavaDefaultHandler = true;
		cinfo.mCallNativeDefaultHandler = true;
		cinfo.mUploadUcebuCrashLog = true;
		cinfo.mCrashLogsFolderName = logsFolderName;
		cinfo.mTagFilesFolderName = tagsFolderName;
		cinfo.mCrashLogPrefix = LOG_PREFIX;
		cinfo.mZipLog = true;
		// 60 * 1000 = 60000 ms.
		cinfo.mUnexpDelayMillSeconds = UNEXP_DELAY_MILLIS;
		cinfo.mMaxCrashLogFilesCount = MAX_CRASH_LOG_FILES;
		cinfo.mMaxUploadCrashLogCountPerDay = MAX_CRASH_LOG_FILES;
		cinfo.mMaxUploadBytesPerDay = MAX_UPLOAD_BYTES_PER_DAY;
		return cinfo;
	}

	private VersionInfo buildVersionInfo(Context ctx) {
		VersionInfo vinfo = new VersionInfo();
		// Uses the same preference key as the ve header in addHeaderInfos, and is empty if that
		// key is unset.
		vinfo.mVersion = Prefs.VERSION.get("cn.dallevan.pref.cver", "");
		// The build sequence comes from a string resource looked up by name, not from the
		// persisted buildSeq used in the module header.
		vinfo.mBuildSeq = ctx.getString(RHelper.getString("build_time"));
		vinfo.mSubVersion = "release";
		return vinfo;
	}

	@Override
	public void init(Context app) {
		// initialized is set before the try block, so a failed init is not run again by a later
		// call.
		if (initialized) {
			LogHelper.d(TAG, "crash已经初始化了");
			return;
		}
		initialized = true;
		CrashStats.reportCrashInit();
		try {
			CustomInfo cinfo = createCustomInfo();
			VersionInfo vinfo = buildVersionInfo(app);
			// createInstance must come first, because every later step and helper works through
			// crashApi.
			crashApi = CrashApi.createInstance(app, cinfo, vinfo, crashClient, UPLOAD_URL, true, true, true);
			// Registers the type that onGetCallbackInfo checks; 16 is passed as it stands.
			crashApi.registerInfoCallback(CUSTOM_JAVA_TYPE, 16);
			loadCrashSo(app);
			reportStartupState();
			addHeaderInfos();
			registerForegroundListener();
			uploadLogsAsync();
			// Read after createInstance, so this is taken as the crash SDK handler that
			// insureCrashHandler restores.
			systemHandler = Thread.getDefaultUncaughtExceptionHandler();
			CrashStats.reportCrashInitResult("success");
		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage());
			CrashStats.reportCrashInitResult("failed");
		}
	}

	private void registerForegroundListener() {
		ActivityDetector.getInstance().addCallback(new ActivityDetector.Callback() {
			@Override
			public void onForegroundChanged(boolean newForeground) {
				super.onForegroundChanged(newForeground);
				if (crashApi != null) {
					LogHelper.d(TAG, "发生前后台切换 : " + newForeground);
					// Passes each foreground switch to CrashApi after the initial
					// setForeground(true) in reportStartupState.
					crashApi.setForeground(newForeground);
				}
			}
		});
	}

	private void reportStartupState() {
		if (crashApi != null) {
			if (AppUtil.isFirstStartNewInstall() || AppUtil.isFirstStartAfterOverWrite()) {
				crashApi.setNewInstall();// 覆盖或全新安装的首次运行
				LogHelper.d(TAG, "覆盖安装");
			}
			AppUtil.saveUpLastTime();
			// The previous run's exit type is reported before the stats are reported and then
			// reset, so those counts go out once per launch.
			reportLastExitType(crashApi.getLastExitType());
			crashApi.reportCrashStats();
			crashApi.resetCrashStats();

			// The process starts out marked as main and in the foreground; later changes come
			// through the listener.
			crashApi.setMainProcess();
			crashApi.setForeground(true);
		}
	}

	private void addHeaderInfos() {
		if (crashApi != null) {
			// For example, gameId 12, gameVersionName "1.0" and buildSeq "0" give the key
			// "module_mt12" and the value "'ver:1.0/buildSeq:0'", single quotes included.
			crashApi.addHeaderInfo("module_mt" + gameId, "'ver:" + gameVersionName + "/buildSeq:" + buildSeq + "'");
			crashApi.addHeaderInfo(HEADER_GAME_ID, String.valueOf(gameId));
			crashApi.addHeaderInfo(HEADER_GAME_NAME, AppUtil.getApplicationName());
			crashApi.addHeaderInfo(HEADER_VERSION_NAME, gameVersionName);
			crashApi.addHeaderInfo(HEADER_VERSION_CODE, gameVersionCode);
			crashApi.addHeaderInfo(HEADER_SDK_VERSION, Prefs.VERSION.get("cn.dallevan.pref.cver", ""));
			crashApi.addHeaderInfo(HEADER_CHANNEL_ID, channelId);
			crashApi.addHeaderInfo(HEADER_CHANNEL_VER, channelVersion);
			crashApi.addHeaderInfo(HEADER_PKG_NAME, PackageUtil.getPackageName());
			crashApi.addHeaderInfo(HEADER_IMEI, DeviceUtil.getIMEI());
			crashApi.addHeaderInfo(HEADER_IMSI, DeviceUtil.getIMSI());
			crashApi.addHeaderInfo(HEADER_MAC, DeviceUtil.getMAC());
			crashApi.addHeaderInfo(HEADER_MODEL, DeviceUtil.getModel());
			crashApi.addHeaderInfo(HEADER_BRAND, DeviceUtil.getModelBrand());
			crashApi.addHeaderInfo(HEADER_RES_X, String.valueOf(DeviceUtil.getDeviceWidth()));
			crashApi.addHeaderInfo(HEADER_RES_Y, String.valueOf(DeviceUtil.getDeviceHeight()));
			crashApi.addHeaderInfo(HEADER_SI, Prefs.SI.get("cn.dallevan.pref.si", ""));
			crashApi.addHeaderInfo(HEADER_OS, "android");
			crashApi.addHeaderInfo(HEADER_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
			// Produces, for example, "API Level-<SDK> - <manufacturer> <model>-<release>".
			crashApi.addHeaderInfo(HEADER_DEVICE_INFO, "API Level-" + Build.VERSION.SDK + " - " + Build.MANUFACTURER
					+ " " + Build.MODEL + "-" + Build.VERSION.RELEASE);
			crashApi.addHeaderInfo(HEADER_UUID, DeviceUtil.getInstallId());
			crashApi.addHeaderInfo(HEADER_ICCID, DeviceUtil.getSimSerialNumber());
			crashApi.addHeaderInfo(HEADER_OPERATOR, DeviceUtil.getSimOperatorName());
		}
	}

	@Override
	public void exit() {
		// Does nothing if init never created crashApi.
		if (crashApi != null) {
			crashApi.onExit();
			LogHelper.d(TAG, "退出成功");
		}
	}

	private void uploadLogsAsync() {
		// Runs on the task pool, so init does not wait for the upload.
		TaskPool.execute(new Runnable() {
			@Override
			public void run() {
				if (crashApi != null)
					crashApi.uploadCrashLogs();
			}
		});
	}

	/**
	 * For example, 1 gives only EXIT_NORMAL; 2 gives EXIT_TOTAL and then EXIT_FORE_EXP; 7, or any
	 * code not listed, gives EXIT_TOTAL only.
	 */
	private void reportLastExitType(int exitType) {
		LogHelper.d(TAG, "exitType:" + exitType);
		// exitType 1 为正常退出
		if (exitType != 1) {
			CrashStats.reportLastExit(CrashStats.ExitType.EXIT_TOTAL);
		} else {
			CrashStats.reportLastExit(CrashStats.ExitType.EXIT_NORMAL);
		}
		// Codes 2 to 6 each add one more specific event after EXIT_TOTAL.
		switch (exitType) {
			case 2:
				CrashStats.reportLastExit(CrashStats.ExitType.EXIT_FORE_EXP);
				break;
			case 3:
				CrashStats.reportLastExit(CrashStats.ExitType.EXIT_BACK_EXP);
				break;
			case 4:
				CrashStats.reportLastExit(CrashStats.ExitType.EXIT_UNKNOWN);
				break;
			case 5:
				CrashStats.reportLastExit(CrashStats.ExitType.EXIT_FORE_UNEXP);
				break;
			case 6:
				CrashStats.reportLastExit(CrashStats.ExitType.EXIT_BACK_UNEXP);
				break;
		}
	}

	private void reportCrashStats(String process, int what, int howmuch) {
		// Only counts for the process named like the package are kept; other processes, and null
		// or empty names, are dropped.
		if (!TextUtils.isEmpty(process) && process.equals(PackageUtil.getPackageName())) {
			// Listed codes get a named stat, and every code also goes to reportCrashAnalyze. For
			// example, what 3 and howmuch 2 give crash_fg/java with count 2, plus crash_all
			// labelled "3" with count 2.
			switch (what) {
				case 2:
					LogHelper.d(TAG, "前台崩溃总数：" + howmuch);
					CrashStats.reportCrashFg(howmuch);
					break;
				case 3:
					LogHelper.d(TAG, "java前台崩溃数：" + howmuch);
					CrashStats.reportCrashExp("crash_fg", CrashStats.ExpType.TYPE_JAVA, howmuch);
					break;
				case 4:
					LogHelper.d(TAG, "java后台崩溃数：" + howmuch);
					CrashStats.reportCrashExp("crash_bg", CrashStats.ExpType.TYPE_JAVA, howmuch);
					break;
				case 7:
					LogHelper.d(TAG, "jni前台崩溃数：" + howmuch);
					CrashStats.reportCrashExp("crash_fg", CrashStats.ExpType.TYPE_NATIVE, howmuch);
					break;
				case 8:
					LogHelper.d(TAG, "jni后台崩溃数：" + howmuch);
					CrashStats.reportCrashExp("crash_bg", CrashStats.ExpType.TYPE_NATIVE, howmuch);
					break;
				case 10:
					LogHelper.d(TAG, "anr崩溃数：" + howmuch);
					CrashStats.reportCrashAnr(howmuch);
					break;
				case 11:
					LogHelper.d(TAG, "unexp前台崩溃数：" + howmuch);
					CrashStats.reportCrashExp("crash_fg", CrashStats.ExpType.TYPE_UNEXP, howmuch);
					break;
			}
			CrashStats.reportCrashAnalyze(what, howmuch);
		}
	}

	private void loadCrashSo(Context ctx) {
		boolean loaded = false;
		try {
			// Looks first in the lib folder next to the files directory; if that file is missing
			// or unreadable, it loads the library by name.
			String path = ctx.getFilesDir().getParent() + File.separator + "lib" + File.separator + "libcrashsdk.so";
			File soFile = new File(path);
			if (soFile.exists() && soFile.canRead()) {
				System.load(path);
			} else {
				System.loadLibrary("crashsdk");
			}
			loaded = true;
		} catch (Throwable t) {
			LogHelper.e(TAG, t.getMessage());
		}
		if (loaded && crashApi != null) {
			crashApi.crashSoLoaded();
		}
	}

	/*
	 * 把默认handler和线程handler换回crash sdk的handler，被替换下来的handler保存起来，
	 * 在java崩溃时依次调用；线程没有自己的handler时返回的是它的ThreadGroup，不保存
	 */
	@Override
	public void insureCrashHandler(Thread thread) {
		// Until init has captured the SDK handler there is nothing to restore.
		if (systemHandler == null) {
			return;
		}
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The equals check means a later call does not save the SDK handler over an earlier backup
		// once it has been put back.
		if (defaultHandler != null && !defaultHandler.equals(systemHandler)) {
			defaultHandlerBackup = defaultHandler;
			Thread.setDefaultUncaughtExceptionHandler(systemHandler);
		}
		if (thread != null) {
			Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
			// Only one thread handler is kept: a call for another thread overwrites threadHandler.
			if (handler != null && handler != thread.getThreadGroup() && !handler.equals(systemHandler)) {
				threadHandler = handler;
				thread.setUncaughtExceptionHandler(systemHandler);
			}
		}
	}

	@Override
	public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
		// Null until init has completed its setup without an exception.
		return systemHandler;
	}
}
