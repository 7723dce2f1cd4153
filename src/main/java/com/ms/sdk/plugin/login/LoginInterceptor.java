/*
 * Router interceptor that checks each request's module path and sends login-related requests to
 * LoginHelper instead of passing them through. Account and direct-account login paths, including
 * guest, auto, third-party, email and experience-limit relogin routes, all go to
 * LoginHelper.login. The channel proxy login and logout paths each get their own handler, and
 * every other path continues unchanged.
 */
package com.ms.sdk.plugin.login;

import android.content.Context;

import com.ms.sdk.base.router.facade.Postcard;
import com.ms.sdk.base.router.facade.callback.InterceptorCallback;
import com.ms.sdk.base.router.facade.template.IInterceptor;
import com.ms.sdk.plugin.login.logic.LoginHelper;

public class LoginInterceptor implements IInterceptor {

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getModulePath();

        // Paths are matched by exact string equality, so a new login route must be listed here to
        // be intercepted. For matched paths the callback is passed to LoginHelper rather than
        // called here.
        if ("account/login".equals(path)
                || "account/guestLogin".equals(path)
                || "account/autoLogin".equals(path)
                || "account/guestExperienceLimit".equals(path)
                || "account/minorExperienceLimitRelogin".equals(path)

                || "directAccount/autoLogin".equals(path)
                || "directAccount/guestLogin".equals(path)
                || "directAccount/userNameLogin".equals(path)
                || "directAccount/phoneLogin".equals(path)
                || "directAccount/wechatLogin".equals(path)
                || "directAccount/qqLogin".equals(path)
                || "directAccount/jgLogin".equals(path)
                || "directAccount/facebookLogin".equals(path)
                || "directAccount/googleLogin".equals(path)
                || "directAccount/lineLogin".equals(path)
                || "directAccount/twitterLogin".equals(path)
                || "directAccount/osGuestLogin".equals(path)
                || "directAccount/osAutoLogin".equals(path)
                || "columbusAccountUI/login".equals(path)
                || "directAccount/emailLogin".equals(path)
                || "directAccount/emailRegister".equals(path)) {
            LoginHelper.login(postcard, callback);

        } else if ("channelProxy/login".equals(path)) {
            LoginHelper.channelLogin(postcard, callback);

        } else if ("channelProxy/logout".equals(path)) {
            LoginHelper.channelLogout(postcard, callback);

        } else {
            callback.onContinue(postcard);
        }
    }

    /**
     * Nothing needs setup when this interceptor loads.
     */
    @Override
    public void load(Context context) {

    }

}
