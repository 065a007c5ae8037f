package com.dravovel.sdkbridge;

import android.app.Activity;

/**
 * 登录SDK需要实现的接口
 */
public interface IAuthenticationSDK {
    /**
     * 登录接口
     *
     * @param activity 当前的主Activity引用
     * @param loginResultCallback 登陆结果回调
     */
    void Login(Activity activity, SDKBridge loginResultCallback);

    /**
     * 注销
     */
    void logout();
}
