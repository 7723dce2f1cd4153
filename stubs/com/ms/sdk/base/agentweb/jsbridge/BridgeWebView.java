// Stand-in for JsBridge's BridgeWebView (repackaged under com.ms.sdk.base.agentweb.jsbridge), on
// android.webkit.WebView. The page calls msBridge.call(name, data, callback) (script injected by
// BridgeWebViewClient), which navigates a hidden frame to msbridge://<name>?callbackId=..&data=..;
// the named handler (else the default one) answers and the answer goes back through
// msBridge.reply(callbackId, answer).
package com.ms.sdk.base.agentweb.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String SCHEME = "msbridge://";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private BridgeHandler mDefaultHandler;

    public BridgeWebView(Context context) {
        super(context);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        mHandlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    void dispatch(String url) {
        Uri uri = Uri.parse(url);
        final String callbackId = uri.getQueryParameter("callbackId");
        BridgeHandler handler = mHandlers.get(uri.getHost());
        if (handler == null) {
            handler = mDefaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(uri.getQueryParameter("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                final String js = "javascript:msBridge.reply(" + JSONObject.quote(String.valueOf(callbackId))
                        + "," + JSONObject.quote(data == null ? "" : data) + ")";
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(js);
                    }
                });
            }
        });
    }
}
