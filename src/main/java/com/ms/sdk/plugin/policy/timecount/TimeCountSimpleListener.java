package com.ms.sdk.plugin.policy.timecount;

/**
 * A TimeCountListener that does nothing; subclasses override the steps they need.
 */
public class TimeCountSimpleListener extends TimeCountListener {

    @Override
    protected void started(BaseTimeCountTask task) {
    }

    @Override
    protected void pause(BaseTimeCountTask task) {
    }

    @Override
    protected void resume(BaseTimeCountTask task) {
    }

    @Override
    protected void complete(BaseTimeCountTask task) {
    }
}
