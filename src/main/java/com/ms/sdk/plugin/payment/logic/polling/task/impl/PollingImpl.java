/*
 * Subclasses build a HandlerThread for a batch of order ids and a polling strategy; createTask
 * starts that thread at once and skips null or empty batches.
 */
package com.ms.sdk.plugin.payment.logic.polling.task.impl;

import android.os.HandlerThread;

import com.ms.sdk.plugin.payment.db.action.OrderAction;

import java.util.List;

/**
 * Starts one polling thread per batch of orders.
 */
public abstract class PollingImpl {

    protected abstract HandlerThread create(List<String> tag, int strategy);

    protected abstract OrderAction getOrderTable();

    public void createTask(List<String> orders, int strategy) {
        if (orders == null || orders.isEmpty()) {
            return;
        }
        create(orders, strategy).start();
    }
}
