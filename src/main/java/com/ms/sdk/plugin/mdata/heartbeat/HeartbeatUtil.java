package com.ms.sdk.plugin.mdata.heartbeat;

import android.app.Application;

import com.ms.sdk.plugin.mdata.bean.report.BaseReportBean;
import com.ms.sdk.plugin.mdata.report.ReportHelper;
import com.ms.sdk.plugin.mdata.report.net.NetHelper;

import java.util.UUID;

/**
 * The play session the server counts: "session_start", then "heartbeat" reports with the seconds
 * played, and "session_end". Once the server answers 80010022 nothing more is sent until the next
 * session starts.
 */
public class HeartbeatUtil {

    private static final HeartbeatUtil INSTANCE = new HeartbeatUtil();

    private volatile boolean isServerStopSession;
    private String mSessionId = "";
    private long mStartTime = System.currentTimeMillis();

    public static HeartbeatUtil getInstance() {
        return INSTANCE;
    }

    /** Sessions follow the login notices; nothing to set up when the app starts. */
    public void onCreate(Application application) {
    }

    public void setIsServerStopSession(boolean stop) {
        isServerStopSession = stop;
    }

    public synchronized void startSession() {
        mSessionId = UUID.randomUUID().toString();
        mStartTime = System.currentTimeMillis();
        send("session_start", null);
    }

    public synchronized void finishSession() {
        if (mSessionId.length() > 0) {
            heartport(true, null);
            mSessionId = "";
        }
    }

    public synchronized void finishSessionByServer() {
        isServerStopSession = true;
        mSessionId = "";
    }

    /** isFinish sends the session's end instead of a heartbeat. */
    public synchronized void heartport(boolean isFinish, ReportHelper.CommonBooleanCallback callback) {
        if (isServerStopSession) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        send(isFinish ? "session_end" : "heartbeat", callback);
    }

    private void send(String eventId, ReportHelper.CommonBooleanCallback callback) {
        String seconds = String.valueOf((System.currentTimeMillis() - mStartTime) / 1000);
        NetHelper.post(new BaseReportBean(eventId, mSessionId, seconds).getReportParams(), false, callback);
    }
}
