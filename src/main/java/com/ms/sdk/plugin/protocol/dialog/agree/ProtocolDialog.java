/*
 * First dialog of the agreement chain. It shows agreement text supplied by a ProtocolPresenter and
 * implements that contract's view callbacks: loading bar, toast, text and opening the aggregation
 * dialog. beginTask stores the task, builds the views, shows the window, then starts a presenter
 * created with the task's code. The close icon sends the task to safeNext, which ProtocolAssembler
 * links to ProtocolConfirmDialog. The agree button sets code 12 and calls the assembler's finish.
 * It cannot be cancelled, so one of these two buttons has to end it.
 */
package com.ms.sdk.plugin.protocol.dialog.agree;

import static com.ms.sdk.base.utils.ResourceToolsUtils.getid;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.plugin.protocol.dialog.all.ProtocolAggregationDialog;
import com.ms.sdk.plugin.protocol.dialog.base.BaseDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;

public class ProtocolDialog extends BaseDialog<NormalTask> implements IProtocolContract.ProtocolView, View.OnClickListener {
    private static final String TAG = "ProtocolDialog";
    private Context context;
    private IProtocolContract.ProtocolPresenter protocolPresenter;
    private NormalTask mTask;
    private TextView tvContent;

    public ProtocolDialog(Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
    }

    @Override
    public void beginTask(NormalTask task) {
        mTask = task;
        initView();
        show();
        // The presenter starts only after initView, because callbacks such as setProtocol and
        // getTVContext use tvContent.
        new ProtocolPresenter(this, task.getCode()).start();
    }

    private void initView() {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_login_ledou_ui_dialog_protocol"));
        findViewById(getid("ms_ic_protocol_close")).setOnClickListener(this);
        findViewById(getid("ms_btn_protocol_yes")).setOnClickListener(this);
        tvContent = findViewById(getid("ms_tv_protocol_content"));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == getid("ms_ic_protocol_close")) {
            // Closing does not report a result here; the task moves on to the confirm dialog.
            safeNext(mTask);
            dismiss();
        }  else if (id == getid("ms_btn_protocol_yes")) {
            agreeProtocol();
        }
    }

    private void agreeProtocol() {
        // 12 is the code that ProtocolAssembler.finish maps to the (1, "agree") result.
        mTask.setCode(12);
        assembler.finish(mTask);
        dismiss();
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
    public void setProtocol(SpannableStringBuilder protocol) {
        // LinkMovementMethod makes clickable spans in the text react to taps; without it the spans
        // would show but do nothing when tapped.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(protocol);
    }

    @Override
    public void gotoProtocolAggregationDialog() {
        // Code 1 equals TYPE_USER, so the aggregation dialog opens with its user-agreement tab
        // selected through setTabStyle(mTask.getCode()).
        NormalTask normalTask = new NormalTask();
        normalTask.setCode(1);
        BaseDialog<NormalTask> protocolAggregationDialog = new ProtocolAggregationDialog(context);

        // No assembler is set on this dialog; its close button reports through the "agreement"
        // callback instead.
        protocolAggregationDialog.beginTask(normalTask);

        // A transparent highlight removes the coloured background left on the tapped link span.
        tvContent.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public Context getTVContext() {
        // tvContent exists only after initView, so this must not be called before beginTask.
        return tvContent.getContext();
    }

    @Override
    public void setPresenter(IProtocolContract.ProtocolPresenter protocolPresenter) {
        this.protocolPresenter = protocolPresenter;
    }
}
