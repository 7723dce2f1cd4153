/*
 * Serves agreement pages by agreement number. get() builds the single engine, and its constructor
 * fills the public URL fields from the host that the router returns. getProtocol maps a number to
 * an endpoint and a file name, then runs a CDNDataChain lookup. initUnionProtocol warms the same
 * caches in bulk for the types in typeFileNames. The static URL fields stay empty strings until
 * get() is first called, so code that reads them directly must call get() first. Successful
 * results reach the caller as an AgreementBean posted to the main thread.
 */
package com.ms.sdk.plugin.protocol.data;

import android.text.TextUtils;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.protocol.data.tools.CDNDataChain;
import com.ms.sdk.plugin.protocol.data.tools.DataBean;
import com.ms.sdk.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 协议引擎
 */
public class ProtocolEngine {
    public static final String TAG = "ProtocolEngine";
    // 用户协议
    public static String USER_AGREEMENT = "";

    // 隐私政策
    public static String PRIVACY_AGREEMENT = "";

    // 儿童隐私协议
    public static String CHILD_PRIVATE_AGREEMENT = "";

    // 版本协议
    public static String UPGRADE_AGREEMENT = "";

    // 联合协议
    public static String UNION_AGREEMENT = "";

    // 年龄提示
    public static String AGE_TIP_AGREEMENT = "";

    /**
     * Base address from the router; each URL field is this string plus a fixed path.
     */
    private String host = "";

    private final String TYPE_USER_AGREEMENT = "USER_AGREEMENT";
    private final String TYPE_PRIVACY_POLICY = "PRIVACY_POLICY";
    private final String TYPE_CHILD_PRIVACY_AGREEMENT = "CHILD_PRIVACY_AGREEMENT";
    private final String TYPE_CHILD_USER_AGREEMENT = "CHILD_USER_AGREEMENT";
    private final String TYPE_REPORT_AGREEMENT = "REPORT_AGREEMENT";
    private final String TYPE_UPDATE_POLICY = "UPDATE_POLICY";
    private final String TYPE_USER_HELP = "USER_HELP";
    private final String TYPE_AGE_TIP = "AGE_TIP";

    /**
     * Maps a server type to the file name used as the memory-cache, preference and file key. Its
     * key set is what initUnionProtocol requests, and CDNDataChain uses it to rename the server
     * types in the reply.
     */
    private HashMap<String, String> typeFileNames = new HashMap<>();

    public static ProtocolEngine get() {
        return Singleton.INSTANCE;
    }

    private ProtocolEngine() {
        // The router result is cast to String. For a host H, the user agreement URL becomes
        // H/ms-pcsys/sdk_/agreement/v2/userAgreement.
        host = (String) SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getMsHost", null);
        USER_AGREEMENT = host + "/ms-pcsys/sdk_/agreement/v2/userAgreement";
        PRIVACY_AGREEMENT = host + "/ms-pcsys/sdk_/agreement/v2/privacyPolicy";
        CHILD_PRIVATE_AGREEMENT = host + "/ms-pcsys/sdk_/agreement/v2/childPrivacyAgreement";
        UPGRADE_AGREEMENT = host + "/ms-pcsys/sdk_/agreement/v2/upgradePolicy";
        UNION_AGREEMENT = host + "/ms-pcsys/sdk_/agreement/v2/unionAgreement";
        AGE_TIP_AGREEMENT = host + "/ms-pcsys/sdk_/agreement/v2/AgeTip";

        // Only these three types join the union prefetch. Their file names are the same ones
        // getProtocol uses for types 1 to 3, so both paths share cache, preference and file
        // entries.
        typeFileNames.put(TYPE_USER_AGREEMENT, "userAgreement.html");
        typeFileNames.put(TYPE_PRIVACY_POLICY, "privateAgreement.html");
        typeFileNames.put(TYPE_CHILD_PRIVACY_AGREEMENT, "childPrivateAgreement.html");
    }

