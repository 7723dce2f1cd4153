// Stand-in for the Xiaomi game SDK's delivery report (see MiCommplatform).
package com.xiaomi.gamecenter.sdk.entry;

public class MiReportOrder {
    private String cpOrderId, errMsg;
    private boolean delivery;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
