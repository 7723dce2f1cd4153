package com.solravik;

/**
 * Process-wide flags of the game shell.
 */
public class SolravikHelper {
    /** True until the splash has handed over once in this process. */
    public static boolean newLuanchApp = true;
}
