package com.ms.sdk.plugin.payment.model;

/**
 * State of one order: success 1 = paid; noticeState 0 = the game has not been told yet.
 */
public class OrderQuery {
    public String orderNo;
    public int success;
    public int noticeState;
}
