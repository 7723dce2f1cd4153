/*
 * Checks that MsRequest.get delivers both an error envelope from the server and a connection
 * failure to onFailure. It uses an Answer that records the last callback and lets the harness go
 * idle before the fields are read.
 */
package com.ms.sdk.base.net.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.solravik.testsupport.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

public class MsRequestTest extends AppTestBase {

    /** Records the answer. */
    static class Answer extends MsRequestCallback<Object> {
        /**
         * Boxed so that a callback that never ran leaves null instead of 0.
         */
        Integer code;
        String msg;
        boolean success;

        @Override
        public void onSuccess(int code, String msg, Object data) {
            record(true, code, msg);
        }

        @Override
        public void onFailure(int code, String msg, Object data) {
            record(false, code, msg);
        }

        private void record(boolean success, int code, String msg) {
            this.success = success;
            this.msg = msg;
            this.code = code;
        }

        /**
         * Drains pending work with idleUntilQuiet first, because the request answers
         * asynchronously.
         */
        Answer await() {
            idleUntilQuiet();
            return this;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theEnvelopesErrorCodeAndANetworkFailureReachOnFailure() {
        String check = "/ms-pcsys/sdk_/update/check";
        Map<String, String> unknownApp = Collections.singletonMap("appId", "nope");

        Answer business = new Answer();
        // The host comes from the coreData/getMsHost route; the backend rejects appId nope with
        // -22005 and the message "unknown app nope".
        MsRequest.get(context, SDKRouter.getInstance().syncAction(context, "coreData/getMsHost", null) + check, unknownApp, business);
        business.await();
        assertFalse(business.success);
        assertEquals(-22005, (int) business.code);
        assertEquals("unknown app nope", business.msg);

        // nothing listens on port 1 of this machine (loopback is never proxied)
        Answer network = new Answer();
        MsRequest.get(context, "http://127.0.0.1:1" + check, unknownApp, network);
        // A refused connection on the loopback port ends in onFailure with -11002.
        assertEquals(-11002, (int) network.await().code);
        assertFalse(network.success);
    }
}
