/*
 * Drives MsWebDialog in a Robolectric activity. Before each test a dialog is shown with a finish
 * URL, a control callback that records every action and a JS bridge handler named echo. Tests then
 * feed page events straight into the shadow WebView's client and check the back and forward
 * buttons' clickable state, the last loaded URL and the events list. Button state follows page
 * finishes asynchronously, which is why the tests use waitFor rather than a plain assert.
 */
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

public class MsWebDialogTest extends AppTestBase {
    /** Two pages the server serves (agreements). */
    private static final String ONE = "http://web.example/ms-pcsys/sdk_/agreement/html/userAgreement.html",
            TWO = "http://web.example/ms-pcsys/sdk_/agreement/html/privateAgreement.html";
    /**
     * Control-callback and bridge events in the order they happen; tests compare its toString.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private MsWebDialog dialog;

    /**
     * Each override records only its name (onError also its code), so the tests see which control
     * action the dialog chose.
     */
    private final MsWebControlImpl control = new MsWebControlImpl() {
        public void close() { events.add("close"); }
        public void goBack() { events.add("goBack"); }
        public void goForward() { events.add("goForward"); }
        public void refresh() { events.add("refresh"); }
        public void autoClose() { events.add("autoClose"); }
        public void onError(int code, String description) { events.add("error " + code); }
    };

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The finish URL is given as a path, and a full URL with that path is intercepted, as
        // theFinishUrlClosesTheDialog shows.
        dialog = MsWebDialog.with(activity).setUrl(ONE).setFinishUrl("/web/finish").setControlCallback(control)
                .useJsBridge()
                .registerHandler("echo", new MsWebJsBridgeImpl() {
                    @Override
                    public void handler(String handlerName, String data, MsWebCallback callback) {
                        events.add(handlerName + " " + data);
                        // Answers synchronously; aJsBridgeHandlerAnswersTheMessage expects pong in
                        // the next URL the WebView loads.
                        callback.onCallBack("pong");
                    }
                })
                .showWeb();
        // Showing posts work to the main looper, so that work runs before any test looks at views.
        idle();
    }

    private static void idle() {
        // Runs every main-looper task that is already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webView() {
        ViewGroup content = dialog.findViewById(ResourceToolsUtils.getid("content_layout"));
        // The WebView is the first child of the first child of content_layout, so a change to the
        // dialog layout breaks this lookup.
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
        // showWeb loaded the start URL.
        assertEquals(ONE, shadow.getLastLoadedUrl());

        client.onPageFinished(web, ONE);
        // With only one finished page there is nothing to go back to; the dialog also fetched that
        // page from the backend, and the backend log serves as the assertion message.
        waitFor(() -> !button("iv_left").isClickable());
        assertTrue(BackendServer.requests.toString(), BackendServer.requests.toString().contains("GET /ms-pcsys/sdk_/agreement/html/userAgreement.html"));

        // With a finish URL set, an ordinary link such as TWO is not intercepted, so false lets
        // the WebView load it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, TWO));
        client.onPageFinished(web, TWO);
        waitFor(() -> button("iv_left").isClickable());
        assertFalse(button("iv_right").isClickable());

        // Back loads ONE by URL, which the shadow records as the last load, and the control
        // callback records goBack.
        button("iv_left").performClick();
        assertEquals(ONE, shadow.getLastLoadedUrl());
        client.onPageFinished(web, ONE);
        // Back at ONE, forward becomes clickable toward TWO.
        waitFor(() -> button("iv_right").isClickable());

        button("iv_right").performClick();
        assertEquals(TWO, shadow.getLastLoadedUrl());

        button("iv_refresh").performClick();
        // Refresh reloads the page instead of loading a URL.
        assertEquals(1, shadow.getReloadInvocations());

        button("iv_close").performClick();
        assertFalse(dialog.isShowing());
        // Each button reached the control callback once, in click order.
        assertEquals("[goBack, goForward, refresh, close]", events.toString());
    }

    @Test
    public void aSlowPageLeavesTheMainThreadFree() {
        // returned opens only after onPageFinished has returned; the server handler waits on it
        // for up to ten seconds, so a fetch run on the main thread would block and record false.
        CountDownLatch returned = new CountDownLatch(1);
        List<Boolean> answeredAfterReturn = new CopyOnWriteArrayList<>();
        BackendServer.start().on("/web/slow.html", r -> {
            answeredAfterReturn.add(returned.await(10, TimeUnit.SECONDS));
            return "<html></html>";
        });
        WebView web = webView();
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://web.example/web/slow.html");
        returned.countDown();
        waitFor(() -> !button("iv_left").isClickable());
        // true means the server answered only after onPageFinished had returned.
        assertEquals("[true]", answeredAfterReturn.toString());
    }

    @Test
    public void backReturnsToAnAddressThatALaterEntryIsAPrefixOf() {
        // ONE with ?tab=2 is recorded first, then bare ONE, which is a prefix of it; back must
        // still return to the query form.
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, ONE + "?tab=2");
        waitFor(() -> !button("iv_left").isClickable());
        client.onPageFinished(web, ONE);
        waitFor(() -> button("iv_left").isClickable());

        button("iv_left").performClick();
        assertEquals(ONE + "?tab=2", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, ONE + "?tab=2");
        waitFor(() -> button("iv_right").isClickable());
        // At the first entry again, back is off and forward is on.
        assertFalse(button("iv_left").isClickable());
    }

    @Test
    public void theFinishUrlClosesTheDialog() {
        WebView web = webView();
        // true means the dialog took over the URL: it closed and reported autoClose.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://web.example/web/finish"));
        assertFalse(dialog.isShowing());
        assertEquals("[autoClose]", events.toString());
    }

    @Test
    public void withoutAFinishUrlALinkOpensInTheDialog() {
        dialog = MsWebDialog.with(activity).setUrl(ONE).setControlCallback(control).showWeb();
        idle();
        WebView web = webView();
        // Without setFinishUrl nothing is intercepted, so the dialog stays open and reports
        // nothing.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TWO));
        assertTrue(dialog.isShowing());
        assertEquals("[]", events.toString());
    }

    @Test
    public void theHostMayDismissTheDialogTheUserClosed() {
        button("iv_close").performClick();
        // dismiss after the user has closed the dialog must not throw or record a second close.
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        assertEquals("[close]", events.toString());
    }

    @Test
    public void aJsBridgeHandlerAnswersTheMessage() {
        WebView web = webView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "msbridge://echo?callbackId=cb7&data=hello"));
        idle();
        assertEquals("[echo hello]", events.toString());
        // The answer reaches the page through a URL load that carries pong; the assertion message
        // is that URL.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("pong"));
    }
}
