// Stand-in for AgentWeb's WebView (see AgentWeb.java): a plain android.webkit.WebView.
package com.ms.sdk.base.agentweb;

import android.content.Context;
import android.webkit.WebView;

public class AgentWebView extends WebView {
    public AgentWebView(Context context) {
        super(context);
    }
}
