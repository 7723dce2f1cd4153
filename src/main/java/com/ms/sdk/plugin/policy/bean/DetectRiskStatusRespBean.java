package com.ms.sdk.plugin.policy.bean;

/**
 * Risk check answer: openDialog 1 asks for a check, config.pluginType names it (1 phone
 * verification, 3 guardian authorisation).
 */
public class DetectRiskStatusRespBean {
    private int openDialog;
    private Config config;

    public int getOpenDialog() {
        return openDialog;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private int status;
        private String tips;
        private int pluginType;

        public int getStatus() {
            return status;
        }

        public String getTips() {
            return tips;
        }

        public int getPluginType() {
            return pluginType;
        }
    }
}
