package com.ms.sdk.plugin.explain.data;

import java.util.List;

/**
 * assets msld/config/msExplainConfig.json: the permission groups the consent page explains.
 */
public class ExplainConfigBean {
    public List<PermissionGropBean> explain_list;
}
