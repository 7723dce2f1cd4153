/*
 * Carries a numeric code and a description for a failed request. The description is also the
 * exception message, and toString prints both fields.
 */
package com.ixlavik.zenvidex.utilities.basic.net.okhttp.exception;

/**
 * A failed plain request: its code and a description.
 */
public class BasicException extends Exception {

    private final int code;
    private final String desc;

    public BasicException(int code, String desc) {
        super(desc);
        this.code = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return "BasicException{code=" + code + ", desc=" + desc + "}";
    }
}
