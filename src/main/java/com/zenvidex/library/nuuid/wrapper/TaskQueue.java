/*
 * Bundles the context, builder and callback of one request into public fields, stored exactly as
 * passed in.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.content.Context;

import com.zenvidex.library.nuuid.UuidCallback;

/**
 * 排队中的一次获取请求
 */
public class TaskQueue {
    public Context mContext;
    public UuidBuilder mBuilder;
    public UuidCallback mCallBack;

    public TaskQueue(Context context, UuidBuilder builder, UuidCallback callBack) {
        this.mContext = context;
        this.mBuilder = builder;
        this.mCallBack = callBack;
    }
}
