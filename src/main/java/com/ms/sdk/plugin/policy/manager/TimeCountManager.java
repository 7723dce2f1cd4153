/*
 * Runs the anti-addiction play-time timer as a single shared manager. checkRemainTime asks
 * MsPolicyApiLogic how many seconds are left and starts a TimeCountTask for that time. When the
 * task completes, a heartbeat is reported and the remaining time is checked again, with source 1.
 * A remaining time of 0, a failed heartbeat, a failed later check, or too many restarts all lead
 * to timeOut, which clears the timer and calls playLimit. onPause and onResume pass the host's
 * lifecycle on to the running task, and onDestroy stops everything and resets the retry count.
 */
package com.ms.sdk.plugin.policy.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ms.sdk.base.custom.report.sdklog.SdkLogReport;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.policy.MsPolicyApiLogic;
import com.ms.sdk.plugin.policy.bean.RemainderTime;
import com.ms.sdk.plugin.policy.timecount.BaseTimeCountTask;
import com.ms.sdk.plugin.policy.timecount.TimeCountSimpleListener;
import com.ms.sdk.plugin.policy.timecount.TimeCountTask;

import java.util.HashMap;

/**
 * 倒计时
 */
public class TimeCountManager {

    private static TimeCountManager mTimeCountManager = null;

    /**
     * Creates the shared instance lazily on first use, checking under a class lock.
     */
    public static TimeCountManager getImp() {
        if (mTimeCountManager == null) {
            synchronized (TimeCountManager.class) {
                if (mTimeCountManager == null) {
                    mTimeCountManager = new TimeCountManager();
                }
            }
        }
        return mTimeCountManager;
    }

    final static String TAG = "d5g-policy-TimeCountManager";
    /**
     * A static count of successful checks since the last first try or onDestroy; it limits how
     * many timers one cycle can start.
     */
    static int totalRetryTimes = 0;

    private BaseTimeCountTask mTimeCountTask;

    final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The last answer from the server, or null before the first successful check; the local status
     * getters read it, and timeOut passes it to playLimit.
     */
    RemainderTime remainderTime;

    /**
     * time is in seconds and is converted to milliseconds, for example 120 becomes 120000; any
     * previous task is cancelled first, so only one task runs at a time.
     */
    public void startCount(final Context context, long time) {
        if (mTimeCountTask != null) {
            mTimeCountTask.cancel();
        }

        long millisecondTime = time * 1000;
        mTimeCountTask = new TimeCountTask(context).setTotalTime(millisecondTime).setListener(new MyTimeCountListener());
        mTimeCountTask.start();
    }

    /**
     * Both lifecycle calls do nothing when no task exists, for example after timeOut.
     */
    public void onPause() {
        if (mTimeCountTask != null) {
            mTimeCountTask.pause();
        }
    }

    public void onResume() {
        if (mTimeCountTask != null) {
            mTimeCountTask.restart();
        }
    }

    public void onDestroy() {
        clearTimeCount();
        totalRetryTimes = 0;
    }

    /**
     * Sends a heartbeat with an empty parameter map. On success it checks again as a non-first
     * try; on failure it applies the limit at once.
     */
    private void uploadPLayTime(final Context context) {
        HashMap<String, String> map = new HashMap<>();
        SDKRouter.getInstance().action(context, "mdata/heartbeatEventReport", map, new SDKRouterCallBack() {
            @Override
            public void onSuccess(String msg, Object object) {
                MSLog.d(TAG, "uploadPLayTime HeartbeatEvent onSuccess");
                checkRemainTime(context, 1, false);
            }

            @Override
            public void onFail(int errorCode, String msg, Object obj) {
                MSLog.d(TAG, "uploadPLayTime HeartbeatEvent onFail");
                timeOut(context);
            }
        });
    }

    /**
     * Only complete does any work; the other callbacks only log after calling the base class.
     */
    private class MyTimeCountListener extends TimeCountSimpleListener {

        @Override
        protected void pause(BaseTimeCountTask task) {
            super.pause(task);
            MSLog.d(TAG, "pause");
        }

