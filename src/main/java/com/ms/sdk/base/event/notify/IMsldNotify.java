/*
 * Single-method observer for SDK notifications, implemented by GAME_NOTIFY and by
 * MsldNotifyListener's dispatcher.
 */
package com.ms.sdk.base.event.notify;

public interface IMsldNotify {
    void notify(MsldMessage msg);
}
