/*
 * Drives the consent page that a launcher intent opens. Each test clears the stored agreement
 * version, starts the page, then clicks its buttons or link spans and checks the stored version,
 * the dialogs shown and the next activity started. The stored version picks the page's branch:
 * with none, or "0", the page is built; with "0.0" no view is built and the page forwards to the
 * next activity. nextStarted() takes one intent off the application's queue of started activities
 * on each call, returning null once none are left.
 */
package com.ms.sdk.plugin.explain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.explain.util.ExplainUtils;
import com.ms.sdk.plugin.protocol.dialog.all.ProtocolAggregationDialog;
import com.ms.sdk.utils.SPUtils;
import com.solravik.Splash.SplashActivity;
import com.solravik.testsupport.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExplainActivityTest extends AppTestBase {
    /**
     * Action of the intent the page starts once consent is given; the package manager resolves it
     * to SplashActivity.
     */
    private static final String NEXT = "com.solravik.sjh.mi.ms.explain.next";

    @Before
    public void noConsentYet() {
        // Removing the stored version makes each test start as a first launch unless the test
        // writes one itself.
        SPUtils.getInstance().remove(ExplainUtils.AGREEMENT_VERSION_VALUE);
    }

    private static ExplainActivity start() {
        ExplainActivity page = Robolectric.buildActivity(ExplainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // idleUntilQuiet() runs before the page is returned, so assertions never see a
        // half-started page.
        idleUntilQuiet();
        return page;
    }

    private static <T extends View> T view(ExplainActivity page, String id) {
        // getid maps a resource name to its id at run time; findViewById gives null when the page
        // built no such view, which consentIsOnlyAStoredNonZeroVersion relies on.
        return page.findViewById(ResourceToolsUtils.getid(id));
    }

    private static Spanned describe(ExplainActivity page) {
        return (Spanned) ((TextView) view(page, "ms_sdk_explain_tv_describe")).getText();
    }

    /** The last shown dialog of a type (a loading bar may have shown after it). */
    static <T> T shown(Class<T> type) {
        T found = null;
        // The loop never stops early, so the last match wins; the result is null when no dialog of
        // the type was shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found = type.cast(d);
        return found;
    }

    private static Intent nextStarted() {
        // Each call consumes one intent, so after a single start a second call returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheTextItsFourLinksAndThePermissionGrid() {
        ExplainActivity page = start();

        Spanned text = describe(page);
        List<String> links = new ArrayList<>();
        // Collects the text under each clickable span in the order getSpans returns them; the
        // expected list has four entries, with the first and last sharing the same text.
        for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString());
        }
        assertEquals("[隐私政策, 用户协议, 儿童隐私政策, 隐私政策]", links.toString());
        GridView grid = view(page, "ms_sdk_explain_gv_permission");
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a map whose "name" entry is the label of one permission group.
            cells.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name").toString());
        }
        // the camera group is in the config but the manifest asks for no camera
        assertTrue(cells.toString(), cells.contains("网络") && !cells.contains("相机"));
        // All cells sit in one row, since the column count equals the number of cells.
        assertEquals(cells.size(), grid.getNumColumns());
        assertNull(nextStarted());
    }

    @Test
    public void acceptStoresConsentAndOpensTheSplash() {
        ExplainActivity page = start();

        // Tapping twice checks that the page starts the next activity only once.
        view(page, "ms_sdk_explain_btn_yes").performClick();
        view(page, "ms_sdk_explain_btn_yes").performClick();

        // Accepting stores "0.0", the same value that later makes a start skip the page.
        assertEquals("0.0", SPUtils.getInstance().getString(ExplainUtils.AGREEMENT_VERSION_VALUE));
        assertTrue(page.isFinishing());
        Intent next = nextStarted();
        assertEquals(NEXT, next.getAction());
        assertNull("one start for two taps", nextStarted());
        // Resolving the intent through the package manager shows that the action maps to
        // SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                page.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void declineOpensTheConfirmDialogWhereStayKeepsThePage() {
        ExplainActivity page = start();

        view(page, "ms_sdk_explain_btn_no").performClick();
        ExplainConfirmDialog confirm = (ExplainConfirmDialog) latestDialog();
        assertTrue(confirm.isShowing());
        // This button of the confirm dialog keeps the user on the page: the dialog closes, the
        // page stays open and nothing is started.
        confirm.findViewById(ResourceToolsUtils.getid("ms_sdk_explain_btn_confirm_yes")).performClick();

        assertFalse(confirm.isShowing());
        assertFalse(page.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aLinkOpensItsAgreement() {
        ExplainActivity page = start();
        Spanned text = describe(page);
        TextView tv = view(page, "ms_sdk_explain_tv_describe");

        // "用户协议" opens the agreement viewer on the user agreement, fetched from the backend
        text.getSpans(114, 115, ClickableSpan.class)[0].onClick(tv);
        // The agreement text arrives from the backend, so the test idles before reading the
        // viewer.
        idleUntilQuiet();

        ProtocolAggregationDialog viewer = shown(ProtocolAggregationDialog.class);
        assertTrue(viewer.isShowing());
        WebView web = viewer.findViewById(ResourceToolsUtils.getid("ms_wb_protocol_aggregation"));
        // The WebView must have received the backend's agreement HTML through loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>用户协议</h1><p>版本 3</p>"));
    }

    @Test
    public void consentIsOnlyAStoredNonZeroVersion() {
        // "0" counts as no consent, so the page is built just as on a first launch.
        SPUtils.getInstance().put(ExplainUtils.AGREEMENT_VERSION_VALUE, "0");
        assertNotNull("0 is no consent: the page is built", view(start(), "ms_sdk_explain_tv_describe"));
        assertNull(nextStarted());

        SPUtils.getInstance().put(ExplainUtils.AGREEMENT_VERSION_VALUE, "0.0");
        ExplainActivity later = start();
        // With "0.0" stored the page builds no views, so the lookup gives null.
        assertNull("a later start builds no page", view(later, "ms_sdk_explain_tv_describe"));
        // The forward is awaited by advancing the main looper 300 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(NEXT, nextStarted().getAction());
        assertTrue(later.isFinishing());
    }
}
