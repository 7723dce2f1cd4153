// Stand-in for the Xiaomi game SDK's pay listener (see MiCommplatform).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
