package com.ms.sdk.core.callback;

/**
 * The game's answer for a charge.
 */
public interface MSLDPayCallback {
    void onComplete();

    void onCancel();

    void onFail(int code, String msg);
}
