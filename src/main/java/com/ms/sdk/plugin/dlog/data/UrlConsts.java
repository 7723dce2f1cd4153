/*
 * Holds the upload and config endpoints for three environments and picks one by an environment
 * mode read once when the class loads. updateDomain may replace any endpoint, and the getters read
 * the current value on every call, so an override applies only to calls made after it.
 */
package com.ms.sdk.plugin.dlog.data;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;

/**
 * 上报接口url
 */
public class UrlConsts {

    /**
     * Read once at class load through the router and cast to int, so later mode changes are not
     * seen. Mode 3 picks the dev endpoints, mode 1 the test upload endpoint, and any other value
     * production.
     */
    private static int envMode = (int)SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getEnvMode", null);

    public static final String TAG = "DLOG";

    private static String  devDomain = "http://10.100.0.100:2018";
    private static String  testDomain = "http://jdlog-test.example";    //测试服地址
    private static String  domain = "https://jdlog.example"; //正式地址

    private static String devConfigDomain = "https://dlog-config.example/dev/dlogsdk.config";                 //开发服地址
    private static String configDomain = "https://dlog-config.example/prod/dlogsdk.config";    //正式服地址

    public static final int ONLINE_MODE = 0;
    public static final int TEST_MODE = 1;
    public static final int DEVELOP_MODE = 3;

    /**
     * A null argument keeps the current endpoint, so callers pass only what they override. The log
     * line lists the applied values; with only test given it reads "url:<test>,   configUrl:".
     */
    public static void updateDomain(String dev, String test, String prod, String devConfigUrl, String prodConfigUrl) {
        StringBuilder builder = new StringBuilder();
        builder.append("url:");
        if (dev != null) {
            devDomain = dev;
            builder.append(dev);
            builder.append(",");
        }

        if (test != null) {
            testDomain = test;
            builder.append(test);
            builder.append(",");
        }

        if (prod != null) {
            domain = prod;
            builder.append(prod);
            builder.append(",");
        }

        builder.append("   configUrl:");

        if (devConfigUrl != null) {
            devConfigDomain = devConfigUrl;
            builder.append(devConfigUrl);
            builder.append(",");
        }

        if (prodConfigUrl != null) {
            configDomain = prodConfigUrl;
            builder.append(prodConfigUrl);
            builder.append(",");
        }

        MSLog.d(TAG, builder.toString());
    }

    public static String getReportUrl() {
        if (envMode == DEVELOP_MODE) {
            return devDomain;
        } else if (envMode == TEST_MODE) {
            return testDomain;
        } else {
            return domain;
        }
    }

    /**
     * There is no test config endpoint: in TEST_MODE (1) this returns the production config URL,
     * while getReportUrl returns the test domain.
     */
    public static String getConfigUrl() {
        if (envMode == DEVELOP_MODE) {
            return devConfigDomain;
        } else {
            return configDomain;
        }
    }
}
