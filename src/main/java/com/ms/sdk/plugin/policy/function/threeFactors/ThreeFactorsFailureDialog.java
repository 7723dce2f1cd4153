/*
 * Shows the error returned by the three-factor check and lets the user either end the flow or go
 * back and verify again. Cancel reports event 6 with value 2 and leaves closing to the listener.
 * Re-verify closes this dialog and reports event 5.
 */
package com.ms.sdk.plugin.policy.function.threeFactors;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;

public class ThreeFactorsFailureDialog extends Dialog implements View.OnClickListener{
    private final ThreeFactorsGlobalListener listener;
    private TextView tvTip;

    public ThreeFactorsFailureDialog(Context context, ThreeFactorsGlobalListener listener) {
        // The style is resolved by name from the host app's package, as in the other dialogs of
        // this flow.
        super(context, context.getResources().getIdentifier("MsSdkStyleLoginDialog", "style", context.getPackageName()));
        this.listener = listener;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setResourcesConfig(context);
        initView();
    }

    /**
     * 将界面字体缩放重置为默认值
     *
     * @param context 上下文
     */
    private void setResourcesConfig(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            if (config != null && config.fontScale != 1f) {
                config.fontScale = 1f; // 重置为默认的字体缩放
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    private void initView() {
        // Not cancelable, so the two buttons are the only way out.
        setCancelable(false);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_three_factors_failure"));

        tvTip = findViewById(ResourceToolsUtils.getid("tv_three_factors_failure_tip"));
        View btnCancel = findViewById(ResourceToolsUtils.getid("btn_cancel"));
        btnCancel.setOnClickListener(this);
        View btnReVerify = findViewById(ResourceToolsUtils.getid("btn_re_verify"));
        btnReVerify.setOnClickListener(this);
    }

    /**
     * 显示弹窗
     */
    public void show(String errorMsg) {
        // The text is set before super.show(), so the message appears on the first frame. A null
        // or empty errorMsg leaves the tip blank.
        tvTip.setText(errorMsg);
        super.show();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == ResourceToolsUtils.getid("btn_cancel")) {
            //点击取消：结束流程（取消）
            listener.onEvent(6, 2);
        } else if (id == ResourceToolsUtils.getid("btn_re_verify")) {
            //点击继续验证
            dismiss();
            // Dismisses first, then sends event 5. The listener resends a code and shows the phone
            // dialog again if that request succeeds.
            listener.onEvent(5, null);
        }
    }
}
