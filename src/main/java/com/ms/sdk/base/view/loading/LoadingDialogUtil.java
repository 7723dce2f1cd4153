/*
 * Shows and hides a non-cancelable loading dialog through one shared instance. Showing again first
 * dismisses the dialog already up, so at most one is shown.
 */
package com.ms.sdk.base.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ms.sdk.base.utils.ResourceToolsUtils;

/**
 * One modal loading dialog (a spinner) at a time.
 */
public class LoadingDialogUtil {

    private static final LoadingDialogUtil INSTANCE = new LoadingDialogUtil();
    /**
     * The dialog on screen, or null once closed.
     */
    private Dialog dialog;

    public static LoadingDialogUtil getInstance() {
        return INSTANCE;
    }

    public void showLoadingBar(Context context) {
        closeLoadingBar();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceToolsUtils.getLayout("ms_sdk_loading_dialog"));
        // Neither the back key nor an outside tap dismisses it; only closeLoadingBar does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void closeLoadingBar() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
