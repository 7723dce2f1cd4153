/*
 * The two entry kinds, each selecting its own view and playback path.
 */
package com.solravik.Splash;

public enum SplashType
{
    Image,
    Video
}
