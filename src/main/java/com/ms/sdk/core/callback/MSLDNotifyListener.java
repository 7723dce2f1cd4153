package com.ms.sdk.core.callback;

/**
 * The game's listener for public SDK notifications (codes below 4096).
 */
public interface MSLDNotifyListener {
    void notify(int cond, String msg, Object data);
}
