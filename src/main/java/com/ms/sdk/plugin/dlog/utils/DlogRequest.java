/*
 * Builds OkHttp requests for dlog and sends them asynchronously with the client from OkHttpUtils.
 * post sends the body as JSON, and get appends the map as query parameters. Both hand the request
 * to send, which turns the response into exactly one callback call.
 */
package com.ms.sdk.plugin.dlog.utils;

import android.content.Context;

import com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy.OkHttpUtils;
import com.ms.sdk.plugin.dlog.callback.DlogCallBack;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP for dlog: the callback gets the body of a 2xx answer, else the status or -1, on the
 * network thread.
 */
public class DlogRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void post(Context context, String url, String body, DlogCallBack callBack) {
        send(url, new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build(), callBack);
    }

    public static void get(Context context, String url, Map<String, String> params, DlogCallBack<String> callBack) {
        // addQueryParameter encodes each key and value; a null map leaves the URL as it is.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        send(url, new Request.Builder().url(builder.build()).build(), callBack);
    }

    private static void send(final String url, Request request, final DlogCallBack callBack) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An I/O failure, such as no connection, gives code -1 with the exception text as
                // the message and null data.
                callBack.onFail(-1, e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so a non-2xx failure also
                // carries the server's text as its message.
                String text = response.body().string();
                if (response.isSuccessful()) {
                    // Success passes the request URL, not a status message, as the first argument.
                    callBack.onSuccess(url, text);
                } else {
                    callBack.onFail(response.code(), text, null);
                }
            }
        });
    }
}
