/*
 * Builds OkHttp requests from a url, an optional query map, a body and a login token, enqueues
 * them, and sends every outcome through deliver. The get and post overloads only choose the body
 * and the token before calling request. request builds the url, attaches the Authorization and
 * User-Agent headers, and then parses the response envelope. dataType and parse turn the data
 * field into the callback's declared type when code is 0. A bad url fails before any network call,
 * through the same deliver path.
 */
package com.ms.sdk.base.net.ms;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy.OkHttpUtils;
import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.MsThreadUtil;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * SDK server requests over the shared OkHttpClient (OkHttpUtils). The answer is the envelope
 * {"code":0,"msg":"","data":...}: code 0 gives onSuccess with data parsed to the callback's type
 * argument, another code onFailure with data as text; a non-2xx answer fails with its HTTP status,
 * -11002 is a network failure, -11001 an answer that cannot be parsed. Callbacks run on the main
 * thread.
 */
public class MsRequest {

    private static final String TAG = "MsRequest";
    public static final int CODE_PARSE_ERROR = -11001;
    public static final int CODE_NET_ERROR = -11002;
    /**
     * Body type for the JSON post overloads; form posts use FormBody's own type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void get(Context context, String url, Map<String, String> params, MsRequestCallback callback) {
        get(context, url, params, false, false, callback);
    }

    public static void get(Context context, String url, Map<String, String> params, boolean needToken, MsRequestCallback callback) {
        get(context, url, params, needToken, false, callback);
    }

    public static void get(Context context, String url, Map<String, String> params, boolean needToken, boolean isExceptUA, MsRequestCallback callback) {
        // With needToken false both slots are null, and no Authorization header is sent.
        String[] token = loginToken(context, needToken);
        request(url, params, null, token[0], token[1], isExceptUA, callback);
    }

    public static void get(Context context, String url, String accessToken, String tokenType, Map<String, String> params, MsRequestCallback callback) {
        request(url, params, null, accessToken, tokenType, false, callback);
    }

    public static void post(Context context, String url, String jsonBody, MsRequestCallback callback) {
        post(context, url, jsonBody, false, false, callback);
    }

    public static void post(Context context, String url, Map<String, String> params, MsRequestCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as the text null. This overload never adds a token and
                // always sends the User-Agent.
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        request(url, null, form.build(), null, null, false, callback);
    }

    public static void post(Context context, String url, String jsonBody, boolean needToken, boolean isExceptUA, MsRequestCallback callback) {
        String[] token = loginToken(context, needToken);
        post(context, url, token[0], token[1], jsonBody, isExceptUA, callback);
    }

    public static void post(Context context, String url, String accessToken, String tokenType, String jsonBody, boolean isExceptUA, MsRequestCallback callback) {
        // A null body becomes an empty string, so the request is still a POST and not a GET.
        request(url, null, RequestBody.create(JSON, jsonBody == null ? "" : jsonBody), accessToken, tokenType, isExceptUA, callback);
    }

    /** The logged-in user's token and type (login/getAccessToken, login/getTokenType), when asked for. */
    private static String[] loginToken(Context context, boolean needToken) {
        if (!needToken) {
            // Two nulls, so callers can index [0] and [1] without a null check.
            return new String[2];
        }
        Object token = SDKRouter.getInstance().syncAction(context, "login/getAccessToken", null);
        Object type = SDKRouter.getInstance().syncAction(context, "login/getTokenType", null);
        // Each sync result is turned into text with toString; a missing result stays null.
        return new String[]{token == null ? null : token.toString(), type == null ? null : type.toString()};
    }

    static HttpUrl url(String url, Map<String, String> query) {
        // A null or unparsable url gives null, which request reports as CODE_NET_ERROR.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null || query == null) {
            return httpUrl;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> e : query.entrySet()) {
            // Query pairs are appended after any existing query; for example path /a with {k: v}
            // becomes /a?k=v.
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder.build();
    }

