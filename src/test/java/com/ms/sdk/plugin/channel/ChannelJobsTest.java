/*
 * Drives the channel proxy module end to end through the game-facing player API and the SDK
 * router, against a local backend. Tests log in as Unity would, then check what reaches Unity's
 * message list, the notify listener, the channel SQLite user table and the backend's request log.
 * BackendServer.requests is shared and keeps earlier requests, so counts are read before and after
 * an action and compared. Other tests cover logout, account switch, account refresh, the deletion
 * notice, certification, payment queries, copying of pre-downloaded resources and the policy
 * module's payment limit.
 */
package com.ms.sdk.plugin.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.plugin.channel.data.db.ChannelSQLiteData;
import com.ms.sdk.plugin.channel.helper.ChannelLoginHelper;
import com.ms.sdk.plugin.login.LoginTestSupport;
import com.solravik.androidplayer.SolravikAndroidPlayer;

import backend.BackendServer;
import backend.ChannelBackend;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Channel mode (the shipped config): the Xiaomi channel behind channelProxy. */
public class ChannelJobsTest extends LoginTestSupport {

    /**
     * Opens the login UI, waits until the last Unity message reports that login finished, and
     * returns the player ID the login module then holds.
     */
    private String login() {
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        waitFor(() -> lastMessage().contains("OnLoginFinish"));
        return (String) sync("login/getPlayerId");
    }

    /**
     * Counts every recorded backend request whose path ends with the suffix, including requests
     * from earlier tests, so callers compare counts rather than absolute values.
     */
    private static long requests(String path) {
        return BackendServer.requests.stream().filter(r -> r.path.endsWith(path)).count();
    }

    @Test
    public void loginGoesThroughXiaomiAndTheServerAndTellsUnity() {
        // A copy-on-write list lets the listener append while the test thread reads it, without a
        // ConcurrentModificationException.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        MsldNotifyListener.get().register(m -> codes.add(m.code));
        long logins = requests("/player/channel/login");

        String playerId = login();

        assertEquals("SkynetMsgReceiver.OnLoginFinish(" + sync("login/getOpenId") + ")", lastMessage());
        assertEquals(playerId, SolravikAndroidPlayer.GetUserName());
        // Each login makes exactly one channel login request, and notify code 4098 must be posted
        // along the way.
        assertEquals(logins + 1, requests("/player/channel/login"));
        assertTrue(codes.contains(4098));
        // The access token stored for this player in the channel database must equal the one the
        // login module reports.
        Cursor row = ChannelSQLiteData.getInstance().getReadableDatabase()
                .rawQuery("SELECT accessToken FROM user WHERE playerId = ?", new String[]{playerId});
        assertTrue(row.moveToFirst());
        assertEquals(sync("login/getAccessToken"), row.getString(0));
    }

    @Test
    public void logoutFollowsSupportJsonAndExitGoesThroughTheChannel() {
        login();
        game.Logout("quit");
        assertEquals("SkynetMsgReceiver.OnLogout()", lastMessage());
        assertEquals("", SolravikAndroidPlayer.GetUserName());
        // After logout, uploadData must send nothing to Unity, so the message count taken here
        // must not change.
        int sent = unityMessages().size();
        game.uploadData("role", "r1", "s1", "server", "10", "0", "0", "", 0);
        assertEquals(sent, unityMessages().size());

        assertTrue(call("channelProxy/exit", null).ok);
    }

    @Test
    public void switchingAccountInTheChannelTellsUnityOfTheNewPlayer() throws Exception {
        login();
        String before = (String) sync("login/getOpenId");
        unityMessages().clear();
        // Simulates the channel reporting a switch to another uid. After the clear, Unity's first
        // message must be OnSwitchAccount with the new open ID, and a later one carries
        // OnLoginFinish.
        MsChannelProvider.realSwitchAccount(new JSONObject("{\"custom\":{\"uid\":\"switched-uid\"}}"));
        waitFor(() -> lastMessage().contains("OnLoginFinish"));
        String after = (String) sync("login/getOpenId");
        assertNotEquals(before, after);
        assertEquals("SkynetMsgReceiver.OnSwitchAccount(" + after + ")", unityMessages().get(0));
    }

    @Test
    public void refreshedAccountInfoUpdatesTheUserName() {
        String playerId = login();
        game.Logout("quit");
        // Even after logout, a refreshUserInfo call sets the user name back to the player ID of
        // the earlier login.
        Map<String, Object> fields = new HashMap<>();
        fields.put("field", 8);
        fields.put("newField", 8);
        assertTrue(call("channelProxy/refreshUserInfo", fields).ok);
        assertEquals(playerId, SolravikAndroidPlayer.GetUserName());
    }

