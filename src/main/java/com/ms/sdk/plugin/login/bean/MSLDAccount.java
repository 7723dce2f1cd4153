package com.ms.sdk.plugin.login.bean;

/**
 * The logged-in player as the SDK hands it to the game (Gson reads it from the "Account" JSON).
 */
public class MSLDAccount {
    public String playerId;
    public String nickName;
    public String avatarUrl;
    public boolean phoneBound;
    public String phoneNumber;
    public boolean realNameVerified;
    public String pi;
    public boolean passwordSetted;
    public String realName;
    public boolean newPlayer;
    public String openId;
    public String sessionId;
    public String gameId;
    public String lastLoginTime;
    public String loginType;
    public boolean isMinors;
    public int age;
    public boolean isVisitor;
    public String thirdPartyOpenId;
    public String thirdPartyUnionId;
    public String extend;
}
