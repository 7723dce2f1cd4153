/*
 * Shows one agreement's HTML in a WebView. beginTask inflates the layout, wires the close button,
 * shows the dialog and only then asks an AgreementPresenter to load the content, which returns
 * through the loading bar calls and setAgreement. The close button is the only way out: it
 * dismisses the dialog and passes the task on through safeNext.
 */
package com.ms.sdk.plugin.protocol.dialog.single;

import static com.ms.sdk.base.utils.ResourceToolsUtils.getid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.plugin.protocol.dialog.base.BaseDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;

/**
 * One agreement in a WebView: show type 7 (user agreement), 8 (privacy policy) or
 * AGE_TIPS. Closing hands the task to the assembler.
 */
public class AgreementDialog extends BaseDialog<NormalTask> implements IAgreementContract.AgreementView, View.OnClickListener {
    static final int AGE_TIPS = 5;
    private NormalTask mTask;
    private WebView webView;

    public AgreementDialog(Context context) {
        super(context);
        // Back presses and outside touches cannot close it, so the close button, and with it
        // safeNext, is the only exit.
        setCancelable(false);
    }

    @Override
    public void beginTask(NormalTask task) {
        mTask = task;
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_dialog_protocol_single"));
        findViewById(getid("ms_ibtn_protocol_single_close")).setOnClickListener(this);
        webView = findViewById(getid("ms_wb_protocol_single"));
        show();
        AgreementPresenter presenter = new AgreementPresenter(this, task.getCode());
        // Age tips skip start and load type 5 through selectProtocol; every other code goes
        // through start.
        if (task.getCode() == AGE_TIPS) {
            presenter.selectProtocol(AGE_TIPS);
        } else {
            presenter.start();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        safeNext(mTask);
    }

    /**
     * The presenter lives only as a local in beginTask, so nothing is stored here.
     */
    @Override
    public void setPresenter(IAgreementContract.AgreementPresenter presenter) {
    }

    @Override
    public void showLoadingBar() {
        LoadingDialogUtil.getInstance().showLoadingBar(getContext());
    }

    @Override
    public void closeLoadingBar() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }

    @Override
    public void setAgreement(String html) {
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
