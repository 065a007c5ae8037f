/*
 * Stand-in for the stats SDK's body builder (com.ds.base.wa): not the real SDK. It collects the
 * stat's fields in order.
 */
package com.ds.base.wa;

import java.util.LinkedHashMap;
import java.util.Map;

public class WaBodyBuilder {

	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public static WaBodyBuilder newBuilder() {
		return new WaBodyBuilder();
	}

	public WaBodyBuilder group(String group) {
		return put("group", group);
	}

	public WaBodyBuilder event(String event) {
		return put("event", event);
	}

	public WaBodyBuilder label(String label) {
		return put("label", label);
	}

	public WaBodyBuilder put(String key, String value) {
		fields.put(key, value);
		return this;
	}

	Map<String, String> build() {
		return new LinkedHashMap<String, String>(fields);
	}
}
