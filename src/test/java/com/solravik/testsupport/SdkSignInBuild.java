package com.solravik.testsupport;

/**
 * JUnit category of the tests of the SDK's own sign-in build (customConfig.json loginType 1, no
 * channel): the pom runs them on that build's assets, the others on the shipped ones.
 */
public interface SdkSignInBuild {
}
