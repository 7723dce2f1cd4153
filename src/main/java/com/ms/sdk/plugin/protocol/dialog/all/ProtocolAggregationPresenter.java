/*
 * Fetches agreement HTML through ProtocolEngine and drives the aggregation view. start loads the
 * tab passed to the constructor, and each later selectProtocol shows the loading bar, requests
 * that type, then either fills the view with the content or closes the bar and shows a network
 * error tip.
 */
package com.ms.sdk.plugin.protocol.dialog.all;

import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.data.AgreementBean;
import com.ms.sdk.plugin.protocol.data.ProtocolEngine;

/**
 * Loads the agreement of the selected tab into the aggregation dialog.
 */
public class ProtocolAggregationPresenter implements IProtocolAggregationContract.ProtocolAggregationPresenter {
    private final IProtocolAggregationContract.ProtocolAggregationView view;
    private final int code;

    public ProtocolAggregationPresenter(IProtocolAggregationContract.ProtocolAggregationView view, int code) {
        // The presenter registers itself on the view before its fields are set, so the view must
        // not call back into it from setPresenter.
        view.setPresenter(this);
        this.view = view;
        this.code = code;
    }

    @Override
    public void start() {
        selectProtocol(code);
    }

    @Override
    public void selectProtocol(int type) {
        view.showLoadingBar();
        ProtocolEngine.get().getProtocol(type, new MsRequestCallback<AgreementBean>() {
            @Override
            public void onSuccess(int code, String message, AgreementBean data) {
                view.closeLoadingBar();
                view.setProtocol(data.getContent());
            }

            @Override
            public void onFailure(int code, String message, Object data) {
                // The chain may fail on an IO thread.
                MsThreadUtil.postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.closeLoadingBar();
                        view.showTips(ResourceToolsUtils.getString("ms_sdk_protocol_net_error"));
                    }
                });
            }
        });
    }
}
