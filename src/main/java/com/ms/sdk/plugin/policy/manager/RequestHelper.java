/*
 * Every public method builds its URL as the host from coreData/getMsHost, then /ms-policy/sdk_,
 * then its own path, and sends either a GET with query parameters or a POST with a JSON body
 * through MsRequest, handing the callback straight on. Parameters and bodies are both written as
 * alternating key and value strings.
 */
package com.ms.sdk.plugin.policy.manager;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ms.sdk.base.net.ms.MsRequest;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;

import java.util.HashMap;
import java.util.Map;

/**
 * The policy requests to the SDK server (coreData/getMsHost), each on behalf of the logged-in
 * player (its token is sent).
 */
public class RequestHelper {

    private static final String PATH = "/ms-policy/sdk_";

    private static String url(Context context, String path) {
        // Plain concatenation: for the risk check the URL is HOST/ms-policy/sdk_/risk/status, and
        // a null host reply would start it with "null".
        return SDKRouter.getInstance().syncAction(context, "coreData/getMsHost", null) + PATH + path;
    }

    private static void get(Context context, String path, Map<String, String> params, MsRequestCallback callback) {
        MsRequest.get(context, url(context, path), params, true, callback);
    }

    private static void post(Context context, String path, JsonObject body, MsRequestCallback callback) {
        // The body is sent as its JSON text; both flags are the same for every POST.
        MsRequest.post(context, url(context, path), body.toString(), true, false, callback);
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Reads pairs; a trailing key without value is dropped, so ("a","1","b") gives {a=1}, and
        // a repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static JsonObject body(String... keyValues) {
        JsonObject body = new JsonObject();
        // Same pairing as params; a null value is stored as JSON null, and a repeated key keeps
        // its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    /** Remaining play time; source 4 is the check after login or resume, 1 after a heartbeat. */
    public static void getRemainPlayTime(Context context, int source, MsRequestCallback callback) {
        get(context, "/antiAddiction/remainTime", params("source", String.valueOf(source)), callback);
    }

    /**
     * Product id and price go into the query unchanged, as the caller gives them.
     */
    public static void getRemainderAmount(Context context, String productId, String price, MsRequestCallback callback) {
        get(context, "/antiAddiction/remainAmount", params("productId", productId, "price", price), callback);
    }

    public static void certification(Context context, String realName, String idCard, String cardType, MsRequestCallback callback) {
        // Name and ID card go in the POST body, not the URL.
        post(context, "/realName/certification", body("realName", realName, "idCard", idCard, "cardType", cardType), callback);
    }

    /** event 2 after login, 1 after the account changed. */
    public static void detectRiskStatus(Context context, int event, MsRequestCallback callback) {
        get(context, "/risk/status", params("event", String.valueOf(event)), callback);
    }

    public static void guardianAuthorization(Context context, String phone, String code, String realName, String idCard, MsRequestCallback callback) {
        // Phone, SMS code, name and ID card are sent together in one POST body.
        post(context, "/guardian/authorization",
                body("phone", phone, "code", code, "realName", realName, "idCard", idCard), callback);
    }

    /**
     * Unlike the POSTs, the phone travels in the query string.
     */
    public static void sendVerificationCodeNeedToken(Context context, String phone, MsRequestCallback callback) {
        get(context, "/sms/send", params("phone", phone), callback);
    }

    public static void checkVerificationCodeNeedToken(Context context, String phone, String code, MsRequestCallback callback) {
        get(context, "/sms/check", params("phone", phone, "code", code), callback);
    }

    public static void threeFactorsVerification(Context context, String phone, String code, MsRequestCallback callback) {
        // Phone and code go in a POST body, unlike the SMS check, which sends them in the query.
        post(context, "/threeFactors/verification", body("phone", phone, "code", code), callback);
    }

    /**
     * Passes null instead of a parameter map; the same holds for the other privacy requests below.
     */
    public static void getPrivacyRightInfo(Context context, MsRequestCallback callback) {
        get(context, "/privacy/right", null, callback);
    }

    public static void getThirdInfoShared(Context context, MsRequestCallback callback) {
        get(context, "/privacy/thirdInfoShare", null, callback);
    }

    public static void getPersonalInfo(Context context, MsRequestCallback callback) {
        get(context, "/privacy/personalInfo", null, callback);
    }

    public static void getPersonalAccess(Context context, MsRequestCallback callback) {
        get(context, "/privacy/personalAccess", null, callback);
    }

    public static void getPopFlag(Context context, MsRequestCallback callback) {
        get(context, "/privacy/popFlag", null, callback);
    }
}
