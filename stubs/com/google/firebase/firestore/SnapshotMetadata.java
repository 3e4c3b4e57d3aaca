// Stand-in for Cloud Firestore's SnapshotMetadata: the stand-in has no cache.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    SnapshotMetadata() {
    }

    public boolean isFromCache() {
        return false;
    }
}
