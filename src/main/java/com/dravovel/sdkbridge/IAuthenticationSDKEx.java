package com.dravovel.sdkbridge;

/**
 * 支持游戏账号和第三方账号绑定的 登录SDK
 */
public interface IAuthenticationSDKEx extends IAuthenticationSDK {
    /**
     * 游戏侧账号跟渠道账号绑定
     */
    void AccountBind(String channelAccountId, IAccountBindCallback callback);

    /**
     * 查询游戏账号跟渠道账号的绑定情况
     *
     * @param callback 查询结果回调
     */
    void QueryAccountBindings(IQueryAccountBindingsCallback callback);
}
