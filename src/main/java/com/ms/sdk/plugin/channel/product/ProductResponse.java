package com.ms.sdk.plugin.channel.product;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The channel's product for an order, the first entry of the order's productResponseList
 * (a JSON array of {"channelProductId": ...}).
 */
public class ProductResponse {

    private String channelProductId;

    public static ProductResponse createFromString(String productResponseList) throws JSONException {
        ProductResponse response = new ProductResponse();
        response.channelProductId = new JSONArray(productResponseList).getJSONObject(0).getString("channelProductId");
        return response;
    }

    public String getChannelProductId() {
        return channelProductId;
    }
}
