/*
 * Drives the phone-based identity check of the policy plugin through its dialogs, using the
 * helpers of PolicyTestBase to wait for, type into and click views looked up by resource name.
 * Each test starts as a guest and reaches the flow one of two ways: through a certification that
 * triggers a risk check, or by calling the game's ShowPhoneAuthenticationUI directly. The flow
 * runs from a tip dialog to a phone step, then a code step, and ends on a success or failure
 * dialog. Outcomes are checked against the messages sent to Unity, the requests logged by the test
 * backend, and the toasts shown.
 */
package com.ms.sdk.plugin.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

public class ThreeFactorsTest extends PolicyTestBase {

    /** From the tip to the code step; returns the code dialog. */
    private Dialog toCodeStep(String phone) {
        // The tip dialog comes first, and its positive button opens the phone step.
        await(() -> dialog() != null && view(dialog(), "tv_tip_content") != null);
        click(dialog(), "btn_tip_positive");
        Dialog phoneStep = dialog();
        type(phoneStep, "ms_et_phone", phone);
        click(phoneStep, "ms_btn_phone_next");
        // Comparing against phoneStep makes the wait end only once a new dialog has replaced the
        // phone step and that dialog holds the code field.
        await(() -> dialog() != phoneStep && view(dialog(), "ms_et_verification") != null);
        return dialog();
    }

    @Test
    public void riskCheckOfAnElderIdentityAsksForThePhoneAndVerifiesIt() throws Exception {
        startGuest();
        // A certification answering 0 for a birth date 65 years back opens the tip dialog by
        // itself, without ShowPhoneAuthenticationUI being called.
        assertEquals(0, certify("赵六", LocalDate.now().minusYears(65)));
        Dialog code = toCodeStep("13800138000");
        // The code step shows the number masked: the first three and last four digits stay, so
        // 13800138000 becomes 138****8000.
        assertEquals("138****8000", ((TextView) view(code, "ms_tv_verification_phone")).getText().toString());
        type(code, "ms_et_verification", smsCode());
        await(() -> dialog() != code && view(dialog(), "tv_tip_content") != null);
        Dialog success = dialog();
        assertEquals(ResourceToolsUtils.getString("ms_sdk_policy_ledou_three_factors_success"),
                ((TextView) view(success, "tv_tip_content")).getText().toString());

        click(success, "btn_tip_positive");
        assertFalse(success.isShowing());
        // Dismissing the success dialog must not send the player back to login.
        assertFalse(UnityPlayer.messages.toString().contains("OnBack2Login"));
    }

    @Test
    public void failedVerificationSendsThePlayerBackToLogin() throws Exception {
        startGuest();
        game.ShowPhoneAuthenticationUI();
        Dialog code = toCodeStep("13900139000");
        type(code, "ms_et_verification", smsCode());
        await(() -> dialog() != code && view(dialog(), "tv_three_factors_failure_tip") != null);
        assertEquals("请先完成实名认证", ((TextView) view(dialog(), "tv_three_factors_failure_tip")).getText().toString());

        click(dialog(), "btn_cancel");
        // The whole message list is compared, so cancelling must send exactly these two calls, in
        // this order.
        assertEquals("[SkynetMsgReceiver.OnBack2Login(), SkynetMsgReceiver.OnLogout()]", UnityPlayer.messages.toString());
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeVerifying() throws Exception {
        startGuest();
        game.ShowPhoneAuthenticationUI();
        await(() -> dialog() != null && view(dialog(), "tv_tip_content") != null);
        click(dialog(), "btn_tip_positive");
        Dialog phoneStep = dialog();
        type(phoneStep, "ms_et_phone", "12800138000");
        click(phoneStep, "ms_btn_phone_next");
        // A number starting with 12 is rejected before any request: only the phone-check toast
        // appears and no /sms/send call is logged.
        assertEquals(ResourceToolsUtils.getString("ms_sdk_policy_ledou_phone_check"), latestToast());
        assertFalse(BackendServer.requests.toString().contains("/sms/send"));

        type(phoneStep, "ms_et_phone", "13700137000");
        click(phoneStep, "ms_btn_phone_next");
        await(() -> dialog() != phoneStep && view(dialog(), "ms_et_verification") != null);
        Dialog code = dialog();
        // The typed code always differs from the real one: "1111" when smsCode() is "0000",
        // otherwise "0000".
        type(code, "ms_et_verification", smsCode().equals("0000") ? "1111" : "0000");
        await(() -> ResourceToolsUtils.getString("ms_sdk_policy_ledou_verify_code_error").equals(latestToast()));
        // A wrong code is caught before the verification endpoint is called.
        assertFalse(BackendServer.requests.toString().contains("/threeFactors/verification"));

        // Closing the code step sends OnBack2Login, and the result route for that phone then
        // answers -11005 as its first element.
        click(code, "ms_ibtn_verification_close");
        assertTrue(UnityPlayer.messages.toString().contains("OnBack2Login"));
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", "13700137000");
        assertEquals(-11005, route("policy/getThreeFactorsResult", params)[0]);
    }
}
