/*
 * Asks the user a second time whether they decline the agreement update. beginTask takes the
 * callback from the task, inflates the layout, wires both buttons and shows the dialog, which
 * cannot be cancelled. Choosing no reports code -11008, dismisses the dialog and ends the process
 * one second later on the main thread. Choosing yes reports success and only dismisses.
 */
package com.ms.sdk.plugin.protocol.dialog.update;

import android.content.Context;
import android.view.View;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.dialog.base.BaseDialog;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;

/**
 * 用户协议二次确认
 */
public class ProtocolUpdateConfirmDialog extends BaseDialog<NormalTask> implements View.OnClickListener{
    private static final String TAG = "ProtocolUpdateConfirmDialog";
    private SDKRouterCallBack callBack;
    private Context context;

    public ProtocolUpdateConfirmDialog(Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
    }

    /**
     * 开始对话框
     */
    @Override
    public void beginTask(NormalTask task) {
        // The callback must be non-null, since onClick calls it without a check.
        callBack = task.getCallBack();
        initView();
        show();
    }

    private void initView(){
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_protocol_confirm"));
        this.findViewById(ResourceToolsUtils.getid("ms_sdk_protocol_btn_confirm_yes")).setOnClickListener(this);
        this.findViewById(ResourceToolsUtils.getid("ms_sdk_protocol_btn_confirm_no")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
       int viewId = view.getId();
       if (viewId == ResourceToolsUtils.getid("ms_sdk_protocol_btn_confirm_no")){
            callBack.onFail(-11008,"no agree" , null);
            this.dismiss();

           // The one-second delay lets the main thread process the dismissal before System.exit
           // stops the process.
           MsThreadUtil.postDelayedMainThread(new Runnable() {
               @Override
               public void run() {
                   System.exit(0);
               }
           },1000);

       }else if (viewId == ResourceToolsUtils.getid("ms_sdk_protocol_btn_confirm_yes")){
           callBack.onSuccess("go back",null);
           this.dismiss();
       }
    }
}
