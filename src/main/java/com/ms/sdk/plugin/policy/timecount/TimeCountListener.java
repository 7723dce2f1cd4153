package com.ms.sdk.plugin.policy.timecount;

/**
 * Hears a countdown's steps; the task calls these from this package.
 */
public abstract class TimeCountListener {

    protected abstract void started(BaseTimeCountTask task);

    protected abstract void pause(BaseTimeCountTask task);

    protected abstract void resume(BaseTimeCountTask task);

    protected abstract void complete(BaseTimeCountTask task);
}
