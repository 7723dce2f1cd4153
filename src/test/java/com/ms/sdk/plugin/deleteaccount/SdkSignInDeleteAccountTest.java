/*
 * Runs the same deletion dialog in the SDK sign-in build, where the form asks for a real name, an
 * ID card number and a phone number, plus an SMS code. It reuses DeleteAccountTest's static
 * helpers and reads the SMS code from the report backend. It then checks the deletion, the logout
 * and the 4107 notify values posted by the next two logins.
 */
package com.ms.sdk.plugin.deleteaccount;

import static com.ms.sdk.plugin.deleteaccount.DeleteAccountTest.click;
import static com.ms.sdk.plugin.deleteaccount.DeleteAccountTest.dialog;
import static com.ms.sdk.plugin.deleteaccount.DeleteAccountTest.login;
import static com.ms.sdk.plugin.deleteaccount.DeleteAccountTest.sent;
import static com.ms.sdk.plugin.deleteaccount.DeleteAccountTest.text;
import static com.ms.sdk.plugin.deleteaccount.DeleteAccountTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.plugin.login.LoginTestSupport;
import com.solravik.testsupport.SdkSignInBuild;

import backend.ReportBackend;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** ShowDeleteAccountUI as Unity calls it in the SDK's own sign-in build. */
@Category(SdkSignInBuild.class)
public class SdkSignInDeleteAccountTest extends LoginTestSupport {

    private static final String NEXT = "ms_sdk_deleteaccount_btn_next";

    /** Tips, the agreement ticked, tips again: the form. */
    private static void toForm(Dialog d) {
        click(d, NEXT);
        // The checkbox is ticked between the first and second next, so the agreement check passes
        // and the dialog reaches the form.
        click(d, "ms_sdk_deleteaccount_cb_check");
        click(d, NEXT);
        click(d, NEXT);
    }

    @Test
    public void playerDeletesWithRealNameIdPhoneAndTheSmsCode() {
        login(game);
        game.ShowDeleteAccountUI();
        Dialog d = dialog();
        toForm(d);
        assertEquals(View.VISIBLE, view(d, "ms_sdk_deleteaccount_ll_4").getVisibility());
        ((EditText) view(d, "ms_sdk_et_del_real_name")).setText("张三");
        ((EditText) view(d, "ms_sdk_et_del_id_card")).setText("110101199001011234");
        ((EditText) view(d, "ms_sdk_et_del_phone")).setText("13800000001");
        // With the three fields filled but no code entered, next stays unclickable.
        assertFalse(view(d, NEXT).isClickable());

        click(d, "ms_sdk_tv_del_getcode");
        // Requesting a code makes the backend store one for the phone number. Waiting until that
        // code is shown in a toast ensures the SMS step has finished before the code is entered.
        waitFor(() -> ReportBackend.smsCodes.containsKey("13800000001"));
        String code = ReportBackend.smsCodes.get("13800000001");
        waitFor(() -> code.equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(d, "ms_sdk_et_del_code")).setText(code);
        click(d, NEXT);

        waitFor(() -> sent("OnLogout()"));
        // This build records the deletion under the phone number.
        assertTrue(ReportBackend.deletedAccounts.contains("13800000001"));
        assertFalse(d.isShowing());

        // the next sign-in is told the account is being deleted; the one after it is not
        List<Object> flags = new CopyOnWriteArrayList<>();
        // Collects the data of each 4107 notify so the two following logins can be compared.
        MsldNotifyListener.get().register(m -> {
            if (m.code == 4107) flags.add(m.data);
        });
        login(game);
        waitFor(() -> ShadowToast.showedToast(text("ms_sdk_deleteaccount_text_hint6")));
        ShadowToast.reset();
        login(game);
        waitFor(() -> flags.size() == 2);
        // The first login after deletion reports 2 and shows hint6; the second reports 0 and shows
        // no such toast.
        assertEquals(List.of(2, 0), flags);
        assertFalse(ShadowToast.showedToast(text("ms_sdk_deleteaccount_text_hint6")));
    }
}
