/*
 * Full-screen dialog that, once beginTask runs, shows the deletion agreement and closes only
 * through its close button.
 */
package com.ms.sdk.plugin.deleteaccount.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ms.sdk.base.utils.ResourceToolsUtils;

/**
 * Shows the account deletion agreement over the deletion dialog; its close button dismisses it.
 */
public class DeleteAccountAgreementDialog extends Dialog {

    public DeleteAccountAgreementDialog(Context context) {
        super(context, ResourceToolsUtils.getStyle("ms_sdk_deleteaccount_fullscreen_dialog"));
        // Requested in the constructor because Android throws if a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Content is set only here, so callers must call beginTask rather than show to get the
     * agreement.
     */
    public void beginTask() {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_deleteaccount_dialog_agreement"));
        findViewById(ResourceToolsUtils.getid("ms_sdk_deleteaccount_agreement_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
