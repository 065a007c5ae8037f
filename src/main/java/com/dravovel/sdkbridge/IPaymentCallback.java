package com.dravovel.sdkbridge;

/**
 * 支付结果的回调接口
 */
public interface IPaymentCallback {
    /**
     * 当支付结果有结果后会调用该方法
     * @param resultCode 支付结果码
     * @param resultMessage 支付结果消息
     */
    void OnPaymentResult(int resultCode, String resultMessage);
}
