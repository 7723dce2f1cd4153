/*
 * Report payload holding event id, param, value and ext. It is serialized to JSON together with
 * the pid, phone and appId of the user info stored in MDataApi.
 */
package com.ms.sdk.plugin.mdata.bean.report;

import com.ms.sdk.plugin.mdata.MDataApi;

import org.json.JSONObject;

public class BaseReportBean {

    private String pid = "";
    public String eventId = "";
    public String param = "";
    public String value = "";
    /**
     * Defaults to an empty object, so the two-argument and no-argument constructors still
     * serialize an ext object.
     */
    public JSONObject ext = new JSONObject();
    private String phone = "";
    private String appId = "";

    public BaseReportBean() {

    }

    public BaseReportBean(String eventId, String param, String value) {
        this.eventId = eventId;
        this.param = param;
        this.value = value;
    }

    public BaseReportBean(String eventId, String param, String value, JSONObject ext) {
        this.eventId = eventId;
        this.param = param;
        this.value = value;
        this.ext = ext;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * The user fields are read from MDataApi at call time, not at construction, and copied into
     * the private fields. If that user info is null, the first read throws, the catch swallows the
     * exception and the JSON holds only eventId.
     */
    public String getReportParams() {
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("eventId", this.eventId);
            this.pid = MDataApi.getInstance().userinfo.pid;
            reportJson.put("pid", pid);
            reportJson.put("param", this.param);
            reportJson.put("value", this.value);
            reportJson.put("ext", this.ext);
            this.phone = MDataApi.getInstance().userinfo.phone;
            reportJson.put("phone", phone);
            this.appId = MDataApi.getInstance().userinfo.appId;
            reportJson.put("appId", appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportJson.toString();
    }
}