    /**
     * Asks for the CDN links of every type in typeFileNames in one request, then prefetches their
     * content. Results only fill the caches, and nothing is reported back.
     */
    public void initUnionProtocol() {
        HashMap params = new HashMap();
        params.put("platform", "android");
        JSONArray list = new JSONArray();
        try {
            // Builds agreementList as one {"type": key} object per key of typeFileNames, in
            // HashMap iteration order.
            for (Map.Entry<String, String> entry : typeFileNames.entrySet()) {
                JSONObject obj = new JSONObject();
                obj.put("type", entry.getKey());
                list.put(obj);
            }
        } catch (JSONException e) {
            MSLog.e(TAG, "initUnionProtocol params error!");
            e.printStackTrace();
        }
        params.put("agreementList", list);
        new CDNDataChain().initUnionData(typeFileNames, UNION_AGREEMENT, params, true);
    }

    /**
     * Maps agreementType to an endpoint: 1 user agreement, 2 privacy, 3 child privacy, 4 upgrade,
     * 5 age tip. Any other number leaves url and type empty, and the chain runs with those empty
     * values.
     */
    public void getProtocol(int agreementType, final MsRequestCallback<AgreementBean> callback) {
        String url = "";
        String type = "";
        // Only the upgrade agreement turns this off. That skips the memory cache and the file
        // fallback, and keeps its link out of the preferences.
        boolean cacheable = true;
        HashMap<String, String> params = new HashMap<>();
        if (agreementType == 1) {
            url = USER_AGREEMENT;
            type = "userAgreement.html";
        } else if (agreementType == 2) {
            url = PRIVACY_AGREEMENT;
            params.put("platform", "android");
            type = "privateAgreement.html";
        } else if (agreementType == 3) {
            url = CHILD_PRIVATE_AGREEMENT;
            params.put("platform", "android");
            type = "childPrivateAgreement.html";
        } else if (agreementType == 4) {
            url = UPGRADE_AGREEMENT;
            params.put("platform", "android");
            // Sends the version stored by the last upgrade success, so after a reply with version
            // 3 the next request carries version=3. With nothing saved, it sends an empty string.
            String latestVersion = SPUtils.getInstance("agreement_file_name").getString("upgrade_agreement_latest_version_value");
            params.put("version", !TextUtils.isEmpty(latestVersion) ? latestVersion : "");
            type = "upgradeAgreement.html";
            cacheable = false;
        } else if (agreementType == 5) {
            url = AGE_TIP_AGREEMENT;
            type = "ageTipAgreement.html";
        }
        
        // isExceptUA is always true here. cacheable chooses between the full chain and the
        // link-then-CDN chain only.
        new CDNDataChain().getData(type, url, params, true, cacheable, new SDKRouterCallBack<DataBean>(){
            @Override
            public void onSuccess(final String msg, final DataBean data) {
                MSLog.d(TAG, "data:" + data.getType());
                // The version comes from the link response, which LoadCDNLinkHandler copies onto
                // the content bean, so the next type 4 request sends it.
                if ("upgradeAgreement.html".equals(data.getType())) {
                    SPUtils.getInstance("agreement_file_name").put("upgrade_agreement_latest_version_value", data.getVersion());
                }
                final AgreementBean agreementBean = new AgreementBean();
                agreementBean.setContent(data.getContent());
                agreementBean.setVersion(data.getVersion());
                // Only success is switched to the main thread. onFail below calls the callback on
                // whichever thread the chain reported the failure.
                MsThreadUtil.postMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(0, msg, agreementBean);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg, Object obj) {
                MSLog.d(TAG, errorMsg);
                // The chain's own code and message are only logged. The caller always gets -11007
                // with a localized string.
                callback.onFailure(-11007, ResourceToolsUtils.getString("ms_sdk_protocol_io_error"), null);
            }
        });
    }

    /**
     * Holder class: INSTANCE, and with it the constructor's router call, is created once, when
     * get() first touches this class.
     */
    private static class Singleton {
        private static final ProtocolEngine INSTANCE = new ProtocolEngine();
    }
}
