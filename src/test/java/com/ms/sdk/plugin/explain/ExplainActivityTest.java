package com.ms.sdk.plugin.explain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExplainActivityTest extends AppTestBase {

    @Before
    public void noConsentYet() {
        SPUtils.getInstance().remove(ExplainUtils.AGREEMENT_VERSION_VALUE);
    }

    private static ExplainActivity start() {
        ActivityController<ExplainActivity> c = Robolectric.buildActivity(ExplainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idleUntilQuiet();
        return c.get();
    }

    private static <T extends android.view.View> T view(ExplainActivity a, String id) {
        return a.findViewById(ResourceToolsUtils.getid(id));
    }

    @Test
    public void firstStartShowsTheTextItsFourLinksAndThePermissionGrid() {
        ExplainActivity page = start();

        Spanned text = (Spanned) ((TextView) view(page, "ms_sdk_explain_tv_describe")).getText();
        List<String> links = new ArrayList<>();
        for (ClickableSpan s : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)).toString());
        }
        assertEquals("[隐私政策, 用户协议, 儿童隐私政策, 隐私政策]", links.toString());
        GridView grid = view(page, "ms_sdk_explain_gv_permission");
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name").toString());
        }
        assertEquals("[网络]", cells.toString());
        assertFalse(page.isFinishing());
    }
}
