package com.ms.sdk.plugin.dlog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.solravik.testsupport.AppTestBase;

import backend.BackendServer;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** An activity to call the SDK from, and waiting for answers that come over the network. */
public abstract class ReportTestSupport extends AppTestBase {

    protected Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until cond holds; background queues run meanwhile. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static long requests(String method, String path) {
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
