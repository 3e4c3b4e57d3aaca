package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.chess.ui.ChessActivity;
import boards.ChessBoardView;
import model.l.UserStatsFirestore;
import model.o.MyUserFireStore;
import model.o.TokenData;

/**
 * Issue 6 from the home screen, signed in: the other player is a second client writing to the same
 * database (its waiting request, its moves as "ft" then "mc", its answers), as its app would.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    private ChessActivity activity;
    private String me;

    @Before
    public void signedInHome() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseAuth.getInstance().signInAnonymously();
        activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        idle(6);
        me = FirebaseAuth.getInstance().getUid();
        MyUserFireStore profile = new MyUserFireStore();
        profile.setN("Me");
        profile.setP("dp1.png");
        activity.getUserPrefs().setUserFirestore(profile);
        UserStatsFirestore stats = new UserStatsFirestore();
        stats.setTc(10000);
        stats.setTg(20);
        stats.setEr(1200);
        activity.getUserPrefs().setUserStatsFirestore(stats);
    }

    @Test
    public void noClockMatchPlayedToMate() throws Exception {
        startRandomMatch(R.id.noTimerRadio);
        assertTrue(value("W4/" + me).toString().startsWith("Me~dp1.png~"));
        ref("W4/p2").setValue("Opp~dp2.png~" + System.currentTimeMillis() + "~1300.0~159~100~180~false");
        idle(3);
        String game = (String) value("m2/" + me + "/mk");
        assertEquals("w", value("m2/" + me + "/pk"));
        assertEquals("b", value("m2/p2/pk"));
        assertTrue(activity.getCurrentFragment() instanceof MultiplayerFragment);
        assertEquals(9900, stats().getTc()); // the entry is taken when the match starts

        ChessBoardView board = activity.findViewById(R.id.chessboard);
        move(board, "f2", "f3");
        assertEquals("b", value("games1/" + game + "/mc/pt"));
        opponentMove(game, 52, 36, "rnbqkbnr/pppp1ppp/8/4p3/8/5P2/PPPPP1PP/RNBQKBNR w KQkq e6 0 2");
        move(board, "g2", "g4");
        opponentMove(game, 59, 31, "rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
        idle(6);

        assertEquals(0L, value("games1/" + game + "/rs/i")); // checkmate
        UserStatsFirestore stats = stats();
        assertEquals(1, stats.getL());
        assertEquals(9900, stats.getTc()); // lost: no win coins
        assertEquals(1194.24f, stats.getEr(), 0.01f); // K=16 against 1300
        assertEquals(true, value("games1/" + game + "/dr/w"));
    }

    @Test
    public void timedMatchFallsBackToTheBotAndTheClockRunsOut() throws Exception {
        activity.getUserPrefs().setMin5BotPlaying(true); // the server's setting: bots stand in for 5-minute games
        startRandomMatch(R.id.min5Radio);
        assertEquals(1200L, value("min5/" + me + "/uer"));
        idle(50); // nobody came within 45 s
        assertEquals(true, value("m2/" + me + "/cp2"));
        String game = (String) value("m2/" + me + "/mk");
        assertEquals(300000L, value("games1/" + game + "/mc/t1"));
        assertEquals(20, stats().getTg()); // the bot match costs no gems
        assertEquals(1, stats().getM5t());

        ChessBoardView board = activity.findViewById(R.id.chessboard);
        move(board, "e2", "e4");
        await(() -> Long.valueOf(2).equals(value("games1/" + game + "/mc/c"))); // the bot answered
        idle(1);
        assertEquals("w", value("games1/" + game + "/mc/pt"));
        assertTrue((Long) value("games1/" + game + "/mc/t1") < 300000L);

        idle(300); // my clock runs out
        assertEquals("w", value("games1/" + game + "/rs/k"));
        assertEquals(2L, value("games1/" + game + "/rs/i"));
        assertEquals(1, stats().getM5l());
        assertTrue(stats().getEr() < 1200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialogs.LoseDialog);
    }

    // ---- the app's side ----

    private void startRandomMatch(int radio) throws Exception {
        click(activity.findViewById(R.id.onlinePlay));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RandomMatchDialog");
        assertNotNull(dialog);
        click(dialog.requireView().findViewById(radio));
        click(dialog.requireView().findViewById(R.id.onStart));
        Dialog room = ShadowDialog.getLatestDialog();
        click(room.findViewById(R.id.onPlay));
        idle(3);
    }

    private static void move(ChessBoardView board, String from, String to) {
        tap(board, from);
        tap(board, to);
        idle(2);
    }

    private static void tap(ChessBoardView board, String square) {
        int sq = (square.charAt(1) - '1') * 8 + (square.charAt(0) - 'a');
        float x = board.getSquareX(sq % 8) + board.squareSize / 2f;
        float y = board.getSquareY(sq / 8) + board.squareSize / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
    }

    // ---- the other client ----

    /** The other side's move: the from/to squares both boards play, then its position record. */
    private static void opponentMove(String game, int from, int to, String fen) {
        long count = (Long) value("games1/" + game + "/mc/c");
        Map<String, Object> ft = new HashMap<>();
        ft.put("f", from);
        ft.put("t", to);
        ft.put("c", count + 1);
        ref("games1/" + game + "/ft").updateChildren(ft);
        idle(1);
        TokenData d = TokenData.fromFen(fen);
        Map<String, Object> mc = new HashMap<>();
        mc.put("c", count + 1);
        mc.put("st", ServerValue.TIMESTAMP);
        mc.put("d", d);
        ref("games1/" + game + "/mc").updateChildren(mc);
        idle(2);
    }

    /** Runs the main looper until the condition holds (the bot searches on its own thread). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private UserStatsFirestore stats() {
        return activity.getUserPrefs().getUserStatsFirestore();
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static Object value(String path) {
        return ref(path).get().getResult().getValue();
    }

    /** The buttons ignore a second tap within half a second of real time. */
    private static void click(View view) throws InterruptedException {
        assertNotNull(view);
        Thread.sleep(550);
        view.performClick();
        idle(2);
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
