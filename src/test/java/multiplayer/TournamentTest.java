/*
 * Drives the tournament screens of an anonymously signed-in player through Robolectric, while the
 * other players' actions are written straight into the in-memory Realtime Database through
 * TestSupport.ref. Before each test, signedInHome gives a fresh home screen and a balance of 10000
 * coins and 5 gems. The helpers host, join and start act through the app's own buttons and
 * dialogs, while tournament writes a running four-seat record under TourList3 and tournamentOf
 * reads it back as TournamentDetails. Assertions read database nodes and the stats kept in the
 * user preferences, and long idle calls advance the main looper's clock so the join window and
 * start timers fire.
 */
package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.click;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.latestDialog;
import static multiplayer.TestSupport.map;
import static multiplayer.TestSupport.move;
import static multiplayer.TestSupport.opponentMove;
import static multiplayer.TestSupport.ref;
import static multiplayer.TestSupport.value;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.chess.ui.ChessActivity;
import boards.ChessBoardView;
import dialogs.InfoDialogFragment;
import dialogs.SingleTournamentDialog;
import dialogs.TournamentWinnerDialog;
import dialogs.WinLoseDialog;
import model.l.TournamentDetails;
import model.l.UserStatsFirestore;

/**
 * Issue 7 from the home screen, signed in: browsing, hosting and joining, bot seats, a tournament
 * played to its final while the other players act on the database, a round lost on the board, and
 * the refund.
 */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {
    private ChessActivity activity;
    /**
     * The anonymous uid, compared with the seat, winner and game nodes that the app writes.
     */
    private String me;

    @Before
    public void signedInHome() {
        // TestSupport resets FirebaseDatabase and FirebaseAuth here, so each test begins with an
        // empty database.
        activity = TestSupport.signedInHome("dp");
        me = FirebaseAuth.getInstance().getUid();
        // The baseline every test counts from; for example, joining with a 2000 entry leaves 10000
        // - 2000 = 8000.
        balance(10000, 5);
    }

    @Test
    public void browseHostJoinAndBotsFillTheSeats() throws Exception {
        // A seeded running tournament, so the Running tab has exactly one row.
        tournament("T4", "p1", "p2", 1200);
        click(activity.findViewById(R.id.tournamentPlay));
        idle(4000);
        RecyclerView list = activity.findViewById(R.id.recyclerViewWaitingTour);
        assertEquals(1, list.getAdapter().getItemCount()); // nothing waited, so one was hosted
        // The hosted tournament goes to TourList3 under the name checked here.
        assertTrue(value("TourList3").toString().contains("n=Chess King"));
        click(activity.findViewById(R.id.runningTab));
        assertEquals(1, list.getAdapter().getItemCount());
        click(activity.findViewById(R.id.help));
        Fragment screen = activity.getCurrentFragment();
        assertTrue(screen.getChildFragmentManager().findFragmentByTag("InfoDialogFragment") instanceof InfoDialogFragment);

        balance(10000, 1);
        assertNull(host()); // 1 gem: hosting needs 2
        balance(1000, 5);
        assertNull(host()); // the entry (2000) is more than the coins
        // A refused host leaves the gems untouched.
        assertEquals(5, stats().getTg());
        balance(10000, 5);
        String id = host();
        // Hosting costs 2 gems: 5 - 2 = 3.
        assertEquals(3, stats().getTg());
        assertEquals(2000L, value("TourList3/" + id + "/e"));
        // The status s starts at 1 while waiting; later it is 2 once started and 3 after the
        // final.
        assertEquals(1L, value("TourWaitList/" + id + "/s"));
        // 1000 coins are below the 2000 entry, so the join is refused and seat k1 stays empty.
        balance(1000, 3);
        join();
        assertNull(value("TourList3/" + id + "/k1"));

        balance(10000, 3);
        join();
        assertEquals(me, value("TourList3/" + id + "/k1"));
        // The entry is charged once: 10000 - 2000 = 8000.
        assertEquals(8000, stats().getTc());
        join(); // a second tap on Join: already seated, charged once
        assertEquals(8000, stats().getTc());
        // Tourme2 maps the player's uid to the joined tournament's id.
        assertEquals(id, value("Tourme2/" + me));

        idle(61_000); // under a minute to go: the empty seats get bots and the tournament starts
        Map<?, ?> t = (Map<?, ?>) value("TourList3/" + id);
        assertEquals(2L, t.get("s"));
        assertEquals(true, t.get("c2"));
        // With p3 and p4 both bots, their group's winner w2 is the bot in seat k3.
        assertEquals(t.get("k3"), t.get("w2")); // two bots: decided at once
        assertNull(value("TourWaitList/" + id));
        assertTrue(activity.getCurrentFragment() instanceof MultiplayerTournamentFragment);
        // m2 under my uid points at my first-round game, G1.
        assertEquals(t.get("g1Id"), value("m2/" + me + "/mk"));
        assertEquals(true, value("m2/" + me + "/cp2"));
    }

    @Test
    public void tournamentPlayedToTheFinalPaysTheWinner() throws Exception {
        start(tournament("T1", me, "p2", 1200));
        assertTrue(activity.getCurrentFragment() instanceof MultiplayerTournamentFragment);
        assertEquals(me, value("tourgames/G1/tdm/wUid"));

        // The other group plays: p4 (black) leaves, so p3 goes on; then p2 leaves against me.
        ref("tourgames/G2/tdm").setValue(map("tId", "T1", "teamId", 2, "wUid", "p3", "bUid", "p4"));
        // Black, p4, leaves G2, so white, p3, becomes that group's winner.
        ref("tourgames/G2/rs").setValue(map("c", 1, "k", "b", "i", 4));
        idle(2000);
        assertEquals("p3", value("TourList3/T1/w2"));
        // Kept so the final can be shown to open a new fragment rather than reuse this one.
        Fragment round = activity.getCurrentFragment();
        ref("tourgames/G1/rs").setValue(map("c", 1, "k", "b", "i", 4));
        idle(3000);
        assertEquals(me, value("TourList3/T1/w1"));
        Dialog won = latestDialog(WinLoseDialog.class);
        assertEquals(activity.getString(R.string.youWin), ((TextView) won.findViewById(R.id.status)).getText().toString());
        click(won.findViewById(R.id.ok)); // back to the tournament screen, where the final starts
        idle(3000);

        Fragment fin = activity.getCurrentFragment();
        assertTrue(fin instanceof MultiplayerTournamentFragment && fin != round);
        assertEquals("GF", value("m2/" + me + "/mk"));
        // A teamId of 3 marks the final, after groups 1 and 2.
        assertEquals(3L, value("tourgames/GF/tdm/teamId"));
        ref("tourgames/GF/rs").setValue(map("c", 1, "k", "b", "i", 4));
        idle(6000);
        assertEquals(me, value("TourList3/T1/tw"));
        assertEquals(3L, value("TourList3/T1/s"));
        // The seeded tournament's prize w is 1800, and no entry was charged here, so 10000 + 1800.
        assertEquals(10000 + 1800, stats().getTc());
        assertEquals(1, stats().getTw());
        assertTrue(fin.getChildFragmentManager().findFragmentByTag("TournamentWinnerDialog") instanceof TournamentWinnerDialog);
    }

    @Test
    public void roundPlayedOnTheBoardToMateTellsTheLoser() {
        // The opponent is rated 1500, written into the v2 seat string.
        start(tournament("T2", me, "p2", 1500));
        ChessBoardView board = activity.findViewById(R.id.chessboard);
        move(board, "f2", "f3");
        assertEquals("b", value("tourgames/G1/mc/pt")); // my move is recorded and the turn passes
        // Square numbers count rank * 8 + file from a1 = 0: e7 is 6 * 8 + 4 = 52 and e5 is 4 * 8 +
        // 4 = 36.
        opponentMove("tourgames/G1", 52, 36, "rnbqkbnr/pppp1ppp/8/4p3/8/5P2/PPPPP1PP/RNBQKBNR w KQkq e6 0 2");
        move(board, "g2", "g4");
        // d8 = 7 * 8 + 3 = 59 to h4 = 3 * 8 + 7 = 31 gives Qh4, mate after f3 and g4.
        opponentMove("tourgames/G1", 59, 31, "rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
        idle(6000);
        assertEquals(0L, value("tourgames/G1/rs/i")); // mate
        // The opponent takes the round's winner seat.
        assertEquals("p2", value("TourList3/T2/w1"));
        Dialog dialog = latestDialog(WinLoseDialog.class);
        assertEquals(activity.getString(R.string.youLose), ((TextView) dialog.findViewById(R.id.status)).getText().toString());
        // The lost tournament is cleared from the preferences, so the tournament button no longer
        // resumes it.
        assertNull(activity.getUserPrefs().getCurrentTournamentDetails());
    }

    @Test
    public void tournamentThatDoesNotStartRefundsTheEntryOnce() throws Exception {
        ref("settings/tourBot").setValue(false); // the operator turns the bots off; the app reads it when its
        // sign-in listener runs again
        activity.getServerHelper().attachAuthListener();
        idle(1000);
        String id = host();
        join();
        // Hosting charged no coins; joining took the 2000 entry.
        assertEquals(8000, stats().getTc());
        idle(125_000); // the join window closes with the other seats empty
        // The entry comes back: 8000 + 2000.
        assertEquals(10000, stats().getTc());
        // A second refund for the same tournament must not pay again.
        ChessActivity.refundCoinFromTour(tournamentOf(id), activity.getServerHelper(), activity.getUserPrefs());
        idle(1000);
        assertEquals(10000, stats().getTc());
        // Two waiting entries, only one naming this tournament, to show deletion keeps the other.
        ref("TourWaiting/w1").setValue(map("id", id)); // the waiting entries the server keeps
        ref("TourWaiting/w2").setValue(map("id", "T9"));
        assertTrue(activity.findViewById(R.id.deleteTournament).isShown());
        click(activity.findViewById(R.id.deleteTournament)); // the host deletes it
        assertNull(value("TourList3/" + id));
        assertNull(value("TourWaitList/" + id));
        assertNull(value("TourWaiting/w1"));
        // The entry for another tournament survives.
        assertEquals("T9", value("TourWaiting/w2/id"));

        // A started tournament refunds nothing.
        ChessActivity.refundCoinFromTour(tournament("T3", me, "p2", 1200), activity.getServerHelper(),
                activity.getUserPrefs());
        // Started tournament T3 has status 2, so the balance stays at 10000.
        idle(1000);
        assertEquals(10000, stats().getTc());
    }

    // --- the app's own controls ---

    /** Home -> tournaments -> host; returns the hosted tournament's id, or null when refused. */
    private String host() throws Exception {
        // Opens the tournament list only when it is not already shown, so a second host call
        // reuses the screen.
        if (!(activity.getCurrentFragment() instanceof TournamentDetailFragment)) {
            click(activity.findViewById(R.id.tournamentPlay));
            idle(4000);
        }
        // A snapshot of the keys, diffed later to find the new tournament's id.
        Object before = value("TourList3");
        click(activity.findViewById(R.id.createTournament));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // labelled "yes"
        idle(2000);
        Dialog picker = ShadowDialog.getLatestDialog();
        // No new dialog, or another alert (a refusal message), means hosting was refused.
        if (picker == confirm || picker instanceof AlertDialog) {
            return null;
        }
        click(picker.findViewById(R.id.onPlay));
        idle(3000);
        Map<?, ?> after = (Map<?, ?>) value("TourList3");
        // The first key missing from the snapshot is the new id; a null snapshot means the list
        // was empty.
        for (Object key : after.keySet()) {
            if (before == null || !((Map<?, ?>) before).containsKey(key)) {
                return key.toString();
            }
        }
        return null;
    }

    private void join() throws Exception {
        Fragment tdf = activity.getCurrentFragment();
        // The join button lives in the SingleTournamentDialog that the detail screen shows as a
        // child fragment.
        SingleTournamentDialog dialog = (SingleTournamentDialog) tdf.getChildFragmentManager()
                .findFragmentByTag("SingleTournamentDialog");
        click(dialog.getView().findViewById(R.id.joinTurnament));
        idle(2000);
    }

    /** My running tournament: home -> tournaments resumes it. */
    private void start(TournamentDetails t) {
        // With a current tournament stored, the tournament button resumes it instead of listing
        // tournaments.
        activity.getUserPrefs().setCurrentTournamentDetails(t);
        activity.findViewById(R.id.tournamentPlay).performClick();
        idle(4000);
    }

    /** A running tournament: first and opponent (rated r) in game G1, p3 and p4 in G2, final GF. */
    private TournamentDetails tournament(String id, String first, String opponent, int r) {
        // A running record: status 2, entry 500, prize 1800, four seats k1 to k4 with their seat
        // strings, and game ids for both groups and the final.
        ref("TourList3/" + id).setValue(map("id", id, "n", "Host", "e", 500, "w", 1800, "s", 2, "r", true, "tt", 4,
                "k1", first, "v1", "Me~dp~1200~false", "k2", opponent, "v2", "Two~dp~" + r + "~false",
                "k3", "p3", "v3", "Three~dp~1200~false", "k4", "p4", "v4", "Four~dp~1200~false",
                "g1Id", "G1", "g2Id", "G2", "gfId", "GF"));
        return tournamentOf(id);
    }

    private TournamentDetails tournamentOf(String id) {
        return ref("TourList3/" + id).get().getResult().getValue(TournamentDetails.class);
    }

    /**
     * Replaces the whole stats object, so er is set to 1200 alongside coins and gems.
     */
    private void balance(int coins, int gems) {
        UserStatsFirestore stats = new UserStatsFirestore();
        stats.setTc(coins);
        stats.setTg(gems);
        stats.setEr(1200);
        activity.getUserPrefs().setUserStatsFirestore(stats);
    }

    private UserStatsFirestore stats() {
        return activity.getUserPrefs().getUserStatsFirestore();
    }
}
