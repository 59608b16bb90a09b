/*
 * Builds SharePanel from the ArrayMap of share data and callbacks that callers pass in. Every
 * callback appends to one log string so the tests can check their order. Shares are fired with
 * performShareUnchecked after the static last-click time is cleared. The tests then check the
 * clipboard, toasts, started activities and log. WeChat state is reset before each test through
 * WxMiniProgramApiTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.util.ArrayMap;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.valdevia.android.share.api.callback.ShareStatusCallback;
import com.valdevia.android.share.api.entity.ShareData;
import com.valdevia.android.share.api.entity.ShareItem;
import com.valdevia.android.share.api.entity.ShareParam;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {
    private final StringBuilder log = new StringBuilder();
    private final Map<Integer, ShareParam> params = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetWeChat() throws Exception {
        new WxMiniProgramApiTest().resetWeChat();
    }

    private SharePanel panel(int... types) {
        ShareData data = new ShareData();
        data.panelTitle = "Trip";
        // The types listed here decide which entries the panel shows.
        data.shareType = new ShareData.ShareType(types);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("shareData", data);
        map.put("shareFinishCallback", (ShareFinishCallback) () -> log.append("end;"));
        map.put("shareCallback", new ShareListener() {
            public void onShow() { log.append("show;"); }
            public void onDismiss() { log.append("dismiss;"); }
            public void onEntrySelected(int type) { log.append("chose ").append(type).append(';'); }
        });
        map.put("shareStatusCallback", new ShareStatusCallback() {
            public void onFinish(int type, int err, String msg) { log.append(type).append(':').append(err).append(';'); }
            // Target params come from the params map by share type, so an absent key makes
            // getShareDataByType return null.
            public ShareParam getShareDataByType(int type) { return params.get(type); }
        });
        return new SharePanel(map);
    }

    private void share(SharePanel panel, int type) {
        // lastClickTime is static, and zeroing it keeps the one-second repeat check from blocking
        // back-to-back shares.
        SharePanel.lastClickTime = 0;
        for (ShareItem item : panel.allItems) {
            if (item.type == type) {
                panel.performShareUnchecked(new ShareSession(), item);
            }
        }
    }

    /**
     * Gives share type 3 a WeChat param with the given URL.
     */
    private void wechat(String url) {
        params.put(3, new ShareParam.WechatParam());
        params.get(3).url = url;
    }

    @Test
    public void panelShowsItsEntriesAndCopiesTheTaggedLink() {
        wechat("https://m.amap.com/go");
        SharePanel panel = panel(3, 6, 11);
        panel.show();
        // Copy-link, type 6, tags the URL with src=app_official. This URL has no query, so the
        // result ends in ?&src=app_official.
        share(panel, 6);
        panel.dismiss();
        assertEquals("Trip", panel.getPanelTitle());
        StringBuilder visible = new StringBuilder();
        panel.visibleItems.forEach(item -> visible.append(item.type).append(' '));
        assertEquals("3 6 11 ", visible.toString());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.amap.com/go?&src=app_official", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
        // The finish status and the end callback come before onEntrySelected.
        assertEquals("show;6:0;end;chose 6;dismiss;", log.toString());
    }

    @Test
    public void refusesRepeatsWithinASecondNoDataAndOffline() {
        wechat("https://www.torvinia.example/a");
        SharePanel panel = panel(6);
        share(panel, 6);
        // lastClickTime is not cleared here, so this share falls within a second of the last one
        // and logs nothing.
        panel.performShareUnchecked(null, panel.allItems.get(3));
        ShareData data = panel.shareData;
        // With no share data, the share only calls the finish callback.
        panel.shareData = null;
        share(panel, 6);
        panel.shareData = data;
        // With no active network, the share gives only the finish callback and the offline toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share(panel, 6);
        assertEquals("No network, check your connection and try again", ShadowToast.getTextOfLatestToast());
        // The new panel writes into the same log, which is where the final dismiss comes from.
        panel(6).dismiss();
        assertEquals("6:0;end;chose 6;end;end;dismiss;", log.toString());
    }

    @Test
    public void targetsGetTheCallersParamsAndMissingOnesAreReported() throws Exception {
        wechat("https://www.amap.com/t?id=1");
        ShareParam.DingDingParam ding = new ShareParam.DingDingParam();
        ding.url = "https://www.amap.com/d";
        params.put(11, ding);
        SharePanel panel = panel(3, 4, 6, 7, 11);
        // WeChat is not installed yet, so the share gives status -1, the end callback and a Share
        // failed toast.
        share(panel, 3);
        assertEquals("Share failed", ShadowToast.getTextOfLatestToast());
        WxMiniProgramApiTest.installWeChat(Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT);
        PackageInfo dingTalk = new PackageInfo();
        dingTalk.packageName = "com.alibaba.android.rimet";
        shadowOf(app.getPackageManager()).installPackage(dingTalk);
        wechat("https://www.amap.com/t?id=1");
        share(panel, 3);
        // The request handed to WeChat is read back from the started activity's extras. The URL
        // already has a query, so the tag is appended with &.
        SendMessageToWX.Req sent = new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals("https://www.amap.com/t?id=1&src=app_official", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        // WeChat's result arrives through answerFromWeChat, and only then are 3:0 and end logged.
        WxMiniProgramApiTest.answerFromWeChat(new SendMessageToWX.Resp());
        // Type 4 has no param and ends with just the finish callback. Type 11 gets its URL tagged
        // the same way.
        share(panel, 4);
        share(panel, 11);
        assertEquals("https://www.amap.com/d?&src=app_official", shadowOf(app).getNextStartedActivity().getStringExtra("_dd_webpage_url"));
        ShadowToast.reset();
        // Type 7 fails with status -1, reported under type 5.
        share(panel, 7);
        assertEquals("Share failed", ShadowToast.getTextOfLatestToast());
        params.clear();
        share(panel, 6);
        // With the params cleared, copy-link has no link to copy.
        assertEquals("Could not get the link", ShadowToast.getTextOfLatestToast());
        assertEquals("3:-1;end;chose 3;chose 3;3:0;end;end;chose 11;5:-1;end;chose 7;end;chose 6;", log.toString());
    }
}
