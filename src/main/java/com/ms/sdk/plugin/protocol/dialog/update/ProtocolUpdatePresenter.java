/*
 * Fetches the updated agreement and drives the update dialog. start shows the loading bar and
 * requests the content from ProtocolEngine, then closes the bar when the reply arrives. If the
 * content is empty it reports success to the task callback; otherwise it passes the HTML to the
 * view and shows it. On failure it reports -11002 with the network-error string. agree reports
 * success, showProtocol opens a given agreement type through MsProtocolLogic using the view's
 * context, and disagree does nothing.
 */
package com.ms.sdk.plugin.protocol.dialog.update;

import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.MsProtocolLogic;
import com.ms.sdk.plugin.protocol.data.AgreementBean;
import com.ms.sdk.plugin.protocol.data.ProtocolEngine;
import com.ms.sdk.plugin.protocol.dialog.base.NormalTask;

public class ProtocolUpdatePresenter implements IProtocolUpdateContract.ProtocolUpdatePresenter {

    public final static String TAG = "ProtocolUpdatePresenter";

    private IProtocolUpdateContract.ProtocolUpdateView iView;
    private SDKRouterCallBack mCallback;

    public ProtocolUpdatePresenter(IProtocolUpdateContract.ProtocolUpdateView iView, NormalTask task) {
        // Registering with the view first lets the view's click handlers reach this presenter as
        // soon as the constructor returns.
        iView.setPresenter(this);
        this.iView = iView;
        // The callback may be null; each use below checks it before calling.
        this.mCallback = task.getCallBack();
    }

    @Override
    public void start() {

        iView.showLoadingBar();

        //4为更新协议
        ProtocolEngine.get().getProtocol(4, new MsRequestCallback<AgreementBean>() {
            @Override
            public void onSuccess(int code, String message, AgreementBean data) {
                iView.closeLoadingBar();
                MSLog.d(TAG , message);
                // TextUtils.isEmpty treats null and "" alike, so either one ends the flow with
                // success without showing the dialog. data itself must be non-null.
                if (TextUtils.isEmpty(data.getContent())){
                    if (mCallback != null){
                        mCallback.onSuccess("This is the latest version",null);
                    }
                }else{
                    iView.setProtocol(data.getContent());
                    iView.showDialog();
                }
            }

            @Override
            public void onFailure(int code, String message, Object ext) {
                iView.closeLoadingBar();
                MSLog.d(TAG , message);
                //请求失败
                if (mCallback != null){
                    // The failed request's ext object is passed on as the callback's data.
                    mCallback.onFail(-11002, ResourceToolsUtils.getString("ms_sdk_protocol_net_error"), ext);
                }
            }
        });
    }

    @Override
    public void showProtocol(int type) {
        MsProtocolLogic.get().show(iView.getContext(),type);
    }

    @Override
    public void agree() {
        if (mCallback != null){
            mCallback.onSuccess("agree",null);
        }
    }

    @Override
    public void disagree() {
    }
}
