/*
 * Uploads buffered log records in batches and decides when to try again. A batch of at most 20
 * rows is taken from CacheQueue, each row's JSON gets its row id added as seq_id, and the array is
 * posted to the report URL. A shared state value links the parts: tryReport sets it while a
 * request is in flight, the request callbacks set it on success or failure, and the network
 * receiver reads it. A new upload is triggered when ReadyQueue reports an insert, when the timer
 * fires, or when connectivity changes after a failed upload.
 */
package com.ms.sdk.plugin.dlog.queue.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ms.sdk.base.event.lifecycles.MsldLifecycleListener;
import com.ms.sdk.base.event.lifecycles.MsldLifecycles;
import com.ms.sdk.base.gson.custom.MSGson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.dlog.callback.DlogCallBack;
import com.ms.sdk.plugin.dlog.data.UrlConsts;
import com.ms.sdk.plugin.dlog.mannager.DbManager;
import com.ms.sdk.plugin.dlog.modle.ReportDataBean;
import com.ms.sdk.plugin.dlog.queue.base.IReport;
import com.ms.sdk.plugin.dlog.queue.base.TimerQueue;
import com.ms.sdk.plugin.dlog.utils.ContextCache;
import com.ms.sdk.plugin.dlog.utils.DlogLog;
import com.ms.sdk.plugin.dlog.utils.DlogRequest;
import com.ms.sdk.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报队列,从缓存队列中取出数据并上报.
 * 该队列有两个唤醒条件:1.有数据插入到了本地队列,  2.上报失败后网络状态发生变化
 *
 */

public class ReportQueue extends TimerQueue implements IReport{

    public static final String TAG = "DLOG:ReportQueue";

    /**
     * Upper bound on rows fetched from CacheQueue per request.
     */
    private static final int REPORT_MAX_COUNT = 20; //最大上报数量

    private static final int STATE_NORMAL = 0; //正常状态
    private static final int STATE_REPORTING = 1; //正在上报
    /**
     * Set only by onFail; NetworkStateListener wakes the queue only while the state holds this
     * value.
     */
    private static final int STATE_REPORT_FAILED = 2; //上报失败

    /**
     * 上报状态
     */
    private volatile int mReportstate = STATE_NORMAL;

    private static ReportQueue INSTANCE  = null;

    private static final long TIMER_PERIOD = 2000; //唤醒延时2秒

    //网络监听
    private NetworkStateListener mNetworkStateListener;


    /**
     * The receiver is registered with the application context, so it is not tied to any one
     * activity. An activity's onDestroy unregisters it through the lifecycle listener; the next
     * wake (DlogProvider.load as the next activity is created, or an enqueue) registers it again.
     * Every enqueue in ReadyQueue calls wake, which schedules an upload.
     */
    private ReportQueue() {
        super("ReportQueue");

        registerNetworkListener();

        //Activity 销毁时取消网络监听
        MsldLifecycleListener.get().register(new MsldLifecycles() {
            @Override
            public void onDestroy(Activity activity) {
                super.onDestroy(activity);
                unRegisterNetworkListener();
            }
        });

        //绑定写入监听
        ReadyQueue.getInstance().setReadListener(new ReadyQueue.ReadListener() {
            @Override
            public void enqueueNotify() {
                ReportQueue.this.wake();
            }
        });
    }

