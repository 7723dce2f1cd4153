package com.ms.sdk.plugin.payment.bean;

import java.util.List;

/**
 * The product catalogue as the server answers it, with the md5 that names this version of it.
 */
public class AllProduct {
    private String productsJsonMd5;
    private List<Product> productList;

    public String getProductsJsonMd5() {
        return productsJsonMd5;
    }

    public List<Product> getProductList() {
        return productList;
    }
}
