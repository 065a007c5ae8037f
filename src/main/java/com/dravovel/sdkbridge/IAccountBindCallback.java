package com.dravovel.sdkbridge;

/**
 * 账号绑定结果的回调接口
 */
public interface IAccountBindCallback {
    /**
     * 游戏绑定第三方的回调
     */
    void OnAccountBindResult(String channelAccountId, boolean result);
}
