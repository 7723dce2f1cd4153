/*
 * Keeps an in-memory map from product id to Product, filled first from a cached JSON file and then
 * from a server response. getProductsFromServer reads the cache, loads its list into the map, then
 * requests the product list, sending the cached productsJsonMd5 when there is one. A response that
 * parses to a non-null AllProduct is written back to the cache file and replaces the map.
 * getProductInfo runs that whole load whenever the map is empty, before it looks up an id.
 */
package com.ms.sdk.plugin.payment.manager;

import com.ms.sdk.base.custom.report.sdklog.SdkLogInfo;
import com.ms.sdk.base.custom.report.sdklog.SdkLogUtils;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsFileUtil;
import com.ms.sdk.plugin.payment.bean.AllProduct;
import com.ms.sdk.plugin.payment.bean.Product;
import com.ms.sdk.plugin.payment.data.UrlConsts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>Description</b>  product 数据管理类 <br/>
 */
public class ProductManager {
    /**
     * Relative path used for both reading and saving; the cache holds the raw response text, so
     * the same AllProduct parse works on either source.
     */
    private static final String productsFilePath = "file/products";
    // 数据map 键值product_id
    private static Map<String, Product> productMap = new HashMap<>();

    public static void getProductsFromServer() {
        // 从缓存文件获取数据
        String json = MsFileUtil.readMsFile2String(ApplicationCache.get(), productsFilePath);
        // Stays empty when the cache file has no content or parses to null, and then no
        // productsJsonMd5 parameter is sent.
        String md5 = "";

        if (!TextUtils.isEmpty(json)) {
            AllProduct products = MSGson.newGson().fromJson(json, AllProduct.class);

            if (products != null) {
                md5 = products.getProductsJsonMd5();
                savaToMap(products.getProductList());
            }
        }

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(md5)) {
            // 不为空则带上 md5 参数
            params.put("productsJsonMd5", md5);
        }
        SdkLogInfo info = new SdkLogInfo("mssdk_pay", "products_request", md5, "");
        SdkLogUtils.info(info);
        MsRequest.get(ApplicationCache.get(), UrlConsts.KAPI_PAYMENT_GET_PRODUCTS, params, new MsRequestCallback() {

            @Override
            public void onSuccess(int code, String msg, Object data) {
                // String.valueOf(data) is used for both the parse and the save, so the cache file
                // holds exactly the text that was parsed.
                AllProduct products = MSGson.newGson().fromJson(String.valueOf(data), AllProduct.class);
                if (products != null) {
                    MsFileUtil.saveFileFromString(ApplicationCache.get(), productsFilePath, String.valueOf(data));
                    savaToMap(products.getProductList());
                }
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
            }
        });
    }

    /**
     * 产品列表保存数据到内存的map中
     *
     * @param productList 产品列表
     */
    static void savaToMap(List<Product> productList) {
        // Clearing first makes each call a replacement, not a merge: a null list leaves the map
        // empty, and a later product with a duplicate id overwrites the earlier one.
        productMap.clear();

        if (productList != null) {
            for (Product prod : productList) {
                productMap.put(prod.getProductId(), prod);
            }
        }
    }

    /**
     * 获取 product 对象
     *
     * @param product_id 产品id
     * @return product 对象 为 null 表示没有该product
     */
    public static Product getProductInfo(String product_id) {
        // map 为空的时候重新尝试获取数据
        if (productMap.isEmpty()) {
            getProductsFromServer();
        }

        // Lookup sees whatever the map holds at this point, including what the synchronous
        // cache-file read above put in; an unknown id gives null.
        if (productMap.containsKey(product_id)) {
            return productMap.get(product_id);
        }

        return null;
    }

}
