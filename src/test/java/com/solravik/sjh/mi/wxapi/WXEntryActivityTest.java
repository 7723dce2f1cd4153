/*
 * Sends a sign-in answer the way WeChat would, through the WeChat SDK's own sender. It checks that
 * the entry activity passes the answer to the plugin's recorder and finishes, and that an intent
 * with a wrong checksum is not passed on.
 */
package com.solravik.sjh.mi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ms.sdk.plugin.wechat.wxapi.ShareWXEntryActivity;
import com.solravik.testsupport.AppTestBase;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WXEntryActivityTest extends AppTestBase {

    /** The intent WeChat sends back after a sign-in, made with the WeChat SDK's own sender. */
    private Intent weChatAnswer(String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks a successful sign-in answer.
        resp.errCode = 0;
        resp.code = code;
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wx0000000000500001";
        args.bundle = bundle;
        // send returns true once it has started the activity; Robolectric only records that
        // intent, which is taken back below.
        assertTrue(MMessageActV2.send(app, args));
        // The token is also put under wx_token_key on the recorded intent before that intent is
        // handed to the activity.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", args.token);
    }

    @Test
    public void takesTheWeChatAnswerHandsItToThePluginAndCloses() {
        // received is a static list, so it is emptied before each test.
        ShareWXEntryActivity.received.clear();
        Intent answer = weChatAnswer("auth-code-1");
        // The sender aims the answer at this app's WXEntryActivity, found from the target package
        // it was given.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();

        assertEquals(1, ShareWXEntryActivity.received.size());
        assertEquals("auth-code-1", ((SendAuth.Resp) ShareWXEntryActivity.received.get(0)).code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIntentNotFromWeChatIsNotHandedOn() {
        ShareWXEntryActivity.received.clear();
        // Copying the genuine answer and overwriting its checksum extra with three unrelated bytes
        // leaves everything else equal, so only the checksum check can tell the two apart.
        Intent forged = new Intent(weChatAnswer("auth-code-2")).putExtra("_mmessage_checksum", new byte[]{1, 2, 3});
        Robolectric.buildActivity(WXEntryActivity.class, forged).setup();
        assertTrue(ShareWXEntryActivity.received.isEmpty());
    }
}
