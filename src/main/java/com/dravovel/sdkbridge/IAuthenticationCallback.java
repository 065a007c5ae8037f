package com.dravovel.sdkbridge;

/**
 * 登录接口的回调统一使用此类型的回调接口
 */
public interface IAuthenticationCallback {
    /**
     * 登录成功后获得账户信息后调用此回调
     *
     * @param sdkWrapper 发起登录的SDK
     * @param userId 用户ID
     * @param token 游戏侧验证token
     * @param extraInfo  其它登录相关的额外信息
     */
    void OnAuthenticationSuccess(IAuthenticationSDK sdkWrapper, String userId, String token, String extraInfo);

    /**
     * 登录失败后调用此回调
     *
     * @param sdkWrapper 发起登录的SDK
     * @param reason 错误文本
     */
    void OnAuthenticationFailed(IAuthenticationSDK sdkWrapper, String reason);
}
