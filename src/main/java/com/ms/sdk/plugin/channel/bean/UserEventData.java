/*
 * Holds the server's real-name answer for a channel user; CertificationUtils reads it and
 * MsChannelProvider caches it.
 */
package com.ms.sdk.plugin.channel.bean;

/**
 * A channel user's real-name state: realNameFlag "1" verified, minors "1" under age, age, pi.
 */
public class UserEventData {
    public String realNameFlag;
    public String minors;
    public String age;
    public String pi;

    public boolean equalsRealNameFlag(String value) {
        return same(realNameFlag, value);
    }

    public boolean equalsMinors(String value) {
        return same(minors, value);
    }

    public boolean equalsAge(String value) {
        return same(age, value);
    }

    public boolean equalsPi(String value) {
        return same(pi, value);
    }

    /**
     * Two nulls match, and null never matches a non-null value; otherwise String.equals decides,
     * case-sensitively.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
