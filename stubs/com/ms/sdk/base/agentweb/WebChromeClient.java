// Stand-in for AgentWeb's WebChromeClient (see AgentWeb.java): load progress moves the indicator line.
package com.ms.sdk.base.agentweb;

import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb mAgentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mAgentWeb != null) {
            mAgentWeb.onProgress(newProgress);
        }
    }
}
