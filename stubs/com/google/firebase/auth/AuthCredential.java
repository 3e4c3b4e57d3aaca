// Stand-in for Firebase Auth's AuthCredential: a provider id with the token that identifies the account.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String id;

    AuthCredential(String provider, String id) {
        this.provider = provider;
        this.id = id;
    }

    String key() {
        return provider + ":" + id;
    }

    /** The error signing in or linking with this credential gives, or null. */
    Exception check() {
        return null;
    }
}
