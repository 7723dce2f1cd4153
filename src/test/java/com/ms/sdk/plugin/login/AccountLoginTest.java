/*
 * Exercises the SDK's own account login through the game activity. login() opens the login view,
 * waits for the finish message and returns the open id that the login module reports. Tests then
 * check the messages sent to the game, the requests the backend recorded, the data reported to the
 * dlog service and the router's login getters. Server logins are counted against a value taken
 * before the test acts.
 */
package com.ms.sdk.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.solravik.testsupport.SdkSignInBuild;

import backend.BackendServer;
import backend.ReportBackend;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The SDK's own sign-in build (LD_JUHE): its account service behind account/* and directAccount/*. */
@Category(SdkSignInBuild.class)
public class AccountLoginTest extends LoginTestSupport {

    private String login() {
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        // Login answers asynchronously; waiting on the last message makes sure the open id is read
        // only after login has finished.
        waitFor(() -> lastMessage().contains("OnLoginFinish"));
        return (String) sync("login/getOpenId");
    }

    private static long logins() {
        // Counts recorded requests whose path ends in /channel/login, so a login answered from a
        // saved account adds nothing.
        return BackendServer.requests.stream().filter(r -> r.path.endsWith("/channel/login")).count();
    }

    @Test
    public void autoLoginFallsBackToLoginAndThenReusesTheSavedAccount() {
        // Logging out first clears any saved session, so the first login below has to go to the
        // server.
        game.Logout("fresh start");
        long before = logins();

        String openId = login();
        assertEquals("SkynetMsgReceiver.OnLoginFinish(" + openId + ")", lastMessage());
        assertEquals(before + 1, logins());
        // The router's player id must equal the user name the game reads through GetUserName.
        assertEquals(sync("login/getPlayerId"), SolravikAndroidPlayer.GetUserName());

        // The second login returns the same open id with no new server login, so the saved account
        // was reused.
        assertEquals(openId, login());
        assertEquals(before + 1, logins());
    }

    @Test
    public void userCenterSwitchesToAnotherAccount() {
        String first = login();
        // Cleared so that index 0 below holds the first message sent after the switch.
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
        // isLogined turns false asynchronously after logout, so it is polled instead of asserted
        // once.
        waitFor(() -> Boolean.FALSE.equals(sync("login/isLogined")));

        SolravikAndroidPlayer.ExitApp(game);
        assertEquals("SkynetMsgReceiver.OnExitFinish()", lastMessage());
    }

    @Test
    public void roleDataGoesToTheDlogService() {
        login();
        // The role id r7 is the value the dlog check below looks for.
        game.uploadData("role", "r7", "s1", "server", "10", "0", "0", "", 0);
        waitFor(() -> ReportBackend.dlogEvents.stream().anyMatch(e -> e.has("roleId") && e.get("roleId").getAsString().equals("r7")));
    }

    @Test
    public void loginStateAndPlayerListOfTheDevice() {
        login();
        assertEquals(Boolean.TRUE, sync("login/isLogined"));
        // A fresh device logs in as a guest holding a Bearer token with a non-empty access token.
        assertEquals(Boolean.TRUE, sync("login/isGuestLogin"));
        assertEquals("Bearer", sync("login/getTokenType"));
        assertFalse(((String) sync("login/getAccessToken")).isEmpty());
        String playerId = (String) sync("login/getPlayerId");

        // getPlayerIdList answers through the callback; its data is a JSON string that must
        // contain this player's id.
        Answer list = call("login/getPlayerIdList", null);
        assertTrue(list.ok);
        assertTrue((String) list.data, ((String) list.data).contains("\"playerId\":\"" + playerId + "\""));
    }
}
