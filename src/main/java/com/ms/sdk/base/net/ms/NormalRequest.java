/*
 * Fetches a URL with GET through the shared OkHttp client and hands the body text to an
 * MsStringCallBack. The call is enqueued, so get returns at once. The result and the errors
 * handled here are posted to the main thread, and error wraps each error in a BasicException.
 */
package com.ms.sdk.base.net.ms;

import android.content.Context;

import com.ixlavik.zenvidex.utilities.basic.net.okhttp.exception.BasicException;
import com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy.OkHttpUtils;
import com.ms.sdk.base.net.ms.callback.MsStringCallBack;
import com.ms.sdk.base.utils.MsThreadUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain GET of a file: the body text, on the main thread.
 */
public class NormalRequest {

    public static void get(Context context, String url, Map<String, String> params, final MsStringCallBack callBack) {
        HttpUrl httpUrl = MsRequest.url(url, params);
        // MsRequest.url gives null for a URL it can't build. The callback then gets CODE_NET_ERROR
        // and no request is sent.
        if (httpUrl == null) {
            error(callBack, MsRequest.CODE_NET_ERROR, "bad url: " + url);
            return;
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callBack, MsRequest.CODE_NET_ERROR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status is checked, so a failed response's body
                    // is consumed too; finally closes the response whichever branch ran.
                    final String content = response.body().string();
                    // For a non-2xx status the error code is the HTTP status, e.g. 404 reaches
                    // onError as code 404 with text "HTTP 404".
                    if (!response.isSuccessful()) {
                        error(callBack, response.code(), "HTTP " + response.code());
                        return;
                    }
                    MsThreadUtil.postMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id passed here is always 0.
                            callBack.onResponse(content, 0);
                        }
                    });
                } catch (IOException e) {
                    error(callBack, MsRequest.CODE_NET_ERROR, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Builds the BasicException from code and desc and delivers it on the main thread, repeating
     * code as the second argument.
     */
    private static void error(final MsStringCallBack callBack, final int code, final String desc) {
        MsThreadUtil.postMainThread(new Runnable() {
            @Override
            public void run() {
                callBack.onError(new BasicException(code, desc), code);
            }
        });
    }
}