    @Test
    public void deletedAccountLogsTheGameOut() {
        login();
        ChannelLoginHelper.sendDeleteAccountNotify();
        waitFor(() -> lastMessage().equals("SkynetMsgReceiver.OnLogout()"));
    }

    @Test
    public void checkCertificationAsksTheServerAndCachesTheRealNameState() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        MsldNotifyListener.get().register(m -> codes.add(m.code));
        login();
        // Logging in triggers a certification query by itself. The count is read only after 4105
        // arrives, so the explicit CheckCertification below is measured as exactly one more
        // request.
        waitFor(() -> codes.contains(4105));
        long asked = requests("/player/channel/certification");

        game.CheckCertification();
        waitFor(() -> requests("/player/channel/certification") == asked + 1);

        // Before the backend player changes, the cached policy state has realNameFlag "0" and
        // getCertification reports status 1.
        assertEquals("0", ((Map) sync("channelProxy/getPolicyCertification")).get("realNameFlag"));
        assertEquals(1, ((Map) call("channelProxy/getCertification", null).data).get("realNameStatus"));

        // Looks up the backend player by the uid in the payment parameters and marks it
        // real-named, a minor, aged 15. The next getCertification must then report status 2 and
        // age 15 and post 4105 again, after which the cached policy state has minors "1".
        ChannelBackend.Player player = ChannelBackend.byUid.get(((JSONObject) call("channelProxy/getPaymentParam", null).data).optString("uid"));
        player.realNameFlag = 1;
        player.minors = 1;
        player.age = 15;
        codes.clear();
        Map verified = (Map) call("channelProxy/getCertification", null).data;
        assertEquals(2, verified.get("realNameStatus"));
        assertEquals(15, verified.get("age"));
        waitFor(() -> codes.contains(4105));
        assertEquals("1", ((Map) sync("channelProxy/getPolicyCertification")).get("minors"));
    }

    @Test
    public void callCertificationWithoutACallbackOnlyLogsTheChannelsRefusal() {
        // the Xiaomi channel refuses callCertification (-14006); with no callback that is only logged
        SDKRouter.getInstance().action(game, "channelProxy/callCertification", null, null);
    }

    @Test
    public void channelQueriesAnswerForTheLoggedInPlayer() throws Exception {
        login();
        Answer param = call("channelProxy/getPaymentParam", null);
        assertEquals("xiaomi", param.msg);
        assertFalse(((JSONObject) param.data).getString("uid").isEmpty());

        // A matching product ID yields a config whose serviceIdentify is xiaomi; an unknown one
        // answers code -11007.
        Answer matched = call("channelProxy/getPaymentSwitchConfig", Collections.singletonMap("product_id", "gem_60"));
        assertEquals("xiaomi", new JSONObject((String) matched.data).getString("serviceIdentify"));
        assertEquals(-11007, call("channelProxy/getPaymentSwitchConfig", Collections.singletonMap("product_id", "no_such")).code);
    }

    @Test
    public void resPreDownloadCopiesTheFinishedPackagesAndClearsThem() throws Exception {
        // Places one finished package in files/preload. resPreDownload must copy it to the target
        // directory, return the copied absolute paths and empty preload; a missing target
        // directory answers -24001.
        File preload = new File(game.getFilesDir(), "preload");
        preload.mkdirs();
        Files.write(new File(preload, "res1.pak").toPath(), "package one".getBytes());
        File target = Files.createTempDirectory("res").toFile();

        Answer copied = call("channelProxy/resPreDownload", Collections.singletonMap("directory", target.getPath()));

        assertTrue(copied.msg, copied.ok);
        assertEquals(Collections.singletonList(new File(target, "res1.pak").getAbsolutePath()), copied.data);
        assertEquals("package one", new String(Files.readAllBytes(new File(target, "res1.pak").toPath())));
        assertEquals(0, preload.list().length);
        assertEquals(-24001, call("channelProxy/resPreDownload", Collections.singletonMap("directory", "/no/such/dir")).code);
    }

    @Test
    public void thePolicyModuleLeavesPaymentLimitsToTheChannel() {
        login();
        Map<String, Object> params = new HashMap<>();
        params.put("productList", "[{\"productId\":\"gem_60\"}]");
        params.put("pay_price", "6");
        // With this product list and price, the policy module answers 2 while the channel is in
        // use.
        assertEquals(2, call("policy/paymentLimit", params).data);
    }
}
