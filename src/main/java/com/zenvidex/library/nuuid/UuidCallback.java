/*
 * The id arrives through onSuccess; onFailed carries only a message.
 */
package com.zenvidex.library.nuuid;

/**
 * 设备id获取结果回调
 */
public interface UuidCallback {
    void onSuccess(String uuid);

    void onFailed(String message);
}
