/*
 * Callback run when a fade or a whole splash entry completes.
 */
package com.solravik.Splash;

public interface ISplashAnimListener
{
    void onFinish();
}
