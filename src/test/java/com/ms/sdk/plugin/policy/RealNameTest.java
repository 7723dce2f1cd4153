/*
 * Covers real-name certification through its dialog and through the policy/authentication router
 * path. openCertification opens the dialog and fills the name and ID. It leaves the agreement box
 * unticked, so each test chooses whether to agree. realNameStatus reads the status from
 * policy/getRealNameInfo. The tests expect 1 for a new guest, 3 once certified and 5 while
 * awaiting manual review.
 */
package com.ms.sdk.plugin.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ms.sdk.base.utils.ResourceToolsUtils;

import org.junit.Test;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.PolicyBackend;

public class RealNameTest extends PolicyTestBase {

    private Dialog openCertification(String name, String idCard) {
        game.ShowLDCertificationView();
        await(() -> dialog() != null && view(dialog(), "btn_authentication_start") != null);
        Dialog d = dialog();
        type(d, "tv_authentication_real_name", name);
        type(d, "tv_authentication_id_card", idCard);
        return d;
    }

    private int realNameStatus() {
        return (int) ((Map) route("policy/getRealNameInfo", null)[2]).get("realNameStatus");
    }

    @Test
    public void certificationDialogVerifiesThePlayer() throws Exception {
        startGuest();
        // A newly signed-in guest has status 1.
        assertEquals(1, realNameStatus());
        Dialog d = openCertification("张三", idCard(LocalDate.now().minusYears(30)));
        click(d, "cb_agree");
        click(d, "btn_authentication_start");
        await(() -> !d.isShowing());

        assertEquals(ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_finish"), latestToast());
        // The status updates after the dialog closes, so the test polls for 3.
        await(() -> realNameStatus() == 3);
    }

    @Test
    public void certificationDialogRefusesMissingInputAndReportsClose() throws Exception {
        startGuest();
        Dialog d = openCertification("张三", idCard(LocalDate.now().minusYears(30)));
        // Starting without ticking the agreement is refused with tips2 and no request.
        click(d, "btn_authentication_start");
        assertEquals(ResourceToolsUtils.getString("ms_sdk_policy_ledou_authorization_tips2"), latestToast());
        click(d, "cb_agree");
        type(d, "tv_authentication_real_name", "");
        click(d, "btn_authentication_start");
        assertEquals(ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_please_input_name"), latestToast());
        type(d, "tv_authentication_real_name", "张三");
        type(d, "tv_authentication_id_card", "");
        click(d, "btn_authentication_start");
        assertEquals(ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_please_input_id_card"), latestToast());
        type(d, "tv_authentication_id_card", "110105199001011230");
        click(d, "btn_authentication_start");
        // This number passes the local checks but the server refuses it, and the dialog stays
        // open.
        await(() -> "身份证号码有误".equals(latestToast()));
        assertTrue(d.isShowing());
        // None of the attempts with an empty name reached the server.
        assertFalse(BackendServer.requests.toString().contains("\"realName\":\"\""));

        click(d, "ib_banner_close");
        assertFalse(d.isShowing());
        // Closing the dialog leaves the player uncertified.
        assertEquals(1, realNameStatus());
    }

    @Test
    public void pendingCertificationOpensTheTipsAndReportsTheFailure() throws Exception {
        startGuest();
        // With this name the backend answers that the submission awaits manual review, and a tip
        // dialog replaces the certification dialog.
        Dialog d = openCertification("阿依古丽·买买提", idCard(LocalDate.now().minusYears(30)));
        click(d, "cb_agree");
        click(d, "btn_authentication_start");
        await(() -> dialog() != d && view(dialog(), "tv_tip_content") != null);
        Dialog tips = dialog();
        assertEquals("实名信息已提交，正在人工审核，请耐心等待", ((android.widget.TextView) view(tips, "tv_tip_content")).getText().toString());

        click(tips, "btn_tip_positive");
        assertFalse(tips.isShowing());
        // Confirming the tip leaves the player at status 5.
        assertEquals(5, realNameStatus());

        settle(1200);
        // An hour later, on both the server clock and the looper, a player still under review gets
        // a limit message of dataType 6.
        PolicyBackend.clock = Clock.offset(PolicyBackend.clock, Duration.ofHours(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        await(() -> unity("OnLDPanguLimitDataNotify") != null);
        assertTrue(unity("OnLDPanguLimitDataNotify").contains("\"dataType\":6"));
    }

    @Test
    public void authenticationWithoutUiNeedsBothValues() throws Exception {
        startGuest();
        Map<String, Object> params = new HashMap<>();
        params.put("realName", "张三");
        // Only a name is given, so the path fails with -11005.
        assertEquals(-11005, route("policy/authentication", params)[0]);

        params.put("identificationNumber", idCard(LocalDate.now().minusYears(20)));
        Object[] answer = route("policy/authentication", params);
        assertEquals(0, answer[0]);
        assertEquals(ResourceToolsUtils.getString("ms_sdk_login_ledou_authentication_finish"), answer[1]);
        // Certifying the same player a second time fails with 111003.
        assertEquals(111003, route("policy/authentication", params)[0]);
    }
}
