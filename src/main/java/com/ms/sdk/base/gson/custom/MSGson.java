/*
 * Gson factories: a plain default one, and one with the given type adapter factories registered in
 * argument order.
 */
package com.ms.sdk.base.gson.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;

/**
 * The SDK's Gson instances.
 */
public class MSGson {

    /**
     * Returns a new instance on each call; MsRequest.parse creates one per response.
     */
    public static Gson newGson() {
        return new Gson();
    }

    public static Gson newCustomizeGson(TypeAdapterFactory... factories) {
        GsonBuilder builder = new GsonBuilder();
        for (TypeAdapterFactory factory : factories) {
            builder.registerTypeAdapterFactory(factory);
        }
        return builder.create();
    }
}
