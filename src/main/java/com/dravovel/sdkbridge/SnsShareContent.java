/*
 * Every field is public and unchecked, and any left unset stays null.
 */
package com.dravovel.sdkbridge;

/**
 * 游戏侧分享传递的数据
 */
public class SnsShareContent {
    public String title;
    public String text;
    /**
     * 图片的本地路径或url
     */
    public String imageUrl;
    public String linkUrl;
}
