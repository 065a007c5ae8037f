package com.dravovel.sdkbridge;

/**
 * Invite contract. The outcome comes back through IAppInviteCallback, not a return value.
 */
public interface ISnsAppInviteSDK {
    /**
     * 应用邀请接口
     *
     * @param applicationUrl 游戏的着陆页或者能直接从SNS侧点开可玩的游戏的链接url
     * @param inviteCallback 邀请结果回调
     */
    void appInvite(String applicationUrl, IAppInviteCallback inviteCallback);
}
