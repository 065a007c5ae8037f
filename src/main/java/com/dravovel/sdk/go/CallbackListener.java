package com.dravovel.sdk.go;

import org.json.JSONObject;

/**
 * Package-private, so only types in com.dravovel.sdk.go can implement this.
 */
interface CallbackListener {
    /**
     * 当执行结束后会调用该回调方法.
     *
     * @param code 执行结果状态码
     * @param result 执行结果.
     */
    void callback(int code, JSONObject result);
}
