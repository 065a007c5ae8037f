/*
 * Stores the outcome of the most recent authentication. A success builds a new LoginAccountInfo
 * and clears the failure reason; a failure clears the account and keeps the reason. Every method
 * is synchronized on the bridge, so a reader sees either the old pair or the new pair, never a mix
 * of the two.
 */
package com.dravovel.sdkbridge;

/**
 * SDK门户：各SDK的登录结果回调到这里，游戏从这里读取登录的账户
 */
public class SDKBridge implements IAuthenticationCallback {

    private LoginAccountInfo loginAccount;
    private String lastFailReason;

    @Override
    public synchronized void OnAuthenticationSuccess(IAuthenticationSDK sdkWrapper, String userId, String token, String extraInfo) {
        LoginAccountInfo info = new LoginAccountInfo();
        // Only ISDKWarpper wrappers supply a channel prefix; for other wrappers it is not set
        // here.
        if (sdkWrapper instanceof ISDKWarpper) {
            info.channelPrefix = ((ISDKWarpper) sdkWrapper).getProviderInfo().Id;
        }
        info.channelAccountId = userId;
        info.token = token;
        info.extra = extraInfo;
        // Wall-clock time in milliseconds, stored as text.
        info.loginTime = String.valueOf(System.currentTimeMillis());
        loginAccount = info;
        lastFailReason = null;
    }

    @Override
    public synchronized void OnAuthenticationFailed(IAuthenticationSDK sdkWrapper, String reason) {
        loginAccount = null;
        lastFailReason = reason;
    }

    /**
     * 当前登录的账户，未登录或登录失败时为 null
     */
    public synchronized LoginAccountInfo getLoginAccount() {
        return loginAccount;
    }

    /**
     * 最近一次登录失败的原因
     */
    public synchronized String getLastFailReason() {
        return lastFailReason;
    }
}
