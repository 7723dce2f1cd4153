/*
 * Runs LoginInterceptor directly on postcards built for several paths and checks the callback it
 * leaves on each one. intercept() requires the interceptor to continue with the same postcard,
 * then returns the callback that postcard now carries. Answers fed into that callback land in the
 * shared caller Answer, whose code and message are checked after each path.
 */
package com.ms.sdk.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ms.sdk.base.router.facade.Postcard;
import com.ms.sdk.base.router.facade.callback.InterceptorCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;

import org.junit.Test;

/** LoginInterceptor swaps the callback of login and logout paths and parses the account answer. */
public class LoginRulesTest extends LoginTestSupport {

    /**
     * Shared by all intercept calls in the test, so each check reads the values written last; ok
     * is never reset once set.
     */
    private final Answer caller = new Answer();
    private Postcard continued;

    private SDKRouterCallBack intercept(String path) {
        Postcard postcard = new Postcard(game, path, null, caller);
        new LoginInterceptor().process(postcard, new InterceptorCallback() {
            @Override
            public void onContinue(Postcard card) {
                continued = card;
            }

            @Override
            public void onInterrupt(Throwable exception) {
            }
        });
        // The interceptor must continue rather than interrupt, and must continue with the postcard
        // it was given.
        assertSame(postcard, continued);
        return postcard.getSdkRouterCallBack();
    }

    @Test
    public void loginPathsGetTheirAnswerParsedOthersPassUnchanged() {
        // A path outside login and logout keeps the caller's own callback.
        assertSame(caller, intercept("channelProxy/pay"));

        // A success whose data is not JSON reaches the caller as failure -11001 with the
        // parse-error text.
        intercept("account/login").onSuccess("ok", "not json");
        assertEquals(-11001, caller.code);
        assertEquals(ResourceToolsUtils.getString("ms_sdk_user_data_parse_error"), caller.msg);

        // JSON whose Account and OAuth are the string "null" reaches the caller as failure -11007
        // with the login-fail text.
        intercept("directAccount/phoneLogin").onSuccess("ok", "{\"Account\":\"null\",\"OAuth\":\"null\"}");
        assertEquals(-11007, caller.code);
        assertEquals(ResourceToolsUtils.getString("ms_sdk_login_fail"), caller.msg);

        // A failure passes its own code through unchanged.
        intercept("channelProxy/login").onFail(-13001, "cancel", null);
        assertEquals(-13001, caller.code);

        SDKRouterCallBack logout = intercept("channelProxy/logout");
        // Logout gets a new callback too; its success reaches the caller with the logout-success
        // text instead of the message passed in.
        assertNotSame(caller, logout);
        logout.onSuccess("ok", null);
        assertTrue(caller.ok);
        assertEquals(ResourceToolsUtils.getString("ms_sdk_logout_success"), caller.msg);
    }
}
