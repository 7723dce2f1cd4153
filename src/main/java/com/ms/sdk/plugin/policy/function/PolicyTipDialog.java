/*
 * Each text argument is a string resource name looked up through ResourceToolsUtils, not text
 * shown as given. The dialog cannot be cancelled, so it closes only through its buttons. The
 * constructor builds the views but does not show the dialog; callers must call show().
 */
package com.ms.sdk.plugin.policy.function;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationDialog;

/**
 * A step of the verification flows on the shared tip layout: a title, a text and one or two buttons
 * (a null negative label hides that button; a null negative action only dismisses).
 */
public class PolicyTipDialog extends Dialog {

    public PolicyTipDialog(Context context, String title, String content, String negative,
                           View.OnClickListener onNegative, String positive, View.OnClickListener onPositive) {
        super(context, ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AuthenticationDialog.setResourcesConfig(context);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_tip"));
        setCancelable(false);
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_title"))).setText(ResourceToolsUtils.getString(title));
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_tip_content"))).setText(ResourceToolsUtils.getString(content));
        TextView negativeButton = findViewById(ResourceToolsUtils.getid("btn_tip_negative"));
        // With a null label the negative button is gone and onNegative is never used.
        if (negative == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(ResourceToolsUtils.getString(negative));
            // A given action replaces the default dismiss, so it must close the dialog itself if
            // the step should end.
            negativeButton.setOnClickListener(onNegative != null ? onNegative : v -> dismiss());
        }
        TextView positiveButton = findViewById(ResourceToolsUtils.getid("btn_tip_positive"));
        positiveButton.setText(ResourceToolsUtils.getString(positive));
        // Set as given with no dismiss added: the dialog stays open unless the action closes it,
        // and a null action leaves the button doing nothing.
        positiveButton.setOnClickListener(onPositive);
    }
}
