package com.ms.sdk.baseview.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.baseview.impl.MsWebControlImpl;
import com.ms.sdk.baseview.impl.MsWebJsBridgeImpl;
import com.solravik.testsupport.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

public class MsWebDialogTest extends AppTestBase {
    private static final String PAGE = "http://web.example/web/page/";
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private MsWebDialog dialog;

    private final MsWebControlImpl control = new MsWebControlImpl() {
        public void close() { events.add("close"); }
        public void goBack() { events.add("goBack"); }
        public void goForword() { events.add("goForword"); }
        public void refresh() { events.add("refresh"); }
        public void autoClose() { events.add("autoClose"); }
        public void onError(int code, String description) { events.add("error " + code); }
    };

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = MsWebDialog.with(activity).setUrl(PAGE + "1").setFinishUrl("/web/finish").setControlCallback(control)
                .useJsBridge()
                .registerHandler("echo", new MsWebJsBridgeImpl() {
                    @Override
                    public void handler(String handlerName, String data, MsWebCallback callback) {
                        callback.onCallBack(handlerName + ":" + data);
                    }
                })
                .showWeb();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webView() {
        ViewGroup content = dialog.findViewById(ResourceToolsUtils.getid("content_layout"));
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private View button(String id) {
        return dialog.findViewById(ResourceToolsUtils.getid(id));
    }

    @Test
    public void showsThePageWithBackForwardRefreshAndClose() {
        WebView web = webView();
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        assertEquals(PAGE + "1", shadow.getLastLoadedUrl());

        client.onPageFinished(web, PAGE + "1");
        assertFalse(button("iv_left").isClickable());
        assertTrue(BackendServer.requests.toString(), BackendServer.requests.toString().contains("GET /web/page/1"));

        assertFalse(client.shouldOverrideUrlLoading(web, PAGE + "2"));
        client.onPageFinished(web, PAGE + "2");
        assertTrue(button("iv_left").isClickable());
        assertFalse(button("iv_right").isClickable());

        button("iv_left").performClick();
        assertEquals(PAGE + "1", shadow.getLastLoadedUrl());
        client.onPageFinished(web, PAGE + "1");
        assertTrue(button("iv_right").isClickable());

        button("iv_right").performClick();
        assertEquals(PAGE + "2", shadow.getLastLoadedUrl());

        button("iv_refresh").performClick();
        assertEquals(1, shadow.getReloadInvocations());

        button("iv_close").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[goBack, goForword, refresh, close]", events.toString());
    }

    @Test
    public void theFinishUrlClosesTheDialog() {
        WebView web = webView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://web.example/web/finish"));
        assertFalse(dialog.isShowing());
        assertEquals("[autoClose]", events.toString());
    }

    @Test
    public void aJsBridgeHandlerAnswersTheMessage() {
        WebView web = webView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "msbridge://echo?callbackId=cb7&data=hello"));
        idle();
        assertEquals("javascript:msBridge.reply(\"cb7\",\"echo:hello\")", shadowOf(web).getLastLoadedUrl());
    }
}