        @Override
        protected void resume(BaseTimeCountTask task) {
            super.resume(task);
            MSLog.d(TAG, "resume");
        }

        @Override
        protected void started(BaseTimeCountTask task) {
            super.started(task);
            MSLog.d(TAG, "started");
        }

        @Override
        protected void complete(BaseTimeCountTask task) {
            super.complete(task);
            MSLog.d(TAG, "complete");
            // The cast holds because startCount only ever creates TimeCountTask instances.
            TimeCountTask timeCountTask = (TimeCountTask) task;
            Context context = timeCountTask.getContext();
            uploadPLayTime(context);
        }
    }

    public void clearTimeCount() {
        if (mTimeCountTask != null) {
            mTimeCountTask.cancel();
        }
        // Setting the field to null makes checkLocalRemainTime return -1 and turns onPause and
        // onResume into no-ops.
        mTimeCountTask = null;
    }

    /**
     * 获取本地的强制限时状态
     *
     * @return 限时状态，无数据时为 "0"
     */
    public String checkLocalLimitStatus() {
        if (remainderTime != null) {
            return remainderTime.getForceTimeLimit();
        }
        return "0";
    }

    public long checkLocalRemainTime() {
        // 实时获取本地剩余时长(s)
        if (mTimeCountTask != null) {
            // Converts milliseconds to whole seconds, rounding down; for example 59999 becomes 59.
            return mTimeCountTask.getRemainTime() / 1000;
        }
        // -1 means no timer is running, which is the case before the first count, while a check is
        // pending, and after timeOut.
        return -1;
    }

    public String getDescribe() {
        // 获取剩余描述
        if (remainderTime != null) {
            return remainderTime.getDescribe();
        } else {
            return "";
        }
    }

    /**
     * The retry trace runs as follows: a first try resets the count to 0, and each positive answer
     * starts a timer and adds one (0→1, 1→2, 2→3). A fourth positive answer finds 3, which is not
     * below 3, so it calls timeOut instead; at most three timers run per cycle.
     */
    public void checkRemainTime(final Context context, int source, final boolean isFirstTry) {
        // The timer is cleared before the request, so no countdown runs while the check is
        // pending.
        clearTimeCount(); // 清除定时器
        if (isFirstTry) {
            totalRetryTimes = 0;
        }

        MsPolicyApiLogic.getInstance().checkRemainTime(context, source, new SDKRouterCallBack() {
            @Override
            @SdkLogReport(eventId = "mssdk_policy", eventParam = "start_time_limit", eventParamValue = "onSuccess")
            public void onSuccess(String msg, Object object) {
                MSLog.d(TAG, "checkRemainTime onSuccess:" + object.toString());
                try {
                    remainderTime = (RemainderTime) object;
                    // A negative remaining time matches neither branch, so no timer starts and no
                    // limit is applied, but the count still goes up.
                    if (remainderTime.getRemainderTime() == 0) {
                        // 超时
                        timeOut(context);
                    } else if (remainderTime.getRemainderTime() > 0) {
                        if (totalRetryTimes < 3) {
                            startCount(context, remainderTime.getRemainderTime());
                        } else {
                            timeOut(context);
                        }
                    }
                    // The count goes up after either branch, including a zero answer that has
                    // already timed out.
                    totalRetryTimes++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            @SdkLogReport(eventId = "mssdk_policy", eventParam = "start_time_limit", eventParamValue = "onFailure")
            public void onFail(int errorCode, String msg, Object obj) {
                MSLog.d(TAG, "checkRemainTime onFailure:" + msg);
                // A failure on the first try leaves no timer and no limit, so play stays
                // unrestricted until checkRemainTime is called again.
                if (isFirstTry) { // 防沉迷接口出现异常
                    return;
                }
                timeOut(context);
            }
        });
    }

    /**
     * 防沉迷超时处理
     */
    final void timeOut(Context context) {
        clearTimeCount(); // 清除定时器
        MsPolicyApiLogic.getInstance().playLimit(context, remainderTime);
    }

    protected void showMsg(Context context, final String msg) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
