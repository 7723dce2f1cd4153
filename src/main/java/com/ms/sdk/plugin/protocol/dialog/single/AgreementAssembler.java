/*
 * The show type becomes the task code, which AgreementDialog passes to AgreementPresenter;
 * pressing the close button makes the dialog hand the task back, which calls finish.
 */
package com.ms.sdk.plugin.protocol.dialog.single;

import android.content.Context;

import com.ms.sdk.plugin.protocol.dialog.base.BaseAssembler;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;
import com.ms.sdk.plugin.protocol.dialog.helper.OneTimeResultCallbackMap;
import com.ms.sdk.plugin.protocol.dialog.helper.PluginResultBean;

/**
 * The single agreement view (show type 7 or 8). Closing it reports -13005 on "agreement", the one
 * result showUserProtocol and showPrivateProtocol pass on.
 */
public class AgreementAssembler extends BaseAssembler<NormalTask> {
    private final Context context;
    private final int showType;

    public AgreementAssembler(Context context, int showType) {
        this.context = context;
        this.showType = showType;
    }

    @Override
    public void init() {
        NormalTask task = new NormalTask();
        task.setCode(showType);
        AgreementDialog dialog = new AgreementDialog(context);
        dialog.setAssembler(this);
        dialog.beginTask(task);
    }

    @Override
    public void finish(NormalTask task) {
        // A handler must be stored in OneTimeResultCallbackMap under agreement before the dialog
        // closes; the result carries code -13005, message back and no data.
        OneTimeResultCallbackMap.get("agreement").onFinish(new PluginResultBean(-13005, "back", null));
    }
}
