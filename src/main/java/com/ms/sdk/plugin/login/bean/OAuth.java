package com.ms.sdk.plugin.login.bean;

/**
 * The token of the logged-in player (Gson reads it from the "OAuth" JSON).
 */
public class OAuth {
    public String tokenType;
    public String accessToken;

    public OAuth(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }
}
