// Stand-in for AgentWeb's WebViewClient (see AgentWeb.java): a main-page load error shows the
// AgentWeb error layout.
package com.ms.sdk.base.agentweb;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb mAgentWeb;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mAgentWeb != null) {
            mAgentWeb.onMainFrameError();
        }
    }
}
