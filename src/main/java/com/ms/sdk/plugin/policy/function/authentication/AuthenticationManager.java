/*
 * One shared instance holds the real-name dialog last passed to saveAuthenticationDialog; each
 * save replaces the previous reference.
 */
package com.ms.sdk.plugin.policy.function.authentication;

/**
 * Keeps the real-name dialog last shown.
 */
public class AuthenticationManager {

    private static final AuthenticationManager IMP = new AuthenticationManager();
    private AuthenticationDialog authenticationDialog;

    public static AuthenticationManager getImp() {
        return IMP;
    }

    public void saveAuthenticationDialog(AuthenticationDialog dialog) {
        authenticationDialog = dialog;
    }
}
