/*
 * Numeric codes for events reported to the game: account switches and logouts, pay results,
 * account changes and the policy limits for minors, visitors and child management.
 */
package com.ms.sdk.constant.code;

/**
 * Public notification codes (below 4096) posted to the game; MsldNotifyUpdata logs them by field name.
 */
public class NotifyCode {
    /**
     * These are plain instance ints, so the codes are read from an instance. The numbers skip 9,
     * 10 and 13.
     */
    public int SWITCH_ACCOUNT = 1;
    public int LOGOUT = 2;
    public int PAY_RESULT = 3;
    public int POLICY_MINORS_PLAY_LIMIT = 4;
    public int POLICY_VISITOR_PLAY_TIME_LIMIT = 5;
    public int POLICY_MINORS_PAY_LIMIT = 6;
    public int POLICY_REAL_NAME_PAY_LIMIT = 7;
    public int ACCOUNT_INFO_CHANGED = 8;
    public int POLICY_MINORS_CURFEW = 11;
    public int ACCOUNT_DELETED = 12;
    public int POLICY_REAL_PERSON_PHONE_VERIFICATION = 14;
    public int POLICY_MINORS_PARENTAL_AUTHORIZATION = 15;
    public int POLICY_CHILD_MANAGE_PLAY_LIMIT = 16;
    public int POLICY_CHILD_MANAGE_CURFEW = 17;
    public int POLICY_CHILD_MANAGE_PAY_LIMIT = 18;
    public int POLICY_CHILD_MANAGE_SINGLE_PAY_LIMIT = 19;
}
