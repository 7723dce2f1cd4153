package com.ms.sdk.plugin.policy.timecount;

/**
 * A countdown that can be paused, restarted and cancelled, reporting to a TimeCountListener.
 */
public interface BaseTimeCountTask {

    BaseTimeCountTask setTotalTime(long millis);

    BaseTimeCountTask setListener(TimeCountListener listener);

    BaseTimeCountTask setTag(Object tag);

    boolean isRunning();

    boolean isPause();

    void start();

    void pause();

    void restart();

    void cancel();

    TimeCountListener getListener();

    long getTotalTime();

    long getRemainTime();

    int getStatus();

    Object getTag();
}
