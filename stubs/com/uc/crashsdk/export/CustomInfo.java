/*
 * Stand-in for the crash SDK's settings (com.uc.crashsdk.export.CustomInfo): not the real SDK,
 * only the fields this project sets.
 */
package com.uc.crashsdk.export;

public class CustomInfo {
	public boolean mCallJavaDefaultHandler;
	public boolean mCallNativeDefaultHandler;
	public boolean mUploadUcebuCrashLog;
	public String mCrashLogsFolderName;
	public String mTagFilesFolderName;
	public String mCrashLogPrefix;
	public boolean mZipLog;
	public int mUnexpDelayMillSeconds;
	public int mMaxCrashLogFilesCount;
	public int mMaxUploadCrashLogCountPerDay;
	public int mMaxUploadBytesPerDay;
}
