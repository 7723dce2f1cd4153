/*
 * Exercises the protocol plugin through its router paths, from fetching agreement links and
 * caching pages to showing agreement dialogs and answering the game. Each route call builds an
 * Answer, passes it to SDKRouter.action, and idles the loopers so that any callback has landed
 * before the test reads it. Page content is looked for in three places: the in-memory
 * CacheDataHandler.cache, the files under the external "html" folder, and the links saved in the
 * "html" SPUtils store. freshProcess clears all three, except the files, along with the
 * seen-upgrade version, so each test starts as a new process would. The tests then inspect the
 * shown Robolectric dialogs, the HTML loaded into their WebViews, and the agreement requests
 * logged by BackendServer.
 */
package com.ms.sdk.plugin.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.data.ProtocolEngine;
import com.ms.sdk.plugin.protocol.data.tools.CacheDataHandler;
import com.ms.sdk.plugin.protocol.dialog.all.ProtocolAggregationDialog;
import com.ms.sdk.plugin.protocol.dialog.single.AgreementDialog;
import com.ms.sdk.plugin.protocol.dialog.update.ProtocolUpdateConfirmDialog;
import com.ms.sdk.plugin.protocol.dialog.update.ProtocolUpdateDialog;
import com.ms.sdk.utils.SPUtils;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.solravik.testsupport.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

public class ProtocolTest extends AppTestBase {
    /**
     * The page names double as keys in the "html" preference store, as keys in the memory cache,
     * and as file names under the external "html" folder.
     */
    private static final String[] PAGES = {"userAgreement.html", "privateAgreement.html",
            "childPrivateAgreement.html", "upgradeAgreement.html", "ageTipAgreement.html"};

    private Activity activity;

