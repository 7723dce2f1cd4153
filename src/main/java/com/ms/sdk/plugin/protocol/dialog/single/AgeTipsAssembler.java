/*
 * Opens the age-rating tips in a single AgreementDialog, using the dialog's AGE_TIPS code as the
 * task code so the dialog loads that agreement directly.
 */
package com.ms.sdk.plugin.protocol.dialog.single;

import android.content.Context;

import com.ms.sdk.plugin.protocol.dialog.base.BaseAssembler;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;

/**
 * The age-rating tips (agreement type 5) in the single agreement view; it reports nothing.
 */
public class AgeTipsAssembler extends BaseAssembler<NormalTask> {
    private final Context context;

    public AgeTipsAssembler(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        NormalTask task = new NormalTask();
        task.setCode(AgreementDialog.AGE_TIPS);
        AgreementDialog dialog = new AgreementDialog(context);
        dialog.setAssembler(this);
        dialog.beginTask(task);
    }

    /**
     * Nothing goes through OneTimeResultCallbackMap here, so no handler needs to be stored for
     * this view.
     */
    @Override
    public void finish(NormalTask task) {
    }
}
