// Stand-in for JsBridge's BridgeWebViewClient (see BridgeWebView.java): takes the bridge's
// msbridge:// navigations and injects the page-side msBridge script when a page finishes.
package com.ms.sdk.base.agentweb.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private static final String SCRIPT = "javascript:(function(){if(window.msBridge)return;var cbs={},n=0;"
            + "window.msBridge={call:function(name,data,cb){var id='cb'+(n++);if(cb)cbs[id]=cb;"
            + "var f=document.createElement('iframe');f.style.display='none';f.src='" + BridgeWebView.SCHEME
            + "'+name+'?callbackId='+id+'&data='+encodeURIComponent(data==null?'':data);"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.remove();},0);},"
            + "reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};})();";

    private final BridgeWebView mWebView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            mWebView.dispatch(url);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mWebView.loadUrl(SCRIPT);
    }
}
