/*
 * Builds a share panel's entry list and sends a chosen entry to the sharer for its channel. The
 * constructor gets the environment from ShareFactory, then reads shareData and the callbacks out
 * of the extras map into initShare. initShare installs a wrapping status callback on the
 * ShareErrorReporter singleton, builds the items and marks the visible ones. performShare
 * throttles clicks and checks the network, builds per-type parameters (from the status callback,
 * tagging amap.com URLs with a src parameter), starts the sharer, notifies both callbacks and sets
 * entrySelected, which dismiss checks.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valdevia.android.share.api.callback.ShareStatusCallback;
import com.valdevia.android.share.api.entity.ShareData;
import com.valdevia.android.share.api.entity.ShareItem;
import com.valdevia.android.share.api.entity.ShareParam;
import com.valdevia.share.core.R;

import java.io.File;
import java.util.ArrayList;

public class SharePanel {
    /**
     * Static, so it is shared by every SharePanel in the process: a click accepted on one panel
     * blocks all panels for one second through isRecentlyShared.
     */
    public static long lastClickTime = 0;

    /**
     * Set only at the end of performShare; while false, dismiss reports to ShareErrorReporter.
     */
    public boolean entrySelected = false;
    public final Context context;
    public ShareData shareData;
    public ShareListener listener;
    public ShareStatusCallback statusCallback;
    /**
     * Filled once by initItems; its isVisible flags are rewritten by setVisibleTypes.
     */
    public ArrayList<ShareItem> allItems;
    /**
     * Filled lazily by checkShareAllowed and not recomputed once non-null.
     */
    public ArrayList<ShareItem> visibleItems;
    /**
     * Read by key: "shareData", "shareFinishCallback", "shareCallback" and "shareStatusCallback".
     */
    public ArrayMap<String, Object> extras;

    public final ShareEnvironment shareEnvironment;

    /**
     * shareEnvironment and context must be set before initFromArguments, because initItems reads
     * strings through context; a null map throws IllegalArgumentException.
     */
    public SharePanel(ArrayMap<String, Object> map) {
        shareEnvironment = ShareFactory.getInstance().createEnvironment();
        context = shareEnvironment.getApplication();
        extras = map;
        initFromArguments();
    }

    public void performShare(ShareSession session, ShareItem shareInfo, boolean skipChecks) {
        // checkShareAllowed runs only when skipChecks is false. It also records the click
        // time.
        if (!skipChecks && !checkShareAllowed()) {
            return;
        }

        // Every share type needs data from this callback, so without it the method returns before
        // notifying anyone or setting entrySelected.
        if (statusCallback == null) {
            return;
        }

        WeiboShareParam weiboParam = null;
        LinkShareParam linkParam = null;

        // Types 6 and 7 build their own parameters from the callback's type 5 data, falling back
        // to type 3; every other type asks the callback for data of its own type.
        if (shareInfo.type == 6) {
            linkParam = buildLinkShareParam();
            if (!TextUtils.isEmpty(linkParam.url)) {
                linkParam.url = appendAmapSource(linkParam.url);
            }
        } else if (shareInfo.type == 7) {
            weiboParam = buildWeiboContent();
            if (!TextUtils.isEmpty(weiboParam.url)) {
                weiboParam.url = appendAmapSource(weiboParam.url);
            }
        } else {
            // A null result reports and returns early, so neither callback is told and
            // entrySelected stays false.
            ShareParam dataByType = statusCallback.getShareDataByType(shareInfo.type);
            if (dataByType == null) {
                ShareErrorReporter.getInstance().report();
                return;
            }
            if (!TextUtils.isEmpty(dataByType.url)) {
                dataByType.url = appendAmapSource(dataByType.url);
            }
            // Stores a converted parameter in shareData only for types 3, 4 and 11; for any other
            // type nothing is stored and the switch below reaches default and reports.
            fillShareParam(shareData, dataByType, shareInfo.type);
        }

        // A missing parameter only reports here; the method still falls through to the
        // notifications and sets entrySelected.
        switch (shareInfo.type) {
            case 11: {
                ShareData.DingDingParam param = shareData.dingDingParam;
                if (param != null) {
                    DingDingShare dingDingShare = new DingDingShare(param);
                    dingDingShare.share();
                } else {
                    ShareErrorReporter.getInstance().report();
                }
                break;
            }
            case 4: {
                ShareData.WechatCircleParam param = shareData.wechatCircleParam;
                if (param != null) {
                    WechatShare wechatShare = new WechatShare(param);
                    wechatShare.share();
                } else {
                    ShareErrorReporter.getInstance().report();
                }
                break;
            }
            case 3: {
                ShareData.WechatFriendParam param = shareData.wechatFriendParam;
                if (param != null) {
                    WechatShare wechatShare = new WechatShare(param);
                    wechatShare.share();
                } else {
                    ShareErrorReporter.getInstance().report();
                }
                break;
            }
            case 7:
                // buildWeiboContent sets type to 1 or 2 only when it finds type 5 or type 3 data;
                // otherwise type keeps its initial value.
                if (weiboParam == null || weiboParam.type == 0) {
                    ShareErrorReporter.getInstance().report();
                } else {
                    if (!TextUtils.isEmpty(weiboParam.url)) {
                        // Runs after appendAmapSource, so a url ending in
                        // "?id=1&gd_from=weibo&src=app_X" becomes "?id=1&src=app_X".
                        weiboParam.url = weiboParam.url.replace("&gd_from=weibo", "");
                    }
                    WeiboShare weiboShare = new WeiboShare(weiboParam.imagePath, weiboParam.content, weiboParam.url, weiboParam.needToShortUrl, weiboParam.type);
                    weiboShare.share();
                }
                break;
            case 6:
                // Without a url the user sees the copy-link failure message as well as the error
                // report.
                if (linkParam == null || TextUtils.isEmpty(linkParam.url)) {
                    shareEnvironment.showError(context.getString(R.string.copy_link_share_get_content_failed));
                    ShareErrorReporter.getInstance().report();
                } else {
                    CopyLinkShare copyLinkShare = new CopyLinkShare(linkParam.url, linkParam.needToShortUrl);
                    copyLinkShare.share();
                }
                break;
            default:
                ShareErrorReporter.getInstance().report();
                break;
        }

        // Reached on every path that got past the early returns, including those that reported an
        // error above.
        if (listener != null) {
            listener.onEntrySelected(shareInfo.type);
        }
        if (statusCallback != null) {
            statusCallback.onEntrySelected(shareInfo.type);
        }

        entrySelected = true;
    }

    /**
     * Reads the map again rather than the shareData field; with no "shareData" entry, the field
     * access throws NullPointerException.
     */
    public String getPanelTitle() {
        if (extras == null) {
            throw new IllegalArgumentException("empty data!");
        }
        ShareData data = (ShareData) extras.get("shareData");
        return data.panelTitle;
    }

    /**
     * The throttle and the shareData check run before lastClickTime is updated, so a rejected
     * click does not restart the window. The network check comes after it, so an offline click
     * still blocks the next second.
     */
    public final boolean checkShareAllowed() {
        // prevent from frequent clicks
        if (isRecentlyShared()) {
            return false;
        }
        if (shareData == null) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        if (visibleItems == null) {
            visibleItems = getVisibleItems();
        }
        if (!shareEnvironment.isInternetConnected()) {
            shareEnvironment.showToast(context.getString(R.string.share_network_error_tips));
            return false;
        }
        return true;
    }

    /**
     * Returns a new list on each call, in allItems order.
     */
    public ArrayList<ShareItem> getVisibleItems() {
        ArrayList<ShareItem> result = new ArrayList<>();
        for (ShareItem info : allItems) {
            if (info.isVisible) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * param must be the subclass that matches shareType; otherwise the cast throws and is rethrown
     * as a ClassCastException with a fixed message. Type 3 also copies the mini-program fields,
     * which type 4 does not.
     */
    public final void fillShareParam(ShareData shareData, ShareParam param, int shareType) {
        try {
            switch (shareType) {
                case 3: {
                    ShareParam.WechatParam wechatParam = (ShareParam.WechatParam) param;
                    ShareData.WechatFriendParam wechatFriendParam = new ShareData.WechatFriendParam();
                    wechatFriendParam.needToShortUrl = wechatParam.needToShortUrl;
                    wechatFriendParam.content = wechatParam.content;
                    wechatFriendParam.url = wechatParam.url;
                    wechatFriendParam.title = wechatParam.title;
                    wechatFriendParam.imgBitmap = wechatParam.imgBitmap;
                    wechatFriendParam.bigBitmapPath = wechatParam.bigBitmapPath;
                    wechatFriendParam.shareSubType = wechatParam.shareSubType;
                    wechatFriendParam.bigBitmapPath = wechatParam.bigBitmapPath;
                    wechatFriendParam.isWord = wechatParam.isWord;
                    wechatFriendParam.sharePassphraseInfo = wechatParam.sharePassphraseInfo;
                    wechatFriendParam.wxMiniprogramType = wechatParam.wxMiniprogramType;
                    wechatFriendParam.wxMiniprogramUserName = wechatParam.wxMiniprogramUserName;
                    wechatFriendParam.wxMiniprogramPath = wechatParam.wxMiniprogramPath;
                    shareData.wechatFriendParam = wechatFriendParam;
                    break;
                }
                case 4: {
                    ShareParam.WechatParam wechatParam = (ShareParam.WechatParam) param;
                    ShareData.WechatCircleParam wechatCircleParam = new ShareData.WechatCircleParam();
                    wechatCircleParam.needToShortUrl = wechatParam.needToShortUrl;
                    wechatCircleParam.content = wechatParam.content;
                    wechatCircleParam.url = wechatParam.url;
                    wechatCircleParam.title = wechatParam.title;
                    wechatCircleParam.imgBitmap = wechatParam.imgBitmap;
                    wechatCircleParam.bigBitmapPath = wechatParam.bigBitmapPath;
                    wechatCircleParam.shareSubType = wechatParam.shareSubType;
                    wechatCircleParam.bigBitmapPath = wechatParam.bigBitmapPath;
                    wechatCircleParam.sharePassphraseInfo = wechatParam.sharePassphraseInfo;
                    wechatCircleParam.isWord = wechatParam.isWord;
                    shareData.wechatCircleParam = wechatCircleParam;
                    break;
                }
                case 11: {
                    ShareParam.DingDingParam dingParam = (ShareParam.DingDingParam) param;
                    shareData.dingDingParam = DingDingShare.convertParam(dingParam);
                    break;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("please specify a valid type by sharetype!!!");
        }
    }

    /**
     * Tags only non-empty URLs that contain "amap.com" and not "src=app_share". "amap.com/p"
     * becomes "amap.com/p?&src=app_" plus the dic value; "amap.com/p?id=1" becomes
     * "amap.com/p?id=1&src=app_" plus the dic value.
     */
    public final String appendAmapSource(final String url) {
        return !TextUtils.isEmpty(url) && !url.contains("src=app_share") && url.contains("amap.com") ? appendQuestionMark(url) + "&src=app_" + shareEnvironment.getDic() : url;
    }

    /**
     * Ensures a "?" exists so the "&src=" appended next lands in a query string.
     */
    public final String appendQuestionMark(final String url) {
        return !url.contains("?") ? url + "?" : url;
    }

    /**
     * Replaces the finish and status callbacks on the ShareErrorReporter singleton, so the last
     * panel initialised receives all reporter events. A null shareData throws at setVisibleTypes.
     */
    public final void initShare(ShareData shareData,
                           ShareFinishCallback shareFinishCallback,
                           ShareListener shareListener,
                           ShareStatusCallback shareStatusCallback) {
        this.shareData = shareData;

        ShareErrorReporter.getInstance().report();
        ShareErrorReporter.getInstance().setFinishCallback(shareFinishCallback);
        ShareStatusCallback reporterCallback = new ShareStatusCallback() {
            @Override
            public void onFinish(int type, int err, String errMsg) {
                // A success toast appears only for types 8, 9 and 5, and an error toast only when
                // err is -1 and the type is 8, 9, 5, 3 or 4. Any other err value gets no toast,
                // and every result is still forwarded.
                if (0 == err) {// ok
                    if (isMiniProgramType(type)) {
                        shareEnvironment.showToast(context.getString(R.string.pubok));
                    }
                } else if (-1 == err) {// error
                    if (isWechatOrWeiboType(type)) {
                        shareEnvironment.showToast(context.getString(R.string.puberr));
                    }
                    // nobody cares the cancel
                }
                // The panel's field is read when the callback fires, so this forwards to the
                // callback assigned at the end of initShare even though that assignment comes
                // later.
                if (statusCallback != null) {
                    statusCallback.onFinish(type, err, errMsg);
                }
            }

            @Override
            public ShareParam getShareDataByType(int type) {
                // This wrapper supplies no data; performShare asks the panel's own statusCallback
                // instead.
                return null;
            }

        };
        ShareErrorReporter.getInstance().setStatusCallback(reporterCallback);
        this.listener = shareListener;
        initItems();
        setVisibleTypes(shareData.shareType.getVisibleEntries());
        this.statusCallback = shareStatusCallback;
    }

    public final boolean isMiniProgramType(int type) {
        return type == 8
                || type == 9
                || type == 5;
    }

    public final boolean isWechatOrWeiboType(int type) {
        return type == 8
                || type == 9
                || type == 5
                || type == 3
                || type == 4;
    }

    /**
     * Closing without ever completing performShare counts as a report, for example a dismiss after
     * only a throttled click.
     */
    public void dismiss() {
        if (!entrySelected) {
            ShareErrorReporter.getInstance().report();
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void show() {
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Prefers the callback's type 5 data and falls back to type 3. Type 2 carries url, content and
     * needToShortUrl; type 1 carries an image path, plus content only in the type 5 case. With no
     * callback or no data, the new param is returned unchanged. The type 5 result must be a
     * WeiboParam, or the cast throws.
     */
    public final WeiboShareParam buildWeiboContent() {
        WeiboShareParam weiboShareParam = new WeiboShareParam();
        if (statusCallback != null) {
            ShareParam.WeiboParam param = (ShareParam.WeiboParam) statusCallback.getShareDataByType(5);
            if (param != null) {
                if (TextUtils.isEmpty(param.imgUrl)) {//发纯链接
                    weiboShareParam.type = 2;
                    weiboShareParam.url = param.url;
                    weiboShareParam.content = param.content;
                    weiboShareParam.needToShortUrl = param.needToShortUrl;
                } else {
                    // An image path that does not exist on disk falls back to a link post.
                    File imageFile = new File(param.imgUrl);
                    if (imageFile.exists()) {//发图文微博
                        weiboShareParam.type = 1;
                        weiboShareParam.content = param.content;
                        weiboShareParam.imagePath = param.imgUrl;
                    } else {
                        weiboShareParam.type = 2;
                        weiboShareParam.url = param.url;
                        weiboShareParam.content = param.content;
                        weiboShareParam.needToShortUrl = param.needToShortUrl;
                    }
                }
            } else {
                ShareParam.WechatParam wechatParam = (ShareParam.WechatParam) statusCallback.getShareDataByType(3);
                if (wechatParam != null ) {
                    if (TextUtils.isEmpty(wechatParam.bigBitmapPath)) {//发链接
                        weiboShareParam.type = 2;
                        weiboShareParam.url = wechatParam.url;
                        weiboShareParam.content = wechatParam.content;
                        weiboShareParam.needToShortUrl = wechatParam.needToShortUrl;
                    } else {//发图文微博
                        weiboShareParam.type = 1;
                        weiboShareParam.imagePath = wechatParam.bigBitmapPath;
                    }
                }
            }
        }
        return weiboShareParam;
    }

    /**
     * Passes skipChecks as false, so the throttle, shareData and network checks do run.
     */
    public void performShareUnchecked(ShareSession session, ShareItem shareInfo) {
        performShare(session, shareInfo, false);
    }

    /**
     * Clears every flag first, so only the listed types stay visible: types {3, 6} show exactly
     * those two items. Unknown or repeated types have no effect, and an empty list hides all
     * items.
     */
    public final void setVisibleTypes(int... types) {
        for (ShareItem item : allItems) {
            item.isVisible = false;
        }
        for (ShareItem item : allItems) {
            for (int type : types) {
                if (item.type == type) {
                    item.isVisible = true;
                }
            }
        }
    }

    /**
     * Returns early once items exist, so repeated initShare calls keep the same item objects. The
     * list order below is the order of the entries.
     */
    public final void initItems() {
        if (allItems != null && allItems.size() > 0) {
            return;
        }
        allItems = new ArrayList<>();
        allItems.add(new ShareItem(
                context.getString(R.string.share_dialog_car),
                R.drawable.bg_btn_share_car2, true, true, 2));
        allItems.add(new ShareItem(
                context.getString(R.string.share_dialog_wx),
                R.drawable.share_btn_wx, true, true, 3));
        allItems.add(new ShareItem(
                context.getString(R.string.share_dialog_wx_circle),
                R.drawable.share_btn_wx_circle, true, true, 4));
        allItems.add(new ShareItem(
                context.getString(R.string.share_dialog_lianjie),
                R.drawable.bg_btn_share_lianjie2, true, true, 6));
        allItems.add(new ShareItem(
                context.getString(R.string.share_dialog_dingding),
                R.drawable.share_btn_dingding, true, true, 11));
        allItems.add(new ShareItem(
                context.getString(R.string.share_dialog_car_other),
                R.drawable.bg_btn_share_car_other2, true, true, 10));
        allItems.add(new ShareItem(
                context.getString(R.string.share_dialog_gengduo),
                R.drawable.bg_btn_share_gengduo2, true, true, 7));
    }

    /**
     * Missing entries are passed on as null; an entry of the wrong class throws
     * ClassCastException.
     */
    public final void initFromArguments() {
        if (extras == null) {
            throw new IllegalArgumentException("empty data!");
        }
        initShare(
                (ShareData) extras.get("shareData"),
                (ShareFinishCallback) extras.get("shareFinishCallback"),
                (ShareListener) extras.get("shareCallback"),
                (ShareStatusCallback) extras.get("shareStatusCallback")
        );
    }

    /**
     * With lastClickTime at 10000, a call at 10500 returns true and one at 11000 returns false. If
     * the clock went backwards, the stamp is reset to now and the click is allowed.
     */
    public final boolean isRecentlyShared() {
        long currMilliSecond = System.currentTimeMillis();
        if (currMilliSecond - lastClickTime < 0) {
            lastClickTime = currMilliSecond;
            return false;
        } else {
            if (currMilliSecond - lastClickTime < 1 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes url and needToShortUrl from type 5 data, else from type 3 data; with neither, the
     * fields keep their initial values and the type 6 branch in performShare reports a failure
     * when the url is empty.
     */
    public final LinkShareParam buildLinkShareParam() {
        LinkShareParam linkParam = new LinkShareParam();
        if (statusCallback != null) {
            ShareParam param = (ShareParam.WeiboParam) statusCallback.getShareDataByType(5);
            if (param != null) {
                linkParam.url = param.url;
                linkParam.needToShortUrl = param.needToShortUrl;
            } else {
                param = (ShareParam.WechatParam) statusCallback.getShareDataByType(3);
                if (param != null) {
                    linkParam.url = param.url;
                    linkParam.needToShortUrl = param.needToShortUrl;
                }
            }
        }
        return linkParam;
    }
}
