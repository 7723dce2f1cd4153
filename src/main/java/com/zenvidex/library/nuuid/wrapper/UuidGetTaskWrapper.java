/*
 * Runs uuid requests one at a time. append queues a request and, if nothing is in flight, takes
 * the head and hands it to the subclass's issue. A result arrives through complete, possibly off
 * the main thread, and is posted to a Handler. The Handler runs the callback, clears the busy flag
 * and takes the next item. execute runs a UuidGetTask on a single worker thread.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvidex.library.nuuid.IUuidInit;
import com.zenvidex.library.nuuid.UuidCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * uuid获取任务的排队执行
 */

public abstract class UuidGetTaskWrapper implements IUuidInit, ITaskState {

    protected final String TAG = "UuidGetTaskWrapper";
    /**
     * FIFO: append adds at the tail and takeout removes index 0.
     */
    private List<TaskQueue> mTaskQueue = null;//任务队列
    /**
     * Set in dispose and cleared only by the Handler after a result; until then append just
     * queues.
     */
    private boolean mQueueExecute = false;//是否正在执行

    private HandlerQueue mQueueHandler;//队列执行的handler
    private ExecutorService mThreadPoolExecutor; //固定线程池
    private UuidBuilder mBuilder;//回调的初始化数据对象

    public UuidGetTaskWrapper() {
        mTaskQueue = new ArrayList<>();
        // A Handler made with no arguments binds to the Looper of the constructing thread, so this
        // object must be built on a thread that has one, such as the main thread.
        mQueueHandler = new HandlerQueue();
        // One worker thread with up to 50 waiting tasks; under the default policy a task offered
        // beyond that throws RejectedExecutionException.
        mThreadPoolExecutor = (Executors.unconfigurableExecutorService(new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(50))));
    }

    /**
     * 取出队首任务
     */
    protected TaskQueue takeout() {
        if (!mTaskQueue.isEmpty()) {
            return mTaskQueue.remove(0);
        }
        return null;
    }

    /**
     * 排队执行
     */
    protected void dispose(TaskQueue item) {
        if (item != null) {
            mQueueExecute = true;
            issue(item.mContext, item.mBuilder, item.mCallBack);
        }
    }

    /**
     * 执行任务
     */
    protected synchronized void execute(Context context, UuidBuilder builder, UuidCallback callback) {
        // The task is given the application context rather than the caller's context.
        UuidGetTask task = new UuidGetTask(context.getApplicationContext(), builder, callback, this);
        mThreadPoolExecutor.execute(task);
    }

    /**
     * 构造任务Add到队列中
     */
    protected synchronized void append
    (Context context, UuidBuilder builder, UuidCallback callback) {
        TaskQueue task = new TaskQueue(context, builder, callback);
        mTaskQueue.add(task);
        // Only the latest builder is kept, and reinject reuses it.
        this.mBuilder = builder;
        if (!mQueueExecute) {
            dispose(takeout());
        }
    }

    @Override
    public void complete(UuidResult result) {
        // The message is handled on the Handler's Looper thread, so callbacks and queue advancing
        // happen there.
        mQueueHandler.obtainMessage(0, result).sendToTarget();
    }

    @Override
    public void reinject(Context context) {
        if (mBuilder != null) {
            // Mutates the shared builder, so it stays on the start path for any later inject.
            mBuilder.applyPermission(false).inject(context);
        }
    }

    protected abstract void issue(Context context, UuidBuilder builder, UuidCallback callback);

    private class HandlerQueue extends Handler {
        @Override
        public void handleMessage(Message msg) {
            UuidResult result = (UuidResult) msg.obj;
            switch (result.state) {
                case UuidResult.FAILED:
                    if (result.callback != null)
                        result.callback.onFailed(result.message);
                    // Cleared before dispose so the next item can set it again; with an empty
                    // queue takeout returns null, dispose does nothing and the flag stays false
                    // for the next append.
                    mQueueExecute = false;
                    dispose(takeout());
                    break;
                case UuidResult.SUCCESS:
                    if (result.callback != null)
                        result.callback.onSuccess(result.uuid);
                    mQueueExecute = false;
                    dispose(takeout());
                    break;
            }

        }
    }

}
