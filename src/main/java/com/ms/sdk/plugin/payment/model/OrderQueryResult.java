package com.ms.sdk.plugin.payment.model;

import java.util.List;

/**
 * Decrypted answer of the order state query.
 */
public class OrderQueryResult {
    public List<OrderQuery> response;
}
