/*
 * Runnable run on the wrapper's single worker thread; it calls UuidWrapper.getNudid with only the
 * builder's game id, the callback and the ITaskState listener.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.content.Context;
import android.util.Log;

import com.zenvidex.library.nuuid.UuidCallback;

/**
 * <pre>
 *  @desc   : uuidget task
 * </pre>
 */

public class UuidGetTask implements Runnable {
    private final String TAG = "UuidGetTask";

    private Context mContext;
    private UuidBuilder mBuilder;
    private UuidCallback mCallBack;
    private ITaskState iTaskState;

    public UuidGetTask(Context context, UuidBuilder builder, UuidCallback callBack, ITaskState state) {
        this.mContext = context;
        this.mBuilder = builder;
        this.mCallBack = callBack;
        this.iTaskState = state;
    }

    @Override
    public void run() {
        Log.i(TAG, "UuidGetTask run ");
        UuidWrapper.getNudid(mContext, mBuilder.mGameId, mCallBack, iTaskState);
    }
}