    private static void request(final String url, Map<String, String> query, RequestBody body, String accessToken,
                                String tokenType, boolean isExceptUA, final MsRequestCallback callback) {
        HttpUrl httpUrl = url(url, query);
        if (httpUrl == null) {
            // Reported through deliver, so the callback still runs on the main thread, and no call
            // is made.
            deliver(callback, CODE_NET_ERROR, "bad url: " + url, null);
            return;
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        if (body != null) {
            // Without a body, the builder's default GET is used.
            builder.post(body);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            // The type prefixes the token with a space: type Bearer and token abc give Bearer abc.
            // An empty type sends the token alone.
            builder.header("Authorization", TextUtils.isEmpty(tokenType) ? accessToken : tokenType + " " + accessToken);
        }
        String userAgent = System.getProperty("http.agent");
        // Uses the system http.agent property. When isExceptUA is set or the property is empty,
        // OkHttp's own default agent is sent.
        if (!isExceptUA && !TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MSLog.e(TAG, url + " failed: " + e);
                deliver(callback, CODE_NET_ERROR, e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    // The body is read before the status check, so error responses also pass their
                    // text on.
                    text = response.body().string();
                } catch (IOException e) {
                    deliver(callback, CODE_NET_ERROR, e.toString(), null);
                    return;
                } finally {
                    // Closing in finally releases the response even when reading fails.
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // The HTTP status becomes the error code; for example 404 arrives with the raw
                    // body as data and goes to onFailure.
                    deliver(callback, response.code(), "HTTP " + response.code(), text);
                    return;
                }
                MSLog.d(TAG, url + " -> " + text);
                try {
                    JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
                    // A missing code field or a body that is not an object throws here, and the
                    // result is CODE_PARSE_ERROR with the raw text.
                    int code = envelope.get("code").getAsInt();
                    JsonElement msg = envelope.get("msg");
                    JsonElement data = envelope.get("data");
                    // Only code 0 parses data to the callback's type. Error codes get the data as
                    // text, so an error payload never goes through typed parsing.
                    deliver(callback, code, msg == null || msg.isJsonNull() ? "" : msg.getAsString(),
                            parse(data, code == 0 ? dataType(callback) : String.class));
                } catch (RuntimeException e) {
                    // Gson syntax errors and type mismatches are RuntimeExceptions, so data that
                    // does not fit the declared type also ends here.
                    deliver(callback, CODE_PARSE_ERROR, e.toString(), text);
                }
            }
        });
    }

    /** The type argument of the callback's class; String for a raw, Object or unresolved one. */
    private static Type dataType(MsRequestCallback callback) {
        // Only the direct generic superclass is read. An anonymous subclass declared with User as
        // its type argument yields User, but a type argument declared further up the hierarchy is
        // missed.
        Type superclass = callback == null ? null : callback.getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            // Type variables, wildcards and generic arrays fall through to String.
            if (type instanceof Class || type instanceof ParameterizedType) {
                return type;
            }
        }
        return String.class;
    }

    private static Object parse(JsonElement data, Type type) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class || type == Object.class) {
            // A JSON string yields its content without quotes; numbers, booleans, objects and
            // arrays yield their JSON text, for example {"a":1}.
            return data.isJsonPrimitive() && data.getAsJsonPrimitive().isString() ? data.getAsString() : data.toString();
        }
        // A new Gson for each parse, so nothing carries over between calls.
        return MSGson.newGson().fromJson(data, type);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final MsRequestCallback callback, final int code, final String msg, final Object data) {
        if (callback == null) {
            // With a null callback the result is dropped, errors included.
            return;
        }
        MsThreadUtil.postMainThread(new Runnable() {
            @Override
            public void run() {
                // Success means envelope code 0 only; HTTP, network and parse errors all carry
                // nonzero codes.
                if (code == 0) {
                    callback.onSuccess(code, msg, data);
                } else {
                    callback.onFailure(code, msg, data);
                }
            }
        });
    }
}
