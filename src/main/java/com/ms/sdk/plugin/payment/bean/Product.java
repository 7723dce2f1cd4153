/*
 * Gson model of a catalogue entry. price stays the server's string, so no rounding or currency
 * parsing happens here, and absent keys read as null.
 */
package com.ms.sdk.plugin.payment.bean;

/**
 * One product of the server catalogue (KAPI_PAYMENT_GET_PRODUCTS).
 */
public class Product {
    private String productId;
    private String price;
    private String description;
    private String productName;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getProductName() {
        return productName;
    }
}
