package com.ms.sdk.plugin.policy.bean;

import java.util.List;

/**
 * Personal information list (collected information or system permissions); value[0].context holds
 * its (HTML) text.
 */
public class PersonalInfoBean {
    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {
        private String context;

        public String getContext() {
            return context;
        }
    }
}
