/*
 * An interceptor calls onContinue to pass a card on, onInterrupt to stop it.
 */
package com.ms.sdk.base.router.facade.callback;

import com.ms.sdk.base.router.facade.Postcard;

public interface InterceptorCallback {
    void onContinue(Postcard postcard);

    void onInterrupt(Throwable exception);
}
