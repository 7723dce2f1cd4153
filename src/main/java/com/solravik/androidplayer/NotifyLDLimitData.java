/*
 * Holds one limit notice; reset marks it empty with empty strings and dataType -1, and isEmpty is
 * true while any field still holds such a value.
 */
package com.solravik.androidplayer;

public class NotifyLDLimitData {
    public String forceLimit;
    public int dataType;
    public String tips;
    public void reset() {
        forceLimit = "";
        dataType = -1;
        tips = "";
    }

    public void setData(int dataType, String forceLimit, String tips) {
        this.forceLimit = forceLimit;
        this.dataType = dataType;
        this.tips = tips;
    }

    /**
     * A new object, with null strings and dataType 0, is not empty until reset is called.
     */
    public boolean isEmpty() {
        return "".equals(forceLimit) || dataType == -1 || "".equals(tips);
    }
}
