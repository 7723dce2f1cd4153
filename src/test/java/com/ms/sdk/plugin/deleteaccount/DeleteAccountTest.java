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

import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.channel.helper.ChannelLoginHelper;
import com.ms.sdk.plugin.deleteaccount.ui.DeleteAccountDialog;
import com.ms.sdk.plugin.login.LoginTestSupport;
import com.solravik.androidplayer.ChannelType;
import com.solravik.androidplayer.ChannelTypeMgr;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.unity3d.player.UnityPlayer;

import backend.ReportBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** ShowDeleteAccountUI as Unity calls it, through the dialog's steps. */
public class DeleteAccountTest extends LoginTestSupport {

    private static final String NEXT = "ms_sdk_deleteaccount_btn_next";

    private void login(boolean juhe) throws Exception {
        if (juhe) {
            Field type = ChannelTypeMgr.class.getDeclaredField("channelType");
            type.setAccessible(true);
            type.set(ChannelTypeMgr.getInstance(), ChannelType.LD_JUHE);
        }
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        waitFor(() -> sent("OnLoginFinish(" + sync("login/getOpenId") + ")"));
    }

    private static boolean sent(String message) {
        return UnityPlayer.messages.contains("SkynetMsgReceiver." + message);
    }

    /** The deletion dialog (other modules' dialogs may open above it). */
    private static Dialog dialog() {
        waitFor(() -> shownDeletionDialog() != null);
        return shownDeletionDialog();
    }

    private static Dialog shownDeletionDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DeleteAccountDialog && d.isShowing()).findFirst().orElse(null);
    }

    private static View view(Dialog d, String id) {
        return d.findViewById(ResourceToolsUtils.getid(id));
    }

    private static void click(Dialog d, String id) {
        view(d, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(String name) {
        return ResourceToolsUtils.getString(name);
    }

    /** Tips, the agreement ticked, tips again: the form. */
    private static void toForm(Dialog d) {
        click(d, NEXT);
        click(d, "ms_sdk_deleteaccount_cb_check");
        click(d, NEXT);
        click(d, NEXT);
    }

    @Test
    public void channelPlayerDeletesWithTheCaptchaAndIsLoggedOut() throws Exception {
        login(false);
        game.ShowDeleteAccountUI();
        Dialog d = dialog();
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
        assertFalse(view(d, NEXT).isClickable());
        String id = ((String) captcha.getTag()).replaceAll(".*/|\\.png$", "");
        ((EditText) view(d, "ms_sdk_et_del_yzm")).setText(ReportBackend.captchas.get(id));
        assertTrue(view(d, NEXT).isClickable());
        click(d, NEXT);

        waitFor(() -> sent("OnLogout()"));
        assertTrue(ShadowToast.showedToast(text("ms_sdk_deleteaccount_text_hint5")));
        assertTrue(ReportBackend.deletedAccounts.contains("channel:" + id));
        assertFalse(d.isShowing());
    }

    @Test
    public void sdkPlayerDeletesWithRealNameIdPhoneAndTheSmsCode() throws Exception {
        login(true);
        game.ShowDeleteAccountUI();
        Dialog d = dialog();
        toForm(d);
        assertEquals(View.VISIBLE, view(d, "ms_sdk_deleteaccount_ll_4").getVisibility());
        ((EditText) view(d, "ms_sdk_et_del_real_name")).setText("张三");
        ((EditText) view(d, "ms_sdk_et_del_id_card")).setText("110101199001011234");
        ((EditText) view(d, "ms_sdk_et_del_phone")).setText("13800000001");
        assertFalse(view(d, NEXT).isClickable());

        click(d, "ms_sdk_tv_del_getcode");
        waitFor(() -> ReportBackend.smsCodes.containsKey("13800000001"));
        String code = ReportBackend.smsCodes.get("13800000001");
        waitFor(() -> code.equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) view(d, "ms_sdk_et_del_code")).setText(code);
        click(d, NEXT);

        waitFor(() -> sent("OnLogout()"));
        assertTrue(ReportBackend.deletedAccounts.contains("13800000001"));
        assertFalse(d.isShowing());
    }

    @Test
    public void closeAnswersCancelAndFlagTwoWarnsAndClearsTheFlag() throws Exception {
        Answer answer = new Answer();
        SDKRouter.getInstance().action(game, "deleteAccount/deleteAccount", null, answer);
        Dialog d = dialog();
        click(d, "ms_sdk_deleteaccount_ib_banner_close");
        assertEquals(-11008, answer.code);
        assertFalse(d.isShowing());

        login(true);
        ChannelLoginHelper.msLoginResultBean.getPlayer().setPlayerFlag(2);
        MsldNotifyUpdata.get().post(new MsldMessage(4107, "", 2));
        waitFor(() -> text("ms_sdk_deleteaccount_text_hint6").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ChannelLoginHelper.msLoginResultBean.getPlayer().getPlayerFlag());
    }
}
