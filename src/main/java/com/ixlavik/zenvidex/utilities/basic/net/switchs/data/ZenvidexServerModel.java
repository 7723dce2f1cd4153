package com.ixlavik.zenvidex.utilities.basic.net.switchs.data;

/**
 * One server: its id, the status that picks the url (0 official, 1 sandbox, 2 test, 3 dev) and
 * the url of each.
 */
public class ZenvidexServerModel {
    private String serverId;
    private int status;
    private String officialUrl;
    private String sandboxUrl;
    private String testUrl;
    private String devUrl;

    public String getServerId() {
        return serverId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOfficialUrl() {
        return officialUrl;
    }

    public String getSandboxUrl() {
        return sandboxUrl;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public String getDevUrl() {
        return devUrl;
    }
}
