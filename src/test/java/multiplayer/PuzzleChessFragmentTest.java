package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.chess.ui.ChessActivity;
import app.core.BounceAnimator;
import boards.Chess3dBoardPlay;
import chess.SquareNames;
import dialogs.GameOverDialog;
import dialogs.LoseDialog;
import roomdb.PuzzleDatabase;
import roomdb.PuzzleRepositoryTest;

/** Home's puzzle button: the first visit downloads the puzzles, then the player solves or fails one. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleChessFragmentTest {
    private ChessActivity activity;
    private PuzzleChessFragment puzzles;

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the puzzle screen has a puzzle (the download and Room work on other threads). */
    private void awaitPuzzle(int notId) throws InterruptedException {
        for (int i = 0; i < 300 && (puzzles.currentPuzzle == null || puzzles.currentPuzzle.getId() == notId); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private long coins() {
        return activity.getUserPrefs().getUserStatsFirestore() == null ? 0
                : activity.getUserPrefs().getUserStatsFirestore().getTc();
    }

    private long openPuzzles() throws Exception {
        // A new user: no account or stats left by earlier tests.
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        FirebaseFirestore.reset();
        // Animated buttons share a debounce time that earlier tests leave set.
        Field lastClick = BounceAnimator.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        PuzzleRepositoryTest.clear(PuzzleDatabase.getDatabase(activity));
        idle(1000);
        long coins = coins();
        activity.findViewById(R.id.puzzlebuttonPlay).performClick();
        idle(100);
        puzzles = (PuzzleChessFragment) activity.getCurrentFragment();
        awaitPuzzle(-1);
        return coins;
    }

    private void tap(String square) {
        Chess3dBoardPlay board = puzzles.board;
        int sq = SquareNames.parseSquare(square);
        float x = board.getSquareX(sq % 8) + board.squareSize / 2f;
        float y = board.getSquareY(sq / 8) + board.squareSize / 2f;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    @Test
    public void firstVisitDownloadsAndTheRightMoveSolvesTheMateInOne() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("stubs/storage/puzzlesnew/puzzles.txt"));
        long coins = openPuzzles();
        assertEquals(lines.get(0), puzzles.currentPuzzle.getFen() + "@" + puzzles.currentPuzzle.getSolutionMoves().get(0));
        assertEquals(coins - 1000, coins());

        String move = puzzles.currentPuzzle.getSolutionMoves().get(0);
        tap(move.substring(0, 2));
        tap(move.substring(2, 4));
        idle(4000);
        Dialog won = ShadowDialog.getLatestDialog();
        assertTrue(won instanceof GameOverDialog);
        assertEquals(coins + 100, coins());

        // Next: the following puzzle of the file is now the current one.
        int solved = puzzles.currentPuzzle.getId();
        won.findViewById(R.id.rePlay).performClick();
        idle(1000);
        awaitPuzzle(solved);
        assertEquals(lines.get(1).split("@")[0], puzzles.currentPuzzle.getFen());
    }

    @Test
    public void aWrongMoveShowsTheLoseDialogAndItsSolution() throws Exception {
        openPuzzles();
        tap("b1");
        tap("b2");
        idle(4000);
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost instanceof LoseDialog);
        assertTrue(lost.isShowing());
        long coins = coins();

        // Solution: confirmed, the rewarded ad plays, then the puzzle replays with its moves shown.
        lost.findViewById(R.id.puzzleSolutionButton).performClick();
        idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertEquals(View.VISIBLE, puzzles.binding.rdoButton.getVisibility());
        assertEquals(coins, coins());
    }
}
