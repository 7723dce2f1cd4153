// Stand-in for the AgentWeb library (repackaged under com.ms.sdk.base.agentweb): only the members
// MsWebDialog calls, on android.webkit.WebView. It puts the WebView with a progress line into the
// given parent, applies the settings and clients, shows the error layout when the main page fails
// and hands the back key to the WebView history.
package com.ms.sdk.base.agentweb;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {
    /**
     * Only STRICT_CHECK exists in this stub; the AgentWeb library's SecurityType also has
     * DEFAULT_CHECK.
     */
    public enum SecurityType { STRICT_CHECK }

    private final Builder mBuilder;
    private final WebView mWebView;
    private final FrameLayout mFrame;
    private View mIndicator;
    private View mErrorView;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    private AgentWeb(Builder b) {
        mBuilder = b;
        mWebView = b.webView != null ? b.webView : new AgentWebView(b.activity);
        mFrame = new FrameLayout(b.activity);
        mFrame.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (b.indicatorHeight > 0) {
            mIndicator = new View(b.activity);
            mIndicator.setBackgroundColor(b.indicatorColor);
            mIndicator.setPivotX(0);
            int px = (int) (b.indicatorHeight * b.activity.getResources().getDisplayMetrics().density + 0.5f);
            mFrame.addView(mIndicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px, Gravity.TOP));
        }
        b.parent.addView(mFrame, b.layoutParams);
        if (b.settings != null) {
            b.settings.toSetting(mWebView);
            if (b.settings instanceof AbsAgentWebSettings) {
                ((AbsAgentWebSettings) b.settings).bindAgentWebSupport(this);
            }
        }
        if (b.webViewClient != null) {
            b.webViewClient.mAgentWeb = this;
            mWebView.setWebViewClient(b.webViewClient);
        }
        if (b.webChromeClient != null) {
            b.webChromeClient.mAgentWeb = this;
            mWebView.setWebChromeClient(b.webChromeClient);
        }
    }

    /**
     * Does nothing in this stub and returns the same object, because all setup already ran in the
     * constructor; in AgentWeb, createAgentWeb() and ready() return a PreAgentWeb that finishes
     * setup before go(url).
     */
    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        if (url != null && url.length() > 0) {
            mWebView.loadUrl(url);
        }
        return this;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    /** Back goes through the page history; other keys are not handled here. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    void onProgress(int progress) {
        if (mIndicator != null) {
            mIndicator.setScaleX(progress / 100f);
            mIndicator.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    void onMainFrameError() {
        if (mBuilder.errorLayout == 0) {
            return;
        }
        if (mErrorView == null) {
            mErrorView = LayoutInflater.from(mBuilder.activity).inflate(mBuilder.errorLayout, mFrame, false);
            View click = mBuilder.errorClickId == -1 ? mErrorView : mErrorView.findViewById(mBuilder.errorClickId);
            click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorView.setVisibility(View.GONE);
                    mWebView.reload();
                }
            });
            mFrame.addView(mErrorView);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    public class WebLifeCycle {
        public void onDestroy() {
            mWebView.stopLoading();
            mBuilder.parent.removeView(mFrame);
            mWebView.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private int indicatorColor;
        private int indicatorHeight;
        private IAgentWebSettings settings;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;
        private WebView webView;
        private int errorLayout;
        private int errorClickId;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.layoutParams = lp;
            return this;
        }

        public Builder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeight = heightDp;
            return this;
        }

        public Builder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        /**
         * The type is ignored in this stub, whereas AgentWeb keeps it as its security setting.
         */
        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setMainFrameErrorView(int layoutRes, int clickId) {
            this.errorLayout = layoutRes;
            this.errorClickId = clickId;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
