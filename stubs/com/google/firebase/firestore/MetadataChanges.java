// Stand-in for Cloud Firestore's MetadataChanges (the stand-in's snapshots carry no metadata changes).
package com.google.firebase.firestore;

public enum MetadataChanges {
    INCLUDE
}
