/*
 * Single-method callback that receives a Firestore DocumentSnapshot.
 */
package app.core;

import com.google.firebase.firestore.DocumentSnapshot;

public interface DocumentCallback {
    void onDocument(DocumentSnapshot doc);
}
