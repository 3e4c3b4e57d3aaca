/*
 * Runs a timed or untimed mate puzzle on the offline chess board. A puzzle comes from a
 * Room-backed repository through LiveData and is loaded from its FEN, and the opponent's side
 * plays the stored solution move by move while the player must find their own moves. Progress is
 * tracked by movePlayed, an index into the solution list that onMovePlayed advances after every
 * half-move and that onTurnChanged compares with totalMoves. Board reports reach onGameStatus,
 * which turns a mate, draw or resignation into finishPuzzle and then a chain of delayed posts
 * ending in a result dialog. That dialog's buttons retry, fetch the next puzzle, exit, or reveal
 * the solution after a rewarded ad, and coins are charged at each start and paid on a win.
 */
package multiplayer;

import ads.InterstitialAdsHelper;
import ads.RewardedAdManager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import chess.ChessParseException;
import chess.Move;
import chess.SquareNames;

import com.dorvolio.king.R;

import app.databinding.PuzzleInfoBinding;

import dialogs.BaseDialog;
import dialogs.DrawDialog;
import dialogs.GameOverDialog;
import dialogs.LoseDialog;
import dialogs.MessageDialogHelper;

import gui.GameListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Random;

import app.puzzle.db.Puzzle;

import roomdb.PuzzleRepository;

import app.download.PuzzleDownloader;

import app.chess.ui.ChessActivity;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.PreferenceStore;
import app.core.SoundPlayer;

public class PuzzleChessFragment extends OfflineGameFragment {
    /** The puzzle file in storage folder puzzlesnew/. */
    static final String PUZZLE_FILE = "puzzles.txt";
    /**
     * The result dialog on screen; showDialog and dismissDialog act on it, and showDialogOrEnd
     * replaces it each time it runs.
     */
    private BaseDialog dialog;
    private final boolean hintsAllowed = false;
    public static Queue<Puzzle> pendingPuzzles = new LinkedList<>();
    /**
     * Set as soon as a result dialog is requested. While true, onGameReset reshows the dialog
     * instead of resetting, and onViewCreated does not fetch a new puzzle; showNextPuzzle clears
     * it on each load.
     */
    private boolean dialogShown = false;
    /**
     * Index into moves of the next half-move, counting moves by both sides; reset to 0 on every
     * load.
     */
    private int movePlayed = 0;
    /**
     * True while the solution is being shown: the player's turns then get a hint, the countdown
     * stops on its next tick, and a promotion is answered from moveSuffix.
     */
    private boolean hintPending = false;
    private CountDownTimer moveTimer;
    /**
     * Gate for onGameStatus; false after a result so later status reports are ignored.
     */
    private boolean puzzleStarted;
    /**
     * True from fetchPuzzle until onPuzzleLoaded starts a puzzle, so the observer only acts on
     * values that arrive while a load is pending.
     */
    boolean awaitingPuzzle;
    /**
     * Solution as half-move strings for both sides in play order, taken from the puzzle.
     */
    List<String> moves = new ArrayList<>();
    /**
     * Text after '=' in the current solution move, or null when it has none.
     */
    String moveSuffix;
    /**
     * True when the FEN's side to move is White; the player always takes the side to move at the
     * start.
     */
    boolean playAsWhite2;
    Puzzle currentPuzzle;
    /**
     * Formatted countdown, observed in onViewCreated and shown on undoButton by showInfoText.
     */
    MutableLiveData<String> timerText = new MutableLiveData<>();
    private PuzzleRepository puzzleDb;
    private LiveData<Puzzle> puzzleSource;
    /**
     * Fullmove number read from the last FEN field; only logged.
     */
    private int startMove;
    /**
     * Solution length in half-moves; (totalMoves + 1) / 2 gives the player's move count used for
     * coins and texts, e.g. 5 half-moves give 3.
     */
    private int totalMoves;
    /**
     * Last countdown value in ms. Starting at 1 and reset to 1 for untimed puzzles, it divides to
     * 0 seconds, so the info dialog shows the untimed wording.
     */
    private long remainingMillis = 1;
    private boolean autoAdvance = true;

    public PuzzleChessFragment() {
    }

    /**
     * Stops the countdown if one exists; called before each new timer, on every result and on view
     * destruction, so onFinish cannot fail a puzzle that has already ended.
     */
    private void cancelTimer() {

        if (moveTimer != null) {
            moveTimer.cancel();
        }
    }

