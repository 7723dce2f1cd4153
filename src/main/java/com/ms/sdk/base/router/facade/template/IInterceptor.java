package com.ms.sdk.base.router.facade.template;

import com.ms.sdk.base.router.facade.Postcard;
import com.ms.sdk.base.router.facade.callback.InterceptorCallback;

/**
 * Sees every routed action before its provider does; it continues or interrupts the call.
 */
public interface IInterceptor extends IProvider {
    void process(Postcard postcard, InterceptorCallback callback);
}
