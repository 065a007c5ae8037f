package com.dravovel.sdkbridge;

/**
 * Callback for ISnsShareSDK.share. The outcome is a bare int code.
 */
public interface IShareCallback {
    /**
     * 分享有结果后调用此回调
     *
     * @param result 分享结果
     */
    void OnShareResult(int result);
}
