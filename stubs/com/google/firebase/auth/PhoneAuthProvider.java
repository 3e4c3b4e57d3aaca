// Stand-in for Firebase Auth's PhoneAuthProvider: "sends" a generated 6-digit code (readable by tests as
// lastSentCode) and makes credentials that hold whether the code entered matched.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {
    /** The code of the last verifyPhoneNumber, as the SMS would carry it. */
    public static volatile String lastSentCode;
    private static final Map<String, String[]> sent = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        synchronized (sent) {
            sent.put(verificationId, new String[]{options.phoneNumber, code});
        }
        lastSentCode = code;
        new Handler(Looper.getMainLooper()).post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        String[] s;
        synchronized (sent) {
            s = sent.get(verificationId);
        }
        return new PhoneAuthCredential(s == null ? null : s[0], s != null && s[1].equals(smsCode));
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
