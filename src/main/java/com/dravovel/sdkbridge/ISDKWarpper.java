package com.dravovel.sdkbridge;

import android.app.Activity;

/**
 * Contract for a channel SDK wrapper. Login and exit results go back through the SDKBridge passed
 * in, and getProviderInfo().hasExitUI says whether the SDK draws its own exit dialog.
 */
public interface ISDKWarpper {
    /**
     * 在SDK初始化的时候调用SDK的初始化方法
     *
     * @param activity SDK侧寻求初始化需要Activity支持
     * @param config SDK初始化需要一些配置信息
     * @return 初始化结果
     */
    boolean init(Activity activity, SdkConfigInfo config);

    /**
     * 获取SDK供应商信息,参阅 {@link SdkProviderInfo} 字段注释
     *
     * @return SDK供应商信息
     */
    SdkProviderInfo getProviderInfo();

    /**
     * 询问游戏或者SDK需要显示退出框,参数activity为游戏Activity
     *
     * @param activity 用于显示退出询问框的Activity
     * @param exitCallback 退出结果回调
     */
    void confirmExit(Activity activity, SDKBridge exitCallback);

    /**
     * 进入登录界面时调用
     * @param loginCallback 登录的最终结果需要回调到SDK门户来
     */
    void onEnterLoginView(SDKBridge loginCallback);

    /**
     * 游戏开始检查版本时调用
     */
    void onGameCheckVersionBegin();

    /**
     * 游戏检查版本结束时调用
     */
    void onGameCheckVersionEnd();

}
