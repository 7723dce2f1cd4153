/*
 * Each flow method hands its log type to report. report checks the remote filter, copies the Uri's
 * query parameters and queues the JSON built by event on ReadyQueue, and the callback learns
 * whether the event was dropped. HeartBeatManager also uses event, so event relies on load having
 * set ContextCache.
 */
package com.ms.sdk.plugin.dlog;

import android.content.Context;
import android.net.Uri;

import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.plugin.dlog.mannager.FilterManager;
import com.ms.sdk.plugin.dlog.mannager.HeartBeatManager;
import com.ms.sdk.plugin.dlog.modle.NumberString;
import com.ms.sdk.plugin.dlog.queue.report.ReadyQueue;
import com.ms.sdk.plugin.dlog.queue.report.ReportQueue;
import com.ms.sdk.plugin.dlog.utils.ContextCache;
import com.ms.sdk.plugin.dlog.utils.DensityUtil;
import com.ms.sdk.plugin.dlog.utils.DlogGson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Router module "dlog": game events are stored with the common fields and uploaded by ReportQueue.
 * load starts the pipeline: context, filters, the upload queue (flushing rows of earlier runs) and
 * the heartbeat.
 */
public class DlogProvider implements IProvider {

    @Override
    public void load(Context context) {
        // Set first, because event and the heartbeat started below read ContextCache.
        ContextCache.set(context);
        // The filters are keyed by the game's app key, so they are fetched from coreData before
        // any event is checked.
        FilterManager.getInstance().init((String) SDKRouter.getInstance().syncAction(context, "coreData/getAppKey", null));
        ReportQueue.getInstance().wake();
        HeartBeatManager.getInstance().start();
    }

    public void enterCompletedFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        report("EnterCompletedFlow", uri, callBack);
    }

    public void playerExpFlow(Context context, Uri uri, SDKRouterCallBack callBack) {
        report("PlayerExpFlow", uri, callBack);
    }

    private void report(String logType, Uri uri, SDKRouterCallBack callBack) {
        // A filtered event is not stored, yet the callback still gets an answer, as a failure with
        // code -1.
        boolean filtered = FilterManager.getInstance().logTypeFilter(logType);
        if (!filtered) {
            Map<String, String> fields = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                // For a parameter repeated in the Uri, getQueryParameter keeps only its first
                // value.
                fields.put(name, uri.getQueryParameter(name));
            }
            ReadyQueue.getInstance().enqueue(event(logType, fields));
        }
        if (callBack != null) {
            if (filtered) {
                callBack.onFail(-1, logType + " filtered", null);
            } else {
                callBack.onSuccess("", null);
            }
        }
    }

    /** One event's JSON: log_type, the common fields, then the given fields. */
    public static String event(String logType, Map<String, String> fields) {
        Context context = ContextCache.get();
        // Screen width and height are read on each event, giving, for example, "1080*2340" below.
        int[] screen = DensityUtil.getInstance().getScreenSize(context);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("log_type", logType);
        event.put("app_key", SDKRouter.getInstance().syncAction(context, "coreData/getAppKey", null));
        event.put("channel_id", SDKRouter.getInstance().syncAction(context, "coreData/getChannelID", null));
        event.put("device_id", SDKRouter.getInstance().syncAction(context, "coreData/getDeviceID", null));
        event.put("player_id", SDKRouter.getInstance().syncAction(context, "login/getPlayerId", null));
        event.put("screen", screen[0] + "*" + screen[1]);
        // Wrapped in NumberString so DlogGson writes the milliseconds as a string.
        event.put("event_time", new NumberString(String.valueOf(System.currentTimeMillis())));
        // Added last, so a parameter that shares a common field's name, such as player_id,
        // replaces that field; the LinkedHashMap keeps log_type and the common fields first in the
        // JSON.
        event.putAll(fields);
        return DlogGson.get().toJson(event);
    }
}
