/*
 * Runs a countdown on an Android CountDownTimer that ticks once per second and tracks its progress
 * in mStatus. It reports lifecycle events to a TimeCountListener. Callers set the total time and
 * listener with the chained setters, then call start. Pause and restart cancel the current timer
 * and build a new one from the time remaining. Every path that begins counting goes through
 * readyToCount, which marks the task running and notifies the listener.
 */
package com.ms.sdk.plugin.policy.timecount;

import android.content.Context;
import android.os.CountDownTimer;

import com.ms.sdk.base.log.MSLog;

public class TimeCountTask implements BaseTimeCountTask {

    private static final String TAG = "d5g-policy-TimeCountTask";

    /**
     * timer间隔
     */
    private static final long COUNTDONWNINTERVAL = 1000;

    private CountDownTimer timer;
    private Context mContext;
    private TimeCountListener mListener;
    private long mTotalTime;
    /**
     * Holds the last millisUntilFinished seen by onTick and is set to 0 on finish; restart uses it
     * as the new total.
     */
    private long mRemainTime;
    private Object mTag;
    // 1: init, 2: running, 3: paused, 4: finished, -1: invalid params
    private int mStatus = 1;

    public TimeCountTask(Context context) {
        mContext = context;
    }

    @Override
    public BaseTimeCountTask setTotalTime(long millis) {
        mTotalTime = millis;
        return this;
    }

    @Override
    public BaseTimeCountTask setListener(TimeCountListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public BaseTimeCountTask setTag(Object tag) {
        mTag = tag;
        return this;
    }

    @Override
    public boolean isRunning() {
        return mStatus == 2;
    }

    @Override
    public boolean isPause() {
        return mStatus == 3;
    }

    @Override
    public void start() {
        // A zero total time or a missing listener marks the task invalid (-1), and then nothing is
        // started or reported.
        boolean isValid = checkParams();
        if (!isValid) {
            mStatus = -1;
            return;
        }
        // Cancelling any earlier timer first stops two timers from ticking into the same fields
        // when start is called twice.
        if (timer != null) {
            timer.cancel();
        }

        readyToCount(false);
    }

    @Override
    public void pause() {
        //运行的情况下才能暂停
        if (timer == null || !isRunning()) {
            return;
        }
        // A CountDownTimer cannot be resumed, so pausing cancels it and leaves mRemainTime at the
        // point reached.
        timer.cancel();
        mStatus = 3;
        if (mListener != null) {
            mListener.pause(this);
        }
    }

    @Override
    public void restart() {
        //暂停的情况下才能重启
        if (!isPause()) {
            return;
        }
        if(timer != null){
            timer.cancel();
        }
        // The new timer counts only what was left: with 10000 ms total and a last tick of 6000,
        // restart counts 6000 ms and getTotalTime then returns 6000.
        mTotalTime = mRemainTime;
        readyToCount(true);
    }

    @Override
    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public TimeCountListener getListener() {
        return mListener;
    }

    @Override
    public long getTotalTime() {
        return mTotalTime;
    }

    @Override
    public long getRemainTime() {
        return mRemainTime;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public Object getTag() {
        return mTag;
    }

    private void readyToCount(boolean isResume) {
        // Builds a fresh timer from mTotalTime each time; isResume only decides whether the
        // listener gets resume or started.
        timer = new CountDownTimer(mTotalTime, COUNTDONWNINTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                MSLog.d(TAG, "onTick : " + millisUntilFinished);
                mRemainTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                mRemainTime = 0;
                mStatus = 4;
                if (mListener != null) {
                    mListener.complete(TimeCountTask.this);
                }
            }
        };
        timer.start();
        // The status is set after timer.start() and before the listener call, so the listener
        // already sees isRunning() as true.
        mStatus = 2;
        if (mListener != null) {
            if (isResume) {
                mListener.resume(this);
            } else {
                mListener.started(this);
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    private boolean checkParams() {
        if (mTotalTime == 0) {
            MSLog.e(TAG, "please set TotalTime");
            return false;
        }
        if (mListener == null) {
            MSLog.e(TAG, "please set Listener");
            return false;
        }
        return true;
    }
}
