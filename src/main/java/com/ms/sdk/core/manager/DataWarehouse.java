/*
 * Serves the SDK's configuration and its saved values. getMSLDConfig parses the bundled JSON once,
 * into a typed MSLDConfig and a raw JSONObject kept in static fields; the getters read the typed
 * copy. get looks in the private preferences file written by save first, then in the raw JSON, so
 * a saved value shadows a config entry of the same name. getDeviceID prefers the saved device id,
 * else a random id that is fixed for the rest of the process.
 */
package com.ms.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.sdk.base.gson.custom.MSGson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.core.bean.MSLDConfig;
import com.ms.sdk.utils.ResourceUtils;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The SDK's configuration (assets/msld/config/msldConfig.json, read once) and the values the
 * modules save at run time.
 */
public class DataWarehouse {
    private static final String TAG = "DataWarehouse";
    private static final String CONFIG_PATH = "msld/config/msldConfig.json";
    public static final String KEY_DEVICE_ID = "device_id";
    /**
     * Set together with configJson on the first getMSLDConfig call and never cleared, so later
     * calls reuse the first result.
     */
    private static MSLDConfig config;
    private static JSONObject configJson;
    private static String runDeviceId;

    /**
     * Synchronized so concurrent first calls parse the file only once and can't see one of the two
     * cached fields set without the other.
     */
    public static synchronized MSLDConfig getMSLDConfig(Context context) {
        if (config == null) {
            String text = ResourceUtils.readAssets2String(context, CONFIG_PATH);
            try {
                // Malformed or missing text makes the JSONObject constructor or Gson throw, which
                // lands in the catch below.
                configJson = new JSONObject(text);
                config = MSGson.newGson().fromJson(text, MSLDConfig.class);
            } catch (Exception e) {
                MSLog.e(TAG, "config unreadable: " + CONFIG_PATH, e);
                // Empty fallbacks keep callers working: the getters then return null (envMode 0),
                // get finds no config entry, and the file is not read again in this process.
                configJson = new JSONObject();
                config = new MSLDConfig();
            }
            // Always replaced from the package, whatever the JSON holds, so getAppVersion reports
            // the installed versionName.
            config.appVersion = packageVersion(context);
        }
        return config;
    }

    private static String packageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An empty string, not null, when the package info can't be read.
            return "";
        }
    }

    /**
     * Uses ApplicationCache rather than a caller's context, so it needs the cached application to
     * be set before any get, save or getDeviceID call.
     */
    private static SharedPreferences store() {
        return ApplicationCache.get().getSharedPreferences("msld_data", Context.MODE_PRIVATE);
    }

    /** A saved value, else the config entry of that name, else null. */
    public static Object get(Context context, String key) {
        String saved = store().getString(key, null);
        if (saved != null) {
            return saved;
        }
        // Makes sure configJson has been loaded before it is read.
        getMSLDConfig(context);
        // opt gives null for a key the config doesn't have; a null key returns null before
        // configJson is consulted.
        return key == null ? null : configJson.opt(key);
    }

    public static void save(String key, String value) {
        store().edit().putString(key, value).apply();
    }

    /** The device id that initSDK got from the device id library, or one for this run until it answers. */
    public static synchronized String getDeviceID(Context context) {
        // Made on the first call and kept, so every call before an id is saved under KEY_DEVICE_ID
        // returns the same value; once one is saved, it wins.
        if (runDeviceId == null) {
            runDeviceId = UUID.randomUUID().toString();
        }
        return store().getString(KEY_DEVICE_ID, runDeviceId);
    }

    public static String getAppID(Context context) {
        return getMSLDConfig(context).appId;
    }

    public static String getAppKey(Context context) {
        return getMSLDConfig(context).appKey;
    }

    public static String getAppSecret(Context context) {
        return getMSLDConfig(context).appSecret;
    }

    public static String getChannelID(Context context) {
        return getMSLDConfig(context).channelId;
    }

    public static String getChannelGroupID(Context context) {
        return getMSLDConfig(context).channelGroupId;
    }

    public static String getSdkVersion(Context context) {
        return getMSLDConfig(context).sdkVersion;
    }

    public static String getAppVersion(Context context) {
        return getMSLDConfig(context).appVersion;
    }

    public static String getQQAppID(Context context) {
        return getMSLDConfig(context).qqAppId;
    }

    public static String getWxAppID(Context context) {
        return getMSLDConfig(context).wxAppId;
    }

    public static String getWxAppSecret(Context context) {
        return getMSLDConfig(context).wxAppSecret;
    }

    public static String getPublicKey(Context context) {
        return getMSLDConfig(context).publicKey;
    }

    public static String getChannelSdkParam(Context context) {
        return getMSLDConfig(context).channelSdkParam;
    }

    public static String getChannelIdentifier(Context context) {
        return getMSLDConfig(context).channelIdentifier;
    }

    public static String getMsHost(Context context) {
        return getMSLDConfig(context).msHost;
    }

    public static String getMsHostPure(Context context) {
        return getMSLDConfig(context).msHostPure;
    }

    public static String getCompanyEntity(Context context) {
        return getMSLDConfig(context).companyEntity;
    }

    public static int getEnvMode(Context context) {
        return getMSLDConfig(context).envMode;
    }
}
