/*
 * Runs WxMiniProgramApi's launch and share paths under Robolectric against the WeChat open SDK,
 * with WeChat faked by an installed package and a content provider, and compares the callback log.
 * Before each test, resetWeChat clears WxApi's static instance and gives the shared
 * WxMiniProgramApi a fresh one. installWeChat installs a package that carries the signature the
 * SDK itself holds. answerFromWeChat builds the intent WeChat would send to WXEntryActivity, so
 * the app's answer handling runs. The single test makes each launch check fail in turn, then lets
 * a launch and a share go through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.valdevia.android.share.api.callback.IWxShareCallBack;
import com.torvinia.driver.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxMiniProgramApiTest {
    private final StringBuilder log = new StringBuilder();

    // The WeChat API keeps the app it was made with, and a sandbox keeps statics across test
    // classes: each test makes it anew for its own app.
    @Before
    public void resetWeChat() throws Exception {
        Field instance = WxApi.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The shared WxMiniProgramApi holds its own reference, so it must be pointed at the new
        // instance; otherwise it would keep the one just cleared.
        WxMiniProgramApi.getInstance().wxApi = WxApi.getInstance();
    }

    // A WeChat that the SDK accepts, supporting the given open SDK version.
    static void installWeChat(int sdkVersion) throws Exception {
        // The signature the SDK accepts is read from its private static field, so the fake package
        // passes the signature check whatever that value is.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The version under this key decides the outcome: one below
        // LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT yields the "not support" entry in the test, and the
        // threshold itself passes.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // Opens the app's WeChat entry with an answer, as WeChat does.
    static void answerFromWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
        // setup takes the activity through creation, so WXEntryActivity handles the intent and
        // passes the answer on to the waiting callback.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void launchChecksInOrderThenSendsAndAnswersReachTheirCallbacks() throws Exception {
        // Each call appends code, message, ext and a semicolon, so the final log holds every
        // outcome in call order, with null printed for missing parts.
        IWxShareCallBack note = (code, msg, ext) -> log.append(code).append(msg).append(ext).append(';');
        WxMiniProgramApi noWeChat = new WxMiniProgramApi();
        noWeChat.wxApi = null;
        noWeChat.launchMiniProgram("gh_mini", "", 0, note);
        WxMiniProgramApi api = WxMiniProgramApi.getInstance();
        api.launchMiniProgram("gh_mini", "", 0, note);
        installWeChat(Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT - 1);
        api.launchMiniProgram("gh_mini", "", 0, note);
        installWeChat(Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT);
        api.launchMiniProgram("", "", 0, note);
        // Registering the provider under this authority lets the launch request reach it, where
        // query records the selection arguments.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        api.launchMiniProgram("gh_mini", "pages/home", 2, note);
        // wx_torvinia_driver comes from the app, the next three are the arguments passed to
        // launchMiniProgram above, and the last is empty.
        assertEquals("[wx_torvinia_driver, gh_mini, pages/home, 2, ]", Arrays.toString(WeChatProvider.args));
        WXLaunchMiniProgram.Resp launched = new WXLaunchMiniProgram.Resp();
        launched.extMsg = "back";
        answerFromWeChat(launched);
        // The share callback fires only when the answer arrives through the entry activity below.
        api.sendReq(new SendMessageToWX.Req(), note);
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        sent.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        sent.errStr = "cancel";
        answerFromWeChat(sent);
        // Six entries, one per step: no API, WeChat missing, version one below the threshold,
        // empty user name, the launch answer carrying ext "back", and the cancelled share with its
        // error text.
        assertEquals("-1init failed;-100微信未安装;-5not support;-1userName not null;0nullback;-2cancelnull;", log.toString());
    }

    /**
     * Stands in for WeChat's provider; query can return null because the test reads only the
     * arguments kept in the static field.
     */
    public static class WeChatProvider extends ContentProvider {
        static String[] args;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String order) {
            args = selectionArgs;
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
