/*
 * Around-advice closure for the success body: run unpacks its state array (the callback, a string,
 * a data object and the join point) and calls onSuccess_aroundBody0, returning null.
 */
package com.ms.sdk.plugin.policy;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

class MsPolicyApiLogic$11$AjcClosure1 extends AroundClosure {

    MsPolicyApiLogic$11$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        MsPolicyApiLogic$11.onSuccess_aroundBody0((MsPolicyApiLogic$11) state[0], (String) state[1], state[2], (JoinPoint) state[3]);
        return null;
    }
}
