package com.dravovel.sdkbridge;

import android.app.Activity;

/**
 *  分享SDK需要实现的接口
 */
public interface ISnsShareSDK {
    /**
     * 分享接口
     *
     * @param activity 当前的主Activity引用
     * @param content 为游戏侧分享传递过来的数据信息 {@link SnsShareContent}
     * @param callback 需要对分享结果进行回调
     */
    void share(Activity activity, SnsShareContent content, IShareCallback callback);
}
