package com.ms.sdk.plugin.dlog.queue.base;

/**
 * A queue that uploads what was stored; wake asks for an upload round.
 */
public interface IReport {
    void wake();
}
