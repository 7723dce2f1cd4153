/*
 * Around-advice closure for the failure body: run unpacks its state array in order (the callback,
 * a boxed code turned into an int by Conversions.intValue, the message, the data and the join
 * point), calls onFailure_aroundBody2 and returns null.
 */
package com.ms.sdk.plugin.policy;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

class MsPolicyApiLogic$13$AjcClosure3 extends AroundClosure {

    MsPolicyApiLogic$13$AjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        MsPolicyApiLogic$13.onFailure_aroundBody2((MsPolicyApiLogic$13) state[0], Conversions.intValue(state[1]),
                (String) state[2], state[3], (JoinPoint) state[4]);
        return null;
    }
}
