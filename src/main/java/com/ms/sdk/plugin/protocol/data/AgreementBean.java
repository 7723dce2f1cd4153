package com.ms.sdk.plugin.protocol.data;

/**
 * One agreement as the routes and views get it: its version and its HTML.
 */
public class AgreementBean {
    private String version;
    private String content;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
