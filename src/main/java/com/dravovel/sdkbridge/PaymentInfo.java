/*
 * Carries one order's player, server, character, price and product details as public mutable
 * fields, passed to IPaymentSDK.pay for the SDK to parse.
 */
package com.dravovel.sdkbridge;

/**
 * 用于支付的订单信息
 */
public class PaymentInfo {
    public int playerAccountId;
    public String universe;
    public int serverId;
    public String serverName;
    public String characterId;
    public String characterName;
    public float amount;
    public String currencyUnit;
    public String productId;
    public String productName;
    public String productDesc;
    /**
     * Like amount, a float, so fractional counts can be held.
     */
    public float itemCount;
    public String itemName;
    public String orderTitle;
    public String pointName;
}
