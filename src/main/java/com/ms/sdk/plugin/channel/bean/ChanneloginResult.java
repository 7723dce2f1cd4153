package com.ms.sdk.plugin.channel.bean;

/**
 * The tokens the server gives for a channel login.
 */
public class ChanneloginResult {
    public String accessToken;
    public String refreshToken;
    public String tokenType;
}
