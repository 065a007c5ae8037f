package com.dravovel.sdkbridge;

import java.util.Map;

/**
 * 用于游戏跟第三方绑定相关查询的回调接口
 */
public interface IQueryAccountBindingsCallback {
    /**
     * 游戏侧查询已绑定的列表
     *
     * @param bindings 绑定情况
     */
    void OnQueryAccountBindingsResult(Map<String, String> bindings);
}
