/*
 * String-keyed map of arbitrary values; the copy constructor makes a shallow copy, so the values
 * themselves are shared.
 */
package cn.dallevan.base.param;

import java.util.HashMap;

/**
 * 游戏与SDK之间传递的参数
 */
public class SDKParams extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public SDKParams() {
	}

	/**
	 * 复制参数，null 得到空参数
	 */
	public SDKParams(SDKParams params) {
		if (params != null) {
			putAll(params);
		}
	}
}
