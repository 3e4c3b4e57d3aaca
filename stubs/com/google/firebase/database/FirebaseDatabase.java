// Stand-in for the Firebase Realtime Database's FirebaseDatabase: the entry to the in-process tree
// (".info/connected" is true, ".info/serverTimeOffset" is 0); it never dials out. Making it starts the
// server-side triggers that run on the tree (server.TournamentServer, server.MatchServer) and writes the
// operator's settings under "settings": draw offers a player may make (drawOffers) and whether bots stand in
// for 5- and 10-minute games (min5Bot, min10Bot) and fill tournament seats (tourBot).
package com.google.firebase.database;

import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            server.TournamentServer.start(instance);
            server.MatchServer.start(instance);
            instance.getReference("settings").setValue(Map.of("drawOffers", 3, "min5Bot", true, "min10Bot", true,
                    "tourBot", true));
        }
        return instance;
    }

    /** For tests: empties the tree and drops all listeners; the next getInstance() starts the triggers and writes
     * the settings again. */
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
