// Stand-in for the game's own server (the pairing and turn functions behind the Realtime Database):
// it watches the requests the clients write and answers as the clients expect to read.
// - Two waiting requests with the same entry and win coins under "W4" (no clock), "min5" or "min10",
//   or two players in one private room "R4/<roomId>", become one match: the node games1/<matchKey>
//   (first move record "mc" with white to move, the players' "p1"/"p2" entries) and the m2/<uid>
//   entry each side reads (its key "w"/"b", the opponent's name, photo, uid and rating, the coins).
//   The request that waited longer plays white; a room's match key is the room id.
// - A move record written with a higher count passes the turn to the other side; a count raised by a
//   side whose clock ran out ("sk" set) ends the game as result 2 (time up) for that side.
// - A match node a client made itself (a bot game) gets its "p1"/"p2" entries (not verified).
// - When both sides have asked for their match to be deleted ("dr"), the match node is removed.
// It runs in the app's process on the in-memory database and never dials out.
package server;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import model.o.OPD;

public final class MatchServer {
    private static final Map<String, Long> moveCounts = new HashMap<>();

    private MatchServer() {
    }

    /** Registers the watchers on the database (called once per database instance). */
    public static synchronized void start(FirebaseDatabase database) {
        moveCounts.clear();
        DatabaseReference root = database.getReference();
        root.child("W4").addValueEventListener(listener(MatchServer::pairWaiting, "W4"));
        root.child("min5").addValueEventListener(listener(MatchServer::pairWaiting, "min5"));
        root.child("min10").addValueEventListener(listener(MatchServer::pairWaiting, "min10"));
        root.child("R4").addValueEventListener(listener(MatchServer::pairRooms, "R4"));
        root.child("games1").addValueEventListener(listener(MatchServer::passTurns, "games1"));
    }

    private interface Handler {
        void handle(String node, Map<?, ?> value);
    }

    private static ValueEventListener listener(Handler handler, String node) {
        return Nodes.listener(snapshot -> {
            if (snapshot.getValue() instanceof Map) handler.handle(node, (Map<?, ?>) snapshot.getValue());
        });
    }

    /** One waiting request: W4 holds "name~photo~time~rating~avatar~entry~win~verified", min5/min10 maps. */
    private static final class Request {
        String uid, name, photo;
        long time, entry, win;
        float rating;
        boolean verified;
    }

