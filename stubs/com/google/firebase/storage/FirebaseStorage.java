// Stand-in for Cloud Storage for Firebase's FirebaseStorage: files are read from a local folder (system
// property "firebase.storage.dir", default "stubs/storage").
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
