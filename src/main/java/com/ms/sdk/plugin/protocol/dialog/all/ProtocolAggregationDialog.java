/*
 * Full-screen dialog that shows one of three agreement documents in a WebView, with a tab bar to
 * switch between them. beginTask stores the task, whose code chooses the tab highlighted at first,
 * then builds the views and shows the window. It then starts a ProtocolAggregationPresenter with
 * the same code, and the presenter hands HTML to setProtocol. A tab click asks the presenter for
 * that document and restyles the tabs. The close button reports a -13005 "back" result through the
 * "agreement" one-time callback and dismisses. Loading-bar and toast callbacks complete the
 * presenter contract.
 */
package com.ms.sdk.plugin.protocol.dialog.all;

import static com.ms.sdk.base.utils.ResourceToolsUtils.getid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.plugin.protocol.dialog.base.BaseDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;
import com.ms.sdk.plugin.protocol.dialog.helper.OneTimeResultCallbackMap;
import com.ms.sdk.plugin.protocol.dialog.helper.PluginResultBean;
import com.ms.sdk.utils.ScreenUtils;

public class ProtocolAggregationDialog extends BaseDialog<NormalTask> implements IProtocolAggregationContract.ProtocolAggregationView, View.OnClickListener {
    private static final String TAG = "ProtocolAggregationDialog";
    /**
     * These tab codes go to the presenter, setTabStyle and tabSmoothScrollTo, and match the task
     * code given at start.
     */
    private static final int TYPE_USER = 1;
    private static final int TYPE_PRIVACY = 2;
    private static final int TYPE_CHILD_PRIVACY = 3;
    private Context context;
    private IProtocolAggregationContract.ProtocolAggregationPresenter protocolAggregationPresenter;
    private NormalTask mTask;
    
    private WebView webView;
    private LinearLayout tabUserLayout;
    private LinearLayout tabPrivacyLayout;
    private LinearLayout tabChildPrivacyLayout;
    private TextView tabUserText;
    private TextView tabPrivacyText;
    private TextView tabChildPrivacyText;
    private View tabUserIndicator;
    private View tabPrivacyIndicator;
    private View tabChildPrivacyIndicator;
    /**
     * Stays null when not in portrait or when the lookup fails; tab scrolling is then skipped.
     */
    private HorizontalScrollView tabScrollView;

    public ProtocolAggregationDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void beginTask(NormalTask task) {
        mTask = task;
        initView();
        show();
        // The presenter starts after initView and show, so setProtocol already has a configured
        // WebView to load into.
        new ProtocolAggregationPresenter(this, task.getCode()).start();
    }

    private void initView() {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_login_ledou_ui_dialog_protocol_aggregation"));
        findViewById(getid("ms_ibtn_protocol_aggregation_close")).setOnClickListener(this);

        webView = findViewById(getid("ms_wb_protocol_aggregation"));
        tabUserLayout = findViewById(getid("ms_tab_layout_one"));
        tabUserLayout.setOnClickListener(this);
        tabPrivacyLayout = findViewById(getid("ms_tab_layout_two"));
        tabPrivacyLayout.setOnClickListener(this);
        tabChildPrivacyLayout = findViewById(getid("ms_tab_layout_four"));
        tabChildPrivacyLayout.setOnClickListener(this);

        tabUserText = findViewById(getid("ms_tab_text_one"));
        tabPrivacyText = findViewById(getid("ms_tab_text_two"));
        tabChildPrivacyText = findViewById(getid("ms_tab_text_four"));

        tabUserIndicator = findViewById(getid("ms_tab_indicator_one"));
        tabPrivacyIndicator = findViewById(getid("ms_tab_indicator_two"));
        tabChildPrivacyIndicator = findViewById(getid("ms_tab_indicator_four"));

        // Only the user and privacy tab titles get fake-bold text; the child privacy title keeps
        // its normal weight.
        TextPaint paintOne = tabUserText.getPaint();
        paintOne.setFakeBoldText(true);

        TextPaint paintTwo = tabPrivacyText.getPaint();
        paintTwo.setFakeBoldText(true);

        // The horizontal tab scroller only exists in the portrait layout
        if (ScreenUtils.isPortrait()) {
            // The cast sits in the try, so a failing lookup leaves tabScrollView null instead of
            // crashing the dialog.
            try {
                tabScrollView = (HorizontalScrollView) findViewById(getid("ms_tab_scroll"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs after the scroll view lookup because setTabStyle calls tabSmoothScrollTo,
        // which checks that field. It also relies on mTask having been set in beginTask before
        // initView.
        setTabStyle(mTask.getCode());

        initWeb();
    }

    private void initWeb() {
        WebSettings settings = webView.getSettings();
        // JavaScript, a wide viewport and overview mode let the HTML scale to the view width.
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Cached copies are used whenever present, even if expired; the network is used only for
        // resources not in the cache.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MSLog.d(TAG, "\u5f00\u59cb\u52a0\u8f7d");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MSLog.d(TAG, "\u52a0\u8f7d\u7ed3\u675f");
                // After a 200 ms delay the page scrolls back to the top, so a newly loaded
                // document does not keep the earlier scroll offset.
                webView.postDelayed(() -> {
                    // Return to the top once the page has loaded
                    webView.scrollTo(0, 0);
                }, 200);
            }

            // Keep navigation inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MSLog.d(TAG, "Url\uff1a" + url);
                // Loading the URL here and returning true keeps link taps inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                MSLog.d(TAG, "newProgress\uff1a" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MSLog.d(TAG, "\u6807\u9898\uff1a" + title);
            }
        });
    }

