/*
 * Posts mdata reports through NetHelper. A failed single report is kept in a JSON array of strings
 * under "reports" in the "mdata" SPUtils store. reportDataWithBean appends to that array on
 * failure, and reportDataFromCache later sends the whole array as one batch and trims it on
 * success.
 */
package com.ms.sdk.plugin.mdata.report;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.mdata.bean.report.BaseReportBean;
import com.ms.sdk.plugin.mdata.report.net.NetHelper;
import com.ms.sdk.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends reports. A report that fails is kept and goes with the next batch from
 * reportDataFromCache.
 */
public class ReportHelper {

    private static final String CACHE_KEY = "reports";

    public interface CommonBooleanCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Failures on this path are not cached; a null callBack only means the answer is dropped.
     */
    public static void userEventDataUpload(String data, final SDKRouterCallBack callBack) {
        NetHelper.post(data, false, new CommonBooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (callBack == null) {
                    return;
                }
                if (isSuccess) {
                    callBack.onSuccess(ResourceToolsUtils.getString("ms_sdk_microdata_report_success"), null);
                } else {
                    callBack.onFail(-1, ResourceToolsUtils.getString("ms_sdk_microdata_report_fail"), null);
                }
            }
        });
    }

    public static void reportDataWithBean(BaseReportBean bean, final CommonBooleanCallback callback) {
        final String params = bean.getReportParams();
        NetHelper.post(params, false, new CommonBooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (!isSuccess) {
                    // The array is read again at callback time, so entries written while this post
                    // was in flight are kept.
                    JSONArray cached = cached();
                    cached.put(params);
                    cache().put(CACHE_KEY, cached.toString());
                }
                if (callback != null) {
                    callback.onResult(isSuccess);
                }
            }
        });
    }

    /** Sends the kept reports as one batch and forgets them once the server has them. */
    public static void reportDataFromCache() {
        final JSONArray cached = cached();
        if (cached.length() == 0) {
            return;
        }
        JSONArray batch = new JSONArray();
        try {
            for (int i = 0; i < cached.length(); i++) {
                // Each stored entry is itself JSON text, so it is parsed back into an object; the
                // batch is then an array of objects rather than of strings.
                batch.put(new JSONObject(cached.getString(i)));
            }
        } catch (Exception e) {
            // One unparsable entry drops the whole store, since a batch that cannot be built here
            // would fail again on every later try.
            cache().remove(CACHE_KEY);
            return;
        }
        NetHelper.post(batch.toString(), true, new CommonBooleanCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    JSONArray now = cached();
                    JSONArray rest = new JSONArray();
                    // Entries past the snapshot length were added while the post ran. For example,
                    // if 3 were sent and 5 are stored now, entries 3 and 4 are kept.
                    for (int i = cached.length(); i < now.length(); i++) {
                        rest.put(now.opt(i));
                    }
                    cache().put(CACHE_KEY, rest.toString());
                }
            }
        });
    }

    private static SPUtils cache() {
        return SPUtils.getInstance("mdata");
    }

    private static JSONArray cached() {
        try {
            // Missing or corrupt data reads as an empty array, so callers never see an exception
            // from it.
            return new JSONArray(cache().getString(CACHE_KEY, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
