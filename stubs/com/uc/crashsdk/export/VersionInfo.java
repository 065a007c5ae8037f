/*
 * Stand-in for the crash SDK's version info (com.uc.crashsdk.export.VersionInfo): not the real
 * SDK, only the fields this project sets.
 */
package com.uc.crashsdk.export;

public class VersionInfo {
	public String mVersion;
	public String mBuildSeq;
	public String mSubVersion;
}
