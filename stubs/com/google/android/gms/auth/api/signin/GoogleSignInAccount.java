// Stand-in for Google Sign-In's GoogleSignInAccount: the account the picker named, by its email; its server auth
// code is the same at every sign-in, so Firebase signs it in to the same user.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return email;
    }

    public String getDisplayName() {
        return email;
    }

    public String getGivenName() {
        return null;
    }

    public String getServerAuthCode() {
        return "auth-code:" + email;
    }
}
