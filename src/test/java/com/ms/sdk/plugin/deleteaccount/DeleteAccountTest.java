/*
 * Runs the account deletion dialog as a channel player would, clicking through its steps and
 * draining the main looper after each click. The player passes the tips, is held back until the
 * agreement is ticked, solves an image captcha whose answer the report backend holds, and is
 * logged out. The test then checks that the next login cancels the deletion with a toast and the
 * login after it does not. The SDK sign-in variant of this test imports the static helpers here.
 */
package com.ms.sdk.plugin.deleteaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.deleteaccount.ui.DeleteAccountDialog;
import com.ms.sdk.plugin.login.LoginTestSupport;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.unity3d.player.UnityPlayer;

import backend.ReportBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ShowDeleteAccountUI as Unity calls it in the shipped build, through the dialog's steps. */
public class DeleteAccountTest extends LoginTestSupport {

    /**
     * Resource ID name of the next button, which moves the dialog from step to step.
     */
    private static final String NEXT = "ms_sdk_deleteaccount_btn_next";

    /** Signs in as Unity does, until Unity hears of it. */
    static void login(SolravikAndroidPlayer game) {
        // Clears Unity's messages first, so the wait below can only match a login from this call.
        UnityPlayer.messages.clear();
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        waitFor(() -> sent("OnLoginFinish(" + SDKRouter.getInstance().syncAction(game, "login/getOpenId", null) + ")"));
    }

    static boolean sent(String message) {
        return UnityPlayer.messages.contains("SkynetMsgReceiver." + message);
    }

    /** The deletion dialog (other modules' dialogs may open above it). */
    static Dialog dialog() {
        // The dialog opens asynchronously, so this waits until a deletion dialog shows and then
        // returns the first one.
        waitFor(() -> shownDeletionDialog() != null);
        return shownDeletionDialog();
    }

    private static Dialog shownDeletionDialog() {
        // Only dialogs still showing count, so a deletion dialog dismissed earlier is ignored.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DeleteAccountDialog && d.isShowing()).findFirst().orElse(null);
    }

    static View view(Dialog d, String id) {
        return d.findViewById(ResourceToolsUtils.getid(id));
    }

    static void click(Dialog d, String id) {
        view(d, id).performClick();
        // Idling the main looper runs the work the click posted, so the dialog's state has settled
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(String name) {
        return ResourceToolsUtils.getString(name);
    }

    @Test
    public void channelPlayerDeletesWithTheCaptchaAndIsLoggedOut() throws Exception {
        login(game);
        game.ShowDeleteAccountUI();
        Dialog d = dialog();
        // A second next with the agreement unticked does not advance: it shows the agreement tip
        // and reveals the agreement row.
        click(d, NEXT);
        click(d, NEXT);
        assertEquals(text("ms_sdk_deleteaccount_text_xieyi_tips"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(d, "ms_ll_agreement").getVisibility());
        click(d, "ms_sdk_deleteaccount_tv_agreet");
        click(d, NEXT);
        click(d, NEXT);

        assertEquals(View.VISIBLE, view(d, "ms_sdk_deleteaccount_ll_5").getVisibility());
        ImageView captcha = (ImageView) view(d, "ms_sdk_iv_del_yzm");
        waitFor(() -> captcha.getDrawable() != null);
        // Next stays unclickable until the captcha field is filled.
        assertFalse(view(d, NEXT).isClickable());
        // The captcha ID is the image tag with everything up to the last slash and a trailing .png
        // removed; for a tag a/b/c7.png it is c7. That ID keys the backend's answer and the
        // deleted-account record.
        String id = ((String) captcha.getTag()).replaceAll(".*/|\\.png$", "");
        ((EditText) view(d, "ms_sdk_et_del_yzm")).setText(ReportBackend.captchas.get(id));
        assertTrue(view(d, NEXT).isClickable());
        click(d, NEXT);

        waitFor(() -> sent("OnLogout()"));
        assertTrue(ShadowToast.showedToast(text("ms_sdk_deleteaccount_text_hint5")));
        // The backend records this deletion as "channel:" followed by the captcha ID.
        assertTrue(ReportBackend.deletedAccounts.contains("channel:" + id));
        assertFalse(d.isShowing());

        // the next sign-in cancels the deletion and says so; the one after it does not
        login(game);
        assertTrue(ShadowToast.showedToast(text("ms_sdk_channel_text_delete_account_tip")));
        ShadowToast.reset();
        login(game);
        assertFalse(ShadowToast.showedToast(text("ms_sdk_channel_text_delete_account_tip")));
    }

    @Test
    public void closeAnswersCancel() throws Exception {
        Answer answer = new Answer();
        SDKRouter.getInstance().action(game, "deleteAccount/deleteAccount", null, answer);
        Dialog d = dialog();
        click(d, "ms_sdk_deleteaccount_ib_banner_close");
        // Closing from the banner answers the router call with -11008 and dismisses the dialog.
        assertEquals(-11008, answer.code);
        assertFalse(d.isShowing());
    }
}
