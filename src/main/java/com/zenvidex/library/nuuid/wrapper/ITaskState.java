/*
 * UuidWrapper.getNudid hands every outcome, success or failure, to complete.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.content.Context;

/**
 * 任务结束后把结果交回队列
 */
public interface ITaskState {
    void complete(UuidResult result);

    void reinject(Context context);
}
