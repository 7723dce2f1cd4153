/*
 * Shows a web page in a full-window dialog with close, back, forward and refresh buttons, with an
 * optional JavaScript bridge. A caller goes through the Builder, which creates the dialog and its
 * WebView at once. The caller then sets the address, finish address, control callback and bridge
 * handlers before showWeb, and onCreate wraps that WebView in AgentWeb and loads the address. The
 * back and forward buttons follow an address list kept by MyWebBackForwardList rather than the
 * WebView's own history; onPageFinished fills that list after a background request for each page.
 * The host activity must forward activity and permission results so file choosing can finish.
 */
package com.ms.sdk.baseview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ms.sdk.base.agentweb.AbsAgentWebSettings;
import com.ms.sdk.base.agentweb.AgentWeb;
import com.ms.sdk.base.agentweb.AgentWebView;
import com.ms.sdk.base.agentweb.IAgentWebSettings;
import com.ms.sdk.base.agentweb.WebChromeClient;
import com.ms.sdk.base.agentweb.WebViewClient;
import com.ms.sdk.base.agentweb.jsbridge.BridgeHandler;
import com.ms.sdk.base.agentweb.jsbridge.BridgeWebView;
import com.ms.sdk.base.agentweb.jsbridge.BridgeWebViewClient;
import com.ms.sdk.base.agentweb.jsbridge.CallBackFunction;
import com.ms.sdk.base.agentweb.jsbridge.DefaultHandler;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.baseview.help.MsUIAdapterHelp;
import com.ms.sdk.baseview.help.MsWebFileChooserHelp;
import com.ms.sdk.baseview.impl.MsWebControlImpl;
import com.ms.sdk.baseview.impl.MsWebJsBridgeImpl;
import com.ms.sdk.utils.ThreadUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MsWebDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "MsWebDialog";
    private FrameLayout mContainer;

    private ImageView mIvLast;
    private ImageView mIvNext;

    private AgentWeb mAgentWeb;
    /**
     * Set by the Builder before the dialog exists: an AgentWebView by default, replaced by a
     * BridgeWebView in useJsBridge, and cleared by dismiss.
     */
    private WebView mWebView;

    /**
     * Set only by useJsBridge; page events reach it only while isJsBridge is also true.
     */
    private BridgeWebViewClient mBridgeWebViewClient;
    /**
     * Replaced on every file chooser request, so activity and permission results go to the latest
     * helper; null until the first request.
     */
    private MsWebFileChooserHelp msWebFileChooserHelp;

    /**
     * Address history behind the back and forward buttons, kept apart from the WebView's own
     * history.
     */
    private MyWebBackForwardList myWebBackForwardList;
    private Builder mBuilder;
    private Activity mContext;
    private MsUIAdapterHelp msUIAdapterHelp;

    private MsWebDialog(Activity context, Builder builder) {
        // The theme is looked up by name at run time; getIdentifier returns 0 when no such style
        // exists, and the Dialog then falls back to its default theme.
        super(context, context.getResources().getIdentifier("MsTransparentDialogStyle", "style", context.getPackageName()));
        this.mContext = context;
        this.mBuilder = builder;
        myWebBackForwardList = new MyWebBackForwardList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_webview_dialog"));
        // Set after setContentView so the window fills the screen in both directions instead of
        // wrapping the layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        processHardwareAccelerated();
        initView();
    }

    /**
     * Must run after the Builder has set mWebView and before initView hands it to AgentWeb, so it
     * reads the WebView before it is placed in the container. When the WebView reports no hardware
     * acceleration, the dialog window gets the flag. Any exception is logged at debug level and
     * leaves the window flags as they were.
     */
    private void processHardwareAccelerated() {
        try {
            final Window window = getWindow();
            MSLog.i(TAG, "dialog windows : " + window);
            boolean isHardwareAccelerated = mWebView.isHardwareAccelerated();
            MSLog.i(TAG, "is Webview isHardwareAccelerated (dialog): " + isHardwareAccelerated);
            //WebView 未启用硬件加速时，为窗口开启硬件加速
            if(isHardwareAccelerated == false){
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            MSLog.d(TAG, "windows exception (dialog): " + e.toString());
        }
    }

    /**
     * Wires the four buttons to onClick, then builds AgentWeb around the Builder's WebView inside
     * the container and starts loading mUrl. The settings, WebView client and chrome client come
     * from the factory methods below.
     */
    private void initView() {
        mContainer = (FrameLayout) findViewById(ResourceToolsUtils.getid("content_layout"));
        findViewById(ResourceToolsUtils.getid("iv_close")).setOnClickListener(this);
        mIvLast = (ImageView) findViewById(ResourceToolsUtils.getid("iv_left"));
        mIvLast.setOnClickListener(this);
        mIvNext = (ImageView) findViewById(ResourceToolsUtils.getid("iv_right"));
        mIvNext.setOnClickListener(this);
        findViewById(ResourceToolsUtils.getid("iv_refresh")).setOnClickListener(this);

        mAgentWeb = AgentWeb.with(mContext)
                .setAgentWebParent(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#2469F2"), 2)
                .setAgentWebWebSettings(getSettings())
                .setWebViewClient(getWebViewClient())
                .setWebChromeClient(getWebChromeClient())
                .setWebView(mWebView)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(ResourceToolsUtils.getLayout("ms_sdk_webview_error_layout"), -1)
                .createAgentWeb()
                .ready()
                .go(mBuilder.mUrl);

        // Created after loading starts; onStart needs it, and onCreate runs before onStart, so it
        // is set by then.
        msUIAdapterHelp = new MsUIAdapterHelp(mContext);
        msUIAdapterHelp.softInputProc(mContainer);
    }
    @Override
    public void onClick(View v) {
        // Button ids are looked up by resource name on each click and compared with the clicked
        // view's id.
        int id = v.getId();
        if (id == ResourceToolsUtils.getid("iv_close")) {
            if(mBuilder.mImpl !=null){
                mBuilder.mImpl.close();
            }
            dismiss();
        }
        else if (id == ResourceToolsUtils.getid("iv_left")) {
            // The local list decides whether a move is possible, and the control callback hears of
            // it only when an address is actually loaded.
            if (myWebBackForwardList.canGoBack()) {
                // goBack only loads the previous address; currentIndex moves later, when that page
                // finishes and setCurrentItem matches it. Example: with [A, B] at index 1, this
                // loads A, and A's onPageFinished sets the index to 0.
                myWebBackForwardList.goBack();
                if(mBuilder.mImpl !=null){
                    mBuilder.mImpl.goBack();
                }
            }

        }
        else if (id == ResourceToolsUtils.getid("iv_right")) {
            if (myWebBackForwardList.canGoForward()) {
                myWebBackForwardList.goForward();
                if(mBuilder.mImpl != null){
                    mBuilder.mImpl.goForward();
                }
            }
        }
        else if (id == ResourceToolsUtils.getid("iv_refresh")) {
            // A reloaded page finishes with an address equal to currentItem, so onPageFinished
            // does not add it to the list again.
            mWebView.reload();
            if(mBuilder.mImpl !=null){
                mBuilder.mImpl.refresh();
            }
        }
    }

    /**
     * Rejects a null activity. Each call makes a new Builder, and with it a new dialog and
     * WebView.
     */
    public static Builder with(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity can not be null .");
        }
        return new Builder(activity);
    }

    /**
     * Returns the dialog itself so a caller holding it can forward onActivityResult and
     * onRequestPermissionsResult.
     */
    public MsWebDialog showWeb() {
        super.show();
        return this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts, so the chosen window mode is applied again whenever it
        // is shown.
        if(mBuilder.isFullScreen){
            msUIAdapterHelp.setFullScreen(getWindow());
        }else{
            msUIAdapterHelp.adapterBar(getWindow());
        }
    }

    /**
     * Releases the WebView lifecycle and clears mAgentWeb and mWebView. A second dismiss has
     * nothing left to release. After this, onKeyDown and refresh have no AgentWeb or WebView to use.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if(mAgentWeb != null){
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        // Clearing mWebView lets a pending onPageFinished update see that the dialog is gone and
        // skip its work.
        mAgentWeb = null;
        mWebView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets each key first; only keys it does not handle fall through to the Dialog's
        // own handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the settings AgentWeb applies to the WebView. toSetting sets the flags below, then
     * passes the WebView on to the base class's toSetting.
     */
    public IAgentWebSettings getSettings() {
        return new AbsAgentWebSettings() {
            // Filled by bindAgentWebSupport; nothing in this object reads it.
            private AgentWeb mAgentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.mAgentWeb = agentWeb;
            }

            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setDomStorageEnabled(true);
                // Plain file access stays on. Scripts loaded from file addresses may reach neither
                // other file addresses nor any other origin.
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setBlockNetworkImage(false);

                return super.toSetting(webView);
            }
        };
    }

    private WebViewClient getWebViewClient(){
        return new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                MSLog.d(TAG, "shouldOverrideUrlLoading:" + request.getUrl().toString());
                // A finish address, once set, is matched as a substring. It closes the dialog only
                // when a control callback is set too. Otherwise the address loads like any other page.
                if(!mBuilder.mFinishUrl.isEmpty() && request.getUrl().toString().contains(mBuilder.mFinishUrl) && mBuilder.mImpl != null){
                    mBuilder.mImpl.autoClose();
                    dismiss();
                    return true;
                }
                // With the bridge on, every address that is not a finish address goes to the
                // bridge client. Its answer is returned as is, without asking the base client.
                if (mBuilder.isJsBridge && mBridgeWebViewClient != null){
                    return mBridgeWebViewClient.shouldOverrideUrlLoading(view, request);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MSLog.d(TAG, "shouldOverrideUrlLoading:" + url );
                if(!mBuilder.mFinishUrl.isEmpty() && url.contains(mBuilder.mFinishUrl) && mBuilder.mImpl != null){
                    mBuilder.mImpl.autoClose();
                    dismiss();
                    return true;
                }
                if (mBuilder.isJsBridge && mBridgeWebViewClient != null){
                    return mBridgeWebViewClient.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                MSLog.d(TAG, "onPageStarted:" + url );

                super.onPageStarted(view, url, favicon);
                // The bridge client sees the page start after the base client.
                if(mBuilder.isJsBridge && mBridgeWebViewClient != null){
                    mBridgeWebViewClient.onPageStarted(view, url,favicon);
                }
            }

            // Each finished page is fetched again on the single-thread pool, and the buttons are
            // updated on the main thread once that request is over. The Callable always returns
            // true. Only an exception other than IOException or ClassCastException reaches
            // ExecutionException, and then the list, the buttons and the bridge are not updated
            // for that page.
            @Override
            public void onPageFinished(WebView view, final String url) {
                // 在后台线程请求页面，非 301 跳转且不在前后记录中的地址记为新条目
                FutureTask futureTask = new FutureTask(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        try {
                            // Requests the finished address again over a separate connection
                            // outside the WebView, only to read its status code; the body is not
                            // used.
                            URL pageUrl = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) pageUrl.openConnection();
                            int responseCode = connection.getResponseCode();
                            connection.disconnect();
                            // Only a 301 answer keeps an address out of the list; other redirects
                            // and error codes such as 404 are recorded like any page.
                            if(responseCode != HttpURLConnection.HTTP_MOVED_PERM){
                                // These three are read before setCurrentItem runs for this page,
                                // so currentItem is still the previous page. Example: with [A, B,
                                // C] at index 1, finishing C equals the next item and finishing A
                                // equals the last one, so moving with the buttons adds nothing.
                                if(!url.equals(myWebBackForwardList.getCurrentItem())
                                        && !url.equals(myWebBackForwardList.getLastItem())
                                        && !url.equals(myWebBackForwardList.getNextItem())){
                                    MSLog.d(TAG, "a new item:" + url);
                                    // New addresses are appended at the end even when the index is
                                    // not last. Example: with [A, B, C] at index 0 and no entry
                                    // contained in D, finishing D gives [A, B, C, D], and
                                    // setCurrentItem then moves the index to 3.
                                    myWebBackForwardList.add(url);
                                }
                            }
                        } catch (IOException | ClassCastException e) {
                            // An unreachable or non-HTTP page is not recorded, but the buttons
                            // and the bridge are still updated for it.
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                // The request is queued before the follow-up task below, on the same pool.
                ThreadUtils.getSinglePool().execute(futureTask);
                // Runs on the single-thread pool once the request is over, and hands the result to
                // the main thread, so the main thread never waits for the network.
                ThreadUtils.getSinglePool().execute(() -> view.post(() -> {
                    try {
                        Object result = futureTask.get();
                        // A dialog dismissed while the request ran has no page left to update.
                        if (result != null && mWebView != null) {
                            // The base client hears of the finish only here, after the request. It
                            // hears nothing when the dialog was dismissed in the meantime.
                            super.onPageFinished(view, url);
                            // Runs after any add above, so a newly appended address becomes
                            // current here.
                            myWebBackForwardList.setCurrentItem(url);

                            MSLog.d(TAG, "onPageFinished:" + url );
                            MSLog.d(TAG, "onPageFinished1:" + mWebView.canGoBack() + mWebView.canGoForward());
                            MSLog.d(TAG, "onPageFinished2:" + myWebBackForwardList.canGoBack() + myWebBackForwardList.canGoForward());

                            // The WebView's own history is copied only for these logs; the buttons
                            // below depend on the local list alone.
                            WebBackForwardList sysList = mWebView.copyBackForwardList();
                            for (int start = 0; start < sysList.getSize(); start++) {
                                MSLog.d(TAG,"sysList:"+ sysList.getItemAtIndex(start).getUrl());
                            }
                            for (int start = 0; start <myWebBackForwardList.size(); start++) {
                                MSLog.d(TAG,"myList:"+ myWebBackForwardList.get(start));
                            }

                            // A disabled button also stops taking clicks, and onClick checks the
                            // list again in any case.
                            if (myWebBackForwardList.canGoBack()) {
                                mIvLast.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_last")));
                                mIvLast.setClickable(true);
                            } else {
                                mIvLast.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_last_disable")));
                                mIvLast.setClickable(false);
                            }

                            if (myWebBackForwardList.canGoForward()) {
                                mIvNext.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_next")));
                                mIvNext.setClickable(true);
                            } else {
                                mIvNext.setImageDrawable(getContext().getResources().getDrawable(ResourceToolsUtils.getDrawable("ms_next_disable")));
                                mIvNext.setClickable(false);
                            }

                            // The bridge client gets the finish last, after the buttons are
                            // updated.
                            if(mBuilder.isJsBridge && mBridgeWebViewClient != null){
                                mBridgeWebViewClient.onPageFinished(view, url);
                            }
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }));
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // WebResourceError and its methods exist from Android M. The two error methods
                // split the callback by API level, so at any level only one of them reports to it.
                if(mBuilder.mImpl !=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    MSLog.d(TAG, "onReceivedError:" + error.getDescription());
                    mBuilder.mImpl.onError(error.getErrorCode(), error.getDescription().toString());
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logged at every API level, while the callback below fires only below M.
                MSLog.d(TAG, "onReceivedError:" + description );
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M && mBuilder.mImpl !=null){
                    mBuilder.mImpl.onError(errorCode, description);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }

    private WebChromeClient getWebChromeClient(){
        return new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                MSLog.d(TAG, "onProgressChanged:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MSLog.d(TAG, "onReceivedTitle:" + title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
                // A new helper is made for each request, and the field keeps the latest one for
                // the result forwarding below.
                msWebFileChooserHelp = new MsWebFileChooserHelp(mContext);
                return msWebFileChooserHelp.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        };
    }

    /**
     * 必须在onActivityResult中调用
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until a page has asked for a file chooser.
        if(msWebFileChooserHelp != null){
            msWebFileChooserHelp.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 必须在onRequestPermissionsResult中调用
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards to the same latest helper, and also does nothing before any chooser request.
        if(msWebFileChooserHelp != null){
            msWebFileChooserHelp.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Inner class: goBack and goForward load through the dialog's mWebView, so they must not run
     * after dismiss. Nothing in this file removes entries; setCurrentItem alone moves the index.
     */
    class MyWebBackForwardList extends ArrayList<String>{

        /**
         * Starts at 0. With an empty list, both canGoBack and canGoForward are false.
         */
        private int currentIndex;
        private String currentItem;

        /**
         * Null until the first page finishes.
         */
        public String getCurrentItem() {
            return currentItem;
        }

        /**
         * Matches by substring, and the longest matching entry wins (the last of equally long
         * ones), so an entry that is only a prefix of the address loses to the address itself.
         * Example: with [A, B, C] and a current address "B?x=1", the index becomes 1, so
         * canGoBack and canGoForward are both true. If no entry matches, the index is left
         * unchanged. currentItem must not be null.
         */
        public void setCurrentItem(String currentItem) {
            this.currentItem = currentItem;
            int matched = -1;
            for(int i=0;i<size();i++){
                if(currentItem.contains(get(i)) && get(i).length() >= matched){
                    currentIndex = i;
                    matched = get(i).length();
                }
            }
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        /**
         * Returns null at the first entry or on an empty list; getNextItem likewise returns null
         * at the last entry.
         */
        public String getLastItem(){
            if(this.size()>0 && currentIndex>0){
                return this.get(currentIndex -1);
            }
            return null;
        }
        public String getNextItem(){
            if(this.size()>0 && currentIndex<this.size() -1){
                return this.get(currentIndex + 1);
            }
            return null;
        }

        /**
         * Example: with three entries, index 0 allows only forward, index 1 allows both, and index
         * 2 allows only back.
         */
        public boolean canGoBack(){
            return currentIndex > 0;
        }
        public boolean canGoForward(){
            return currentIndex < this.size() -1;
        }
        /**
         * Loads the neighbouring address as a new page instead of stepping through WebView
         * history, so the WebView's own history keeps growing.
         */
        public void goBack(){
            if(this.size()>0 && currentIndex>0){
                mWebView.loadUrl(this.get(currentIndex -1));
            }
        }
        public void goForward(){
            if(this.size()>0 && currentIndex<this.size() -1){
                mWebView.loadUrl(this.get(currentIndex + 1));
            }
        }
    }


    public static class Builder {
        /**
         * Loaded by go in initView, so it must be set before showWeb.
         */
        private String mUrl = "";
        /**
         * While this stays empty, the finish check in shouldOverrideUrlLoading is skipped.
         */
        private String mFinishUrl = "";
        private boolean isJsBridge = false;
        /**
         * Full screen is the default; false makes onStart call adapterBar instead.
         */
        private boolean isFullScreen = true;
        private Activity mActivity;
        private MsWebDialog mMsWebDialog;
        /**
         * Optional. Every call site checks it for null, and the finish check needs it before it
         * closes the dialog.
         */
        private MsWebControlImpl mImpl;

        public Builder(Activity activity) {
            this.mActivity = activity;
            // The dialog and a default AgentWebView exist as soon as the Builder is made. The
            // setters only fill fields that the dialog reads when it is shown.
            mMsWebDialog = new MsWebDialog(mActivity, this);
            mMsWebDialog.mWebView = new AgentWebView(mActivity);
        }

        public Builder setFullScreen(boolean fullScreen){
            this.isFullScreen = fullScreen;
            return this;
        }

        public Builder setUrl(String url){
            this.mUrl = url;
            return this;
        }

        public Builder setFinishUrl(String finishUrl){
            this.mFinishUrl = finishUrl;
            return this;
        }
        public Builder setControlCallback(MsWebControlImpl impl){
            this.mImpl = impl;
            return this;
        }

        /**
         * Must come before registerHandler. Each call swaps in a new BridgeWebView, so handlers
         * registered on an earlier one do not carry over.
         */
        public Builder useJsBridge(){
            isJsBridge = true;
            mMsWebDialog.mWebView = new BridgeWebView(mActivity);
            mMsWebDialog.mBridgeWebViewClient = new BridgeWebViewClient((BridgeWebView) mMsWebDialog.mWebView);
            ((BridgeWebView) mMsWebDialog.mWebView).setDefaultHandler(new DefaultHandler());

            return this;
        }
        /**
         * Before useJsBridge this only logs and registers nothing. The handler name is passed on
         * with the data, so one MsWebJsBridgeImpl can serve several names.
         */
        public Builder registerHandler(final String handlerName, final MsWebJsBridgeImpl msWebJsBridge){
            if(isJsBridge){
                ((BridgeWebView) mMsWebDialog.mWebView).registerHandler(handlerName, new BridgeHandler() {
                    @Override
                    public void handler(String data, final CallBackFunction callBackFunction) {
                        // The page's callback receives whatever string the implementation hands to
                        // onCallBack.
                        msWebJsBridge.handler(handlerName, data, new MsWebJsBridgeImpl.MsWebCallback() {
                            @Override
                            public void onCallBack(String data) {
                                callBackFunction.onCallBack(data);
                            }
                        });
                    }
                });
            }else{
                MSLog.i(TAG, "做啥呢~先调用useJsBridge依儿呀");
            }
            return this;
        }
        /**
         * Shows the dialog made in the constructor and returns it.
         */
        public MsWebDialog showWeb(){
            return mMsWebDialog.showWeb();
        }
    }
}
