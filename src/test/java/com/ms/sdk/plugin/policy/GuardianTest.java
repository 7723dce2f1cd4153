/*
 * Drives the guardian authorisation that follows certifying a 12-year-old. toPhoneStep confirms
 * the risk tip, fills the guardian's name and ID in the info dialog and presses next. It then
 * returns whatever dialog is latest. The tests then finish or break the phone step, and call the
 * router path that authorises without UI.
 */
package com.ms.sdk.plugin.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ms.sdk.base.utils.ResourceToolsUtils;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

public class GuardianTest extends PolicyTestBase {

    /** From the tip that the risk check of a new minor opens to the phone step; returns it. */
    private Dialog toPhoneStep(String guardianId) {
        assertEquals(0, certify("小明", LocalDate.now().minusYears(12)));
        // The tip dialog opens asynchronously after certification, so the test waits for its
        // content view.
        await(() -> dialog() != null && view(dialog(), "tv_tip_content") != null);
        click(dialog(), "btn_tip_positive");
        Dialog info = dialog();
        type(info, "edt_guardian_name", "王大明");
        type(info, "edt_guardian_id_card", guardianId);
        click(info, "btn_next");
        // If the guardian ID is refused, the info dialog stays the latest, so
        // guardianInputIsChecked gets it back instead of the phone step.
        return dialog();
    }

    @Test
    public void guardianAuthorisesTheMinor() throws Exception {
        startGuest();
        Dialog phone = toPhoneStep(idCard(LocalDate.now().minusYears(40)));
        type(phone, "edt_guardian_phone", "13600136000");
        click(phone, "tv_send_verification_code");
        type(phone, "edt_guardian_verification_code", smsCode());
        click(phone, "btn_confirm_submit");
        await(() -> !phone.isShowing());
        assertTrue(BackendServer.requests.toString().contains("\"realName\":\"王大明\""));
        // A completed authorisation must not send the game back to login.
        assertNull(unity("OnBack2Login"));
    }

    @Test
    public void guardianInputIsChecked() throws Exception {
        startGuest();
        // A six-digit ID is refused locally with the ID-card check toast.
        Dialog info = toPhoneStep("110105");
        assertEquals(ResourceToolsUtils.getString("ms_sdk_policy_ledou_id_card_check"), latestToast());
        type(info, "edt_guardian_id_card", idCard(LocalDate.now().minusYears(10)));
        click(info, "btn_next");
        Dialog phone = dialog();
        type(phone, "edt_guardian_phone", "13500135000");
        click(phone, "tv_send_verification_code");
        String code = smsCode();
        // Dropping the first digit leaves a code that is too short, and no authorisation request
        // is sent.
        type(phone, "edt_guardian_verification_code", code.substring(1));
        click(phone, "btn_confirm_submit");
        assertFalse(BackendServer.requests.toString().contains("/guardian/authorization"));
        type(phone, "edt_guardian_verification_code", code);
        click(phone, "btn_confirm_submit");
        // The form accepted a 10-year-old's ID, but the server refuses it: the guardian must be an
        // adult, and the phone dialog stays open.
        await(() -> "监护人须为成年人".equals(latestToast()));
        assertTrue(phone.isShowing());

        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", "13500135000");
        params.put("verficationCode", code);
        params.put("realName", "王大明");
        // Without identificationNumber the path fails with -11005 before any guardian check.
        assertEquals(-11005, route("policy/guardianAuthorizationWithoutUI", params)[0]);
        params.put("identificationNumber", idCard(LocalDate.now().minusYears(40)));
        assertEquals(0, route("policy/guardianAuthorizationWithoutUI", params)[0]);
    }
}