    /**
     * Charges 1000 coins on every start, including retries from the lose dialog, then loads the
     * puzzle; the win payout in finishPuzzle is 1000 plus 100 per player move.
     */
    private void startPuzzle(Puzzle puzzle) {
        ChessActivity.getInstance().addCoins(-1000);
        currentPuzzle = puzzle;
        showNextPuzzle(puzzle);
    }

    /**
     * Parses moves[movePlayed] against the current board position. Any failure, including reading
     * past the end of the list, is logged and yields null, which playNextMove treats as an
     * unwinnable line and showHintMove as no hint.
     */
    private Move getMoveFromList() {
        try {
            String move = moves.get(movePlayed);
            Log.d("testttttt3", "getMoveFromList: move:" + move);
            // The text after '=' goes to moveSuffix, e.g. a string ending in "=Q" stores "Q"; the
            // full trimmed string, suffix included, is what gets parsed.
            if (move.contains("=")) {
                String[] array = move.split("=");
                moveSuffix = array[1];
                Log.d("testttttt3", "getMoveFromList: array0:" + array[0]);
                return SquareNames.parseMove(board.position,
                        move.trim());
            } else {
                // Cleared so a suffix from an earlier move cannot answer a later promotion.
                moveSuffix = null;
                return SquareNames.parseMove(board.position,
                        move.trim());
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("testttttt3",
                    "getMoveFromList: " + e.getMessage());
        }
        return null;
    }

    /**
     * The repository delivers asynchronously, so both the flag and the observer must be in place
     * before onPuzzleLoaded can start a puzzle.
     */
    private void fetchPuzzle() {
        if (puzzleDb == null) {
            MessageDialogHelper helper = new MessageDialogHelper(ChessActivity.getInstance());
            helper.setMessage("Data provider is not responding...please try later!");
            helper.show2();
            return;
        }

        if (binding != null) {
            binding.rdoButton.setVisibility(View.GONE);
        }
        awaitingPuzzle = true;
        // Drops the observer on the previous LiveData so an older source cannot deliver into
        // onPuzzleLoaded alongside the new one.
        if (puzzleSource != null) {
            puzzleSource.removeObservers(getViewLifecycleOwner());
        }
        puzzleSource = puzzleDb.getPuzzle();
        // Observation is tied to the view lifecycle owner, so it stops when the view is destroyed.
        puzzleSource.observe(getViewLifecycleOwner(), this::onPuzzleLoaded);
    }

    /**
     * Adds steps to incremental achievements at id intervals, and several can apply to one puzzle.
     * Example: id 12 is even and at most 20, divisible by 3 and at most 51, and by 6 and at most
     * 120, so the 20-, 51- and 120-puzzle achievements each gain 1, while 12 % 5 is not 0, leaving
     * the 70-puzzle one unchanged.
     */
    private void incrementAchievement(Puzzle puzzle) {
        try {
            int id = puzzle.getId();
            if (id <= 20) {
                if (id % 2 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_won_20_puzzles), 1);
                }
            }
            if (id <= 51) {
                if (id % 3 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_won_51_puzzles), 1);
                }
            }
            if (id <= 70) {
                if (id % 5 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_won_70_puzzles), 1);
                }
            }
            if (id <= 120) {
                if (id % 6 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_won_120_puzzles), 1);
                }
            }
            // Up to id 171 the milestone ids 121, 141 and 171 add 5 steps instead of the interval
            // step; e.g. id 168 divides by 24 and 28, so the mate-in-3 learn and master
            // achievements both gain 1.
            if (id <= 171) {
                if (id == 121) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_3_learn), 5);
                } else if (id % 24 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_3_learn), 1);
                }
                if (id == 141) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_3_master), 5);
                } else if (id % 28 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_3_master), 1);
                }
                if (id == 171) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_3_champion), 5);
                } else if (id % 34 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_3_champion), 1);
                }
            }
            // Same scheme for the mate-in-4 pair, with 191 and 228 as the five-step ids.
            if (id <= 228) {
                if (id == 191) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_4_master), 5);
                } else if (id % 38 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_4_master), 1);
                }
                if (id == 228) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_4_champion), 5);
                } else if (id % 45 == 0) {
                    ChessActivity.getInstance().incrementAchievement(getString(R.string.achievement_mate_in_4_champion), 1);
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("testttttt3",
                    "incrementAchievement: " + e.getMessage());
        }
    }

    private void onPuzzleLoaded(Puzzle puzzle) {
        if (awaitingPuzzle) {
            if (binding != null) {
                binding.rdoButton.setVisibility(View.GONE);
            }
            // On the error path, OK leaves the screen, and removePuzzle is called with lastSolved
            // + 1 (e.g. 42 after puzzle 41 was the last won) only when the stored count exceeds
            // it; awaitingPuzzle stays true on both null paths.
            if (puzzle == null) {
                if (PreferenceStore.getInstance().getTotalPuzzleCount() == 0) {
                    // Nothing downloaded yet: the stored puzzles come back here through the
                    // observer, which is still waiting.
                    PuzzleDownloader.getInstance().downloadPuzzles(
                            ChessActivity.getInstance().getServerHelper(), puzzleDb, PUZZLE_FILE);
                    return;
                }
                MessageDialogHelper helper = new MessageDialogHelper(ChessActivity.getInstance());
                helper.setMessage("Something went wrong....please try later");
                helper.setCancelable(false);
                helper.addPositiveButton(R.string.ok, this::onErrorDismissed);
                helper.show2();
                int lastSolved = PreferenceStore.getInstance().getTotalPuzzlePLayed();
                if (PreferenceStore.getInstance().getTotalPuzzleCount() > lastSolved) {
                    puzzleDb.removePuzzle(lastSolved + 1);
                }
                return;
            }
            // Puzzles with ids 3, 6, 9 and so on wait for an interstitial first; the callback
            // starts the puzzle whether or not the ad was watched.
            if (puzzle.getId() % 3 == 0) {
                InterstitialAdsHelper.getInstance().showPuzzleInterstitial(adWatched -> {
                    startPuzzleAfterAd(puzzle, adWatched);
                });
            } else {
                startPuzzle(puzzle);
            }
            // Cleared as soon as the start or ad request is made, so values arriving while an ad
            // is showing are ignored.
            awaitingPuzzle = false;
        }
    }

    private void onErrorDismissed(DialogInterface dialog) {
        onExitRequested();
    }

    /**
     * The watched flag is ignored; the puzzle starts either way.
     */
    private void startPuzzleAfterAd(Puzzle puzzle, Boolean watched) {
        startPuzzle(puzzle);
    }

    /**
     * Plays the opponent's listed reply; if it cannot be parsed, the attempt fails with the
     * player's move count, e.g. 5 half-moves give 3.
     */
    private void playNextMove() {
        Move selectedMove = getMoveFromList();
        if (selectedMove != null) {
            makeHumanMove(selectedMove);

        } else {
            onPuzzleFailed(getString(R.string.youcannotwin, (totalMoves + 1) / 2));
        }
    }

    /**
     * undoButton doubles as the timer display and is made visible on first use.
     */
    private void showInfoText(String text) {
        if (binding != null && binding.undoButton.getVisibility() != View.VISIBLE) {
            binding.undoButton.setVisibility(View.VISIBLE);
        }
        if (binding != null) {
            binding.undoButton.setText(text);
        }
    }

    /**
     * A draw passes the message as the dialog's negative text; wins and losses use it as the
     * positive text.
     */
    private void showEndDialog(boolean isDraw, String message, boolean isWon) {
        if (isDraw) {
            showDialogOrEnd("", false, true, message);
        } else {
            showDialogOrEnd(message, isWon, false, "");
        }
    }

    /**
     * Hides the mate marker that showResultMessage showed, then waits a further 1.5 s before the
     * dialog.
     */
    private void hideBoardAndShow(boolean isMate, String message, boolean showDialog,
                                  boolean attachLightning) {
        if (binding != null && isMate) {
            binding.checkView.setVisibility(View.GONE);
        }
        showDialogDelayed(message, showDialog, attachLightning);
    }

    /**
     * Marks the next solution move on the board without playing it, so the player still has to
     * make it.
     */
    private void showHintMove() {
        Move selected = getMoveFromList();
        if (selected != null) {
            board.showMove(selected);
        } else {
            Log.d("testttttt3", "showPuzzleHintMove: hint move is null");
        }
    }

    public static PuzzleChessFragment newInstance() {
        PuzzleChessFragment fragment = new PuzzleChessFragment();
        Bundle args = new Bundle();
        args.putString("playertype", "puzzles");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ends an attempt as lost: shows the lose dialog, stops status handling and board input, and
     * stops the clock. Reached from a timeout, from playNextMove and from onTurnChanged.
     */
    private void onPuzzleFailed(String s) {
        try {
            showDialogOrEnd(s, false, false, "");
            puzzleStarted = false;
            this.setTouchEnabled(false);
            cancelTimer();
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("testttttt3",
                    "onFailedToWinCondition: " + e.getMessage());
        }
    }

    /**
     * Called on every ALIVE status. While solution moves remain, the opponent's turn plays the
     * next listed move after 1.5 s, and the player's turn gets a hint only in solution mode. Once
     * movePlayed reaches totalMoves with the game still alive, the attempt fails, e.g. totalMoves
     * 5 and movePlayed 5 with no mate reported.
     */
    private void onTurnChanged(boolean w) {
        Log.d("testttttt3", "onTurnChanged: movePlayed:" + movePlayed + " totalMove:" + totalMoves);
        if (movePlayed < totalMoves) {
            Log.d("testttttt3", "onTurnChanged: isWhite:" + w + " isPLayAs:" + playAsWhite2);
            if (!Objects.equals(w, playAsWhite2)) {
                ChessActivity.getInstance().getMainHandler().postDelayed(this::playNextMove, 1500);
            } else {
                if (hintPending) {
                    scheduleHint();
                }
            }
            return;
        } else {
            onPuzzleFailed(getString(R.string.puzzlesolvefailed_text));
        }
    }

    /**
     * Resets per-attempt state and loads the puzzle without charging coins, which is why
     * revealSolution can reuse it.
     */
    private void showNextPuzzle(Puzzle puzzle) {
        this.movePlayed = 0;
        hintPending = false;
        dialogShown = false;
        // The second FEN field is the side to move, 'w' or 'b'; the player takes that side.
        playAsWhite2 = Objects.equals(puzzle.getFen().split(" ")[1], "w");
        setPlayAsWhite(playAsWhite2);
        updateGameMode(playAsWhite2, false);
        try {
            String fen = puzzle.getFen();
            // The last FEN field is the fullmove number, e.g. a FEN ending in "0 23" gives 23.
            startMove = Integer.parseInt(fen.substring(fen.lastIndexOf(" ") + 1));
            totalMoves = puzzle.getTotalMoves();
            Log.d("testttttt3", "showNextPuzzle: fen:" + fen + " start:" + startMove + " valid:" + totalMoves);
            moves = puzzle.getSolutionMoves();
            totalMoves = puzzle.getTotalMoves();
            // Set before loadFen so status reports from here on pass the gate in onGameStatus; it
            // stays true if loadFen throws.
            puzzleStarted = true;
            game.loadFen(puzzle.getFen());
            this.setTouchEnabled(true);
            if (binding != null) {
                binding.newButton.setText(getString(R.string.puzzle_text, puzzle.getId()));
                binding.newButton.setClickable(false);
                binding.hintButton.setText(R.string.info_text);
                binding.rdoButton.setVisibility(View.GONE);
            }
            // The timer or untimed info starts only after the position loaded; a parse failure is
            // just logged.
            startTimer(puzzle);


        } catch (ChessParseException e) {
            ErrorReporter.getInstance().logInfo("testttttt3", "showNextPuzzle: " + e.getMessage());
        }
    }

    private void showDialog() {
        if (dialog != null)
            dialog.show();
    }

    /**
     * Posts the result dialog 1.5 s later, only when an activity instance exists.
     */
    private void showDialogDelayed(String message, boolean isDraw, boolean attachLightning) {
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().getMainHandler().postDelayed(() -> showEndDialog(isDraw, message, attachLightning), 1500);
        }
    }

    /**
     * Adds the puzzle info view to the activity's dialog container; clearBannerViews removes it
     * after duration ms or when its close image is tapped. moves is in half-moves: 5 gives "mate
     * in 3" and a shown cost of 1000 + 100 × 3 = 1300.
     */
    private void showInfoDialog(int moves, int sec, long duration) {
        try {
            PuzzleInfoBinding infoBinding = PuzzleInfoBinding.inflate(getLayoutInflater());
            ChessActivity.getInstance().clearBannerViews();
            ChessActivity.getInstance().getBindingDialogContainer().addView(infoBinding.getRoot());
            int moveCount = (moves + 1) / 2;
            String turn = "White";
            if (!playAsWhite2) {
                turn = "Black";
            }
            // Zero seconds selects the untimed wording; onSolutionInfoClick passes 0 for untimed
            // puzzles because remainingMillis is 1 there.
            if (sec <= 0) {
                infoBinding.firstText.setText(getString(R.string.mateIncount_text, moveCount));
            } else {
                infoBinding.firstText.setText(getString(R.string.mateInCountAndSec_text, moveCount,
                        sec));
            }
            infoBinding.secondText.setText(getString(R.string.puzzle_turn1st, moveCount, turn));
            infoBinding.thirdText.setText(getString(R.string.puzzle_coin_deduct_info
                    , 1000 + 100 * moveCount));
            ChessActivity.getInstance().getMainHandler().postDelayed(PuzzleChessFragment::hideProgress, duration);
            infoBinding.cancelImage.setOnClickListener(PuzzleChessFragment::onInfoDialogClick);
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("testttttt3",
                    "showInfoDialog: exp:" + e.getMessage());
        }
    }

    /**
     * Posts showHintMove after 1 s on the main handler; each call posts one more.
     */
    private void scheduleHint() {
        Log.d("testttttt3", "showPuzzleHintMove: ");
        ChessActivity.getInstance().getMainHandler().postDelayed(this::showHintMove, 1000);
    }

    /**
     * Order matters: showNextPuzzle resets hintPending, so it is set true only after the reload,
     * and the new timer's first tick then sees it and stops. The rdoButton (solution label) lets
     * the player show the hint again.
     */
    private void revealSolution() {
        puzzleStarted = false;
        showNextPuzzle(currentPuzzle);
        hintPending = true;
        scheduleHint();
        if (binding != null) {
            binding.rdoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 0 is untimed: it shows the info for 3.5 s, hides the timer text and returns without a
     * timer. Type 1 shows the seconds for 0.5 s; any other type gets no info view but still runs
     * the timer.
     */
    private void startTimer(Puzzle puzzle) {
        cancelTimer();
        // Nine seconds per player move plus zero to two random seconds
        int moves = (puzzle.getSolutionMoves().size() + 1) / 2;
        // e.g. 5 solution half-moves give 3 player moves, so 27000 ms plus 0, 1000 or 2000.
        long duration = moves * 9 * 1000L + new Random().nextInt(3) * 1000;
        if (puzzle.getType() == 0) {
            remainingMillis = 1;
            showInfoDialog(totalMoves, 0, 3500);
            if (binding != null) {
                binding.undoButton.setVisibility(View.GONE);
            }
            return;
        } else if (puzzle.getType() == 1) {
            showInfoDialog(totalMoves, (int) (duration / 1000), 500);
            if (binding != null) {
                binding.undoButton.setVisibility(View.VISIBLE);
            }
        }
        moveTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Kept so onSolutionInfoClick can show the seconds left.
                remainingMillis = millisUntilFinished;
                timerText.postValue(AppHelper.formatDuration(millisUntilFinished));

                // In solution mode the countdown stops at its first tick and shows 00:00, so
                // onFinish never fails a puzzle whose solution is being shown.
                if (hintPending) {
                    cancelTimer();
                    timerText.postValue("00:00");
                }
            }

            @Override
            public void onFinish() {
                try {
                    timerText.postValue("00:00");
                    onPuzzleFailed(getString(R.string.puzzlefailedtosolvedInTime));
                } catch (Exception e) {
                    ErrorReporter.getInstance().logError("testttttt3",
                            "PuzzleChess.showTimer.onFinish: " + e.getMessage());
                }
            }
        }.start();
    }


    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showDialogOrEnd(String message, boolean isWin, boolean isDraw, String negativeText) {
        // Set before the attachment check, so even a dialog that could not be built blocks
        // onGameReset and refetching.
        dialogShown = true;
        if (getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }
        // The previous dialog is closed first, so one result dialog shows at a time.
        dismissDialog();
        if (isDraw) {
            dialog = new DrawDialog(requireActivity());
            dialog.setNegativeText(negativeText);
        } else {
            if (isWin) {
                SoundPlayer.getInstance().playWin();
                dialog = new GameOverDialog(requireActivity());
                ((GameOverDialog) dialog).setHideButtons(true);
                // A win marks the puzzle played, calls removePuzzle with the next id and stores
                // this id as the last won, which onPuzzleLoaded reads on its error path.
                if (currentPuzzle != null && puzzleDb != null) {
                    puzzleDb.markPuzzlePlayed(currentPuzzle.getId());
                    puzzleDb.removePuzzle(currentPuzzle.getId() + 1);
                    PreferenceStore.getInstance().setTotalPuzzlePlayed(currentPuzzle.getId());
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("puzzleButtonVisiblity", true);
                bundle.putBoolean("hidecancelbutton", true);
                dialog = new LoseDialog(requireActivity(), bundle);
            }
            dialog.setPositiveText(message);
        }
        dialog.setDismissable(false);
        dialog.setListener(new BaseDialog.ButtonListener() {
            @Override
            public void onDismissAction(View view) {

            }

            // The solution button: after confirmation it tries the puzzle rewarded ad, then a
            // rewarded video. Only a watched ad reveals the solution; a decline or an unwatched
            // video reopens this dialog.
            @Override
            public void onSecondaryClick(View view) {
                Log.d("testttttt3", "showPuzzleSolutionButtonClick: ");
                String message = getString(R.string.puzzlesolution_video_message_text);
                ChessActivity.getInstance().showConfirmDialog(message, confirmed -> {
                    if (Boolean.TRUE.equals(confirmed)) {
                        dismissDialog();
                        AppHelper.showPuzzleRewardedAd(isWatched -> {
                            if (Boolean.TRUE.equals(isWatched)) {
                                revealSolution();
                            } else {
                                Log.d("testttttt3", "showPuzzleSolutionButtonClick: video not available!!!");
                                AppHelper.showRewardedVideo(isVideoWatched -> {
                                    if (Boolean.TRUE.equals(isVideoWatched)) {
                                        revealSolution();
                                    } else {
                                        showDialog();
                                    }
                                });
                            }
                        });
                    } else {
                        showDialog();
                    }
                });
            }

            @Override
            public void onPrimaryClick(View view) {
                if (getContext() == null || !isAdded()) {
                    return;
                }
                dismissDialog();
                onExitRequested();
            }

            @Override
            public void onBackKey(int closeType) {

            }

            @Override
            public void onTertiaryClick(View view) {
                if (getContext() == null || !isAdded()) {
                    return;
                }
                dismissDialog();
                // true means next puzzle; onExtraClick passes false to retry the same one, which
                // charges coins again.
                requestUpdate(true);
            }

            @Override
            public void onExtraClick(View view) {
                if (getContext() == null || !isAdded()) {
                    return;
                }
                dismissDialog();
                requestUpdate(false);
            }
        });
        dialog.setCloseable(false);
        // Shown only while the activity is not finishing.
        if (getContext() != null && getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onPromotionRequested() {
        super.onPromotionRequested();
        // In solution mode with a known suffix, the promotion comes from the listed move instead
        // of the player's choice; super runs first, so its dialog is dismissed if open.
        if (moveSuffix != null && !moveSuffix.isEmpty() && hintPending) {
            if (promoteDialog != null && promoteDialog.isShowing()) {
                promoteDialog.dismiss();
            }
            game.applyPromotion(modeFromString(moveSuffix));
        }
    }

    @Override
    protected void onMovePlayed() {
        // Counts every half-move by either side, so movePlayed always indexes the next solution
        // move.
        this.movePlayed++;
    }

    /**
     * With isFinished false only the status line changes. On a loss other than a draw, the message
     * is replaced with the failure text; a draw keeps its own text.
     */
    protected void finishPuzzle(String message, boolean isFinished, boolean isDraw, boolean isWon,
                                boolean attachLightning) {
        if (isFinished) {
            puzzleStarted = false;
            cancelTimer();
            if (isWon) {
                // e.g. 5 half-moves give 3 × 100 + 1000 = 1300 coins, 300 more than the 1000
                // charged at start.
                int gainedCoin = ((totalMoves + 1) / 2) * 100 + 1000;
                ChessActivity.getInstance().addCoins(gainedCoin);
                message = getString(R.string.puzzleSolved, gainedCoin);
                if (currentPuzzle != null) {
                    // Leaderboard score is the puzzle id × 5.
                    submitScore(currentPuzzle.getId() * 5);
                    incrementAchievement(currentPuzzle);
                    unlockAchievement(currentPuzzle);
                }
            } else if (!isDraw) {
                message = getString(R.string.puzzlesolvefailed_text);
            }
            showResultMessage(message, isDraw, isWon, attachLightning);
        } else {
            if (binding != null)
                binding.statusText.setText(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onGameStatus(GameListener.GameStatus status) {
        try {
            if (!puzzleStarted) {
                Log.d("testttttt3", "setStatus: game not started yet");
                return;
            }
            boolean whiteMated = false;
            // Reset on each call; only the cases below set it.
            gameOver = false;
            String msg;
            boolean result_draw = false;
            boolean result_attackLightning = false;
            Log.d("testttttt3", "setStatus: before:" + status.state);

            // Any unlisted state throws into the catch below, so it is only logged.
            switch (status.state) {
                case ALIVE:
                    String cur_number = Integer.valueOf(status.moveNr).toString();

                    if (status.white) {
                        String humanTurn = playAsWhite2 ? getString(R.string.yourTurn) : getString(R.string.computerTurn);
                        msg = cur_number + ". " + getString(R.string.white_turn) + " ("
                                + humanTurn +
                                ")";
                        if (binding != null) {
                            binding.statusText.setTextColor(0xFFFFFFFF);
                        }
                    } else {
                        String humanTurn = playAsWhite2 ? getString(R.string.computerTurn) : getString(R.string.yourTurn);
                        msg = cur_number + ". " + getString(R.string.black_turn) + " ("
                                + humanTurn +
                                ")";
                        if (binding != null) {
                            binding.statusText.setTextColor(0xFFFFFFFF);
                        }
                    }
                    onTurnChanged(status.white);

                    break;

                // WHITE_MATE scores as White's win, and whiteMated records that White delivered
                // mate. Example: a Black player with BLACK_MATE leaves whiteMated false, equal to
                // playAsWhite2, so it counts as won.
                case WHITE_MATE:
                    msg = playAsWhite2 ? getString(R.string.winnerMsg) : getString(R.string.lossMsg);
                    gameOver = true;
                    whiteMated = true;
                    result_draw = false;
                    result_attackLightning = true;
                    break;
                case BLACK_MATE:
                    msg = playAsWhite2 ? getString(R.string.lossMsg) : getString(R.string.winnerMsg);
                    gameOver = true;
                    result_draw = false;
                    result_attackLightning = true;
                    break;

                case WHITE_STALEMATE:
                case BLACK_STALEMATE:
                    msg = getString(R.string.stalemate);
                    gameOver = true;
                    result_draw = true;
                    break;

                case DRAW_REP:
                    msg = getString(R.string.draw_rep);
                    if (status.drawInfo.length() > 0) {
                        msg += " [" + status.drawInfo + "]";
                    }
                    gameOver = true;
                    result_draw = true;
                    break;

                case DRAW_50:
                    msg = getString(R.string.draw_50);
                    if (status.drawInfo.length() > 0) {
                        msg += " [" + status.drawInfo + "]";
                    }
                    gameOver = true;
                    result_draw = true;
                    break;

                case DRAW_NO_MATE:
                    msg = getString(R.string.draw_no_mate);
                    gameOver = true;
                    result_draw = true;
                    break;

                case DRAW_AGREE:
                    msg = getString(R.string.draw_agree);
                    gameOver = true;
                    result_draw = true;
                    break;

                // Resignations are neither a win nor a draw, so finishPuzzle replaces the message
                // with the failure text.
                case RESIGN_WHITE:
                    msg = getString(R.string.resign_white);
                    gameOver = true;
                    break;

                case RESIGN_BLACK:
                    msg = getString(R.string.resign_black);
                    gameOver = true;
                    break;

                default:
                    throw new RuntimeException();
            }

            // Only a mate delivered by the player's side counts as solved
            finishPuzzle(msg, gameOver, result_draw,
                    result_attackLightning && Objects.equals(whiteMated, playAsWhite2), result_attackLightning);
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("testttttt3",
                    "setStatus: exp:" + e.getMessage());
        }
    }

    /**
     * finishPuzzle passes (message, isDraw, isWon, mate), so showDialog carries the draw flag,
     * attachLightning the win flag and isMate the mate flag. They reach showEndDialog with that
     * meaning after the 2 s here plus 1.5 s in showDialogDelayed.
     */
    public void showResultMessage(String message, boolean showDialog, boolean attachLightning,
                                  boolean isMate) {
        if (binding != null && isMate) {
            binding.checkView.setVisibility(View.VISIBLE);
        }
        new Handler().postDelayed(() -> hideBoardAndShow(isMate, message, showDialog,
                attachLightning), 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Callbacks posted earlier can still run after this, which is why they check binding for
        // null.
        cancelTimer();
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rdoButton stays hidden until revealSolution; hintButton opens the puzzle info instead of
        // a hint.
        binding.rdoButton.setVisibility(View.GONE);
        binding.undoButton.setVisibility(View.GONE);
        binding.undoButton.setClickable(false);
        binding.hintButton.setOnClickListener(this::onSolutionClick);

        binding.rdoButton.setOnClickListener(this::onHintClick);
        binding.rdoButton.setText(R.string.solution_text);
        timerText.observe(getViewLifecycleOwner(), this::showInfoText);
        // Must be set before fetchPuzzle, which shows the not-responding message when it is null.
        puzzleDb = ChessActivity.getInstance().getRoomDatabase();
        // After a view recreation with a result already shown, the current dialog stays instead of
        // loading a new puzzle.
        if (!dialogShown) {
            fetchPuzzle();
        }
        InterstitialAdsHelper.getInstance().showPuzzleInterstitial(null);
        RewardedAdManager.getInstance().loadPuzzleRewardedAd(null);
        ChessActivity.getInstance().logScreenView("PuzzleChessScreen",
                getClass().getName());
    }

    /**
     * Unlocks at most one achievement, for exact milestone ids only; every other id unlocks
     * nothing.
     */
    public void unlockAchievement(Puzzle puzzle) {
        try {
            int id = puzzle.getId();
            String achievementId = null;
            if (id == 1) {
                achievementId = getString(R.string.achievement_puzzle_learned);
            } else if (id == 20) {
                achievementId = getString(R.string.achievement_won_20_puzzles);
            } else if (id == 51) {
                achievementId = getString(R.string.achievement_won_51_puzzles);
            } else if (id == 70) {
                achievementId = getString(R.string.achievement_won_70_puzzles);
            } else if (id == 120) {
                achievementId = getString(R.string.achievement_won_120_puzzles);
            } else if (id == 121) {
                achievementId = getString(R.string.achievement_mate_in_3_learn);
            } else if (id == 141) {
                achievementId = getString(R.string.achievement_mate_in_3_master);
            } else if (id == 171) {
                achievementId = getString(R.string.achievement_mate_in_3_champion);
            } else if (id == 191) {
                achievementId = getString(R.string.achievement_mate_in_4_master);
            } else if (id == 228) {
                achievementId = getString(R.string.achievement_mate_in_4_champion);
            }
            if (achievementId != null && !achievementId.isEmpty()) {
                ChessActivity.getInstance().unlockAchievement(achievementId);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("testttttt3",
                    "unlockAchievement: " + e.getMessage());
        }
    }

    @Override
    public void onGameReset() {
        // While a result is pending, a reset reshows the dialog instead of clearing the board.
        if (dialogShown) {
            showDialog();
        } else {
            super.onGameReset();
        }
    }

    @Override
    public void onExitRequested() {
        try {
            if (getContext() != null && getActivity() != null) {
                // 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the "offchess" entry itself is
                // popped too, leaving the puzzle screen.
                getActivity().getSupportFragmentManager().popBackStack("offchess", 1);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("testttttt3",
                    "onExit: Exception:" + e.getMessage());
        }
    }

    /**
     * true fetches the next puzzle; false restarts the current one through startPuzzle, charging
     * again, and does nothing when none is loaded.
     */
    @Override
    public void requestUpdate(boolean isFromNextButton) {
        if (isFromNextButton) {
            fetchPuzzle();
        } else {
            if (currentPuzzle != null) {
                startPuzzle(currentPuzzle);
            }
        }
    }

    private void onSolutionInfoClick(View view) {
        // Reshows the info for 4 s with the seconds left; 0 for untimed puzzles selects the
        // untimed text.
        showInfoDialog(totalMoves, (int) (remainingMillis / 1000), 4000);
    }
    private void onSolutionClick(View view) {
        // Each click handler runs its action after BounceAnimator's bounce.
        BounceAnimator.bounceAndNotify(view, this::onSolutionInfoClick);
    }
    private void onHintAction(View view) {
        scheduleHint();
    }

    private void onHintClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::onHintAction);
    }
    /**
     * Both clear the banner views, which removes the info view added by showInfoDialog.
     */
    private static void hideProgress() {
        ChessActivity.getInstance().clearBannerViews();
    }
    private static void onProgressDismissed(View view) {
        ChessActivity.getInstance().clearBannerViews();
    }

    private static void onInfoDialogClick(View view) {
        BounceAnimator.bounceAndNotify(view, PuzzleChessFragment::onProgressDismissed);
    }

    /**
     * e.g. puzzle 40 submits 200.
     */
    private void submitScore(int score) {
        ChessActivity.getInstance().submitLeaderboardScore(score, getString(R.string.leaderboard_puzzle));
    }
}
