/*
 * Confirmation dialog that cannot be cancelled and works on the task passed in by beginTask. Its
 * yes button sets code 12, hands the task to the assembler's finish and dismisses. Its close icon
 * passes the unchanged task to safeLast, which ProtocolAssembler links to ProtocolDialog, and
 * dismisses.
 */
package com.ms.sdk.plugin.protocol.dialog.agree;

import static com.ms.sdk.base.utils.ResourceToolsUtils.getid;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.dialog.base.BaseDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;

public class ProtocolConfirmDialog extends BaseDialog<NormalTask> implements View.OnClickListener {
    private static final String TAG = "ProtocolDialog";
    private Context context;
    private IProtocolContract.ProtocolPresenter protocolPresenter;
    private NormalTask mTask;
    public ProtocolConfirmDialog(Context context) {
        super(context);
        this.context = context;
        // With this off, neither the back key nor an outside touch closes the dialog, so only its
        // two buttons can end it.
        setCancelable(false);
    }
    @Override
    public void beginTask(NormalTask task) {
        // mTask is stored before show() because both click paths read it.
        mTask = task;
        initView();
        show();
    }

    private void initView() {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_login_ledou_ui_dialog_protocol_confirm"));
        findViewById(getid("ms_ic_protocol_confirm_close")).setOnClickListener(this);
        findViewById(getid("ms_btn_protocol_confirm_yes")).setOnClickListener(this);

        TextView tvTitle = findViewById(getid("ms_ic_protocol_confirm_title"));
        TextPaint tvPaint = tvTitle.getPaint();
        // The title is made bold by drawing fake-bold text on its paint, not by changing the
        // typeface.
        tvPaint.setFakeBoldText(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == getid("ms_ic_protocol_confirm_close")) {
            // Close does not finish the task; the task keeps its current code and goes to
            // safeLast.
            safeLast(mTask);
            dismiss();
        } else if (id == getid("ms_btn_protocol_confirm_yes")) {
            agreeProtocol();
        }
    }

    private void agreeProtocol() {
        // 12 is the code that ProtocolAssembler.finish turns into the (1, "agree") result.
        mTask.setCode(12);
        assembler.finish(mTask);
        dismiss();
    }

    private void disagreeProtocol() {
        mTask.setCode(0);
        assembler.finish(mTask);
        dismiss();
    }
}