    public static ReportQueue getInstance() {
        if (INSTANCE == null) {
            synchronized (ReportQueue.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ReportQueue();
                }
            }
        }
        return INSTANCE;
    }

    //注册网络监听
    private synchronized void registerNetworkListener(){
        // The null check stops a second registration of the same receiver.
        if(mNetworkStateListener == null){
            //注册广播接收网络变化的变化
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mNetworkStateListener =  new NetworkStateListener();
            ApplicationCache.get().registerReceiver(mNetworkStateListener, intentFilter);
        }
    }

    //取消网络监听
    private synchronized void unRegisterNetworkListener(){
        // The null check and the reset to null make a repeat call a no-op, so unregisterReceiver
        // is never called for a receiver that is already gone.
        if(mNetworkStateListener != null){
            ApplicationCache.get().unregisterReceiver(mNetworkStateListener);
            mNetworkStateListener = null;
        }
    }


    @Override
    public void wake() {
        // Every trigger passes the 2000 ms delay, so an upload starts about two seconds after the
        // trigger.
        registerNetworkListener();
        super.wake(TIMER_PERIOD);
    }

    @Override
    protected void timerNotify() {
        tryReport();
    }

    /**
     * Runs one upload round. After the callback, success schedules the next round at once through
     * nextTimer. Failure retries only while connected; otherwise the queue sleeps until the
     * network receiver wakes it. For example, a failure while offline leaves the state at failed,
     * and the next connectivity broadcast calls wake, which runs tryReport about 2 s later.
     */
    public void tryReport(){

        DlogLog.d(TAG,"execute tryReport");
        //正在执行上报逻辑的时候,以后的所有上报都走不进来
        if(mReportstate == STATE_REPORTING){
            return;
        }
        //修改上报状态为正在上报
        mReportstate = STATE_REPORTING;

        //获取最多20条数据
        List<ReportDataBean> reportDatas = CacheQueue.getInstance().getReportData(REPORT_MAX_COUNT);
        //上报数据为空,线程休眠
        if(reportDatas.isEmpty()){
            DlogLog.d(TAG,"获取到的数据为空,休眠");
            // The state is reset so that the next wake is not turned away by the in-flight guard.
            // Nothing is cancelled: a wake that an enqueue made during this round stays due.
            mReportstate = STATE_NORMAL;
            return;
        }

        JSONArray data = mergeToJson(reportDatas);
        String reportDataString = data.toString();
        DlogLog.d(TAG,"开始数据上报:" + data.length());
        DlogRequest.post(ContextCache.get(),
                UrlConsts.getReportUrl(),
                reportDataString,
                new DlogCallBack() {
                    @Override
                    public void onSuccess(String data, Object extra) {
                        DlogLog.d(TAG,"数据上报成功:"+reportDataString);
                        // Deletes every fetched row, including any that mergeToJson skipped, so
                        // those rows are not fetched again.
                        DbManager.getInstance().reportDelete(reportDatas);
                        mReportstate = STATE_NORMAL;

                        //上报成功,唤醒线程,继续上报下一次数据
                        DlogLog.d(TAG,"触发下一次上报");
                        nextTimer();

                    }

                    @Override
                    public void onFail(int errcode, String data, Object extra) {
                        DlogLog.d(TAG,"数据上报失败:"+reportDataString);

                        //数据上报失败,修改状态为失败.等待网络监听的触发
                        mReportstate = STATE_REPORT_FAILED;

                        if(NetworkUtils.isConnected()){
                            DlogLog.d(TAG,"触发下一次上报");
                            //网络状态为连接,继续尝试上报
                            nextTimer();
                        }else {
                            DlogLog.d(TAG,"当前网络状态为非连接状态,休眠");
                            //网络未连接,数据上报失败,休眠线程等待网络恢复唤醒
                            sleep();
                        }
                    }

                });


    }

    /**
     * 将数据转成json,同时回填seq_id字段
     * @param list
     * @return
     */
    private JSONArray mergeToJson(List<ReportDataBean> list){
        // Rows with empty content, and rows whose JSON fails to parse, are left out of the array.
        // The array can therefore be shorter than the list.
        JSONArray jsonArray = new JSONArray();
        for (ReportDataBean reportDataBean : list) {
            String content = reportDataBean.getContent();
            if(TextUtils.isEmpty(content)){
                continue;
            }
            try {
                Type typeToken = new TypeToken<Map>() {}.getType();
                Map map = MSGson.newGson().fromJson(content, typeToken);
                // The row's database id is sent as seq_id next to the original fields.
                map.put("seq_id",reportDataBean.get_id());
                JSONObject jsonObject = new JSONObject(MSGson.newGson().toJson(map));
                jsonArray.put(jsonObject);
            } catch (JSONException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * 网络状态监听
     * 如果上一次上报数据为失败,则网络状态变化时主动触发一次上报
     * 其余的网络监听情况,我们认为没有关系
     */
    public class NetworkStateListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity changes are ignored unless the last upload failed. This stops the
            // broadcast from starting extra rounds while uploads are working or idle.
            if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){
                //网络状态发生变化
                //当上一次上报数据为失败时,唤醒线程,进行一次上报
                if(mReportstate == STATE_REPORT_FAILED){
                    DlogLog.d(TAG,"监听到网络状态变化,并且上一次上报失败,触发唤醒");
                    wake();
                }
            }
        }
    }
}
