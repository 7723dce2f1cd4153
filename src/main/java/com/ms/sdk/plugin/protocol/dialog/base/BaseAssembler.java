package com.ms.sdk.plugin.protocol.dialog.base;

/**
 * Builds a chain of dialogs (init) and turns the task that leaves it into a result (finish).
 */
public abstract class BaseAssembler<T extends BaseTask> {
    public abstract void init();

    public abstract void finish(T task);
}
