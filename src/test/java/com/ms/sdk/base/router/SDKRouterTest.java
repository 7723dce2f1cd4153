/*
 * Exercises SDKRouter's module/method string routes. It checks that a params map becomes the query
 * a provider reads, that an asynchronous method answers through SDKRouterCallBack while the
 * backend records exactly one request, and that unknown modules or methods fail with -14006 or,
 * called synchronously, give null.
 */
package com.ms.sdk.base.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SDKRouterTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Records the answer of an action as "ok:msg:data" or "fail:code:msg". */
    static class Answer implements SDKRouterCallBack<Object> {
        String text;

        @Override
        public void onSuccess(String msg, Object data) {
            text = "ok:" + msg + ":" + data;
        }

        @Override
        public void onFail(int code, String msg, Object data) {
            text = "fail:" + code + ":" + msg;
        }
    }

    /**
     * Arguments alternate key, value: params("type", "pure") gives {type=pure}. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void paramsBecomeTheQueryTheProviderReads() {
        Object pure = SDKRouter.getInstance().syncAction(app, "coreData/getMsHost", params("type", "pure"));
        // getMsHost with type=pure must equal a generic get of key msHostPure, which ties both
        // routes to one stored value.
        assertEquals(SDKRouter.getInstance().syncAction(app, "coreData/get", params("key", "msHostPure")), pure);
        // A List value passes through as the keys parameter, and the map answer holds exactly the
        // two requested keys.
        Map<?, ?> map = (Map<?, ?>) SDKRouter.getInstance().syncAction(app, "coreData/getMap",
                params("keys", Arrays.asList("appId", "channelId")));
        assertEquals("100001", map.get("appId"));
        assertEquals(2, map.size());
    }

    @Test
    public void asyncMethodAnswersThroughItsCallback() {
        Answer answer = new Answer();
        SDKRouter.getInstance().action(app, "login/getPlayerIdList", null, answer);
        // The callback runs only after the harness drains pending work.
        idleUntilQuiet();
        assertEquals("ok", answer.text.split(":")[0]);
        // Exactly one matching request reached the backend, so the call was neither skipped nor
        // repeated.
        assertEquals(1, backend.BackendServer.requests.stream()
                .filter(r -> r.path.equals("/ms-player/sdk_/player/pre/getPhonePlayers")).count());
    }

    @Test
    public void unknownModuleOrMethodAnswersNoRouteMatched() {
        Answer module = new Answer(), method = new Answer();
        SDKRouter.getInstance().action(app, "nosuchModule/get", null, module);
        SDKRouter.getInstance().action(app, "coreData/noSuchMethod", null, method);
        assertEquals("fail:-14006:no route matched", module.text);
        assertEquals("fail:-14006:no route matched", method.text);
        // The synchronous form reports the same missing route as null instead of through a
        // callback.
        assertNull(SDKRouter.getInstance().syncAction(app, "coreData/noSuchMethod", null));
    }
}
