/*
 * Contract for an agreement update dialog: the view opens and closes itself, shows loading and
 * tips and renders HTML, while the presenter starts, shows an agreement by type, and handles agree
 * and disagree.
 */
package com.ms.sdk.plugin.protocol.dialog.update;

import android.content.Context;

public interface IProtocolUpdateContract {
    interface ProtocolUpdateView {
        void showDialog();

        void closeDialog();

        void showLoadingBar();

        void closeLoadingBar();

        void showTips(String msg);

        void setPresenter(ProtocolUpdatePresenter presenter);

        void setProtocol(String html);

        Context getContext();
    }

    interface ProtocolUpdatePresenter {
        void start();

        void showProtocol(int type);

        void agree();

        void disagree();
    }
}
