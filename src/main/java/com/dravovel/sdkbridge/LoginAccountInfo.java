package com.dravovel.sdkbridge;

/**
 * 登录成功的user信息
 */
public class LoginAccountInfo {
    /**
     * 登录渠道的前缀
     */
    public String channelPrefix;

    /**
     * 登录渠道返回的用户ID
     */
    public String channelAccountId;

    /**
     * 渠道或者游戏验证使用的Token
     */
    public String token;

    /**
     * 用户ID
     */
    public String accountId;

    /**
     * 是否为新账号
     */
    public boolean isNewAccount;

    /**
     * 登录时间
     */
    public String loginTime;


    /**
     * 其它登录相关的额外信息
     */
    public String extra;
}
