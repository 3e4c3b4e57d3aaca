// Stand-in for the Firebase Realtime Database's DatabaseError (the in-process tree reports none).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
