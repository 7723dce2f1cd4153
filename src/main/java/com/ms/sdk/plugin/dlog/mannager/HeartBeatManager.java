package com.ms.sdk.plugin.dlog.mannager;

import com.ms.sdk.plugin.dlog.DlogProvider;
import com.ms.sdk.plugin.dlog.queue.base.TimerQueue;
import com.ms.sdk.plugin.dlog.queue.report.ReadyQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one heartbeat row for this run, rewritten each minute with the time played so far. At
 * start the rows left by earlier runs go to the upload queue and are deleted.
 */
public class HeartBeatManager extends TimerQueue {

    private static final long PERIOD = 60 * 1000L;
    private static final HeartBeatManager INSTANCE = new HeartBeatManager();

    private final long mStartTime = System.currentTimeMillis();
    private final String mSessionId = String.valueOf(mStartTime);

    private HeartBeatManager() {
        super("HeartBeat");
    }

    public static HeartBeatManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        Map<String, String> earlier = DbManager.getInstance().heartBeatGet(mSessionId, 20);
        for (String content : earlier.values()) {
            ReadyQueue.getInstance().enqueue(content);
        }
        DbManager.getInstance().heartBeatDelete(earlier);
        wake(0);
    }

    @Override
    protected void timerNotify() {
        if (FilterManager.getInstance().enableHeartBeat()) {
            long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
            Map<String, String> fields = new HashMap<>();
            fields.put("session_id", mSessionId);
            fields.put("online_time", String.valueOf(seconds));
            DbManager.getInstance().heartBeatAdd(mSessionId, DlogProvider.event("heart_beat", fields));
        }
        wake(PERIOD);
    }
}
