/*
 * Stand-in for the crash SDK's client callbacks (com.uc.crashsdk.export.ICrashClient): not the
 * real SDK.
 */
package com.uc.crashsdk.export;

import java.io.File;

public interface ICrashClient {

	void onLogGenerated(File crashLogFile, String type);

	File onBeforeUploadLog(File crashLogFile);

	void onCrashRestarting(boolean restart);

	boolean onAddCrashStats(String process, int what, int howmuch);

	String onGetCallbackInfo(String type);
}
