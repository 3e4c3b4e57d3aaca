// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException, as the auth stand-in reports it.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        super(message);
    }
}
