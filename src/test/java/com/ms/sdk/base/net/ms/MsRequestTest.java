package com.ms.sdk.base.net.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.solravik.testsupport.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

public class MsRequestTest extends AppTestBase {

    /** What the echo endpoint answers about the request it got. */
    static class Echo {
        String method, a, contentType, auth;
    }

    /** Records the answer; the anonymous subclass' type argument is what data is parsed to. */
    abstract static class Answer<T> extends MsRequestCallback<T> {
        Integer code;
        String msg;
        Object data;
        boolean success;

        @Override
        public void onSuccess(int code, String msg, T data) {
            record(true, code, msg, data);
        }

        @Override
        public void onFailure(int code, String msg, Object data) {
            record(false, code, msg, data);
        }

        private void record(boolean success, int code, String msg, Object data) {
            this.success = success;
            this.msg = msg;
            this.data = data;
            this.code = code;
        }

        Answer<T> await() {
            idleUntilQuiet();
            return this;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void endpoints() {
        BackendServer server = BackendServer.start();
        server.on("/t/echo", r -> {
            Map<String, Object> echo = new HashMap<>();
            echo.put("method", r.method);
            echo.put("a", r.body.startsWith("{")
                    ? BackendServer.GSON.fromJson(r.body, JsonObject.class).get("a").getAsString() : r.param("a"));
            echo.put("contentType", header(r.headers.get("Content-Type")));
            echo.put("auth", header(r.headers.get("Authorization")));
            return BackendServer.ok(echo);
        });
        server.on("/t/say", r -> BackendServer.ok(r.param("a")));
        server.on("/t/stop", r -> BackendServer.fail(80010022, "stop " + r.param("a")));
        server.on("/t/page", r -> "<html>" + r.param("a") + "</html>");
    }

    private static String header(List<String> values) {
        return values == null ? null : values.get(0);
    }

    private static Map<String, String> a(String value) {
        Map<String, String> params = new HashMap<>();
        params.put("a", value);
        return params;
    }

    @Test
    public void successParsesDataToTheCallbacksTypeArgument() {
        Answer<Echo> get = new Answer<Echo>() {};
        MsRequest.get(context, "http://ms.test/t/echo", "tok", "Bearer", a("1"), get);
        Echo echo = (Echo) get.await().data;
        assertTrue(get.success);
        assertEquals(0, (int) get.code);
        assertEquals("GET", echo.method);
        assertEquals("1", echo.a);
        assertEquals("Bearer tok", echo.auth);

        Answer<Echo> form = new Answer<Echo>() {};
        MsRequest.post(context, "http://ms.test/t/echo", a("2"), form);
        echo = (Echo) form.await().data;
        assertEquals("POST", echo.method);
        assertEquals("2", echo.a);
        assertTrue(echo.contentType, echo.contentType.startsWith("application/x-www-form-urlencoded"));
        assertNull(echo.auth);

        // raw callbacks get data as text: an object as its JSON, a JSON string as the plain string
        Answer json = new Answer() {};
        MsRequest.post(context, "http://ms.test/t/echo", "{\"a\":\"3\"}", json);
        String text = (String) json.await().data;
        assertTrue(text, text.contains("\"a\":\"3\"") && text.contains("application/json"));

        Answer say = new Answer() {};
        MsRequest.get(context, "http://ms.test/t/say", a("hello"), say);
        assertEquals("hello", say.await().data);
    }

    @Test
    public void failuresReachOnFailureWithTheirCode() {
        Answer<Echo> business = new Answer<Echo>() {};
        MsRequest.get(context, "http://ms.test/t/stop", a("now"), business);
        business.await();
        assertFalse(business.success);
        assertEquals(80010022, (int) business.code);
        assertEquals("stop now", business.msg);

        Answer<Echo> parse = new Answer<Echo>() {};
        MsRequest.get(context, "http://ms.test/t/page", a("x"), parse);
        assertEquals(-11001, (int) parse.await().code);
        assertFalse(parse.success);

        // nothing listens on port 1 of this machine (loopback is never proxied)
        Answer<Echo> network = new Answer<Echo>() {};
        MsRequest.get(context, "http://127.0.0.1:1/t/echo", a("x"), network);
        assertEquals(-11002, (int) network.await().code);
        assertFalse(network.success);
    }
}
