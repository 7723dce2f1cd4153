/*
 * Fluent holder for the parameters of one uuid fetch: each setter stores a value and returns the
 * same builder for chaining, and inject passes it with its callback to UuidGetManager.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.content.Context;

import com.zenvidex.library.nuuid.UuidCallback;
import com.zenvidex.library.nuuid.UuidGetManager;

/**
 * 获取uuid的参数构建对象
 */

public class UuidBuilder {
    public String mSign;
    public boolean mApplyPermission = true;//默认自动申请权限
    public String mAccessToken;

    public String mOpenId;
    public String mGameId;
    public Context mContext;//上下文

    public UuidCallback mCallBack;//申请回调

    public String mChannel;

    public UuidBuilder() {
    }

    public UuidBuilder(Context context) {
        this.mContext = context;
    }

    public UuidBuilder context(Context context) {
        this.mContext = context;
        return this;
    }

    public UuidBuilder gameId(String gameId) {
        this.mGameId = gameId;
        return this;
    }

    public UuidBuilder accessToken(String token) {
        this.mAccessToken = token;
        return this;
    }

    public UuidBuilder openId(String openId) {
        this.mOpenId = openId;
        return this;
    }

    public UuidBuilder channel(String channel) {
        this.mChannel = channel;
        return this;
    }

    public UuidBuilder sign(String sign) {
        this.mSign = sign;
        return this;
    }

    public UuidBuilder applyPermission(boolean apply) {
        this.mApplyPermission = apply;
        return this;
    }

    public UuidBuilder uuidCallBack(UuidCallback callback) {
        this.mCallBack = callback;
        return this;
    }

    /**
     * Chooses UuidGetManager.inject while mApplyPermission is true and start otherwise;
     * UuidGetTaskWrapper.reinject sets the flag to false first, so a repeat call goes through
     * start.
     */
    public void inject(Context context) {
        if(mApplyPermission) {
            UuidGetManager.getInstance().inject(context, this, mCallBack);
        } else {
            UuidGetManager.getInstance().start(context, this, mCallBack);
        }
    }



}
