// Stand-in for Cloud Firestore's SetOptions: merge() merges the fields written into the stored document.
package com.google.firebase.firestore;

public final class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
