/*
 * Integer constants for device orientations, 0 through 5; nothing here keeps callers to that
 * range.
 */
package com.solravik.androidplayer.Adapter;

public class DeviceOrientation {
    public static final int Unknown = 0;
    public static final int Portrait = 1;
    public static final int PortraitUpsideDown = 2;
    public static final int LandscapeLeft = 3;
    public static final int LandscapeRight = 4;
    public static final int AutoRotation = 5;
}
