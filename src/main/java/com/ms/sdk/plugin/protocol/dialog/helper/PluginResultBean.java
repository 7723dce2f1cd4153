/*
 * Immutable result of a dialog chain: a code, a message and an optional payload, all set once in
 * the constructor.
 */
package com.ms.sdk.plugin.protocol.dialog.helper;

/**
 * The result a dialog chain reports through OneTimeResultCallbackMap.
 */
public class PluginResultBean {
    private final int code;
    private final String message;
    private final Object data;

    public PluginResultBean(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // For example code -13005, message back and null data print as
        // PluginResultBean{code=-13005, message=back, data=null}.
        return "PluginResultBean{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
