package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.confirm;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.move;
import static multiplayer.TestSupport.resetDebounce;

import android.app.Dialog;
import android.view.View;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.chess.ui.ChessActivity;
import dialogs.GameOverDialog;
import dialogs.LoseDialog;
import roomdb.PuzzleDatabase;

/** Home's puzzle button: the first visit downloads the puzzles, then the player solves or fails one. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleChessFragmentTest {
    private ChessActivity activity;
    private PuzzleChessFragment puzzles;

    /** Runs the main looper until the puzzle screen has a puzzle (the download and Room work on other threads). */
    private void awaitPuzzle(int notId) throws InterruptedException {
        for (int i = 0; i < 1000 && (puzzles.currentPuzzle == null || puzzles.currentPuzzle.getId() == notId); i++) {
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
        resetDebounce();
        activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        // The database (one per process) keeps the earlier test's puzzles.
        CompletableFuture.runAsync(PuzzleDatabase.getDatabase(activity)::clearAllTables).get();
        idle(1000);
        long coins = coins();
        activity.findViewById(R.id.puzzlebuttonPlay).performClick();
        idle(100);
        puzzles = (PuzzleChessFragment) activity.getCurrentFragment();
        awaitPuzzle(-1);
        return coins;
    }

    @Test
    public void firstVisitDownloadsAndTheRightMoveSolvesTheMateInOne() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("stubs/storage/puzzlesnew/puzzles.txt"));
        long coins = openPuzzles();
        assertEquals(lines.get(0), puzzles.currentPuzzle.getFen() + "@" + puzzles.currentPuzzle.getSolutionMoves().get(0));
        assertEquals(coins - 1000, coins());

        String move = puzzles.currentPuzzle.getSolutionMoves().get(0);
        move(puzzles.board, move.substring(0, 2), move.substring(2, 4));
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
        move(puzzles.board, "b1", "b2");
        idle(4000);
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost instanceof LoseDialog);
        assertTrue(lost.isShowing());
        long coins = coins();

        assertEquals(View.VISIBLE, lost.findViewById(R.id.puzzleSolutionButton).getVisibility());
        // Solution: confirmed, the rewarded ad plays, then the puzzle replays with its moves shown.
        lost.findViewById(R.id.puzzleSolutionButton).performClick();
        idle(500);
        confirm();
        idle(3000);
        assertEquals(View.VISIBLE, puzzles.binding.rdoButton.getVisibility());
        assertEquals(coins, coins());
    }
}
