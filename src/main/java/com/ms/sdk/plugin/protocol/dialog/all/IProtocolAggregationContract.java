/*
 * Contract for the dialog that shows one agreement at a time as HTML; selectProtocol loads the
 * given agreement type, and start loads the first one.
 */
package com.ms.sdk.plugin.protocol.dialog.all;

public interface IProtocolAggregationContract {
    interface ProtocolAggregationView {
        void showLoadingBar();

        void closeLoadingBar();

        void showTips(String tips);

        void setProtocol(String html);

        void setPresenter(ProtocolAggregationPresenter presenter);
    }

    interface ProtocolAggregationPresenter {
        void start();

        void selectProtocol(int type);
    }
}
