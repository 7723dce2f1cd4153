/*
 * Shows an updated agreement in a full-screen, non-cancellable dialog and collects the user's
 * answer. beginTask stores the task, builds the views and creates a ProtocolUpdatePresenter, which
 * registers itself through setPresenter and fetches the content. The presenter then calls
 * setProtocol to load the HTML into the WebView and showDialog to display it. The note text has
 * three tappable ranges that ask the presenter to open a specific agreement type. Closing reports
 * failure to the task callback, agreeing goes through the presenter, and declining notifies the
 * presenter and opens a ProtocolUpdateConfirmDialog.
 */
package com.ms.sdk.plugin.protocol.dialog.update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.plugin.protocol.dialog.base.BaseDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;

/**
 * 协议更新弹窗
 */
public class ProtocolUpdateDialog extends BaseDialog<NormalTask> implements IProtocolUpdateContract.ProtocolUpdateView,
        View.OnClickListener{

    private static final String TAG = "ProtocolUpdateDialog";

    private Context context;
    /**
     * The task's callback is read when the close button is pressed.
     */
    private NormalTask mTask;
    /**
     * Set by the presenter's constructor through setPresenter, so it stays null until beginTask
     * creates the presenter. The button and link handlers use it without a null check.
     */
    private IProtocolUpdateContract.ProtocolUpdatePresenter protocolUpdatePresenter;
    private WebView webView;
    private TextView noteText;

    public ProtocolUpdateDialog(Context context){
        super(context);
        this.context = context;
        setCancelable(false);//禁止点击外部
    }

    /**
     * 开始对话框
     */
    @Override
    public void beginTask(NormalTask task) {
        // The task is stored before the presenter starts, since the presenter may show the dialog
        // from its reply and the close button reads this field.
        mTask = task;
        initView();
        // The presenter's constructor calls setPresenter on this view before start sends the
        // request. The dialog is not shown here; the presenter shows it once non-empty content
        // arrives.
        new ProtocolUpdatePresenter(this,task).start();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        //设置view
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_dialog_protocol_update"));
        findViewById(ResourceToolsUtils.getid("ms_ibtn_protocol_update_close")).setOnClickListener(this);
        findViewById(ResourceToolsUtils.getid("ms_sdk_protocol_btn_yes")).setOnClickListener(this);
        findViewById(ResourceToolsUtils.getid("ms_sdk_protocol_btn_no")).setOnClickListener(this);
        webView = findViewById(ResourceToolsUtils.getid("ms_wb_protocol_update"));
        noteText = findViewById(ResourceToolsUtils.getid("ms_tv_protocol_update_note"));
        // LinkMovementMethod lets the ClickableSpan ranges receive taps. The transparent highlight
        // colour hides the selection background when a range is tapped.
        noteText.setMovementMethod(LinkMovementMethod.getInstance());
        noteText.setText(getTvContent());
        noteText.setHighlightColor(Color.TRANSPARENT);

        initWeb();
    }

    /**
     * 对应textview文字超链接
     */
    private SpannableStringBuilder getTvContent(){
        // The span offsets are fixed positions in the string resource, so the string must be at
        // least 56 characters long or setSpan throws. The end index is exclusive, so the click
        // ranges cover characters 40–43, 45–48 and 50–55.
        String content = ResourceToolsUtils.getString("ms_sdk_protocol_tv_protocol_update_note");
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new TextAppearanceSpan(context , ResourceToolsUtils.getStyle("MsSdk_Protocol_SpanTextStyle")) , 40, 45, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new TextAppearanceSpan(context , ResourceToolsUtils.getStyle("MsSdk_Protocol_SpanTextStyle")) , 45, 50, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new TextAppearanceSpan(context , ResourceToolsUtils.getStyle("MsSdk_Protocol_SpanTextStyle")) , 50, 56, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new MyClickableSpan(MyClickableSpan.USER_PROTOCOL) , 40, 44, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new MyClickableSpan(MyClickableSpan.PRIVATE_POLICY) , 45, 49, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new MyClickableSpan(MyClickableSpan.CHILD_PRIVATE_POLICY) , 50, 56, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * 设置websetting
     */
    private void initWeb(){
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);//设置使用够执行JS脚本
        setting.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        setting.setLoadWithOverviewMode(true);//设置此属性，可任意比例缩放

        // 支持缩放，默认为true。是下面那个的前提。
        setting.setSupportZoom(true);
        //是下面那个的前提。
        setting.setBuiltInZoomControls(true);
        // 设置出现缩放工具 是否使用内置的缩放机制
        setting.setDisplayZoomControls(false);

        //优先使用缓存
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置webview可以访问文件数据
        setting.setAllowFileAccess(true);
        //设置允许js弹窗
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        setting.setLoadsImagesAutomatically(true);
        setting.setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MSLog.d(TAG , "开始加载");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After loading finishes, the page is scrolled back to the top after 200 ms so the
                // agreement is shown from its start.
                super.onPageFinished(view, url);
                MSLog.d(TAG , "加载结束");
                //滚动回顶部
                webView.postDelayed(() -> webView.scrollTo(0, 0), 200);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view , String url) {
                MSLog.d(TAG , "Url：" + url);
                //重定向的时候触发
                view.loadUrl(url);
                return true;
            }
        });

        // This client only logs loading progress and page titles.
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view , int newProgress) {
                super.onProgressChanged(view, newProgress);
                MSLog.d(TAG , "newProgress：" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view , String title) {
                super.onReceivedTitle(view, title);
                MSLog.d(TAG , "标题：" + title);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == ResourceToolsUtils.getid("ms_ibtn_protocol_update_close")){

            //关闭,需要回调mCallBack
            if(mTask.getCallBack() != null){
                // -13001 is sent only when the task has a callback. The dialog is dismissed either
                // way.
                mTask.getCallBack().onFail(-13001,"close",null);
            }
            dismiss();
        }else if (viewId == ResourceToolsUtils.getid("ms_sdk_protocol_btn_yes")) {

            //同意
            protocolUpdatePresenter.agree();
            //关闭弹框
            dismiss();
        }else if (viewId == ResourceToolsUtils.getid("ms_sdk_protocol_btn_no")){

            //不同意
            protocolUpdatePresenter.disagree();

            // The confirm dialog gets a fresh task whose callback ignores both results. Its yes
            // button only closes it, and its no button ends the process. This dialog stays open
            // behind it.
            NormalTask task = new NormalTask();
            task.setCallBack(new SDKRouterCallBack() {
                @Override
                public void onSuccess(String msg, Object data) {

                }

                @Override
                public void onFail(int errorCode, String errorMsg, Object data) {

                }
            });
            ProtocolUpdateConfirmDialog dialog = new ProtocolUpdateConfirmDialog(context);
            dialog.beginTask(task);
        }
    }

    /**
     * An inner class, so that onClick can reach the outer dialog's presenter. The type selects the
     * agreement type passed to showProtocol, from 1 to 3, and an unknown type falls back to 1.
     */
    class MyClickableSpan extends ClickableSpan {
        //1用户协议 2隐私政策 3儿童隐私政策
        static final int USER_PROTOCOL = 1;
        static final int PRIVATE_POLICY = 2;
        static final int CHILD_PRIVATE_POLICY = 3;
        int type;

        MyClickableSpan(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            switch (type) {
                case USER_PROTOCOL:
                    //用户协议
                    protocolUpdatePresenter.showProtocol(1);
                    break;
                case PRIVATE_POLICY:
                    //隐私政策
                    protocolUpdatePresenter.showProtocol(2);
                    break;
                case CHILD_PRIVATE_POLICY:
                    //儿童隐私政策
                    protocolUpdatePresenter.showProtocol(3);
                    break;
                default:
                    protocolUpdatePresenter.showProtocol(1);
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            // Removes the underline that ClickableSpan's default drawing adds, and any shadow
            // layer on the paint, so only the TextAppearanceSpan styling shows.
            textPaint.setUnderlineText(false);
            textPaint.clearShadowLayer();
        }
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), then applied, so the dialog is
        // centred and fills the screen in both directions.
        super.show();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width =  WindowManager.LayoutParams.MATCH_PARENT;
        params.height =  WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().getDecorView().setBottom(28);
        this.getWindow().getDecorView().setTop(28);
        this.getWindow().getDecorView().setLeft(28);
        this.getWindow().getDecorView().setRight(28);
        this.getWindow().setAttributes(params);
    }

    @Override
    public void showDialog() {
        // The presenter calls this to display the dialog once the content has loaded.
        show();
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void showLoadingBar() {
        // LoadingDialogUtil is a shared instance, so closeLoadingBar below closes whatever bar it
        // is currently showing.
        LoadingDialogUtil.getInstance().showLoadingBar(context);
    }

    @Override
    public void closeLoadingBar() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }

    @Override
    public void showTips(String msg) {
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPresenter(IProtocolUpdateContract.ProtocolUpdatePresenter presenter) {
        this.protocolUpdatePresenter = presenter;
    }

    @Override
    public void setProtocol(String content) {
        // With a null base URL the HTML is loaded under about:blank and decoded as UTF-8.
        webView.loadDataWithBaseURL(null,content,"text/html" , "UTF-8",null);
    }
}
