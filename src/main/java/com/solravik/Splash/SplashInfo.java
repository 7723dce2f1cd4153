/*
 * Holds one parsed splash entry: its type, asset path, background colour and hold time in seconds.
 * Video entries leave the colour null and the duration 0. The fields are package-private, and the
 * activity reads durationTime directly.
 */
package com.solravik.Splash;

public class SplashInfo
{
    String bgColor;
    String splashPath;
    float durationTime;
    SplashType splashType;



    public String getBgColor() {
        return bgColor;
    }
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
    public String getSplashPath() {
        return splashPath;
    }
    public void setSplashPath(String splashPath) {
        this.splashPath = splashPath;
    }
    public float getDurationTime() {
        return durationTime;
    }
    public void setDurationTime(float durationTime) {
        this.durationTime = durationTime;
    }
    public SplashType getSplashType() {
        return splashType;
    }
    public void setSplashType(SplashType splashType) {
        this.splashType = splashType;
    }
}
