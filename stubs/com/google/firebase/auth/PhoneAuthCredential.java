// Stand-in for Firebase Auth's PhoneAuthCredential: a phone number with whether the code entered matched.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private final boolean codeMatches;

    PhoneAuthCredential(String phoneNumber, boolean codeMatches) {
        super("phone", phoneNumber);
        this.codeMatches = codeMatches;
    }

    @Override
    Exception check() {
        return codeMatches ? null : new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The sms verification code used to create the phone auth credential is invalid.");
    }
}
