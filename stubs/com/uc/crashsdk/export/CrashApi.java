/*
 * Stand-in for the crash SDK (com.uc.crashsdk.export.CrashApi): not the real SDK. It becomes the
 * default uncaught-exception handler and writes a plain-text log for each Java crash under the
 * app's files; it loads no native library and uploads nothing (uploadCrashLogs only marks logs as
 * sent). Counts and the last exit type are kept in a properties file beside the tag files.
 */
package com.uc.crashsdk.export;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CrashApi implements Thread.UncaughtExceptionHandler {

	// exit types for getLastExitType()
	private static final int EXIT_NORMAL = 1;
	private static final int EXIT_FORE_CRASH = 2;
	private static final int EXIT_BACK_CRASH = 3;
	private static final int EXIT_UNKNOWN = 4;
	// stat numbers for onAddCrashStats()
	private static final int STAT_FG = 2;
	private static final int STAT_JAVA_FG = 3;
	private static final int STAT_JAVA_BG = 4;
	private static final String KEY_LAST_EXIT = "last_exit";
	private static final String SENT_SUFFIX = ".sent";

	private final Context context;
	private final CustomInfo customInfo;
	private final ICrashClient client;
	private final Thread.UncaughtExceptionHandler previousHandler;
	private final File logsFolder;
	private final File stateFile;
	private final Properties state = new Properties();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<String> callbackTypes = new ArrayList<String>();
	private final int lastExitType;
	private volatile boolean foreground = true;
	private boolean newInstall;
	private boolean mainProcess;
	private boolean soLoaded;
	private volatile Throwable uncaughtException;

	private CrashApi(Context context, CustomInfo customInfo, ICrashClient client) {
		this.context = context;
		this.customInfo = customInfo;
		this.client = client;
		this.logsFolder = new File(context.getFilesDir(), customInfo.mCrashLogsFolderName);
		this.stateFile = new File(new File(context.getFilesDir(), customInfo.mTagFilesFolderName), "crash.properties");
		loadState();
		this.lastExitType = Integer.parseInt(state.getProperty(KEY_LAST_EXIT, String.valueOf(EXIT_NORMAL)));
		// a run that ends without onExit or a crash leaves "unknown" behind
		state.setProperty(KEY_LAST_EXIT, String.valueOf(EXIT_UNKNOWN));
		saveState();
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static CrashApi createInstance(Context context, CustomInfo customInfo, VersionInfo versionInfo,
			ICrashClient client, String uploadUrl, boolean enableJavaLog, boolean enableNativeLog, boolean enableUnexpLog) {
		CrashApi api = new CrashApi(context, customInfo, client);
		api.addHeaderInfo("version", versionInfo.mVersion + "/" + versionInfo.mSubVersion + "/" + versionInfo.mBuildSeq);
		return api;
	}

	public void registerInfoCallback(String type, int logTypes) {
		callbackTypes.add(type);
	}

	public void crashSoLoaded() {
		soLoaded = true;
	}

	public void addHeaderInfo(String key, String value) {
		synchronized (headers) {
			headers.put(key, value);
		}
	}

	public void setForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public void setNewInstall() {
		newInstall = true;
	}

	public void setMainProcess() {
		mainProcess = true;
	}

	public int getLastExitType() {
		return lastExitType;
	}

	public Throwable getUncaughtException() {
		return uncaughtException;
	}

	public synchronized void onExit() {
		state.setProperty(KEY_LAST_EXIT, String.valueOf(EXIT_NORMAL));
		saveState();
	}

	// hands each kept count to the client: onAddCrashStats(process, what, count)
	public synchronized void reportCrashStats() {
		for (String key : state.stringPropertyNames()) {
			if (!KEY_LAST_EXIT.equals(key)) {
				client.onAddCrashStats(context.getPackageName(), Integer.parseInt(key), Integer.parseInt(state.getProperty(key)));
			}
		}
	}

	public synchronized void resetCrashStats() {
		String lastExit = state.getProperty(KEY_LAST_EXIT);
		state.clear();
		state.setProperty(KEY_LAST_EXIT, lastExit);
		saveState();
	}

	// passes each unsent log through the client and marks it sent; nothing goes over the network
	public void uploadCrashLogs() {
		File[] logs = logsFolder.listFiles();
		if (logs == null) {
			return;
		}
		for (File log : logs) {
			if (!log.getName().endsWith(SENT_SUFFIX)) {
				File toSend = client.onBeforeUploadLog(log);
				if (toSend != null) {
					toSend.renameTo(new File(toSend.getPath() + SENT_SUFFIX));
				}
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		uncaughtException = ex;
		File log = null;
		try {
			log = writeLog(thread, ex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (this) {
			boolean fg = foreground;
			if (fg) {
				count(STAT_FG);
			}
			count(fg ? STAT_JAVA_FG : STAT_JAVA_BG);
			state.setProperty(KEY_LAST_EXIT, String.valueOf(fg ? EXIT_FORE_CRASH : EXIT_BACK_CRASH));
			saveState();
		}
		if (log != null) {
			client.onLogGenerated(log, "java");
		}
		if (customInfo.mCallJavaDefaultHandler && previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	private File writeLog(Thread thread, Throwable ex) throws IOException {
		StringBuilder infos = new StringBuilder();
		for (String type : callbackTypes) {
			String info = client.onGetCallbackInfo(type);
			if (info != null && info.length() > 0) {
				infos.append(type).append(": ").append(info).append('\n');
			}
		}
		StringBuilder text = new StringBuilder();
		synchronized (headers) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				text.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
			}
		}
		text.append(infos);
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		text.append("thread: ").append(thread.getName()).append('\n').append(trace);
		logsFolder.mkdirs();
		File log = new File(logsFolder, customInfo.mCrashLogPrefix + "_" + System.currentTimeMillis() + "_java.log");
		OutputStream out = new FileOutputStream(log);
		try {
			out.write(text.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return log;
	}

	private void count(int what) {
		String key = String.valueOf(what);
		state.setProperty(key, String.valueOf(Integer.parseInt(state.getProperty(key, "0")) + 1));
	}

	private void loadState() {
		try {
			InputStream in = new FileInputStream(stateFile);
			try {
				state.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// first run: nothing kept yet
		}
	}

	private void saveState() {
		stateFile.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(stateFile);
			try {
				state.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
