package com.ms.sdk.base.event.notify;

/**
 * One SDK notification: a code (below 4096 for the game, above for the SDK's own modules), a
 * message and its data.
 */
public class MsldMessage {
    public int code;
    public String msg;
    public Object data;

    public MsldMessage(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
