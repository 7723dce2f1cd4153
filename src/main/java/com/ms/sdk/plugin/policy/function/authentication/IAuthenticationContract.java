/*
 * Splits the real-name dialog into a view that shows loading and toasts, closes itself and hands
 * over the typed name and ID card, and a presenter that drives certification, closing and going
 * back.
 */
package com.ms.sdk.plugin.policy.function.authentication;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;

/**
 * The real-name dialog (view) and its logic (presenter).
 */
public interface IAuthenticationContract {

    interface IAuthenticationView {
        void dismissSelf();

        void showLoadingBar();

        void closeLoadingBar();

        void showToast(String message);

        String getName();

        String getIDCard();
    }

    interface IAuthenticationPresenter {
        void startAuthentication();

        void tryToClose();

        void tryToBack();

        IAuthenticationPresenter start();

        void setListener(SDKRouterCallBack cb);
    }
}
