package callbacks;

import com.google.firebase.FirebaseException;

/**
 * Phone verification steps, reported by ServerLogInHelper.
 */
public interface AuthCallback {
    void onError(Exception e);

    void onAuthError(FirebaseException e);

    void onCodeSent();

    void onVerified();
}
