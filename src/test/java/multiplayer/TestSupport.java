package multiplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.chess.ui.ChessActivity;
import app.core.BounceAnimator;
import app.core.PreferenceStore;
import boards.ChessBoardView;
import model.o.MyUserFireStore;
import model.o.TokenData;

/** What the tests share: the home screen, the main looper, taps on buttons and on the board, the in-memory database. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Each test's app gets its own preferences (the static PreferenceStore would keep the previous
     * test's) and empty server stand-ins.
     */
    public static void freshPreferences() throws Exception {
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        FirebaseFirestore.reset();
        Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static ChessActivity startHome() {
        ChessActivity activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The home screen of a player signed in anonymously, named "Me" with the given picture. */
    public static ChessActivity signedInHome(String picture) {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
        FirebaseAuth.getInstance().signInAnonymously();
        ChessActivity activity = startHome();
        MyUserFireStore profile = new MyUserFireStore();
        profile.setN("Me");
        profile.setP(picture);
        activity.getUserPrefs().setUserFirestore(profile);
        return activity;
    }

    public static void idle() {
        idle(6000);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (the computer and the bot search on their own threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The animated buttons share a debounce: a tap within 500 ms of the one before is ignored. */
    public static void resetDebounce() throws Exception {
        Field last = BounceAnimator.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** A person's tap, well apart from the last one. */
    public static void tap(View view) throws Exception {
        resetDebounce();
        view.performClick();
        idle();
    }

    /** The buttons ignore a second tap within half a second of real time. */
    public static void click(View view) throws InterruptedException {
        assertNotNull(view);
        Thread.sleep(550);
        view.performClick();
        idle(2000);
    }

    /** Taps a square of the board as a finger would. */
    public static void tap(ChessBoardView board, String square) {
        touch(board, square, 0);
    }

    /** Puts a finger on a square and lifts it after the given time. */
    public static void touch(ChessBoardView board, String square, long heldMs) {
        int sq = (square.charAt(1) - '1') * 8 + (square.charAt(0) - 'a');
        float x = board.getSquareX(sq % 8) + board.squareSize / 2f;
        float y = board.getSquareY(sq / 8) + board.squareSize / 2f;
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (heldMs > 0) idle(heldMs);
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 + heldMs, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    public static void move(ChessBoardView board, String from, String to) {
        tap(board, from);
        tap(board, to);
        idle(2000);
    }

    /** From the home screen: level 1 against the computer, won by a mate in one; returns the game screen. */
    public static OfflineGameFragment winLevelOne(ChessActivity home) throws Exception {
        tap(home.findViewById(R.id.computerPlay));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.level1));
        OfflineGameFragment game = (OfflineGameFragment) home.getCurrentFragment();
        game.game.loadFen("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1");
        move(game.board, "a1", "a8");
        idle();
        return game;
    }

    /** Presses "yes" on the confirmation shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static DialogFragment dialog(ChessActivity home, String tag) {
        DialogFragment d = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d;
    }

    public static Dialog latestDialog(Class<?> type) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (type.isInstance(dialog)) {
                return dialog;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    public static Object value(String path) {
        return ref(path).get().getResult().getValue();
    }

    /** The other player's phone (this device) registered its push token under their uid. */
    public static void registerDevice(String uid) {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        FirebaseFirestore.getInstance().collection("token").document(uid).set(Collections.singletonMap("t", token));
    }

    /** The other client's move in the game at the node: the squares both boards play, then its position record. */
    public static void opponentMove(String game, int from, int to, String fen) {
        long count = (Long) value(game + "/mc/c");
        ref(game + "/ft").updateChildren(map("f", from, "t", to, "c", count + 1));
        idle(1000);
        ref(game + "/mc").updateChildren(map("c", count + 1, "st", ServerValue.TIMESTAMP, "d", TokenData.fromFen(fen)));
        idle(2000);
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
