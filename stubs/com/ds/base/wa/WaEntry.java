/*
 * Stand-in for the stats SDK's entry (com.ds.base.wa.WaEntry): not the real SDK. It records and
 * logs each stat instead of uploading it.
 */
package com.ds.base.wa;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WaEntry {

	private static final String TAG = "WaEntry";
	private static final List<String> RECORDED = new ArrayList<String>();

	public static synchronized void stat(String category, WaBodyBuilder builder) {
		Map<String, String> body = builder.build();
		String line = category + " " + body;
		RECORDED.add(line);
		Log.d(TAG, line);
	}

	public static synchronized void onEvent(int event) {
		stat("event", WaBodyBuilder.newBuilder().event(String.valueOf(event)));
	}

	// the stats recorded so far, one line each: "category {field=value, ...}"
	public static synchronized List<String> getRecorded() {
		return new ArrayList<String>(RECORDED);
	}
}
