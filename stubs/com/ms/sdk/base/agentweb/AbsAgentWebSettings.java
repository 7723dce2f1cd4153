// Stand-in for AgentWeb's base settings (see AgentWeb.java): subclasses set the WebView up and are
// handed the AgentWeb they serve.
package com.ms.sdk.base.agentweb;

import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {
    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        return this;
    }
}
