package com.ms.sdk.plugin.dlog.modle;

import java.util.List;

/**
 * The remote dlog config: per game key, the log types and custom events to drop.
 */
public class ConfigBean {
    public List<Config> config;

    public static class Config {
        private String gameappkey;
        private List<String> logtype_filter;
        private List<String> customevent_filter;

        public String getGameappkey() {
            return gameappkey;
        }

        public List<String> getLogtype_filter() {
            return logtype_filter;
        }

        public List<String> getCustomevent_filter() {
            return customevent_filter;
        }
    }
}