    private static Request parse(String uid, Object value) {
        Request r = new Request();
        r.uid = uid;
        if (value instanceof String) {
            String[] f = ((String) value).split("~");
            if (f.length < 8) return null;
            r.name = f[0];
            r.photo = f[1];
            r.time = Long.parseLong(f[2]);
            r.rating = Float.parseFloat(f[3]);
            r.entry = Long.parseLong(f[5]);
            r.win = Long.parseLong(f[6]);
            r.verified = Boolean.parseBoolean(f[7]);
        } else if (value instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) value;
            if (m.get("time") == null || m.get("entry") == null || m.get("win") == null) return null;
            r.name = (String) m.get("name");
            r.photo = (String) m.get("img");
            r.time = ((Number) m.get("time")).longValue();
            r.rating = m.get("uer") == null ? 0 : ((Number) m.get("uer")).floatValue();
            r.entry = ((Number) m.get("entry")).longValue();
            r.win = ((Number) m.get("win")).longValue();
            r.verified = Boolean.TRUE.equals(m.get("isVeri"));
        } else {
            return null;
        }
        return r;
    }

    private static void pairWaiting(String node, Map<?, ?> waiting) {
        List<Request> requests = new ArrayList<>();
        for (Map.Entry<?, ?> e : waiting.entrySet()) {
            Request r = parse((String) e.getKey(), e.getValue());
            if (r != null) requests.add(r);
        }
        requests.sort((a, b) -> Long.compare(a.time, b.time));
        for (int i = 0; i < requests.size(); i++) {
            for (int j = i + 1; j < requests.size(); j++) {
                Request w = requests.get(i), b = requests.get(j);
                if (w.entry == b.entry && w.win == b.win) {
                    int mt = node.equals("min5") ? 2 : node.equals("min10") ? 3 : 0;
                    long clock = mt == 2 ? 300000L : mt == 3 ? 600000L : 0L;
                    String matchKey = FirebaseDatabase.getInstance().getReference("games1").push().getKey();
                    Map<String, Object> updates = newMatch(matchKey, w, b, mt, clock, false);
                    updates.put(node + "/" + w.uid, null);
                    updates.put(node + "/" + b.uid, null);
                    FirebaseDatabase.getInstance().getReference().updateChildren(updates);
                    return;
                }
            }
        }
    }

    private static void pairRooms(String node, Map<?, ?> rooms) {
        for (Map.Entry<?, ?> e : rooms.entrySet()) {
            if (!(e.getValue() instanceof Map)) continue;
            Map<?, ?> room = (Map<?, ?>) e.getValue();
            if (room.get("pk1") == null || room.get("pk2") == null) continue;
            Request w = new Request(), b = new Request();
            w.uid = (String) room.get("pk1");
            w.name = (String) room.get("pn1");
            w.photo = (String) room.get("pp1");
            w.rating = room.get("p1r") == null ? 0 : ((Number) room.get("p1r")).floatValue();
            w.verified = Boolean.TRUE.equals(room.get("p1Pv"));
            b.uid = (String) room.get("pk2");
            b.name = (String) room.get("pn2");
            b.photo = (String) room.get("pp2");
            b.rating = room.get("p2r") == null ? 0 : ((Number) room.get("p2r")).floatValue();
            b.verified = Boolean.TRUE.equals(room.get("p2Pv"));
            String roomId = (String) e.getKey();
            Map<String, Object> updates = newMatch(roomId, w, b, 0, 0L, Boolean.TRUE.equals(room.get("fr")));
            updates.put("R4/" + roomId, null);
            FirebaseDatabase.getInstance().getReference().updateChildren(updates);
            return;
        }
    }

    private static Map<String, Object> newMatch(String matchKey, Request w, Request b, int mt, long clock, boolean friends) {
        Map<String, Object> move = new HashMap<>();
        move.put("c", 0);
        move.put("pt", "w");
        move.put("st", ServerValue.TIMESTAMP);
        if (clock > 0) {
            move.put("t1", clock);
            move.put("t2", clock);
        }
        Map<String, Object> game = new HashMap<>();
        game.put("mc", move);
        game.put("p1", Nodes.player(w.uid, w.verified));
        game.put("p2", Nodes.player(b.uid, b.verified));
        Map<String, Object> updates = new HashMap<>();
        updates.put("games1/" + matchKey, game);
        updates.put("m2/" + w.uid, entry("w", matchKey, w, b, b, mt, friends));
        updates.put("m2/" + b.uid, entry("b", matchKey, w, b, w, mt, friends));
        return updates;
    }

    private static OPD entry(String key, String matchKey, Request w, Request b, Request opponent, int mt, boolean friends) {
        OPD opd = new OPD();
        opd.setPk(key);
        opd.setMk(matchKey);
        opd.setMt(mt);
        opd.setN1(w.name);
        opd.setPp1(w.photo);
        opd.setN2(b.name);
        opd.setPp2(b.photo);
        opd.setOpid(opponent.uid);
        opd.setOpr(opponent.rating);
        opd.setE(w.entry);
        opd.setW(w.win);
        opd.setFr(friends);
        Calendar now = Calendar.getInstance();
        opd.cn = (now.get(Calendar.MONTH) + 1) + "_" + now.get(Calendar.YEAR);
        return opd;
    }

    private static void passTurns(String node, Map<?, ?> games) {
        Map<String, Object> updates = new HashMap<>();
        for (Map.Entry<?, ?> e : games.entrySet()) {
            if (!(e.getValue() instanceof Map)) continue;
            String id = (String) e.getKey();
            Map<?, ?> game = (Map<?, ?>) e.getValue();
            Map<?, ?> dr = game.get("dr") instanceof Map ? (Map<?, ?>) game.get("dr") : null;
            if (dr != null && dr.containsKey("w") && dr.containsKey("b")) {
                updates.put("games1/" + id, null);
                moveCounts.remove(id);
                continue;
            }
            if (!(game.get("mc") instanceof Map)) continue;
            if (game.get("p1") == null || game.get("p2") == null) { // a match a client made itself (a bot game)
                updates.put("games1/" + id + "/p1", Nodes.player(null, false));
                updates.put("games1/" + id + "/p2", Nodes.player(null, false));
            }
            Map<?, ?> mc = (Map<?, ?>) game.get("mc");
            long count = mc.get("c") == null ? 0 : ((Number) mc.get("c")).longValue();
            Long before = moveCounts.put(id, count);
            if (before == null || count <= before) continue;
            String toMove = (String) mc.get("pt");
            String skipped = (String) mc.get("sk");
            if (skipped != null && !skipped.isEmpty()) {
                if (game.get("rs") == null) updates.put("games1/" + id + "/rs", Nodes.result(skipped, 2));
            } else {
                updates.put("games1/" + id + "/mc/pt", Objects.equals(toMove, "w") ? "b" : "w");
            }
        }
        if (!updates.isEmpty()) FirebaseDatabase.getInstance().getReference().updateChildren(updates);
    }
}
