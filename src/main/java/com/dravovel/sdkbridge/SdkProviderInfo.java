/*
 * Immutable provider record returned by ISDKWarpper.getProviderInfo; all four fields are final and
 * set once, only by the constructor.
 */
package com.dravovel.sdkbridge;

/**
 * SDK供应商的相关信息
 */
public class SdkProviderInfo {
    /**
     * 供应商Id
     */
    public final String Id;
    /**
     * 供应商全名
     */
    public final String Name;
    /**
     * 多个SDK之间的优先级
     */
    public final int priority;
    /**
     * SDK是否自带退出弹出框
     */
    public final boolean hasExitUI;

    /**
     * Stores each argument as given, with no null or range checks.
     */
    public SdkProviderInfo(String id, String name, int priority, boolean hasExitUI) {
        this.Id = id;
        this.Name = name;
        this.priority = priority;
        this.hasExitUI = hasExitUI;
    }
}
