/*
 * Checks that the privacy screens opened by the game show the server's text. screen opens a screen
 * and waits for a new rich-text dialog. It reads the title and content joined by "|" and closes
 * it. The second test damages the saved copy of the sharing list and makes the server fail, then
 * expects the bundled text.
 */
package com.ms.sdk.plugin.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.manager.StorageStrategyTool;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import backend.BackendServer;
import backend.PolicyBackend;

public class PrivacyTest extends PolicyTestBase {

    /** Runs a screen of the game and returns its title and text; the screen is closed again. */
    private String screen(Runnable open) {
        // Keeping the earlier dialog makes the wait hold out for a new one rather than accept a
        // screen left open.
        Dialog before = dialog();
        open.run();
        await(() -> dialog() != before && view(dialog(), "tv_rich_text_content") != null);
        Dialog d = dialog();
        String shown = ((TextView) view(d, "tv_rich_text_title")).getText() + "|" + ((TextView) view(d, "tv_rich_text_content")).getText();
        click(d, "btn_rich_text_close");
        assertFalse(d.isShowing());
        return shown;
    }

    @Test
    public void eachPrivacyScreenShowsTheServersText() throws Exception {
        startGuest();
        String rights = screen(game::ShowPermissionManage);
        assertTrue(rights, rights.startsWith(ResourceToolsUtils.getString("ms_sdk_policy_ledou_privacy_right_title") + "|查阅与复制"));
        // The rights screen lists account deletion but not personalised recommendation.
        assertTrue(rights, rights.contains("注销账号") && !rights.contains("个性化推荐"));

        assertTrue(screen(game::ShowInfoManifest).startsWith(
                ResourceToolsUtils.getString("ms_sdk_protocol_tv_private_info_title") + "|设备信息"));
        assertTrue(screen(game::ShowThirdShareInfoManifest).startsWith(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_third_info_share_desc") + "|支付服务"));
        assertTrue(screen(game::ShowPersonalInfoPermissionManifest).startsWith(
                ResourceToolsUtils.getString("ms_sdk_protocol_tv_private_access_title") + "|网络"));
    }

    @Test
    public void aDamagedCopyOfTheSharingListGivesWayToTheBundledTextWhenOffline() throws Exception {
        startGuest();
        Field cache = StorageStrategyTool.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(StorageStrategyTool.get())).clear();
        File copy = new File(game.getExternalFilesDir("html"), "thirdInfoShareDesc.html");
        // The copy is cut off mid-JSON, so it cannot be parsed.
        Files.write(copy.toPath(), "{\"type\":\"thirdInfoShareDesc\",\"val".getBytes(StandardCharsets.UTF_8));
        BackendServer server = BackendServer.start();
        server.on("/ms-policy/sdk_/privacy/thirdInfoShare", r -> BackendServer.fail(500, "down"));
        try {
            assertTrue(screen(game::ShowThirdShareInfoManifest).startsWith(
                    ResourceToolsUtils.getString("ms_sdk_policy_ledou_third_info_share_desc") + "|支付服务"));
        } finally {
            // Registering the policy routes again keeps the failing route from reaching later
            // tests.
            PolicyBackend.register(server);
        }
    }
}
