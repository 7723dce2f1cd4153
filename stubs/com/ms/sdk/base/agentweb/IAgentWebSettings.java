// Stand-in for AgentWeb's settings interface (see AgentWeb.java): applies settings to a WebView.
package com.ms.sdk.base.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);
}
