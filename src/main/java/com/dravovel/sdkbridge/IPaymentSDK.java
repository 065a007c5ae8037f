package com.dravovel.sdkbridge;

import android.app.Activity;

/**
 * 支付SDK需要实现的接口
 */
public interface IPaymentSDK {
    /**
     * 支付请求接口
     *
     * @param activity 当前的主Activity引用
     * @param paymentInfo 用于供SDK解析并建立支付传递的支付信息
     * @param resultCallback 需要实现的支付结果回调
     */
    void pay(Activity activity, PaymentInfo paymentInfo, IPaymentCallback resultCallback);
}
