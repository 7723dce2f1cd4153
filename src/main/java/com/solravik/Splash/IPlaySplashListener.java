/*
 * Declares one no-argument completion callback, onFinish.
 */
package com.solravik.Splash;

public interface IPlaySplashListener
{
    void onFinish();
}
