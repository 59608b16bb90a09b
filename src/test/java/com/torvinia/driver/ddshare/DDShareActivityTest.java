/*
 * Robolectric test of DDShareActivity. A DingTalk response bundle opens the activity, which passes
 * the response's error code and message to the share callback held in a SharePanel's map and then
 * finishes with no enter animation. A request bundle, or one with no DingTalk data, only finishes
 * the activity.
 */
package com.torvinia.driver.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;

import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.valdevia.android.share.api.callback.ShareStatusCallback;
import com.valdevia.android.share.api.entity.ShareData;
import com.valdevia.android.share.api.entity.ShareParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SharePanel;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {
    private final StringBuilder log = new StringBuilder();

    private DDShareActivity open(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class).putExtras(extras);
        return Robolectric.buildActivity(DDShareActivity.class, intent).setup().get();
    }

    @Test
    public void dingTalksAnswerReachesTheCallerAndTheScreenCloses() {
        ShareData data = new ShareData();
        // Share type 11 becomes the first field of the callback's log.
        data.shareType = new ShareData.ShareType(11);
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("shareData", data);
        map.put("shareStatusCallback", new ShareStatusCallback() {
            public void onFinish(int type, int err, String msg) { log.append(type).append(':').append(err).append(msg); }
            public ShareParam getShareDataByType(int type) { return null; }
        });
        // The panel is built and not kept: the test relies on its construction alone to link the
        // later answer to this callback.
        new SharePanel(map);
        SendMessageToDD.Resp resp = new SendMessageToDD.Resp();
        resp.mErrCode = -2;
        resp.mErrStr = " cancelled";
        Bundle answer = new Bundle();
        // The response is written into the intent extras in DingTalk's own bundle form.
        resp.toBundle(answer);
        DDShareActivity answered = open(answer);
        // The log reads type, a colon, the error code and the message, whose leading space is its
        // own.
        assertEquals("11:-2 cancelled", log.toString());
        assertTrue(answered.isFinishing());
        // A pending enter animation id of 0 means the screen closes without an enter animation.
        assertEquals(0, shadowOf(answered).getPendingTransitionEnterAnimationResourceId());

        // A request from DingTalk, or an intent without DingTalk's data, closes the screen with no result.
        Bundle request = new Bundle();
        request.putInt(SendMessageToDD.Req.KEY_COMMAND_TYPE, SendMessageToDD.TYPE);
        assertTrue(open(request).isFinishing());
        assertTrue(open(new Bundle()).isFinishing());
        // The log is unchanged, so neither intent reached the callback.
        assertEquals("11:-2 cancelled", log.toString());
    }
}
