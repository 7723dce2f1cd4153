/*
 * Contract between the consent dialog and its presenter: the presenter builds the linked text, and
 * the view shows it, opens the agreement viewer and lends the TextView's context for styling.
 */
package com.ms.sdk.plugin.protocol.dialog.agree;

import android.content.Context;
import android.text.SpannableStringBuilder;

public interface IProtocolContract {
    interface ProtocolView {
        void showLoadingBar();

        void closeLoadingBar();

        void showTips(String tips);

        void setProtocol(SpannableStringBuilder protocol);

        void gotoProtocolAggregationDialog();

        Context getTVContext();

        void setPresenter(ProtocolPresenter presenter);
    }

    interface ProtocolPresenter {
        void start();
    }
}
