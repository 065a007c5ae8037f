package com.dravovel.sdkbridge;

/**
 * 推送SDK需要实现的接口
 */
public interface PushSdk {
    /**
     * 启动推送服务
     */
    void startPush();
    /**
     * 停止推送服务
     */
    void stopPush();

    /**
     * 增加推送的功能Tag
     *
     * @param tag 功能Tag
     */
    void setTag(String tag);

    /**
     * 去除推送的功能Tag
     *
     * @param tag 功能Tag
     */
    void delTag(String tag);

    /**
     * 增加推送的Alias接口
     *
     * @param alias 推送的Alias
     */
    void setAlias(String alias);

    /**
     * 去除推送的Alias接口
     *
     * @param alias 推送的Alias
     */
    void delAlias(String alias);
}
