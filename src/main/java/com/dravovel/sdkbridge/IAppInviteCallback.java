package com.dravovel.sdkbridge;

/**
 * 应用邀请结果的回调接口
 */
public interface IAppInviteCallback {
    /**
     * 应用邀请有结果后调用此回调
     *
     * @param result 邀请结果
     */
    void OnAppInviteResult(int result);
}
