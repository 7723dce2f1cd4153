package com.ms.sdk.plugin.payment.model;

/**
 * One row of the order polling table.
 */
public class QueryOrder {
    public String orderId;
    public int currentStrategy;
    public int strategy4QueryCount;
    public long creatTime;
    public long lastQueryTime;
}
