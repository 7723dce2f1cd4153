/*
 * Checks rules the channel jobs depend on: how the channel SDK's result codes become router
 * answers, the login fuse after a 429, and what the support JSON allows. For a single call, a
 * MiCommplatform subclass replaces the SDK's static instance so login and pay get a chosen code
 * back, and the instance is set to null again in a finally block. The fuse test makes the backend
 * reply 429 and afterwards resets the provider's private fuse time by reflection.
 */
package com.ms.sdk.plugin.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.channel.xiaomi.online.MsXiaomiOnlineLogic;
import com.ms.sdk.plugin.login.LoginTestSupport;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;

import backend.BackendServer;
import backend.ChannelBackend;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** The rules the channel jobs rest on. */
public class ChannelRulesTest extends LoginTestSupport {

    /** The Xiaomi SDK answering a given code, as a test may make it. */
    static class AnsweringMi extends MiCommplatform {
        /**
         * The code returned to every login callback and as the pay result.
         */
        final int code;

        AnsweringMi(int code) {
            this.code = code;
        }

        static void install(MiCommplatform mi) {
            // Replaces the inherited static instance; passing null clears it.
            instance = mi;
        }

        @Override
        public void miLogin(Activity activity, OnLoginProcessListener listener) {
            // Answers at once with the stored code and no account data.
            listener.finishLoginProcess(code, null);
        }

        @Override
        protected int payResult() {
            return code;
        }
    }

    /**
     * Installs an SDK that answers with code, runs login or pay with a URI whose parameters are
     * query, and waits until the answer is done.
     */
    private Answer xiaomi(boolean pay, int code, String query) {
        AnsweringMi.install(new AnsweringMi(code));
        try {
            Answer answer = new Answer();
            Uri uri = Uri.parse("msldsdk://sdk/channelProxy/pay?" + query);
            if (pay) {
                MsXiaomiOnlineLogic.getInstance().pay(game, uri, answer);
            } else {
                MsXiaomiOnlineLogic.getInstance().login(game, uri, answer);
            }
            waitFor(() -> answer.done);
            return answer;
        } finally {
            AnsweringMi.install(null);
        }
    }

    @Test
    public void xiaomiResultCodesMapToRouterCodes() {
        // Login codes -12, -102 and 7 map to -13001, -13003 and -13003, and -18006 only sets a
        // message. For pay, 0 succeeds with the order number as data, -18004 maps to -15006 and
        // -18006 sets a message. An unparsable productResponseList fails with "pay failed" even
        // when the SDK answers 0.
        assertEquals(-13001, xiaomi(false, -12, "").code);
        assertEquals("Xiaomi Account Login executed", xiaomi(false, -18006, "").msg);
        assertEquals(-13003, xiaomi(false, -102, "").code);
        assertEquals(-13003, xiaomi(false, 7, "").code);

        Answer paid = xiaomi(true, 0, "orderNo=O-9&pay_price=6.0");
        assertTrue(paid.ok);
        assertEquals("O-9", paid.data);
        assertEquals(-15006, xiaomi(true, -18004, "orderNo=O-9&pay_price=6.0").code);
        assertEquals("Payment executed", xiaomi(true, -18006, "orderNo=O-9&pay_price=6.0").msg);
        assertEquals("pay failed", xiaomi(true, 0, "orderNo=O-9&productResponseList=oops").msg);
    }

    @Test
    public void aSecondLoginWithinTheBreakerWindowAfterA429IsRefused() throws Exception {
        BackendServer server = BackendServer.start();
        server.on("/ms-player/sdk_/player/channel/login", r -> 429);
        // fuseTime is a private static field of the provider, read and reset through reflection.
        Field fuse = MsChannelProxyProvider.class.getDeclaredField("fuseTime");
        fuse.setAccessible(true);
        try {
            // The first login passes the backend's 429 through. The second is refused locally with
            // 10010012 and the congestion text and sends no request, as the unchanged count shows.
            assertEquals(429, call("channelProxy/login", null).code);
            long logins = BackendServer.requests.stream().filter(r -> r.path.endsWith("/channel/login")).count();

            Answer refused = call("channelProxy/login", null);

            assertEquals(10010012, refused.code);
            assertEquals(ResourceToolsUtils.getString("ms_sdk_channel_text_network_congestion"), refused.msg);
            assertEquals(logins, BackendServer.requests.stream().filter(r -> r.path.endsWith("/channel/login")).count());
        } finally {
            // Resets the fuse to -1 and registers the channel backend on the server again, so
            // later tests are neither refused nor answered 429.
            fuse.setLong(null, -1);
            ChannelBackend.register(server);
        }
    }

    @Test
    public void supportJsonSaysWhatTheGameMayCall() {
        // Logout and user center are off and delete account is on. isSupport with no key returns
        // the whole map, and with an unknown key returns false.
        assertFalse(game.IsSupportLogout());
        assertFalse(game.IsSupportUserCenter());
        assertTrue(game.IsSupportDeleteAccount());
        Map support = (Map) sync("channelProxy/isSupport");
        assertEquals(Boolean.TRUE, support.get("login"));
        assertEquals(Boolean.FALSE, support.get("floatView"));
        assertEquals(Boolean.FALSE, SDKRouter.getInstance().syncAction(game, "channelProxy/isSupport",
                Collections.singletonMap("key", "noSuchMethod")));
    }
}
