package com.ms.sdk.plugin.explain.data;

import java.util.List;

/**
 * One cell of the permission grid: shown when the manifest asks for any of its permissions.
 */
public class PermissionGropBean {
    public String name;
    public String des;
    public List<String> permissions;
}
