/*
 * Public mutable holder of one request; isCallbacked starts false and is not changed here.
 */
package com.zenvidex.library.nuuid.permission.request;

/**
 * 一次权限申请：请求码、权限与回调
 */
public class PermissionRequestBean {
    public int requestCode;
    /**
     * Keeps the array that was passed in, not a copy.
     */
    public String[] permisssions;
    public PermissionCallback callback;
    public boolean isCallbacked;

    public PermissionRequestBean(int requestCode, String[] permissions, PermissionCallback callback) {
        this.requestCode = requestCode;
        this.permisssions = permissions;
        this.callback = callback;
    }
}
