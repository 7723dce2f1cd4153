package com.ms.sdk.plugin.payment.logic.polling.notify;

/**
 * A polling task as PollingNotifyImpl reaches it.
 */
public interface IPollingNotify {
    /**
     * @return whether this task owns the order and took the change
     */
    boolean changeStrategy(String orderId, int strategy);

    void stop(String orderId);
}
