/*
 * Holds the channel, app key, secret and metadata Bundle that ISDKWarpper.init receives.
 */
package com.dravovel.sdkbridge;

import android.os.Bundle;

public class SdkConfigInfo {
    public String channelId;
    /**
     * SDK使用的appKey
     */
    public String appKey;
    public String appSecret;
    public Bundle metaData;
}
