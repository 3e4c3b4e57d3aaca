// Stand-in for the Firebase Realtime Database's FirebaseDatabase: the entry to the in-process tree
// (".info/connected" is true, ".info/serverTimeOffset" is 0); it never dials out. Making it starts the
// server-side triggers that run on the tree (server.TournamentServer, server.MatchServer).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            server.TournamentServer.start(instance);
            server.MatchServer.start(instance);
        }
        return instance;
    }

    /** For tests: empties the tree and drops all listeners; the next getInstance() starts the triggers again. */
    public static void reset() {
        Tree.reset();
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    public void useEmulator(String host, int port) {
    }
}
