/*
 * Gives report tests a Robolectric activity, built fresh before each test, along with helpers to
 * count requests the backend recorded, make synchronous router calls and run asynchronous router
 * actions. call() blocks in waitFor until the Answer's done flag is set, so a path that never
 * calls back leaves the test waiting there.
 */
package com.ms.sdk.plugin.dlog;

import android.app.Activity;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.solravik.testsupport.AppTestBase;

import backend.BackendServer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Map;

/** An activity to call the SDK from, and waiting for answers that come over the network. */
public abstract class ReportTestSupport extends AppTestBase {

    protected Activity activity;

    @Before
    public void startActivity() {
        // setup() takes the activity through create, start and resume, so the SDK is handed a
        // resumed activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static long requests(String method, String path) {
        // Counts every entry in BackendServer.requests, so tests read a count before acting and
        // compare against it afterwards.
        return BackendServer.requests.stream().filter(r -> r.method.equals(method) && r.path.equals(path)).count();
    }

    protected Object sync(String path) {
        return SDKRouter.getInstance().syncAction(activity, path, null);
    }

    protected Answer call(String path, Map<String, ?> params) {
        Answer answer = new Answer();
        SDKRouter.getInstance().action(activity, path, params, answer);
        waitFor(() -> answer.done);
        return answer;
    }

    protected static final class Answer implements SDKRouterCallBack<Object> {
        /**
         * volatile so that writes made by whichever thread runs the callback are visible to
         * waitFor's polling.
         */
        public volatile boolean done, ok;
        public int code;
        public String msg;

        @Override
        public void onSuccess(String msg, Object data) {
            this.msg = msg;
            ok = done = true;
        }

        @Override
        public void onFail(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            done = true;
        }
    }
}
