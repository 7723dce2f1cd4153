/*
 * Loads one agreement text and shows it in a view. The constructor registers itself with the view,
 * and start maps the task id to a protocol type. selectProtocol shows a loading bar and requests
 * the content from ProtocolEngine. On reply it closes the bar and either passes the content to the
 * view or shows a network-error toast.
 */
package com.ms.sdk.plugin.protocol.dialog.single;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.data.AgreementBean;
import com.ms.sdk.plugin.protocol.data.ProtocolEngine;
import com.ms.sdk.utils.ToastUtils;

public class AgreementPresenter implements IAgreementContract.AgreementPresenter{

    private IAgreementContract.AgreementView iView;
    private int taskId;
    private final String TAG = "protocol-AgreementPresenter";
    public AgreementPresenter(IAgreementContract.AgreementView iView, int taskId) {
        iView.setPresenter(this);
        this.iView = iView;
        this.taskId = taskId;
    }

    @Override
    public void start() {
        // Task id 8 requests type 2 and task id 7 requests type 1. Any other id only logs, so the
        // view gets no loading bar and no content.
        if (8 == taskId) {
            selectProtocol(2);
        }else if (7 == taskId){
            selectProtocol(1);
        }else{
            MSLog.d(TAG,"协议类型错误");
        }
    }

    public void selectProtocol(int type){
        iView.showLoadingBar();
        ProtocolEngine.get().getProtocol(type, new MsRequestCallback<AgreementBean>() {
            @Override
            public void onSuccess(int code, String message, AgreementBean data) {
                iView.closeLoadingBar();
                MSLog.d(TAG,message);
                // Reads data.getContent() without a check, so a successful reply must carry a
                // non-null bean.
                iView.setAgreement(data.getContent());
            }

            @Override
            public void onFailure(int code, String message, Object ext) {
                iView.closeLoadingBar();
                MSLog.d(TAG,message);
                ToastUtils.showLong(ResourceToolsUtils.getString("ms_sdk_protocol_net_error"));
            }
        });
    }
}
