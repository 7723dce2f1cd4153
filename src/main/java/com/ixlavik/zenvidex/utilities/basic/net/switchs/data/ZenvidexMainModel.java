package com.ixlavik.zenvidex.utilities.basic.net.switchs.data;

import java.util.ArrayList;

/**
 * Content of the switch's config file: the registered servers with their chosen status, and the
 * log switch.
 */
public class ZenvidexMainModel {
    private ArrayList<ZenvidexServerModel> zenvidexModels;
    private boolean logSwitch;

    public ArrayList<ZenvidexServerModel> getZenvidexModels() {
        return zenvidexModels;
    }

    public void setZenvidexModels(ArrayList<ZenvidexServerModel> zenvidexModels) {
        this.zenvidexModels = zenvidexModels;
    }

    public boolean getLogSwitch() {
        return logSwitch;
    }
}
