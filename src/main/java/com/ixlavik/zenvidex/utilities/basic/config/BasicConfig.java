package com.ixlavik.zenvidex.utilities.basic.config;

/**
 * Build-wide switches of the basic library; DEBUG_VERSION follows the debug tool's log switch.
 */
public class BasicConfig {
    public static boolean DEBUG_VERSION = false;
}
