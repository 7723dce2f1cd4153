package com.ms.sdk.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solravik.androidplayer.ChannelType;
import com.solravik.androidplayer.ChannelTypeMgr;
import com.solravik.androidplayer.SolravikAndroidPlayer;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** LD_JUHE mode: the SDK's own account service behind account/* and directAccount/*. */
public class AccountLoginTest extends LoginTestSupport {

    @Before
    public void juheBuild() throws Exception {
        Field type = ChannelTypeMgr.class.getDeclaredField("channelType");
        type.setAccessible(true);
        type.set(ChannelTypeMgr.getInstance(), ChannelType.LD_JUHE);
    }

    private String login() {
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        waitFor(() -> lastMessage().contains("OnLoginFinish"));
        return (String) sync("login/getOpenId");
    }

    private static long logins() {
        return BackendServer.requests.stream().filter(r -> r.path.endsWith("/channel/login")).count();
    }

    @Test
    public void autoLoginFallsBackToLoginAndThenReusesTheSavedAccount() {
        game.Logout("fresh start");
        long before = logins();

        String openId = login();
        assertEquals("SkynetMsgReceiver.OnLoginFinish(" + openId + ")", lastMessage());
        assertEquals(before + 1, logins());
        assertEquals(sync("login/getPlayerId"), SolravikAndroidPlayer.GetUserName());

        assertEquals(openId, login());
        assertEquals(before + 1, logins());
    }

    @Test
    public void userCenterSwitchesToAnotherAccount() {
        String first = login();
        unityMessages().clear();
        game.ShowUserCenter();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lastMessage().contains("OnLoginFinish"));

        String second = (String) sync("login/getOpenId");
        assertNotEquals(first, second);
        assertEquals("SkynetMsgReceiver.OnSwitchAccount(" + second + ")", unityMessages().get(0));
        assertEquals(Boolean.TRUE, sync("login/isLedouLogin"));
    }

    @Test
    public void logoutAndExitTellUnity() {
        login();
        game.Logout("quit");
        assertEquals("SkynetMsgReceiver.OnLogout()", lastMessage());
        waitFor(() -> Boolean.FALSE.equals(sync("login/isLogined")));

        SolravikAndroidPlayer.ExitApp(game);
        assertEquals("SkynetMsgReceiver.OnExitFinish()", lastMessage());
    }

    @Test
    public void loginStateAndPlayerListOfTheDevice() {
        login();
        assertEquals(Boolean.TRUE, sync("login/isLogined"));
        assertEquals(Boolean.TRUE, sync("login/isGuestLogin"));
        assertEquals("Bearer", sync("login/getTokenType"));
        assertFalse(((String) sync("login/getAccessToken")).isEmpty());
        String playerId = (String) sync("login/getPlayerId");

        Answer list = call("login/getPlayerIdList", null);
        assertTrue(list.ok);
        assertTrue((String) list.data, ((String) list.data).contains("\"playerId\":\"" + playerId + "\""));
    }
}
