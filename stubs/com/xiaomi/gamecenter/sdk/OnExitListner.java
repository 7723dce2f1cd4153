// Stand-in for the Xiaomi game SDK's exit listener (see MiCommplatform).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
