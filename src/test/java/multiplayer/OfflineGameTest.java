/*
 * Tests the two offline modes reached from the home screen: games against the computer by level,
 * and two players sharing one board. Each test builds a new landscape activity and opens a game
 * through the home buttons and dialogs. It moves pieces on the board view with TestSupport's
 * gestures, then reads the game, the board and the result dialog. Levels are unlocked by wins, and
 * a game is saved when the activity pauses. Every button click here first resets the shared
 * debounce, so clicks made without real time passing still register.
 */
package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.await;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.move;
import static multiplayer.TestSupport.resetDebounce;
import static multiplayer.TestSupport.tap;
import static multiplayer.TestSupport.touch;
import static multiplayer.TestSupport.winLevelOne;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.chess.ui.ChessActivity;
import app.core.PreferenceStore;
import chess.Position;
import dialogs.DrawDialog;
import dialogs.GameOverDialog;
import dialogs.LoseDialog;

/** The offline games from the home screen: against the computer, and two players on one device. */
@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {

    private ActivityController<LandscapeActivity> controller;
    private ChessActivity activity;

    private void startHome() {
        controller = Robolectric.buildActivity(LandscapeActivity.class).setup();
        activity = controller.get();
        // Lets the home screen finish its startup work before a test clicks anything.
        idle(1000);
    }

    /** Animated buttons share a debounce that counts real time, which the tests do not spend. */
    private void click(View view) throws Exception {
        resetDebounce();
        view.performClick();
    }

    /** Taps "computerPlay" and a level; returns the screen shown (or null if the level stays locked). */
    private OfflineGameFragment openLevel(int levelId) throws Exception {
        click(activity.findViewById(R.id.computerPlay));
        idle(100);
        Dialog levels = ShadowDialog.getLatestDialog();
        // The level buttons are in the dialog that computerPlay just opened.
        click(levels.findViewById(levelId));
        idle(1000);
        // A locked level leaves the home fragment in place, so null tells the caller the level did
        // not open.
        return activity.getCurrentFragment() instanceof OfflineGameFragment
                ? (OfflineGameFragment) activity.getCurrentFragment() : null;
    }

    @Test
    public void playTheComputerAndComeBackToTheSavedGame() throws Exception {
        startHome();
        assertEquals(null, openLevel(R.id.level2)); // locked until level 1 is won
        OfflineGameFragment game = openLevel(R.id.level1);
        move(game.board, "e2", "e5"); // illegal: refused
        // The refused move leaves the count at 0.
        assertEquals(0, game.game.getMoveCount());
        move(game.board, "e2", "e4");
        // One human move plus the computer's reply makes a count of 2.
        await(() -> game.game.getMoveCount() == 2); // the computer answers
        String position = game.board.position.toFen();
        // Before the hint, it is the human's turn and nothing is highlighted.
        assertTrue(game.game.humansTurn() && game.board.highlightedMoves.isEmpty());
        click(activity.findViewById(R.id.hint));
        await(() -> !game.board.highlightedMoves.isEmpty()); // the hint's move is shown
        // Undo takes back both the reply and the human move, so the count drops from 2 to 0.
        click(activity.findViewById(R.id.undo));
        idle(1000);
        assertEquals(0, game.game.getMoveCount()); // back to the human's last turn
        // Redo replays both, so the position must match the one recorded after the reply.
        click(activity.findViewById(R.id.rdo));
        idle(1000);
        assertEquals(position, game.board.position.toFen());

        controller.pause().stop(); // saved on pause
        controller.start().resume();
        // Back leaves the game for home; reopening level 1 must then restore the saved game, not
        // start a new one.
        activity.onBackPressed();
        idle(500);
        OfflineGameFragment again = openLevel(R.id.level1);
        assertEquals(2, again.game.getMoveCount());
        assertEquals(position, again.board.position.toFen());
    }

    @Test
    public void aWinUnlocksTheNextLevel() throws Exception {
        startHome();
        OfflineGameFragment game = winLevelOne(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameOverDialog);
        // The stored stats now mark level 2 as open.
        assertTrue(PreferenceStore.getInstance().getUserLocalGameStats().isL2());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rePlay)); // "next level"
        idle(3000);
        assertEquals(activity.getString(R.string.level_2), game.levelLabel);
        // The next level starts with no moves played.
        assertEquals(0, game.game.getMoveCount());
    }

    @Test
    public void theChosenPromotionStalematesAndTheNextGameCanBeWon() throws Exception {
        startHome();
        OfflineGameFragment game = openLevel(R.id.level1);
        // White pawn e7 and king f7 against a bishop f8 and king h8, with white to move.
        game.game.loadFen("5b1k/4PK2/8/8/8/8/8/8 w - - 0 1");
        move(game.board, "e7", "f8");
        // A knight capturing on f8 covers h7 while the king on f7 covers g7 and g8, and black's
        // king is not in check; a queen there would give check instead.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3); // a knight: only it stalemates
        // Squares count from a1 = 0 along the ranks, so f8 is 7 × 8 + 5 = 61.
        assertEquals(Position.WKNIGHT, game.board.position.pieceAt(61));
        idle(5000);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof DrawDialog);
        assertEquals(activity.getString(R.string.stalemate),
                ((TextView) result.findViewById(R.id.playerName)).getText().toString());
        click(result.findViewById(R.id.rePlay)); // the same level again
        idle(3000);
        // Back-rank position: the rook's move to a8 mates a king boxed in by its own pawns.
        game.game.loadFen("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1");
        move(game.board, "a1", "a8");
        idle(5000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameOverDialog); // a win, not another draw
    }

    @Test
    public void twoPlayersTurnTheBoard() throws Exception {
        startHome();
        // localPlay opens the shared-board game, which flips the board after each move.
        click(activity.findViewById(R.id.localPlay));
        idle(1000);
        OfflineGameFragment game = (OfflineGameFragment) activity.getCurrentFragment();
        assertFalse(game.board.flipped);
        tap(game.board, "f2");
        // The second square is pressed past the long-press timeout; the flip below shows the move
        // still went through.
        touch(game.board, "f3", ViewConfiguration.getLongPressTimeout() + 100); // held past a long press
        idle(2000);
        assertTrue(game.board.flipped); // black to move: the board turns
        // After black's reply, the board turns back for white.
        move(game.board, "e7", "e5");
        assertFalse(game.board.flipped);
        // f3 and g4 open the king's diagonal, so the queen's move d8-h4 mates.
        move(game.board, "g2", "g4");
        move(game.board, "d8", "h4"); // black mates
        idle(5000);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof LoseDialog);
        assertEquals(activity.getString(R.string.black_mate_2p),
                ((TextView) result.findViewById(R.id.msgForOffline)).getText().toString());
    }
}
