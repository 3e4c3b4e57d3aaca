// Stand-in for Firebase Crashlytics's FirebaseCrashlytics: log lines and exceptions are kept in memory
// (records) and written to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    /** Each log line, and "exception: " + each recorded exception, in this process. */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void log(String message) {
        records.add(message);
        Log.i("FirebaseCrashlytics", message);
    }

    public void recordException(Throwable throwable) {
        records.add("exception: " + throwable);
        Log.w("FirebaseCrashlytics", "recordException", throwable);
    }
}
