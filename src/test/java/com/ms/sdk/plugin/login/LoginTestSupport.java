/*
 * Launches the game activity before each test and gives login tests three ways to reach the SDK:
 * reading the last message sent to the game, making a synchronous router call, and running an
 * asynchronous router action that blocks in waitFor until its callback sets done.
 */
package com.ms.sdk.plugin.login;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.solravik.testsupport.AppTestBase;

import org.junit.Before;

import java.util.Map;

/** The game activity, and waiting for the SDK's answers. */
public abstract class LoginTestSupport extends AppTestBase {

    protected SolravikAndroidPlayer game;

    @Before
    public void startGame() {
        game = launchGame();
    }

    protected static String lastMessage() {
        int n = unityMessages().size();
        // Gives an empty string rather than failing when no message has been sent yet, so waitFor
        // conditions can call contains on it safely.
        return n == 0 ? "" : unityMessages().get(n - 1);
    }

    protected Object sync(String path) {
        return SDKRouter.getInstance().syncAction(game, path, null);
    }

    /** What a router call answered. */
    public static final class Answer implements SDKRouterCallBack<Object> {
        public boolean done, ok;
        public int code;
        public String msg;
        /**
         * data is kept for both outcomes, so callers can read the payload, as the getPlayerIdList
         * check does.
         */
        public Object data;

        @Override
        public void onSuccess(String msg, Object data) {
            done = ok = true;
            this.msg = msg;
            this.data = data;
        }

        @Override
        public void onFail(int code, String msg, Object data) {
            done = true;
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    protected Answer call(String path, Map<String, ?> params) {
        final Answer answer = new Answer();
        SDKRouter.getInstance().action(game, path, params, answer);
        // Blocks until done is set; a path that never calls back leaves the test waiting here.
        waitFor(() -> answer.done);
        return answer;
    }
}
