/*
 * Runs the two-step agreement flow: a protocol dialog followed by a confirm dialog. Both dialogs
 * share one NormalTask. init links each dialog to its neighbour and to this assembler, then starts
 * the first dialog. finish reports the task through the "protocol" one-time callback. Code 0 gives
 * a -2 "close" result and code 12 gives a 1 "agree" result; any other code sends nothing.
 */
package com.ms.sdk.plugin.protocol.dialog.agree;

import android.content.Context;

import com.ms.sdk.plugin.protocol.dialog.base.BaseAssembler;
import com.ms.sdk.plugin.protocol.dialog.base.BaseDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;
import com.ms.sdk.plugin.protocol.dialog.helper.OneTimeResultCallbackMap;
import com.ms.sdk.plugin.protocol.dialog.helper.PluginResultBean;

public class ProtocolAssembler extends BaseAssembler<NormalTask> {
    private static final String TAG = "d5g-ProtocolAssembler";

    private Context context;

    public ProtocolAssembler(Context context) {
        this.context = context;
    }

    @Override
    public void init() {
        NormalTask task = new NormalTask();
        BaseDialog<NormalTask> protocolDialog = new ProtocolDialog(context);
        BaseDialog<NormalTask> confirmDialog = new ProtocolConfirmDialog(context);

        protocolDialog.setNextDialog(confirmDialog);
        confirmDialog.setLastDialog(protocolDialog);

        // Both dialogs call assembler.finish when the user agrees, so this reference must be set
        // before beginTask shows anything.
        protocolDialog.setAssembler(this);
        confirmDialog.setAssembler(this);

        protocolDialog.beginTask(task);
    }

    @Override
    public void finish(NormalTask task) {
        if (task.getCode() == 0) {
            OneTimeResultCallbackMap.get("protocol").onFinish(new PluginResultBean(-2, "close", null));
        } else if (task.getCode() == 12) {
            OneTimeResultCallbackMap.get("protocol").onFinish(new PluginResultBean(1, "agree", null));
        }
    }
}
