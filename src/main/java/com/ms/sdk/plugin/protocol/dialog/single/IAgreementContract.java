/*
 * Contract for the single agreement view: the presenter loads one agreement and the view shows it
 * as HTML, with a loading bar meanwhile.
 */
package com.ms.sdk.plugin.protocol.dialog.single;

public interface IAgreementContract {
    interface AgreementView {
        void setPresenter(AgreementPresenter presenter);

        void showLoadingBar();

        void closeLoadingBar();

        void setAgreement(String html);
    }

    interface AgreementPresenter {
        void start();
    }
}
