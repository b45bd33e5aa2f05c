package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for a signed-in Google account (the local account of the stand-in sign-in screen).
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String email;

    GoogleSignInAccount(String id, String email) {
        this.id = id;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
