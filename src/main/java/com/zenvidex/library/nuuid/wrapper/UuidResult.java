/*
 * Mutable value that carries one fetch outcome to the queue's Handler: a state of SUCCESS or
 * FAILED, the uuid or a failure message, and the callback to invoke. The two-argument constructor
 * builds a success. buildSuccess and buildFailed overwrite an existing instance and return it for
 * chaining.
 */
package com.zenvidex.library.nuuid.wrapper;

import com.zenvidex.library.nuuid.UuidCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UuidResult {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Platform{}

    /**
     * state starts as SUCCESS, so the no-argument constructor yields a success with a null uuid.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    /**
     * 返回结果的状态
     */
    public int state = SUCCESS;
    /**
     * 获取的uuid
     */
    public String uuid;
    /**
     * 请求失败的提示信息
     */
    public String message;
    /**
     * 回调
     */
    public UuidCallback callback;

    public UuidResult() {
    }

    public UuidResult(String uuid, UuidCallback callback) {
        this(SUCCESS, uuid, null, callback);
    }

    public UuidResult(int state, String uuid, String message, UuidCallback callback) {
        this.state = state;
        this.uuid = uuid;
        this.message = message;
        this.callback = callback;
    }

    /**
     * SUCCESS的封装
     */
    public UuidResult buildSuccess(String uuid, UuidCallback callback) {
        // message is left as it was, so a reused failed instance keeps its old text.
        this.state = SUCCESS;
        this.uuid = uuid;
        this.callback = callback;
        return this;
    }

    /**
     * FAILED的封装
     */
    public UuidResult buildFailed(String message, UuidCallback callback) {
        // uuid is left unchanged; the Handler reads only message for a failure.
        this.state = FAILED;
        this.message = message;
        this.callback = callback;
        return this;
    }

}
