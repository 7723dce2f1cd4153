package com.ms.sdk.plugin.policy.bean;

import java.util.List;

/**
 * Third-party information sharing list; value[0].context holds its (HTML) text.
 */
public class ThirdInfoSharedBean {
    private String type;
    private List<PersonalInfoBean.ValueBean> value;

    public String getType() {
        return type;
    }

    public List<PersonalInfoBean.ValueBean> getValue() {
        return value;
    }
}