    /** A new process: no pages in memory, no saved links, no seen upgrade version. */
    @Before
    public void freshProcess() {
        // Clearing the memory cache and the saved links forces the next route to go back to the
        // backend, the files or the assets. The seen upgrade version is also cleared, so the
        // upgrade protocol is offered again.
        CacheDataHandler.cache.clear();
        for (String page : PAGES) SPUtils.getInstance("html").remove(page);
        SPUtils.getInstance("agreement_file_name").remove("upgrade_agreement_latest_version_value");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records the one answer of a route. */
    public static class Answer implements SDKRouterCallBack<Object> {
        /**
         * Stays null until a callback runs, which lets a test tell an unanswered route from one
         * that succeeded or failed.
         */
        public Integer code;
        public String msg;
        public Object data;

        @Override
        public void onSuccess(String msg, Object data) {
            // Success is recorded as code 0, so tests can compare codes the same way for success
            // and failure.
            this.code = 0;
            this.msg = msg;
            this.data = data;
        }

        @Override
        public void onFail(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        /**
         * Works only when the route answered a JSON string as its data; any other data fails the
         * cast or the parse.
         */
        JsonObject json() {
            return JsonParser.parseString((String) data).getAsJsonObject();
        }
    }

    private Answer route(String path, Map<String, Object> params) {
        Answer answer = new Answer();
        // The callback can arrive on a later looper turn, so the loopers are idled before the
        // Answer is handed back.
        SDKRouter.getInstance().action(activity, path, params, answer);
        idleUntilQuiet();
        return answer;
    }

    private static Map<String, Object> param(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        // The loop keeps the last match, which is the most recently shown dialog of that type, and
        // returns null when none is shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found = type.cast(d);
        return found;
    }

    static String page(Dialog dialog, String webViewId) {
        WebView web = dialog.findViewById(ResourceToolsUtils.getid(webViewId));
        // Reads the HTML handed to loadDataWithBaseURL on the shadowed WebView, so it sees only
        // pages loaded that way.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** What the agreement endpoints received (other modules talk to the backend too). */
    private static List<BackendServer.Request> agreementRequests() {
        List<BackendServer.Request> list = new ArrayList<>();
        // Filters on "/agreement/" because other modules log requests to the same backend.
        for (BackendServer.Request r : BackendServer.requests) if (r.path.contains("/agreement/")) list.add(r);
        return list;
    }

    private static File cached(Context context, String page) {
        // This is the on-disk copy that the file fallback reads, and the path that
        // getProtocolLoacalPath answers.
        return new File(context.getExternalFilesDir("html"), page);
    }

    @Test
    public void initConfigFetchesTheLinksAndCachesThePages() {
        route("protocol/initConfig", null);

        // The first agreement request must carry an agreementList whose entries start with a type
        // field.
        assertTrue(agreementRequests().get(0).toString(), agreementRequests().get(0).body.contains("\"agreementList\":[{\"type\""));
        for (String page : new String[]{"userAgreement.html", "privateAgreement.html", "childPrivateAgreement.html"}) {
            // Each page ends up in three places: a saved link pointing at /agreement/html/<page>,
            // a memory entry holding the page HTML, and a file on disk.
            assertTrue(page, SPUtils.getInstance("html").getString(page).contains("/agreement/html/" + page));
            assertTrue(page, CacheDataHandler.cache.get(page).getContent().contains("<h1>"));
            assertTrue(page, cached(activity, page).exists());
        }
    }

    @Test
    public void aLaterInitConfigPrefetchesThePagesFromTheSavedLinks() {
        route("protocol/initConfig", null);
        // Clearing the memory cache and the request log leaves only the saved links, so the second
        // initConfig must rebuild the cache from those links.
        CacheDataHandler.cache.clear();
        BackendServer.requests.clear();

        route("protocol/initConfig", null);

        // With saved links present, no unionAgreement request is made.
        assertFalse(agreementRequests().toString(), agreementRequests().toString().contains("unionAgreement"));
        for (String page : new String[]{"userAgreement.html", "privateAgreement.html", "childPrivateAgreement.html"}) {
            assertTrue(page, CacheDataHandler.cache.get(page).getContent().contains("<h1>"));
        }
    }

    @Test
    public void theGameOpensTheAgreementViewerOnItsTab() {
        SolravikAndroidPlayer game = launchGame();

        game.ShowUserSecretViewUnify();
        idleUntilQuiet();

        ProtocolAggregationDialog viewer = shown(ProtocolAggregationDialog.class);
        assertTrue(viewer.isShowing());
        assertTrue(page(viewer, "ms_wb_protocol_aggregation").contains("<h1>隐私政策</h1>"));
        TextView tab = viewer.findViewById(ResourceToolsUtils.getid("ms_tab_text_two"));
        // The second tab's text carries the blue colour resource, and the test takes this as the
        // sign that the viewer opened on that tab.
        assertEquals(game.getColor(ResourceToolsUtils.getColor("ms_sdk_color_c12_blue")), tab.getCurrentTextColor());
    }

    @Test
    public void theGameOpensTheAgeTips() {
        SolravikAndroidPlayer game = launchGame();

        game.ShowLDAgeLimit();
        idleUntilQuiet();

        assertTrue(page(shown(AgreementDialog.class), "ms_wb_protocol_single").contains("<h1>适龄提示</h1>"));
    }

    @Test
    public void getRoutesAnswerVersionAndContent() {
        // Titles are indexed by type minus one, so protocolType 1 expects "用户协议" and type 5
        // expects "适龄提示".
        String[] titles = {"用户协议", "隐私政策", "儿童隐私政策", "协议更新说明", "适龄提示"};
        for (int type = 1; type <= 5; type++) {
            JsonObject agreement = route("protocol/getProtocol", param("protocolType", type)).json();
            assertTrue(agreement.toString(), agreement.get("content").getAsString().contains("<h1>" + titles[type - 1] + "</h1>"));
        }
        assertEquals("3", route("protocol/getUserProtocol", null).json().get("version").getAsString());
        assertTrue(route("protocol/getPrivateProtocol", null).json().get("content").getAsString().contains("隐私政策"));
        // Type 3 maps to the childPrivateAgreement.html file under the external "html" folder.
        assertEquals(cached(activity, "childPrivateAgreement.html").getPath(),
                SDKRouter.getInstance().syncAction(activity, "protocol/getProtocolLoacalPath", param("type", 3)));
    }

    @Test
    public void showRoutesOpenTheViewerOrTheSingleView() {
        route("protocol/showProtocol", param("protocolType", 3));
        assertTrue(page(shown(ProtocolAggregationDialog.class), "ms_wb_protocol_aggregation").contains("<h1>儿童隐私政策</h1>"));

        Answer closed = route("protocol/showPrivateProtocol", null);
        AgreementDialog single = shown(AgreementDialog.class);
        assertTrue(page(single, "ms_wb_protocol_single").contains("<h1>隐私政策</h1>"));
        // The single-agreement route answers only when its dialog closes, and the close button
        // answers -13005.
        assertNull("nothing is answered while it shows", closed.code);
        single.findViewById(ResourceToolsUtils.getid("ms_ibtn_protocol_single_close")).performClick();
        assertEquals(-13005, (int) closed.code);
        assertFalse(single.isShowing());
    }

    @Test
    public void upgradeCheckAnswersTheNewerPolicyOnceAndNetworkFailureIsMinus11002() {
        Answer first = route("protocol/getUpgradeProtocol", null);
        // The first check answers version "2" and stores it as seen, so the second check answers
        // "This is the latest version" with no data.
        assertEquals("2", first.json().get("version").getAsString());
        assertTrue(first.json().get("content").getAsString().contains("协议更新说明"));

        Answer second = route("protocol/getUpgradeProtocol", null);
        assertEquals("This is the latest version", second.msg);
        assertNull(second.data);

        String url = ProtocolEngine.UPGRADE_AGREEMENT;
        // UPGRADE_AGREEMENT is a static that every later test shares, so the finally block
        // restores it even when the assertion fails. An unreachable URL answers -11002.
        ProtocolEngine.UPGRADE_AGREEMENT = url.replace("upgradePolicy", "unreachable");
        try {
            assertEquals(-11002, (int) route("protocol/getUpgradeProtocol", null).code);
        } finally {
            ProtocolEngine.UPGRADE_AGREEMENT = url;
        }
    }

    @Test
    public void upgradeDialogAgreeCloseAndDecline() {
        Answer agreed = route("protocol/showUpgradeProtocol", null);
        ProtocolUpdateDialog dialog = shown(ProtocolUpdateDialog.class);
        assertTrue(page(dialog, "ms_wb_protocol_update").contains("协议更新说明"));
        dialog.findViewById(ResourceToolsUtils.getid("ms_sdk_protocol_btn_yes")).performClick();
        // Agreeing answers "agree" and stores the version, so the next call answers "latest"
        // without showing a new dialog; the same instance is still the last one shown.
        assertEquals("agree", agreed.msg);
        assertFalse(dialog.isShowing());

        Answer latest = route("protocol/showUpgradeProtocol", null);
        assertEquals("This is the latest version", latest.msg);
        assertEquals(dialog, shown(ProtocolUpdateDialog.class));

        // Removing the stored version makes the next call offer the dialog again; closing it
        // answers -13001.
        SPUtils.getInstance("agreement_file_name").remove("upgrade_agreement_latest_version_value");
        Answer closed = route("protocol/showUpgradeProtocol", null);
        dialog = shown(ProtocolUpdateDialog.class);
        dialog.findViewById(ResourceToolsUtils.getid("ms_ibtn_protocol_update_close")).performClick();
        assertEquals(-13001, (int) closed.code);

        SPUtils.getInstance("agreement_file_name").remove("upgrade_agreement_latest_version_value");
        Answer declined = route("protocol/showUpgradeProtocol", null);
        dialog = shown(ProtocolUpdateDialog.class);
        dialog.findViewById(ResourceToolsUtils.getid("ms_sdk_protocol_btn_no")).performClick();
        // Declining opens a confirm dialog. Its yes button returns to the update dialog and leaves
        // the route unanswered.
        ProtocolUpdateConfirmDialog confirm = shown(ProtocolUpdateConfirmDialog.class);
        confirm.findViewById(ResourceToolsUtils.getid("ms_sdk_protocol_btn_confirm_yes")).performClick();
        assertFalse(confirm.isShowing());
        assertTrue("back on the update dialog", dialog.isShowing());
        assertNull(declined.code);
    }

    @Test
    public void dataComesFromTheBackendThenTheCacheThenTheFileThenTheAssets() {
        Answer fromBackend = route("protocol/getProtocol", param("protocolType", 1));
        assertTrue(fromBackend.json().get("content").getAsString().contains("版本 3"));
        // A first fetch makes two agreement requests; the repeat is served from memory with none.
        assertEquals(2, agreementRequests().size());

        BackendServer.requests.clear();
        assertEquals(fromBackend.data, route("protocol/getProtocol", param("protocolType", 1)).data);
        assertTrue("from memory", agreementRequests().isEmpty());

        // a new process whose saved link has gone stale: the file written above answers
        CacheDataHandler.cache.clear();
        // The saved link points at a page the backend no longer has, so the fetch fails. The file
        // written by the first fetch then answers, and the saved link is cleared to an empty
        // string.
        String staleLink = "{\"type\":\"userAgreement.html\",\"url\":\"http://ms-api.example/gone.html\",\"version\":\"3\"}";
        SPUtils.getInstance("html").put("userAgreement.html", staleLink);
        assertTrue(route("protocol/getProtocol", param("protocolType", 1)).json().get("content").getAsString().contains("版本 3"));
        assertEquals("the stale link is dropped", "", SPUtils.getInstance("html").getString("userAgreement.html"));

        // without the file, the copy in the assets answers
        assertTrue(cached(activity, "userAgreement.html").delete());
        SPUtils.getInstance("html").put("userAgreement.html", staleLink);
        // With the file deleted and the stale link saved again, the copy bundled in the assets
        // answers.
        assertTrue(route("protocol/getProtocol", param("protocolType", 1)).json().get("content").getAsString().contains("随游戏安装"));
    }
}
