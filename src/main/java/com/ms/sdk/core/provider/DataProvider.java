/*
 * Answers data queries by reading SDK settings from DataWarehouse, with the Context passed through
 * to it. Every public method takes a Context and a Uri. Most ignore the Uri, but getMsHost, get,
 * getMap and save read the query parameters type, key, keys and value from it. The config bean can
 * be returned either as an object or as Gson JSON.
 */
package com.ms.sdk.core.provider;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.ms.sdk.base.router.facade.template.IProvider;
import com.ms.sdk.core._SdkCore;
import com.ms.sdk.core.bean.MSLDConfig;
import com.ms.sdk.core.manager.DataWarehouse;

import java.util.HashMap;
import java.util.Map;

public class DataProvider implements IProvider {
    @Override
    public void load(Context context) {

    }

    public MSLDConfig getMSLDConfig(Context context, Uri uri) {
        return DataWarehouse.getMSLDConfig(context);
    }

    public String getMSLDConfigString(Context context, Uri uri) {
        // Same source as getMSLDConfig but serialized by beanToString, so callers get null when
        // there is no config or when Gson throws.
        return beanToString(DataWarehouse.getMSLDConfig(context));
    }

    public String getDeviceID(Context context, Uri uri) {
        return DataWarehouse.getDeviceID(context);
    }

    public String getAppID(Context context, Uri uri) {
        return DataWarehouse.getAppID(context);
    }

    public String getAppKey(Context context, Uri uri) {
        return DataWarehouse.getAppKey(context);
    }

    public String getAppSecret(Context context, Uri uri) {
        return DataWarehouse.getAppSecret(context);
    }

    public String getIvParameter(Context context, Uri uri) {
        // Ignores both arguments and returns a fixed constant instead of reading DataWarehouse.
        return "YOUR_IV_16_BYTES";
    }

    public String getChannelID(Context context, Uri uri) {
        return DataWarehouse.getChannelID(context);
    }

    public String getChannelGroupID(Context context, Uri uri) {
        return DataWarehouse.getChannelGroupID(context);
    }

    public String getSdkVersion(Context context, Uri uri) {
        return DataWarehouse.getSdkVersion(context);
    }

    public String getAppVersion(Context context, Uri uri) {
        return DataWarehouse.getAppVersion(context);
    }

    public int getEnvMode(Context context, Uri uri) {
        return DataWarehouse.getEnvMode(context);
    }

    /**
     * 获取QQ AppID
     */
    public String getQQAppID(Context context, Uri uri) {
        return DataWarehouse.getQQAppID(context);
    }

    /**
     * 获取微信 AppID
     */
    public String getWxAppID(Context context, Uri uri) {
        return DataWarehouse.getWxAppID(context);
    }

    public String getWxAppSecret(Context context, Uri uri) {
        return DataWarehouse.getWxAppSecret(context);
    }


    public String getPublicKey(Context context, Uri uri) {
        return DataWarehouse.getPublicKey(context);
    }

    public String getChannelSdkParam(Context context, Uri uri) {
        return DataWarehouse.getChannelSdkParam(context);
    }

    public String getChannelIdentifier(Context context, Uri uri) {
        return DataWarehouse.getChannelIdentifier(context);
    }

    public String getMsHost(Context context, Uri uri) {
        // The match is exact and case-sensitive: type=pure selects the pure host, and a missing
        // type or any other value such as "Pure" falls through to the regular host.
        String type = uri.getQueryParameter("type");
        if (type != null && type.equals("pure")) {
            return DataWarehouse.getMsHostPure(context);
        }
        return DataWarehouse.getMsHost(context);
    }

    public String getCompanyEntity(Context context, Uri uri) {
        return DataWarehouse.getCompanyEntity(context);
    }

    public Activity getActivity(Context context, Uri uri) {
        // Both arguments are ignored; the activity comes from the _SdkCore singleton and may be
        // whatever it currently holds.
        return _SdkCore.get().getActivity();
    }

    public Object get(Context context, Uri uri) {
        return DataWarehouse.get(context, uri.getQueryParameter("key"));
    }

    public Map<String, Object> getMap(Context context, Uri uri) {
        Map<String, Object> map = new HashMap<>();
        // The keys parameter may arrive list-style. For example, "[a, b,c]" has its brackets and
        // every space removed to give "a,b,c", which splits into a, b and c; a repeated key yields
        // a single map entry.
        String[] keys = uri.getQueryParameter("keys").replace("[", "").replace("]", "").replaceAll(" ", "").split(",");
        for (String key : keys) {
            map.put(key, DataWarehouse.get(context, key));
        }
        return map;
    }

    public Object save(Context context, Uri uri) {
        // The value is stored as the raw query string, and true is returned whatever
        // DataWarehouse.save does.
        DataWarehouse.save(uri.getQueryParameter("key"), uri.getQueryParameter("value"));
        return true;
    }

    private String beanToString(MSLDConfig config) {
        // Both a null config and a Gson exception produce null, so callers cannot tell the two
        // cases apart.
        if (config != null) {
            try {
                return new Gson().toJson(config);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

}
