package com.ms.sdk.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 更新语言配置
 */
public class LocalConfigUtil {
    private String defaultLanguage = "zh";

    private LocalConfigUtil() {
    }

    private static class Inner {
        private static final LocalConfigUtil instance = new LocalConfigUtil();
    }

    public static LocalConfigUtil getInstance() {
        return LocalConfigUtil.Inner.instance;
    }

    public void refreshLanguage(Context context, String language, String country) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String slanguage = configuration.locale.getLanguage();
        String scountry = configuration.locale.getCountry();
        if (slanguage.equals(language) && scountry.equals(country)) {
        } else {
            resources.updateConfiguration(getUpdateLocalConfig(context, language, country), resources.getDisplayMetrics());
        }
    }

    /**
     * 获取要更新的配置，根据指定语言和国家
     */
    public Configuration getUpdateLocalConfig(Context context, String language, String country) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale l = getLocale(language, country);
        configuration.locale = l;
        return configuration;
    }

    /**
     * 获取指定的Locale
     *
     * @param language 语言
     * @param country  国家
     */
    public Locale getLocale(String language, String country) {
        Locale myLocale = new Locale(language, country);
        Locale.setDefault(myLocale);
        return myLocale;
    }

    /**
     * 获取当前语言
     */
    public String getLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locale = configuration.getLocales();
            Locale local = locale.get(0);
            defaultLanguage = local.getLanguage();
        } else {
            String j = configuration.locale.getLanguage();
            defaultLanguage = j;
        }
        return defaultLanguage;
    }



}
