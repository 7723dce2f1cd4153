package com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient the SDK shares (ImageLoader fetches through it).
 */
public class OkHttpUtils {

    private static final OkHttpUtils INSTANCE = new OkHttpUtils();

    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    public static OkHttpUtils getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
