/*
 * Shows a one-button tip for a PolicyTask: the task's message fills the content, and OK dismisses
 * the dialog and passes the task's code, message and data to its callback's onFail. The
 * constructor only applies the style and resource config; beginTask must then be called to inflate
 * the layout, wire the button and show the dialog.
 */
package com.ms.sdk.plugin.policy.function.AuthenticationTips;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.bean.PolicyTask;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationDialog;

/**
 * Shown when the certification is still pending (111129): tells the player why, and on "OK"
 * reports the task's failure to its callback.
 */
public class AuthenticationTipsDialog extends Dialog {

    public AuthenticationTipsDialog(Context context) {
        super(context, ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Done before any layout is set, as each dialog in these files does.
        AuthenticationDialog.setResourcesConfig(context);
    }

    public void beginTask(final PolicyTask task) {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_tip"));
        // Back presses are ignored, so the dialog closes only through OK, which also reports the
        // failure.
        setCancelable(false);
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_title"))).setText(
                ResourceToolsUtils.getString("ms_sdk_policy_ledou_authentication_pending"));
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_content"))).setText(task.getMsg());
        // The shared tip layout has two buttons; only the positive one is used here.
        findViewById(ResourceToolsUtils.getid("btn_tip_negative")).setVisibility(View.GONE);
        TextView ok = findViewById(ResourceToolsUtils.getid("btn_tip_positive"));
        ok.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_ok"));
        ok.setOnClickListener(v -> {
            // The dialog is dismissed first, so the callback runs after it is gone.
            dismiss();
            // A task without callback only closes the dialog.
            if (task.getCallBack() != null) {
                task.getCallBack().onFail(task.getCode(), task.getMsg(), task.getData());
            }
        });
        show();
    }
}
