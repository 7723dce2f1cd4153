/*
 * Row of the dlog report table, as passed to and from DbManager's report methods.
 */
package com.ms.sdk.plugin.dlog.modle;

/**
 * One stored event: its row id and its JSON text.
 */
public class ReportDataBean {
    private int _id;
    private String content;

    /**
     * For an event not yet stored: _id stays 0 until set_id gives it one.
     */
    public ReportDataBean(String content) {
        this.content = content;
    }

    public ReportDataBean(int _id, String content) {
        this._id = _id;
        this.content = content;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getContent() {
        return content;
    }
}
