// Stand-in for the game server's tournament side (database triggers the app's tournament code relies on but
// never writes itself), running in-process on the database stand-in:
// - TourList3/<id> open (s 1): listed in TourWaitList/<id> = {s: 1}; unlisted once it starts, ends or is gone.
// - each human seat (k1..k4 whose c flag is false) of a tournament that is open, running or over:
//   Tourme2/<uid> = <id> (the player's tournament); dropped when the tournament is timed out (s 4) or deleted.
// - a round result tourgames/<game>/rs = {c, k, i} of a game the players registered in tourgames/<game>/tdm
//   ({tId, teamId, wr, br, wUid, bUid}): the winner's colour is k for i 0, the other colour for i 2 (time up)
//   and 4 (left), the higher rating for i 1 (draw; equal ratings at random). Its uid becomes w1 (team 1),
//   w2 (team 2) or, for the final (team 3), tw with s 3, written once in TourList3/<tId>.
// - tourgames/<game> while it has no result: a move record "mc" written with a higher count passes the turn
//   (pt) to the other side, or, when a side's clock ran out ("sk" set), ends the game as result 2 for that
//   side. A mate (result 0) whose key names no colour
//   goes to the side not to move in the final position, once the mating move's record ("mc" after "ft") is in.
// - while such a game has no result, its players' entries (tourgames/<game>/pl/p1|p2, {uid, isPV}; a bot
//   seat, which writes none, unverified) are published as games1/<game>/p1|p2, where the board reads them.
package server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class TournamentServer {
    private static final Random random = new Random();
    private static final Map<String, Long> moveCounts = new HashMap<>();

    /** Registers the triggers on the database (called once per database instance). */
    public static synchronized void start(FirebaseDatabase database) {
        moveCounts.clear();
        DatabaseReference root = database.getReference();
        root.child("TourList3").addValueEventListener(Nodes.listener(snapshot -> onTournaments(root, snapshot)));
        root.child("tourgames").addValueEventListener(Nodes.listener(snapshot -> onGames(root, snapshot)));
    }

    private static void onTournaments(DatabaseReference root, DataSnapshot tournaments) {
        root.child("TourWaitList").get().addOnSuccessListener(waitList -> root.child("Tourme2").get()
                .addOnSuccessListener(mine -> index(root, map(tournaments.getValue()), map(waitList.getValue()),
                        map(mine.getValue()))));
    }

    private static void index(DatabaseReference root, Map<String, Object> tournaments, Map<String, Object> waitList,
                              Map<String, Object> mine) {
        Map<String, Object> update = new HashMap<>();
        for (Map.Entry<String, Object> e : tournaments.entrySet()) {
            Map<String, Object> t = map(e.getValue());
            long s = number(t.get("s"));
            if (s == 1 && !waitList.containsKey(e.getKey())) update.put("TourWaitList/" + e.getKey() + "/s", 1);
            for (int seat = 1; seat <= 4; seat++) {
                Object uid = t.get("k" + seat);
                if (uid != null && !Boolean.TRUE.equals(t.get("c" + seat)) && s >= 1 && s <= 3
                        && !Objects.equals(mine.get(uid.toString()), e.getKey()))
                    update.put("Tourme2/" + uid, e.getKey());
            }
        }
        for (String id : waitList.keySet())
            if (number(map(tournaments.get(id)).get("s")) != 1) update.put("TourWaitList/" + id, null);
        for (Map.Entry<String, Object> e : mine.entrySet()) {
            Map<String, Object> t = map(tournaments.get(String.valueOf(e.getValue())));
            long s = number(t.get("s"));
            if (t.isEmpty() || s == 4) update.put("Tourme2/" + e.getKey(), null);
        }
        if (!update.isEmpty()) root.updateChildren(update);
    }

    private static void onGames(DatabaseReference root, DataSnapshot games) {
        Map<String, Object> update = new HashMap<>();
        for (Map.Entry<String, Object> e : map(games.getValue()).entrySet()) {
            String id = e.getKey();
            Map<String, Object> game = map(e.getValue());
            Map<String, Object> tdm = map(game.get("tdm"));
            Map<String, Object> rs = map(game.get("rs"));
            Map<String, Object> mc = map(game.get("mc"));
            if (rs.isEmpty() && !mc.isEmpty()) {
                long count = number(mc.get("c"));
                Long before = moveCounts.put(id, count);
                Object skipped = mc.get("sk");
                if (before != null && count > before && skipped != null && !skipped.toString().isEmpty())
                    update.put("tourgames/" + id + "/rs", Nodes.result(skipped, 2));
                else if (before != null && count > before)
                    update.put("tourgames/" + id + "/mc/pt", "w".equals(mc.get("pt")) ? "b" : "w");
            }
            if (!tdm.isEmpty() && rs.isEmpty()) {
                Map<String, Object> pl = map(game.get("pl"));
                update.put("games1/" + id + "/p1", pl.containsKey("p1") ? pl.get("p1") : Nodes.player(tdm.get("wUid"), false));
                update.put("games1/" + id + "/p2", pl.containsKey("p2") ? pl.get("p2") : Nodes.player(tdm.get("bUid"), false));
            }
            if (tdm.isEmpty() || rs.isEmpty() || tdm.get("tId") == null || number(rs.get("i")) < 0) continue;
            String winner = winnerColour(rs, tdm, mc, map(game.get("ft")));
            if (winner == null) continue;
            Object uid = tdm.get("w".equals(winner) ? "wUid" : "bUid");
            long team = number(tdm.get("teamId"));
            String field = team == 1 ? "w1" : team == 2 ? "w2" : team == 3 ? "tw" : null;
            if (uid != null && field != null) record(root.child("TourList3").child(tdm.get("tId").toString()), field, uid);
        }
        if (!update.isEmpty()) root.updateChildren(update);
    }

    private static String winnerColour(Map<String, Object> rs, Map<String, Object> tdm, Map<String, Object> mc,
                                       Map<String, Object> ft) {
        long result = number(rs.get("i"));
        String key = String.valueOf(rs.get("k"));
        if (result == 0 && (key.equals("w") || key.equals("b"))) return key;
        if (result == 0) { // mate: the side to move in the final position ("d/t9", else "pt") is mated
            if (number(ft.get("c")) > number(mc.get("c"))) return null; // the mating move's position comes next
            Object rest = map(mc.get("d")).get("t9");
            String toMove = rest != null ? rest.toString().split(" ")[0] : String.valueOf(mc.get("pt"));
            return "w".equals(toMove) ? "b" : "w";
        }
        if (result == 1) {
            double wr = ((Number) tdm.getOrDefault("wr", 0)).doubleValue();
            double br = ((Number) tdm.getOrDefault("br", 0)).doubleValue();
            return wr > br ? "w" : br > wr ? "b" : random.nextBoolean() ? "w" : "b";
        }
        return "w".equals(key) ? "b" : "w";
    }

    /** Writes the round winner once; the final's winner also ends the tournament. */
    private static void record(DatabaseReference tournament, String field, Object uid) {
        tournament.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                Map<String, Object> t = map(data.getValue());
                if (t.isEmpty() || t.get(field) != null) return Transaction.abort();
                Map<String, Object> changed = new HashMap<>(t);
                changed.put(field, uid);
                if (field.equals("tw")) changed.put("s", 3);
                data.setValue(changed);
                return Transaction.success(data);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }
}
