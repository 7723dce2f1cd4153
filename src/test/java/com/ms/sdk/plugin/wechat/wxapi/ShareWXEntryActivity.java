package com.ms.sdk.plugin.wechat.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/** Test double for the WeChat share plugin that WXEntryActivity hands WeChat's calls to. */
public class ShareWXEntryActivity {
    public static final List<Object> received = new ArrayList<>();

    public void onReq(BaseReq req) {
        received.add(req);
    }

    public void onResp(BaseResp resp) {
        received.add(resp);
    }
}