    /**
     * Highlights the selected tab.
     *
     * @param tabType 1 user agreement, 2 privacy policy, 3 child privacy policy
     */
    private void setTabStyle(int tabType) {
        // All three tabs are first reset to a hidden indicator and gray text. A type of 1, 2 or 3
        // then highlights exactly one tab; any other value, such as 0, leaves all three unselected
        // and does not scroll.
        tabUserIndicator.setVisibility(View.GONE);
        tabPrivacyIndicator.setVisibility(View.GONE);
        tabChildPrivacyIndicator.setVisibility(View.GONE);
        tabUserText.setTextColor(getResColor(getContext(), ResourceToolsUtils.getColor("ms_sdk_color_c2_gray")));
        tabPrivacyText.setTextColor(getResColor(getContext(), ResourceToolsUtils.getColor("ms_sdk_color_c2_gray")));
        tabChildPrivacyText.setTextColor(getResColor(getContext(), ResourceToolsUtils.getColor("ms_sdk_color_c2_gray")));
        if (tabType == TYPE_USER) {
            tabUserIndicator.setVisibility(View.VISIBLE);
            tabUserText.setTextColor(getResColor(getContext(), ResourceToolsUtils.getColor("ms_sdk_color_c12_blue")));
            tabSmoothScrollTo(1);
        } else if (tabType == TYPE_PRIVACY) {
            tabPrivacyIndicator.setVisibility(View.VISIBLE);
            tabPrivacyText.setTextColor(getResColor(getContext(), ResourceToolsUtils.getColor("ms_sdk_color_c12_blue")));
            tabSmoothScrollTo(2);
        } else if (tabType == TYPE_CHILD_PRIVACY) {
            tabChildPrivacyIndicator.setVisibility(View.VISIBLE);
            tabChildPrivacyText.setTextColor(getResColor(getContext(), ResourceToolsUtils.getColor("ms_sdk_color_c12_blue")));
            tabSmoothScrollTo(3);
        }
    }

    /**
     * Context.getColor exists from API 23 (M); older versions fall back to the deprecated
     * Resources.getColor.
     */
    int getResColor(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        } else {
            return context.getResources().getColor(colorId);
        }
    }

    /**
     * Scrolls the tab bar so the selected tab is visible.
     *
     * @param selectIndex tab type
     */
    private void tabSmoothScrollTo(final int selectIndex) {
        // Nothing is scrolled when the scroll view was not found, as in landscape.
        if (tabScrollView == null) return;
        // Delayed so the tab layout has been measured
        MsThreadUtil.postDelayedMainThread(new Runnable() {
            @Override
            public void run() {
                // The user tab scrolls the bar back to x 0. The other tabs scroll to their
                // layout's left edge; for example, a privacy tab whose left is 320 px brings the
                // bar to offset 320.
                switch (selectIndex) {
                    case TYPE_USER:
                        tabScrollView.smoothScrollTo(0, 0);
                        break;
                    case TYPE_PRIVACY:
                        tabScrollView.smoothScrollTo(tabPrivacyLayout.getLeft(), 0);
                        break;
                    case TYPE_CHILD_PRIVACY:
                        tabScrollView.smoothScrollTo(tabChildPrivacyLayout.getLeft(), 0);
                        break;
                }
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == getid("ms_ibtn_protocol_aggregation_close")) {
            // -13005 "back" is this dialog's only result, and it goes to the "agreement" key, not
            // the "protocol" key that ProtocolAssembler uses.
            OneTimeResultCallbackMap.get("agreement").onFinish(new PluginResultBean(-13005, "back",null));
            dismiss();
        } else if (id == getid("ms_tab_layout_one")) {
            // The presenter is asked for the new document before the tabs are restyled. This
            // relies on setPresenter having stored a presenter before any tab click.
            protocolAggregationPresenter.selectProtocol(TYPE_USER);
            setTabStyle(TYPE_USER);
        } else if (id == getid("ms_tab_layout_two")){
            protocolAggregationPresenter.selectProtocol(TYPE_PRIVACY);
            setTabStyle(TYPE_PRIVACY);
        } else if (id == getid("ms_tab_layout_four")) {
            protocolAggregationPresenter.selectProtocol(TYPE_CHILD_PRIVACY);
            setTabStyle(TYPE_CHILD_PRIVACY);
        }
    }

    @Override
    public void show() {
        super.show();
        // The attributes are read after super.show() so they apply to the shown window, which is
        // then centred and stretched to fill the screen.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setBottom(28);
        getWindow().getDecorView().setTop(28);
        getWindow().getDecorView().setLeft(28);
        getWindow().getDecorView().setRight(28);
        getWindow().setAttributes(params);
    }

    @Override
    public void showLoadingBar() {
        LoadingDialogUtil.getInstance().showLoadingBar(context);
    }

    @Override
    public void closeLoadingBar() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }

    @Override
    public void showTips(String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setProtocol(String content) {
        // With no base URL, the HTML is loaded as plain data, so relative links inside it have no
        // server to resolve against.
        webView.loadDataWithBaseURL(null, content,"text/html", "UTF-8", null);
    }

    @Override
    public void setPresenter(IProtocolAggregationContract.ProtocolAggregationPresenter protocolAggregationPresenter) {
        this.protocolAggregationPresenter = protocolAggregationPresenter;
    }
}
