package com.ms.sdk.plugin.dlog.modle;

/**
 * A number carried as text; DlogGson writes it as a plain string.
 */
public class NumberString {
    private String content;

    public NumberString(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
