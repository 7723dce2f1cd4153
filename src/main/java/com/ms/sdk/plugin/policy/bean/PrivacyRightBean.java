package com.ms.sdk.plugin.policy.bean;

import java.util.List;

/**
 * The player's privacy rights; each entry has a title, its text and whether it is shown.
 */
public class PrivacyRightBean {
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private int show;
        private String title;
        private String context;

        public int getShow() {
            return show;
        }

        public String getTitle() {
            return title;
        }

        public String getContext() {
            return context;
        }
    }
}
