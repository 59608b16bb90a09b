/*
 * Holds a share panel's setup with no checks on any value. Its public fields carry the title,
 * which entries are visible, and the parameters for WeChat friends, WeChat moments and DingTalk.
 */
package com.valdevia.android.share.api.entity;

import android.graphics.Bitmap;

/**
 * A share panel's data: its title, the entries it shows and the parameters of its targets.
 */
public class ShareData {
    public String panelTitle;
    public ShareType shareType;
    public WechatFriendParam wechatFriendParam;
    public WechatCircleParam wechatCircleParam;
    public DingDingParam dingDingParam;

    /**
     * The share types whose entries the panel shows.
     */
    public static class ShareType {
        private final int[] visibleEntries;

        public ShareType(int... visibleEntries) {
            // It keeps the array it is given, so later changes a caller makes to that array show
            // through getVisibleEntries.
            this.visibleEntries = visibleEntries;
        }

        public int[] getVisibleEntries() {
            return visibleEntries;
        }
    }

    public static class WechatBaseParam {
        public boolean needToShortUrl;
        public String content;
        public String url;
        public String title;
        public Bitmap imgBitmap;
        public String bigBitmapPath;
        public int shareSubType;
        public boolean isWord;
        public String sharePassphraseInfo;
    }

    /**
     * Adds mini-program fields to the shared WeChat ones; the moments variant adds none.
     */
    public static class WechatFriendParam extends WechatBaseParam {
        public int wxMiniprogramType;
        public String wxMiniprogramUserName;
        public String wxMiniprogramPath;
    }

    public static class WechatCircleParam extends WechatBaseParam {
    }

    /**
     * Separate from ShareParam.DingDingParam and not derived from the WeChat base.
     */
    public static class DingDingParam {
        public boolean needToShortUrl;
        public String title;
        public String content;
        public String url;
        public String imgUrl;
    }
}
