package com.valdevia.android.share.api.entity;

import android.graphics.Bitmap;

/**
 * What the caller shares to one target, given by ShareStatusCallback.getShareDataByType.
 */
public class ShareParam {
    public String url;
    public boolean needToShortUrl;

    /**
     * WeChat friend (type 3) and moments (type 4).
     */
    public static class WechatParam extends ShareParam {
        public String title;
        public String content;
        public Bitmap imgBitmap;
        public String bigBitmapPath;
        public int shareSubType;
        public boolean isWord;
        public String sharePassphraseInfo;
        public int wxMiniprogramType;
        public String wxMiniprogramUserName;
        public String wxMiniprogramPath;
    }

    /**
     * Weibo (type 5): a local image file with text, or a link when imgUrl is empty.
     */
    public static class WeiboParam extends ShareParam {
        public String content;
        public String imgUrl;
    }

    /**
     * DingTalk (type 11).
     */
    public static class DingDingParam extends ShareParam {
        public String title;
        public String content;
        public String imgUrl;
    }
}
