/*
 * Lazily created singleton that forwards errors to Firebase Crashlytics. logError wraps the
 * message in a new Throwable and records it as a non-fatal exception, while logWarning only adds
 * the message to the Crashlytics log that goes with later reports.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorReporter {

    static ErrorReporter instance;

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    private ErrorReporter() {
    }

    public void recordException(Throwable exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public void recordMessage(String message) {
        recordException(new Throwable(message));
    }

    public void logError(String TAG, String message) {
        logInfo(TAG, message);
        recordMessage(message);
    }

    public void logWarning(String TAG, String message) {
        FirebaseCrashlytics.getInstance().log(message);
        logInfo(TAG, message);
    }

    public void logInfo(String TAG, String message) {
    }
}
