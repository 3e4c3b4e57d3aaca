// Stand-in helper shared by the game server stand-ins (server.MatchServer, server.TournamentServer): the value
// listener they watch the database with, and the result and player entries they write.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

final class Nodes {
    private Nodes() {
    }

    /** A listener that hands each value of the node to onChange. */
    static ValueEventListener listener(Consumer<DataSnapshot> onChange) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onChange.accept(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
    }

    /** A game result: {c: 1, k: the side (or key) it names, i: the result code}. */
    static Map<String, Object> result(Object key, int code) {
        Map<String, Object> rs = new HashMap<>();
        rs.put("c", 1);
        rs.put("k", key);
        rs.put("i", code);
        return rs;
    }

    /** A player entry {uid, isPV}. */
    static Map<String, Object> player(Object uid, boolean verified) {
        Map<String, Object> p = new HashMap<>();
        p.put("uid", uid);
        p.put("isPV", verified);
        return p;
    }
}
