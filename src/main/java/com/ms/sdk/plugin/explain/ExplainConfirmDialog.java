/*
 * A confirmation dialog that cannot be cancelled and is shown after the explanation page is
 * declined. It picks one of two layouts from isDialog. Declining again dismisses it and ends the
 * process with System.exit(0). Confirming dismisses it and calls the optional CallBack.agree.
 * Callers must call beginTask, which builds the view before showing it.
 */
package com.ms.sdk.plugin.explain;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.explain.util.ExplainUtils;

public class ExplainConfirmDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ExplainConfirmDialog";
    private Context context;

    private boolean isDialog = false;
    private CallBack callBack = null;

    public ExplainConfirmDialog(Context context, boolean isDialog, CallBack callBack) {
        super(context, ResourceToolsUtils.getStyle("ms_sdk_explain_style_dialog"));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // requestWindowFeature must run before setContentView, which happens later in beginTask.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置横竖屏国际化资源
        ExplainUtils.setResourcesConfig(context);

        this.context = context;
        this.isDialog = isDialog;
        this.callBack = callBack;
        // Back and outside taps do not close the dialog, so only the two buttons end it.
        setCancelable(false);
    }

    public void beginTask() {
        initView();
        try {
            // Exceptions from show, for example when the host window is already gone, are caught
            // and printed instead of rising to the caller.
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        int layoutxmlid = ResourceToolsUtils.getLayout(isDialog ?
                "ms_sdk_explain_confirm2" : "ms_sdk_explain_confirm1");
        setContentView(layoutxmlid);
        View btnYes = findViewById(ResourceToolsUtils.getid("ms_sdk_explain_btn_confirm_yes"));
        btnYes.setOnClickListener(this);
        View btnNo = findViewById(ResourceToolsUtils.getid("ms_sdk_explain_btn_confirm_no"));
        btnNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ResourceToolsUtils.getid("ms_sdk_explain_btn_confirm_no")) {
            dismiss();
            // Ends the whole process, not just the dialog.
            System.exit(0);
        } else if (id == ResourceToolsUtils.getid("ms_sdk_explain_btn_confirm_yes")) {
            doAgree();
        }
    }

    private void doAgree() {
        MSLog.i(TAG, "doAgree");
        dismiss();
        if (callBack != null) {
            callBack.agree();
        }
    }

    public interface CallBack {
        void agree();
    }

}
