// Stand-in for Firebase Auth's PlayGamesAuthProvider: credentials for provider "playgames.google.com", one account per token.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential("playgames.google.com", serverAuthCode);
    }
}
