package app.core;

/**
 * Callback invoked with a single h_2 value.
 */
public interface DocumentCallback {
    void onDocument(com.google.firebase.firestore.h_2 doc);
}
