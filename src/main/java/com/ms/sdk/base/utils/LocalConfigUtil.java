/*
 * Singleton that switches the app's resource locale to a given language and country and reports
 * the current language. refreshLanguage compares both parts against the active configuration and
 * only when one differs applies the configuration from getUpdateLocalConfig, which also sets the
 * JVM default locale through getLocale.
 */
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

    /**
     * Holder class: the instance is created on the first getInstance call, with thread safety
     * coming from class initialization.
     */
    private static class Inner {
        private static final LocalConfigUtil instance = new LocalConfigUtil();
    }

    public static LocalConfigUtil getInstance() {
        return LocalConfigUtil.Inner.instance;
    }

    public void refreshLanguage(Context context, String language, String country) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        String currentLanguage = configuration.locale.getLanguage();
        String currentCountry = configuration.locale.getCountry();
        // Both language and country must match exactly; otherwise the configuration is rebuilt and
        // applied.
        if (currentLanguage.equals(language) && currentCountry.equals(country)) {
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
        configuration.locale = getLocale(language, country);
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
        // Side effect: every call also changes the process-wide default Locale, including calls
        // made through getUpdateLocalConfig.
        Locale.setDefault(myLocale);
        return myLocale;
    }

    /**
     * 获取当前语言
     */
    public String getLanguage(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // From Android N the configuration holds a LocaleList whose first entry is the primary
        // locale; older versions use the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = configuration.getLocales();
            // The result is also stored in defaultLanguage, replacing its initial value.
            defaultLanguage = locales.get(0).getLanguage();
        } else {
            defaultLanguage = configuration.locale.getLanguage();
        }
        return defaultLanguage;
    }



}
