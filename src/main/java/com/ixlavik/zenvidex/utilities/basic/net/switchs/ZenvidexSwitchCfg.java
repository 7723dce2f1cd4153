package com.ixlavik.zenvidex.utilities.basic.net.switchs;

import android.os.Environment;

import java.io.File;

public class ZenvidexSwitchCfg {
    /**
     * The debug tool's encrypted config, the file CacheUtils.createConfigFile makes.
     */
    public static String CONFIGFILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".zenvidex" + File.separator + "debug_tools" + File.separator + "zenvidexConfig.data";
}
