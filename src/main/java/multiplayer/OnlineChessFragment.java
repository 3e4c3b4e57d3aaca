/*
 * Drives one online chess match screen. It binds the board, clocks, player panels and the draw,
 * hint and chat controls, and moves positions and moves between a local ChessEngine, a
 * MatchViewModel and a RecentStore session. Server data comes in through processMoveData and
 * onMoveFtReceived, which load the FEN through the view model, start the turn countdown and replay
 * opponent moves on the board. Local taps are checked against the engine and written back through
 * sendMoveIfTurn, while the GameListener callbacks update sounds, check markers, results, hints
 * and bot moves. setGameSession and setMyUserId are expected before processMoveData, and
 * onViewCreated must have run so the views and engine exist.
 */
package multiplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.ViewModelProvider;

import app.chess.ui.ChessActivity;

import app.core.BounceAnimator;
import app.core.AppHelper;
import app.core.ErrorReporter;
import core.GameMode;
import app.core.ImageLoader;
import app.core.PlaybackState;
import app.core.PreferenceStore;
import app.core.SoundPlayer;
import app.core.ThemeFiles;

import app.store.LinkEntry;
import app.store.PlayerRecord;
import app.store.RecentStore;

import app.viewmodel.MatchViewModel;
import app.viewmodel.ViewModelFactory;

import callbacks.ResultCallback;

import boards.Chess3dBoardPlay;

import com.bumptech.glide.Glide;
import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dialogs.MessageDialogFragment;
import dialogs.MessageDialogHelper;
import dialogs.SettingsDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import model.l.UserRecentInfo;
import model.l.UserStatsFirestore;
import model.o.AchievedPlayers;
import model.o.MoveFTData;
import model.o.MoveOl;
import model.o.OPD;
import model.o.TokenData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import gui.ColorPalette;
import gui.EngineConfig;
import gui.GameListener;
import gui.GameStateCodec;
import gui.PgnOptions;
import game.SelectionState;
import gui.VoiceAnnouncer;

import book.BookOptions;

import engine.ChessEngine;
import chess.ChessParseException;
import chess.Move;
import chess.Position;
import chess.SquareNames;

public class OnlineChessFragment extends BaseFragment implements GameListener {

    /**
     * Static, so shared by all instances; the constructor zeroes it, onPause stores the wall-clock
     * time and onResume turns it into pausedDuration.
     */
    private static long pausedAt;
    /**
     * Length of the last pause in milliseconds, computed in onResume and written to the log there.
     */
    private static long pausedDuration;

    private RecentStore gameSession;
    private VoiceAnnouncer speechHelper;
    private MessageDialogHelper internetWarningDialog;

    ImageView floatEmoji1;

    ImageView floatEmoji2;


    ImageView player1Verified, player2Verified;


    /**
     * Returned by isEngineReady; loggedIn, displayName and variationsDiscarded likewise back
     * isAutoMove, getPlayerName and shouldShowEval.
     */
    private boolean boardEnabled;
    private boolean loggedIn;
    private String displayName;
    private boolean variationsDiscarded;

    TextView player1Name, player2Name;
    TextView player1Timer, player2Timer;
    private Button undoButton;
    private Button nextButton;
    private Button drawOfferButton;
    private Button hintButton;
    ImageView player1Avatar, player2Avatar;

    ViewModelFactory viewModelFactory;
    /**
     * Last data passed to onMoveFtReceived; onSquareSelected hands it to the board's
     * applyMoveData.
     */
    MoveFTData moveFtData;
    /**
     * Pixel width of the strip under the board, computed in onViewCreated; renderTextBitmap
     * derives the strip height from it as frontWidth / 30 + 1.
     */
    private int frontWidth;

    private MatchViewModel gameViewModel;

    private View opponentDpParent;
    private ImageView opponentDpImage;
    private Bitmap frontBitmap;

    /**
     * Private copy of the last MoveOl passed to processMoveData. Comparing its getPt() with
     * turnInfo's name is the test used throughout to decide whether taps, hints, promotions and
     * timer warnings apply.
     */
    private MoveOl latestMove;
    /**
     * Snapshot taken by saveLastMove after each applied move.
     */
    private MoveOl lastMoveCopy;
    private String gameId;
    private ImageView frontView;
    /**
     * Two entries built in initGame; index 0 feeds the player1 views and index 1 the player2 views
     * and the opponent picture.
     */
    private LinkEntry[] players;
    /**
     * Created in initGame from this side's id. While it is null, processMoveData runs initGame, so
     * it also marks whether the match has been set up.
     */
    private PlayerRecord turnInfo;
    private String player1Label;
    private String player2Label;
    /**
     * Current turn countdown; startTurnTimer cancels any older one first, so at most one ticks.
     */
    private CountDownTimer moveTimer;
    private ImageView checkIcon;
    private ImageView checkmateIcon;
    private TextView floatMsg1;
    private TextView floatMsg2;
    private LinearLayout mainLayout;
    private RelativeLayout player2Layout;
    private Chess3dBoardPlay chessBoard;
    private ProgressBar hintProgress;
    private TextView statusView;
    private boolean gameEnded;
    private boolean isDrawn;
    private boolean whiteMated;
    private boolean gameOver;
    private SharedPreferences prefs;
    private GameStateCodec stateCodec;
    private MediaPlayer mediaPlayer;
    private boolean vibrateOnMove;
    private AlertDialog promotionDialog;
    private int botTaskId;
    /**
     * Delay handed to engine.requestMove; moveAsComputerPlayer sets it from the OPD data, or to
     * 300 when none is given.
     */
    private int botDelayMs;
    /**
     * Called by onMoveApplied for moves that fail the turn test; moveAsComputerPlayer sets it to
     * onBotTurnReady.
     */
    private ResultCallback<Boolean> onMoveCallback;
    /**
     * Created in onViewCreated; it only calls back into this fragment after processMoveData
     * registers the fragment as its listener.
     */
    private ChessEngine engine = null;
    private String announceType = "off";
    private boolean animateMoves = true;
    private NavigationMode navigationMode = NavigationMode.OFF;
    private final int firstIndex = 0;
    private final int secondIndex = 1;
    private final int thirdIndex = 2;
    private BookOptions bookOptions = new BookOptions();
    private PgnOptions pgnOptions = new PgnOptions();
    /**
     * When active, clearHighlights keeps the board's square decorations while a square is
     * selected.
     */
    private SelectionState selectionState = new SelectionState();
    private boolean pendingRefresh = false;
    /**
     * Starts with three empty entries, so the length check in showChatDialog passes and skips its
     * resource load; onViewCreated replaces it with the predefined array when myUserId is set.
     */
    private String[] chatMessages = new String[]{"", "", ""};
    /**
     * Read in onCreate from isFirstTimeUser. It controls the strip under the board and the 55 dp
     * board offset.
     */
    private boolean showFrontImage = false;
    private boolean autoReset = false;
    /**
     * Set by the side check in initGame and processMoveData, and inverted after every applied move
     * in onMoveApplied.
     */
    private boolean isOpponentTurn = false;
    private boolean chatShown = false;

    // Handles taps on the board: a tap on the same square selects or moves a piece when it is this player's turn
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Cleared by longPressRunnable once the system long-press timeout passes, so a press held
        // too long is ignored on release.
        private boolean pressed = false;
        // Turns false as soon as the finger moves onto another square.
        private boolean isTap = false;
        // Square under the finger at ACTION_DOWN; the release must land on the same square for the
        // tap to count.
        private int downSquare = -1;
        private float dx = 0.0F;
        private float dy = 0.0F;
        private float lastX = 0.0F;
        private float lastY = 0.0F;
        private Handler handler = new Handler();
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                pressed = false;
                handler.removeCallbacks(longPressRunnable);
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The masked action drops the pointer index bits, so multi-touch events still match
            // the cases below.
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Schedules the long-press cutoff; it is removed on release, on cancel, or
                    // when the finger leaves the start square.
                    handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    pressed = true;
                    isTap = true;
                    downSquare = chessBoard.eventToSquare(event);
                    dx = 0.0F;
                    dy = 0.0F;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (pressed) {
                        pressed = false;
                        handler.removeCallbacks(longPressRunnable);
                        if (isTap) {
                            int square = chessBoard.eventToSquare(event);
                            // A release counts only on the press square, and only while the latest
                            // move's getPt() equals turnInfo's name; any of these fields still
                            // null blocks all input.
                            if (square == downSquare && turnInfo != null && latestMove != null && engine != null
                                    && latestMove.getPt().equals(turnInfo.getName())) {
                                // The board returns a Move once the tap completes a from/to
                                // selection, and null while the tap only selects a square.
                                Move m = chessBoard.onSquareTapped(square);
                                if (m != null) {
                                    // The engine decides legality. An illegal pick is rejected
                                    // locally with a toast and nothing is sent.
                                    if (engine.isLegalMove(m)) {
                                        // The chosen squares are stored on turnInfo before
                                        // sendMoveIfTurn records them in the session together with
                                        // the engine's turn id.
                                        turnInfo.setTo(m.to);
                                        turnInfo.setFrom(m.from);
                                        sendMoveIfTurn(turnInfo.getName(), m);
                                    } else {
                                        Toast.makeText(getContext(), R.string.invalid_move, Toast.LENGTH_SHORT).show();
                                        clearStatusAnimation();
                                    }
                                } else {
                                    clearStatusAnimation();
                                }
                                // Clears board decorations unless a selection is still active.
                                clearHighlights(chessBoard.getSelectedSquare());
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pressed) {
                        // Moving within the same square keeps the tap alive; leaving it turns the
                        // gesture into a non-tap.
                        if (chessBoard.eventToSquare(event) != downSquare) {
                            handler.removeCallbacks(longPressRunnable);
                            isTap = false;
                        }
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    handler.removeCallbacks(longPressRunnable);
                    break;
                default:
                    break;
            }
            // Returning true for every action, including ACTION_DOWN, keeps the view receiving the
            // rest of the gesture.
            return true;
        }
    };
    private boolean viewCreated = false;
    /**
     * Counts how often onMoveHighlight asked again for a bot move after a null result; capped at 2
     * and reset on success.
     */
    private int waitRetries = 0;
    /**
     * Adapts an engine result pair to sendComputerMove by taking its second element as the Move.
     */
    private final ResultCallback<Pair> computerMoveCallback = pair -> onComputerMoveFound(pair);
    /**
     * True between requestBotMove and the bot move being sent. requestBotMove refuses to ask again
     * while it is set, and sendComputerMove sends only while it is set.
     */
    boolean waitingBotMove = false;
    private Handler hintHandler = new Handler();
    private Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            // In FORWARD or BACKWARD mode this calls setNavigationMode, which posts the runnable
            // again, so it repeats every hintIntervalMs until the mode turns OFF.
            switch (navigationMode) {
                case BACKWARD:
                    setNavigationMode(navigationMode);
                    break;
                case FORWARD:
                    setNavigationMode(navigationMode);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds the last state passed to setComputerTurn, so the reconnect toast appears once per
     * drop.
     */
    private boolean connected = true;
    private boolean reconnectNotified = false;
    int selectedPlayerIndex = -1;
    boolean isGifMessage = false;
    private String myUserId = "";
    private String lastMoverKey; // the side that made the last move, by its FEN letter (the players' keys)
    private int playerCount = 1;
    private long lastMoveTime = 0L;
    /**
     * Set to 1 when the latest move's getPt() equals turnInfo's name and to 3 otherwise;
     * updateTimerDisplay uses it to choose which clock label to write.
     */
    private int turnPhase = 0;
    private boolean timerPaused = false;

    private int hintIntervalMs;

    /**
     * Resets the static pause stamps and the static PlaybackState hint flags, since both outlive a
     * single fragment instance.
     */
    public OnlineChessFragment() {
        pausedDuration = 0L;
        pausedAt = 0L;
        PlaybackState.reset();
    }

    /**
     * Does nothing until initGame has created turnInfo. After that it snapshots the latest move
     * and stops the running countdown, which the next processMoveData call restarts through
     * setTurnTimer.
     */
    private void saveLastMove() {
        if (turnInfo == null) {
            return;
        }
        if (latestMove != null) {
            lastMoveCopy = copyMove(latestMove);
        }
        stopTurnTimer();
    }

    /**
     * Posts resetHintState to the UI thread through the activity instance, so callers on any
     * thread can use it; an exception while posting is only logged.
     */
    private void finishHint() {
        Log.d("OnlineChess", "hintEnd: called()");
        try {
            ChessActivity.getInstance().runOnUiThread(() -> resetHintState());
        } catch (Exception e) {
            String err_msg = "hintEnd: " + e.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }


    /**
     * piece indexes the promotion choices, with -1 meaning none. The engine call is posted to the
     * UI thread and skipped when the fragment has no activity.
     */
    private void applyPromotionPiece(final int piece) {
        if (engine != null && piece != -1) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        engine.applyPromotion(piece);
                    }
                });
            }
        }
    }

    /**
     * Runs on the first processMoveData of a match. It sets GameMode.type to 3, chooses board
     * orientation from playerId, fills players from two gameSession entries, pushes names and
     * avatars into the view model and adds the second player to the recent list. An exception
     * stops the remaining steps and is only logged, so later fields may stay unset.
     */
    private void initGame(String playerId, MoveOl mo) {
        String[] pn;
        try {
            GameMode.type = 3;
            if (playerId.equals("")) {
                isOpponentTurn = true;
                gameViewModel.setFlipped(false);
                ChessActivity.opponentFirst = true;
            } else if (playerId.equals("")) {
                isOpponentTurn = false;
                gameViewModel.setFlipped(true);
                ChessActivity.opponentFirst = false;
            }

            // The touch listener and the starting FEN are applied half a second later, so board
            // input is only accepted after that delay.
            new Handler().postDelayed(() -> applyInitialFen(mo), 500);

            playerCount = 2;
            players = new LinkEntry[2];
            // turnInfo is assigned before the player lookups that follow, so a failure in them
            // still leaves turnInfo set for processMoveData's later checks.
            turnInfo = new PlayerRecord(playerId);

            //set LinkEntry information of players
            if (playerId.equals("")) {
                pn = gameSession.getEntries("");
                players[0] = new LinkEntry(pn[1], pn[0]);
                pn = gameSession.getEntries("");
                players[1] = new LinkEntry(pn[1], pn[0]);
            } else if (playerId.equals("")) {
                pn = gameSession.getEntries("");
                players[0] = new LinkEntry(pn[1], pn[0]);
                pn = gameSession.getEntries("");
                players[1] = new LinkEntry(pn[1], pn[0]);
            }

            //get player name and player url
            String p1 = "" + players[0].getLabel();
            player1Label = p1;
            String p1_url = players[0].getUrl();
            String p2 = "" + players[1].getLabel();
            player2Label = p2;
            String p2_url = players[1].getUrl();

            //display name and avatar image
            gameViewModel.setPlayerName(p1);
            player1Name.setVisibility(View.VISIBLE);
            gameViewModel.setPlayerTwoName(p2);
            player2Name.setVisibility(View.VISIBLE);
            player1Avatar.setVisibility(View.VISIBLE);
            // When an entry has no URL, its label is passed as the avatar value instead.
            gameViewModel.setPlayerOneAvatar(p1_url == null ? p1 : p1_url);
            player2Avatar.setVisibility(View.VISIBLE);
            gameViewModel.setPlayerTwoAvatar(p2_url == null ? p2 : p2_url);

            //add this opponents to recent list or update record if already in list
            if (gameSession != null) {
                UserRecentInfo userRecentInfo = new UserRecentInfo();
                userRecentInfo.setName(p2);
                userRecentInfo.setPhotoUrl(players[1].getUrl());
                userRecentInfo.setuId(gameSession.getLastId());
                gameSession.addRecent(userRecentInfo);
            }
        } catch (Exception exg) {
            String err_msg = "initGame: Exception:" + exg.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }

    /**
     * Finds and wires every control of the online_chess layout. Hidden controls start GONE or
     * INVISIBLE until showBoardOnlyLayout or game events reveal them.
     */
    private final void bindViews(View root) {
        //other elements
        statusView = root.findViewById(R.id.status);
        statusView.setFocusable(true);
        statusView.setVisibility(View.INVISIBLE);


        floatEmoji1 = root.findViewById(R.id.float_emoji_IMageView);
        floatEmoji1.setVisibility(View.GONE);

        floatMsg1 = root.findViewById(R.id.float_msg_text);
        floatMsg1.setVisibility(View.GONE);

        floatEmoji2 = root.findViewById(R.id.float_emoji_IMageView2);
        floatEmoji2.setVisibility(View.GONE);

        floatMsg2 = root.findViewById(R.id.float_msg_text2);
        floatMsg2.setVisibility(View.GONE);

        opponentDpParent = root.findViewById(R.id.opponentdpParent);
        opponentDpParent.setVisibility(View.GONE);

        opponentDpImage = root.findViewById(R.id.opponentdpImageView);

        Button hideOpponentDpB = root.findViewById(R.id.opponentdpHideShowButton);
        hideOpponentDpB.setOnClickListener(view -> hideOpponentPanel(view));

        //main layout
        mainLayout = (LinearLayout) root.findViewById(R.id.main);
        mainLayout.setVisibility(View.GONE);
        player2Layout = (RelativeLayout) root.findViewById(R.id.player2View);

        //new game button
        Button newb = (Button) root.findViewById(R.id.newb);

        newb.setVisibility(View.GONE);

        //undo button
        undoButton = (Button) root.findViewById(R.id.undo);
        undoButton.setText(R.string.previous);
        undoButton.setVisibility(View.GONE);
        undoButton.setOnClickListener(v -> onPreviousClick(v));

        //next button
        nextButton = (Button) root.findViewById(R.id.rdo);
        nextButton.setBackgroundResource(R.drawable.yellow_btn_bg);
        nextButton.setText(R.string.next);
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(view -> onNextClick(view));

        //draw offer button
        drawOfferButton = root.findViewById(R.id.userDrawOffer);
        String title = drawOfferButton.getText().toString();
        // The original text is captured once, so each later update rebuilds it as title followed
        // by the remaining count in parentheses, e.g. title (2) when two offers remain.
        drawOfferButton.setText(title + " (" + userSession.getDrawOfferTime() + ")");
        drawOfferButton.setVisibility(View.VISIBLE);
        drawOfferButton.setOnClickListener(view -> onDrawOfferClick(title, view));

        //hint progress bar
        hintProgress = (ProgressBar) root.findViewById(R.id.progressBarHint);

        //hint button
        hintButton = (Button) root.findViewById(R.id.userHintOnline);
        hintButton.setEnabled(true);
        hintButton.setVisibility(View.VISIBLE);
        hintButton.setOnClickListener(view -> onHintButtonClick(view));
        // Called only after hintButton is assigned, because it writes the button text.
        setAvailableHint();

        //check icon
        checkIcon = (ImageView) root.findViewById(R.id.checkView);
        checkmateIcon = (ImageView) root.findViewById(R.id.checkmateView);

        //chess board
        chessBoard = root.findViewById(R.id.chessboard);
        chessBoard.setIfBothIsHuman(true);

        // Tells the board whether to leave room for the strip underneath, using showFrontImage
        // from onCreate.
        chessBoard.setFrontImageEnabled(showFrontImage);

        chessBoard.setFocusable(true);
        chessBoard.requestFocus();
        chessBoard.setClickable(true);
        chessBoard.setPgnOptions(pgnOptions);

        //chat indicator
        ImageView chatIndicator = root.findViewById(R.id.chatIndicator);
        chatIndicator.setOnClickListener(view -> onChatIndicatorClick(view));

        //player 1 information
        player1Avatar = (ImageView) root.findViewById(R.id.profiledp1);
        player1Verified = root.findViewById(R.id.profiledp1Verified);

        player1Timer = (TextView) root.findViewById(R.id.player1Timer);

        player1Name = (TextView) root.findViewById(R.id.playerNameText1);

        player1Avatar.setOnClickListener(view -> onPlayer1AvatarClick(view));

        //player 2 information
        player2Verified = root.findViewById(R.id.profiledp2Verified);
        player2Avatar = (ImageView) root.findViewById(R.id.profiledp2);
        player2Avatar.setOnClickListener(view -> onPlayer2AvatarClick(view));

        player2Timer = (TextView) root.findViewById(R.id.player2Timer);

        player2Name = (TextView) root.findViewById(R.id.playerNameText2);
    }

    /**
     * Re-enables the hint button and hides the spinner only when a user hint was waiting
     * (PlaybackState.isPaused); it always clears isPlaying so a new search can start.
     */
    private void resetHintState() {
        if (PlaybackState.isPaused) {
            hintButton.setEnabled(true);
            hintProgress.setVisibility(View.GONE);
        }
        PlaybackState.isPlaying = false;
    }

    /**
     * Installs the tap listener, then converts the server data to FEN through TokenData and hands
     * the FEN to the view model; a conversion failure is logged and leaves the listener in place.
     */
    private void applyInitialFen(MoveOl mo) {
        try {
            chessBoard.setOnTouchListener(touchListener);
            String fen = TokenData.toFen(mo.getD());
            gameViewModel.setFen(fen);
            Log.d("OnlineChess", "initGame: setting fen:" + fen);
        } catch (Exception ext) {
            String err_msg = "initGame.ChessParseError exception:" + ext.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }

    /**
     * While the game runs, msg becomes the status text. Once onGameStatus has flagged an end, the
     * text is not shown: the game is marked over, the draw button is hidden, and a result is
     * written to the session through sendDrawResult with msg for a draw, or through sendDrawReply
     * for any other end.
     */
    private final void setStatus(String msg) {

        if (gameEnded) {
            gameOver = true;
            hideDrawOfferButton();
            clearStatusAnimation();
            if (isDrawn) {
                sendDrawResult(msg);
            } else {
                if (whiteMated) {
                    sendDrawReply(true);
                } else {
                    sendDrawReply(false);
                }
            }
        } else {
            statusView.setText(msg);
        }
    }


    /**
     * Builds the four-choice dialog once and reuses it. The clicked index 0 to 3 follows the order
     * queen, rook, bishop, knight and goes straight to engine.applyPromotion.
     */
    private final Dialog showPromotionDialog() {
        if (promotionDialog == null) {
            CharSequence[] items = {
                    getString(R.string.queen),
                    getString(R.string.rook),
                    getString(R.string.bishop),
                    getString(R.string.knight)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.promote_pawn_to);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissPromotionDialog();
                    engine.applyPromotion(which);
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismissPromotionDialog();
                }
            });
            promotionDialog = builder.create();
        }


        if (promotionDialog != null && !promotionDialog.isShowing()) {
            // Touching outside cannot dismiss it, so the user must pick a piece or press cancel.
            promotionDialog.setCanceledOnTouchOutside(false);
            promotionDialog.show();
        }

        return promotionDialog;
    }


    private void dismissPromotionDialog() {
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.dismiss();
        }
    }

    /**
     * Stores the same value as both remaining and elapsed time on turnInfo before starting the
     * countdown; exceptions are logged.
     */
    private void setTurnTimer(long turn_timer) {
        try {
            if (turnInfo != null) {
                turnInfo.setRemainingTime(turn_timer);
                turnInfo.setElapsedTime(turn_timer);
            }
            startTurnTimer(turn_timer);
        } catch (Exception ex) {
            ErrorReporter.getInstance().logError("OnlineChess", "setTurnMsgOnTime:" + ex.getMessage());
        }

    }

    private void stopTurnTimer() {
        if (moveTimer != null) {
            moveTimer.cancel();
            moveTimer = null;
        }
    }

    /**
     * Replaces any running countdown. The new one ticks once a second, and its onFinish writes
     * 0:00 and drops the timer.
     */
    private void startTurnTimer(long timeInMillis) {
        stopTurnTimer();
        if (moveTimer == null) {
            moveTimer = new CountDownTimer(timeInMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateTimerDisplay(millisUntilFinished, formatTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Passing 1000 ms puts this final call in the under-ten-second band, so a last
                    // warning plays when the turn test holds.
                    updateTimerDisplay(1000L, "0:00");
                    stopTurnTimer();
                }
            };
        }
        moveTimer.start();
    }

    /**
     * Plays a warning on ticks inside three bands when the latest move's getPt() equals turnInfo's
     * name, then writes the time to the clock chosen by turnPhase.
     */
    private void updateTimerDisplay(long millisUntilFinished, String t2) {
        int currentPhase = turnPhase;
        if (turnInfo != null && this.latestMove.getPt().equals(turnInfo.getName())) {
            //have less 10 sec on my timer
            if (millisUntilFinished < 10000) {
                SoundPlayer.getInstance().playWarning();
            } else if (millisUntilFinished <= 10000 + 10000 && millisUntilFinished > 7000 + 10000) {
                //have less then 20 sec on my timer
                SoundPlayer.getInstance().playWarning();
            } else if (millisUntilFinished <= 30000 && millisUntilFinished > 7000 + 20000) {
                //have less then 30 sec on my timer
                SoundPlayer.getInstance().playWarning();
            }
        }


        // turnPhase 1 writes the player1 clock and 3 the player2 clock; any other value, such as 0
        // before the first update, writes nothing.
        if (gameViewModel != null) {
            if (currentPhase == 1) {
                gameViewModel.setPlayer1Timer(t2);
                if (this.latestMove != null) {
                    Objects.equals(this.latestMove.getPt(), turnInfo.getName());
                }
            } else if (currentPhase == 3) {
                gameViewModel.setPlayer2Timer(t2);
                if (this.latestMove != null) {
                    Objects.equals(this.latestMove.getPt(), turnInfo.getName());
                }
            }
        }
    }

    /**
     * Publishes the chosen chat text under this user's id through replaceEntry.
     */
    private void sendChat(String msg) {
        if (gameSession != null) {
            gameSession.replaceEntry(myUserId, msg);
        }
    }

    /**
     * Sends an engine-found move only when it is legal, the session has nothing pending, the
     * session reports isLoading, and a bot move was requested. Otherwise it only logs the four
     * flags.
     */
    private void sendComputerMove(final Move m) {
        Log.d("OnlineChess", "sendMoveAsComputerToServer: " + m);
        boolean isLegalMove;
        if (engine != null && engine.isLegalMove(m)) {
            isLegalMove = true;
        } else {
            isLegalMove = false;
        }

        boolean inMatch;
        if (gameSession != null && gameSession.hasPending()) {
            inMatch = true;
        } else {
            inMatch = false;
        }
        boolean isComputerTurn;
        if (gameSession != null && gameSession.isLoading()) {
            isComputerTurn = true;
        } else {
            isComputerTurn = false;
        }
        if (isLegalMove && !inMatch && isComputerTurn && waitingBotMove) {
            // The flag is cleared first so a second engine result cannot send twice; the send is
            // then delayed by nextInt(5) + 1 whole seconds, i.e. 1 to 5 seconds.
            waitingBotMove = false;
            int time = new Random().nextInt(5) + 1;
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().getMainHandler().postDelayed(() -> {
                    sendHintMoveToServer(m);
                }, time * 1000);
            }
        } else {
            Log.d("OnlineChess", "sendMoveAsComputerToServer: else: move:" + m + " isLegal:" + isLegalMove + "" + inMatch + " isComputerTurn:" + isComputerTurn + " waitingMoveAsBot:" + waitingBotMove);
        }

    }

    /**
     * Writes count 1 under the given key; setStatus passes the draw message text as that key.
     */
    private void sendDrawResult(String nextId) {
        if (gameSession != null) {
            gameSession.setCount(nextId, 1);
        }
    }

    private void confirmDrawOffer(String title, View view) {
        drawOfferButton.setText(title + " (" + userSession.getDrawOfferTime() + ")");
        showDrawDialog(title, drawOfferButton);
    }

    private void onDrawOfferClick(String title, View view) {
        // Offers are limited by a counter in userSession; at zero only a toast is shown.
        if (userSession.getDrawOfferTime() > 0) {
            BounceAnimator.bounceAndNotify(view, v -> confirmDrawOffer(title, v));
        } else {
            if (getContext() != null) {
                Toast.makeText(getContext(), "you have cross maximum limit to offer Draw", Toast.LENGTH_LONG).show();
            }
        }

    }

    private void onHintButtonClick(View view) {
        // With a session that has nothing pending, the button does nothing; with no session at all
        // it goes on to the checks below.
        if (gameSession != null && !gameSession.hasPending()) {
            return;
        }
        // Ignored while a hint request is already waiting or once the game is over.
        if (!PlaybackState.isPaused && !gameOver) {
            BounceAnimator.bounceAndNotify(view, v -> onHintAnimationEnd(v));
        }
    }

    private void onHintClickByUser() {
        try {

            // The explanation dialog appears while userSession asks for it, and its OK button then
            // leads to requestHint as well.
            if (userSession.isShowHintExplainDialog()) {
                showHintExplainDialog(b -> onHintConfirmed(b));
            } else {
                requestHint();
            }

        } catch (Exception ex) {
            String err_msg = "onHintClickByUser:" + ex.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }

    /**
     * A move already cached in PlaybackState.pending by onMoveHighlight is shown at once.
     * Otherwise isPaused is set as the marker that the user waits for a hint, and the search state
     * is started.
     */
    private void requestHint() {
        Move pending = PlaybackState.pending;
        if (pending != null) {
            showHintMove(pending);
            return;
        }
        PlaybackState.isPaused = true;
        startFindingBestMove();
    }

    private void onHintAnimationEnd(View v) {
        onHintClickByUser();
    }

    private void onHintConfirmed(Boolean b) {
        requestHint();
    }

    private void showHintMove(Move m) {
        Log.d("OnlineChess", "showHintMove: " + m);
        if (m != null) {
            try {
                if (chessBoard != null) {
                    chessBoard.showMove(m);
                    // Each shown hint adds -2 gems, or 0 for testers, and then the label is
                    // refreshed.
                    ChessActivity.getInstance().addGems(ChessActivity.getInstance().isTester() ? 0 : -2);
                    setAvailableHint();
                }
            } catch (Exception e) {
                String err_msg = "showUserHintMove: " + e.getMessage();
                ErrorReporter.getInstance().logError("OnlineChess", err_msg);
            }
        }
    }

    private void setAvailableHint() {
        try {
            UserStatsFirestore statsFirestore = userSession.getUserStatsFirestore();
            if (statsFirestore != null) {
                // The label shows getTg() divided by 2 with long division, e.g. 7 shows 3.
                hintButton.setText(getString(R.string.hint, Long.valueOf(statsFirestore.getTg() / 2L)));
            }
        } catch (Exception e) {
            String err_msg = "setAvailableHint: " + e.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }


    private void onChatIndicatorClick(View view) {
        showChatDialog();
    }

    /**
     * Replays a move on the UI thread, passing the target square first and the origin second to
     * onSquareTapped; it is dropped when the fragment is not attached.
     */
    private void postOpponentMove(final int fromSquare, final int toSquare) {
        Activity activity = getActivity();
        if (activity != null && isAdded()) activity.runOnUiThread(() ->
        {
            onSquareTapped(toSquare, fromSquare);
        });
    }

    private void onPlayer1AvatarClick(View view) {
        // Acts only once both players exist; this avatar calls close() on the session, and the
        // other avatar calls refresh().
        if (this.players != null && this.players.length > 1) {
            if (getContext() != null) {
                if (gameSession != null) {
                    gameSession.close();
                }
            }
        }
    }

    private void onPlayer2AvatarClick(View view) {
        if (this.players != null && this.players.length > 1) {
            if (getContext() != null) {
                if (gameSession != null) {
                    gameSession.refresh();
                }
            }
        }
    }

    /**
     * Binds each LiveData to a handler for the lifetime of the view. The pairing follows the
     * method references, not the getter names: getPlayer1Name feeds the engine's FEN, getAvatarUrl
     * and getSecondaryName set the names, getOpponentName and getBadge load avatars, and
     * getSubtitle and getTitle set the clocks.
     */
    private void observeViewModel() {
        gameViewModel.getReady().observe(getViewLifecycleOwner(), this::onBoardFlipped);
        gameViewModel.getPlayer1Name().observe(getViewLifecycleOwner(), this::onPlayer1Label);
        gameViewModel.getAvatarUrl().observe(getViewLifecycleOwner(), this::onPlayer1Name);
        gameViewModel.getOpponentName().observe(getViewLifecycleOwner(), this::onPlayer1AvatarUrl);
        gameViewModel.getSecondaryName().observe(getViewLifecycleOwner(), this::onPlayer2Name);
        gameViewModel.getBadge().observe(getViewLifecycleOwner(), this::onPlayer2AvatarUrl);
        gameViewModel.getSubtitle().observe(getViewLifecycleOwner(), this::setPlayer1Timer);
        gameViewModel.getTitle().observe(getViewLifecycleOwner(), this::setPlayer2Timer);
    }

    private void onBoardFlipped(Boolean b) {
        if (chessBoard != null) {
            chessBoard.setFlipped(b);
        }
    }

    /**
     * The received string is parsed by the engine as FEN; a ChessParseException is logged.
     */
    private void onPlayer1Label(String fen) {
        if (engine != null) {
            try {
                engine.setFen(fen);
                Log.d("OnlineChess", "resetViewWithLastData: setting fen");
            } catch (ChessParseException exf) {
                String err_msg = "resetViewWithLastData: setting fen:" + exf.getMessage();
                ErrorReporter.getInstance().logError("OnlineChess", err_msg);
            }
        }
    }

    private void onPlayer1Name(String player1) {
        if (player1Name != null) {
            player1Name.setText(player1);
        }
    }

    private final void applyPieceNames(int lang) {
        // onViewCreated calls this with 1, which takes the branch that loads the localized names
        // from the piece_names resource.
        if (lang == 2) {
            SquareNames.setPieceNames("");
        } else {
            SquareNames.setPieceNames(getString(R.string.piece_names));
        }
    }

    private void onPlayer1AvatarUrl(String p1_url) {
        if (player1Avatar != null) {
            ImageLoader.loadImage(getContext(), player1Avatar, p1_url);
        }
    }

    private DatabaseReference achievementsRef;
    private ValueEventListener achievementsListener;

    /**
     * Keeps a live listener on the match node under games1 and shows each side's verified badge
     * from the AchievedPlayers value; the test on myus decides which stored side maps to player1.
     * The reference and listener are kept so onDestroyView can detach them, and a null or empty
     * matchId registers nothing.
     */
    private void listenPlayerAchievements(String matchId, String myus) {
        if (matchId != null && !matchId.isEmpty()) {
            achievementsRef = firebaseDb.getReference().child("games1").child(matchId).child("");
            achievementsListener = achievementsRef.
                    addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (snapshot.getValue() != null) {
                                AchievedPlayers achievedPlayers = snapshot.getValue(AchievedPlayers.class);
                                if (achievedPlayers != null) {
                                    if (Objects.equals(myus, "")) {
                                        player1Verified.setVisibility(achievedPlayers.p1.isPV ? View.VISIBLE : View.GONE);
                                        player2Verified.setVisibility(achievedPlayers.p2.isPV ? View.VISIBLE : View.GONE);
                                    } else {
                                        player1Verified.setVisibility(achievedPlayers.p2.isPV ? View.VISIBLE : View.GONE);
                                        player2Verified.setVisibility(achievedPlayers.p1.isPV ? View.VISIBLE : View.GONE);
                                    }


                                }
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.d("OnlineChess", "setPlayerAchievementListener.onCancelled: " + databaseError.getMessage());
                        }
                    });

        }
    }

    private void onPlayer2Name(String player2) {
        if (player2Name != null) {
            player2Name.setText(player2);
        }
    }

    private void onPlayer2AvatarUrl(String p2_url) {
        if (player2Avatar != null) {
            ImageLoader.loadImage(getContext(), player2Avatar, p2_url);
        }
    }

    public void setAutoReset(boolean auto_reset) {
        this.autoReset = auto_reset;
    }

    /**
     * Both navigation buttons bounce and then switch navigation OFF, which stops any repeating
     * runnable.
     */
    private void onPreviousClick(View view) {
        BounceAnimator.bounceAndNotify(view, v -> onPreviousDone(v));
    }

    private void onPreviousDone(View v) {
        setNavigationMode(NavigationMode.OFF);
    }

    private void onNextClick(View view) {
        BounceAnimator.bounceAndNotify(view, v -> onNextDone(v));
    }

    private void onNextDone(View v) {
        setNavigationMode(NavigationMode.OFF);
    }

    private void hideOpponentPanel(View view) {
        opponentDpParent.setVisibility(View.GONE);
    }

    private void hideCheckIcon() {
        checkIcon.setVisibility(View.GONE);
    }

    /**
     * Writes count 4 under this user's id through setCount.
     */
    private void sendResignRequest() {
        String opponnormalizeId = myUserId;
        if (gameSession != null) {
            gameSession.setCount(opponnormalizeId, 4);
        }
    }


    /**
     * Spends one offer, updates the label, then posts code 101 under this side's name; the other
     * client receives it through onDrawResponse.
     */
    private void onDrawOfferConfirmed(Button button, String title, DialogInterface dialog, int which) {
        dialog.dismiss();
        userSession.setDrawOfferTime(userSession.getDrawOfferTime() - 1);
        if (button != null) {
            button.setText(title + " (" + userSession.getDrawOfferTime() + ")");
        }
        if (gameSession != null && turnInfo != null) {
            gameSession.setRank(turnInfo.getName(), 101);
        }
    }

    /**
     * While a selection is active and a square is selected, the decorations stay; otherwise they
     * are cleared with null.
     */
    private void clearHighlights(int selectedSquare) {
        if (selectionState.active && selectedSquare >= 0) {
            return;
        }
        chessBoard.setSquareDecorations(null);
    }

    /**
     * The board resolves the two squares into a Move. A resolved move stops navigation and is
     * played on the engine.
     */
    private void onSquareTapped(int primary, int secondary) {
        if (this.chessBoard != null) {
            Move m = this.chessBoard.onTapSquare(primary, secondary);
            if (m != null) {
                setNavigationMode(NavigationMode.OFF);
                if (this.engine != null) {
                    this.engine.makeMove(m);
                }
            }
        }
    }

    private void onComputerMoveFound(Pair result) {
        sendComputerMove((Move) result.second);
    }

    /**
     * Rebuilds the move with third argument 0 for the validity check, then records from, to, that
     * result and the engine's turn id in the session.
     */
    private void sendHintMoveToServer(Move m) {
        Move boardMove = new Move(m.from, m.to, 0);
        if (gameSession != null) {
            gameSession.recordResult(m.from, m.to, engine.isValidFor(boardMove), engine.getTurnId());
        }
    }

    /**
     * Only one request may be outstanding: the flag is set before the engine is asked, so a
     * repeated call only logs.
     */
    private void requestBotMove() {
        if (engine != null && !waitingBotMove) {
            waitingBotMove = true;
            botTaskId = engine.requestMove(null, botDelayMs);
        } else
            Log.d("OnlineChess", "" + (engine == null ? false : true) + " waitingMoveAsBot:" + waitingBotMove);
    }

    private void clearStatusAnimation() {
        statusView.clearAnimation();
    }

    public String mapTurnId(String id) {
        String nameId = id;
        if (nameId.equals("")) {
            return "";
        } else {
            return "";
        }
    }

    public boolean isGameOver() {
        return gameOver;
    }

    /**
     * Records the move only while the latest move's getPt() equals the given id. The session
     * receives from, to, the engine's validity check for a copy with third argument 0, and the
     * engine's turn id.
     */
    private void sendMoveIfTurn(String oppNormalizeId, Move mv_from_engine) {
        if (!(gameSession == null || engine == null || this.latestMove == null)) {
            if (this.latestMove.getPt().equals(oppNormalizeId)) {
                Move get_from_engien = new Move(mv_from_engine.from, mv_from_engine.to, 0);
                gameSession.recordResult(mv_from_engine.from, mv_from_engine.to,
                        engine.isValidFor(get_from_engien), engine.getTurnId());
            }
        }
    }

    private void handleDrawResult(int end_reason) {
        // Code 500 accepts a draw outright. Code 502 accepts only when engine.canOfferDraw allows
        // it, and otherwise tells the user it is not possible; other codes do nothing.
        if (end_reason == 500 || (end_reason == 502 && engine.canOfferDraw())) {
            engine.acceptDraw();
        } else if (end_reason == 502) {
            Toast.makeText(getContext(), "Draw not possible", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Answers an incoming offer with code 102, the value onDrawResponse treats as accepted.
     */
    private void onDrawOfferAccept(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (gameSession != null && turnInfo != null) {
            gameSession.setRank(turnInfo.getName(), 102);
        }

    }

    /**
     * Code 103 is the rejection value that onDrawResponse matches.
     */
    private void onDrawOfferReject(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (gameSession != null && turnInfo != null) {
            gameSession.setRank(turnInfo.getName(), 103);
        }
    }

    /**
     * Adds or clears the window's keep-screen-on flag; it needs an attached activity.
     */
    private final synchronized void setKeepScreenOn(boolean enable) {
        if (enable) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runs four seconds after showCheckmate shows the icon, then stores the outcome through
     * setSaved.
     */
    private void hideCheckmateAndSend(String oppId, boolean fromMe) {
        checkmateIcon.setVisibility(View.GONE);
        if (gameSession != null) {
            gameSession.setSaved(oppId, fromMe);
        }
    }

    /**
     * Writes count 0 under lastMoverKey, the side letter that onMoveApplied took from the position
     * before the last move.
     */
    private void sendDrawReply(boolean fromMe) {
        String opponNormalizeId = fromMe ? "" : "";
        if (gameSession != null) {
            gameSession.setCount(lastMoverKey, 0); // the mate's winner
        }
    }

    /**
     * Checking the box turns the explanation off for later hint requests.
     */
    private void onHintExplainChecked(CompoundButton buttonView, boolean isChecked) {
        userSession.setShowHintExplainDialog(!isChecked);
    }

    private static void onHintExplainOk(ResultCallback<Boolean> callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callback != null) {
            callback.onResult(Boolean.TRUE);
        }
    }

    /**
     * Builds a non-cancelable alert with a checkbox, and OK passes true to the callback. If
     * building fails, the error is logged and the callback is not reached.
     */
    private void showHintExplainDialog(ResultCallback<Boolean> callback) {
        try {
            View view = View.inflate(getContext(), R.layout.checkboxtextview, null);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onHintExplainChecked(buttonView, isChecked));
            androidx.appcompat.app.AlertDialog.Builder ab = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            ab.setTitle(R.string.alert);
            ab.setMessage(R.string.usingHintExplainingMessage);
            ab.setView(view).setCancelable(false);
            ab.setPositiveButton(R.string.ok, (dlg, which) -> onHintExplainOk(callback, dlg, which));
            ab.show();
        } catch (Exception e) {
            String err_msg = "showHintExplainDialog: " + e.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }

    /**
     * Any earlier warning is dismissed first so only one is on screen; nothing is shown while
     * detached.
     */
    private void showInternetWarning() {
        dismissInternetWarning();

        if (getContext() == null || !isAdded()) {
            return;
        }

        internetWarningDialog = new MessageDialogHelper(getContext());
        internetWarningDialog.setMessage(this.getString(R.string.internet_warning));
        internetWarningDialog.show2();
    }


    private void dismissInternetWarning() {
        if (internetWarningDialog != null && internetWarningDialog.isShowing()) {
            internetWarningDialog.dismiss();
        }
    }

    /**
     * Maps a quad whose bottom corners stick out by width / 50 (integer division) on each side
     * onto the plain rectangle, so the top edge stays and the bottom edge is pulled inward for a
     * tilted look. For width 500 the offset is 10, so the source bottom points at -10 and 510 land
     * on 0 and 500. createBitmap with filtering returns a new bitmap sized to the transformed
     * bounds.
     */
    public static Bitmap applyPerspective(Bitmap src) {
        Matrix matrix = new Matrix();

        // Calculate the transformation matrix
        matrix.setPolyToPoly(
                new float[]{
                        0, 0,                                     // top-left
                        src.getWidth(), 0,                         // top-right
                        src.getWidth() + src.getWidth() / 50, src.getHeight(),  // bottom-right
                        -src.getWidth() / 50, src.getHeight()     // bottom-left
                },
                0,
                new float[]{
                        0, 0,                                     // top-left
                        src.getWidth(), 0,                         // top-right
                        src.getWidth(), src.getHeight(),           // bottom-right
                        0, src.getHeight()                        // bottom-left
                },
                0,
                4
        );

        // Apply the transformation
        Bitmap result = Bitmap.createBitmap(
                src, 0, 0,
                src.getWidth(), src.getHeight(),
                matrix, true
        );

        return result;
    }

    /**
     * No chat is allowed once the game is over. The predefined texts are loaded from resources
     * only when the array is null or empty; then a MessageDialogFragment with the current game,
     * player and node ids shows them, and the picked text goes to sendChat.
     */
    private void showChatDialog() {
        if (isGameOver()) {
            Log.d("OnlineChess", "showPredefindChatDialog: gameOver...no chatting");
            return;
        }
        if (chatMessages != null && chatMessages.length > 0) {

        } else if (getContext() != null && getActivity() != null && isAdded()) {
            chatMessages = getContext().getResources().getStringArray(R.array.chat_text_predefind);
        }
        if (getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }

        MessageDialogFragment chatDialog = MessageDialogFragment.newInstance(userSession.getCurrentGameId(),
                userSession.getCurrentPlayerKey(), userSession.getCurrentMatchPlayingNode(), userSession.isUhdPremium());

        chatDialog.setPredefinedTexts(this.chatMessages);
        chatDialog.setShowChatButton(true);
        chatDialog.show(getChildFragmentManager(), "chatdialogmsg");
        chatDialog.setListener((position, text) -> onChatMessageSelected(position, text));
    }

    /**
     * Animates one chat item from this side's panel toward the opponent's. A message containing
     * .gif is loaded with Glide from the remote base URL and flies from avatar to avatar, while
     * any other text flies from name label to name label. The view moves for 5000 ms and is hidden
     * when the animation ends; exceptions are only logged.
     */
    private void moveMsgMeToOpponent(String msg) {
        if (msg != null && !msg.isEmpty()) {
            try {
                int[] locationOfny = new int[2];
                int[] locationOfother = new int[2];
                if (msg.contains(".gif")) {
                    isGifMessage = true;
                    player1Avatar.getLocationInWindow(locationOfny);
                } else {
                    isGifMessage = false;
                    player1Name.getLocationInWindow(locationOfny);
                }
                Log.i("OnlineChess",
                        "mto:" + "player1" + " X:" + locationOfny[0] + "" + locationOfny[1]);
                if (isGifMessage) {
                    floatEmoji1.setVisibility(View.VISIBLE);
                    String gif_url = MyApp.getRemoteBaseUrl() + "/" + msg;
                    Glide.with(MyApp.getAppContext()).load(gif_url).into(floatEmoji1);
                    floatEmoji1.invalidate();
                    // Offsets the start by half the size difference so the emoji is centered on
                    // the avatar, then shifts it one emoji width to the left.
                    locationOfny[0] += player1Avatar.getWidth() / 2 - floatEmoji1.getWidth() / 2;//X
                    locationOfny[1] += player1Avatar.getHeight() / 2 - floatEmoji1.getHeight() / 2;//Y
                    floatEmoji1.setX(locationOfny[0] - floatEmoji1.getWidth());
                    floatEmoji1.setY(locationOfny[1]);
                } else {
                    floatMsg1.setVisibility(View.VISIBLE);
                    floatMsg1.setText(msg);
                    floatMsg1.invalidate();
                    locationOfny[0] = locationOfny[0] - floatMsg1.getWidth() / 2;//X
                    locationOfny[1] = locationOfny[1];//Y
                    floatMsg1.setX(locationOfny[0]);
                    floatMsg1.setY(locationOfny[1]);
                }
                if (isGifMessage) {
                    player2Avatar.getLocationInWindow(locationOfother);
                } else
                    player2Name.getLocationInWindow(locationOfother);
                Log.i("OnlineChess",
                        "mto:" + "player3" + " X:" + locationOfother[0] + "" + locationOfother[1]);
                if (isGifMessage) {
                    locationOfother[0] += player2Avatar.getWidth() / 2 - floatEmoji1.getWidth() / 2;//X
                    locationOfother[1] += player2Avatar.getHeight() / 2 - floatEmoji1.getHeight() / 2;
                    floatEmoji1.animate().translationX(locationOfother[0]).translationY(locationOfother[1]).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            floatEmoji1.setVisibility(View.GONE);
                        }
                    }).start();
                } else {
                    locationOfother[0] = locationOfother[0];
                    locationOfother[1] = locationOfother[1];
                    floatMsg1.animate().translationX(locationOfother[0]).
                            translationY(locationOfother[1]).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            floatMsg1.setVisibility(View.GONE);
                        }
                    }).start();
                }
            } catch (Exception ext) {
                Log.d("OnlineChess", "moveMsgMeToOpponent: Exception:" + ext.getMessage());
            }
        }
    }

    /**
     * Works like moveMsgMeToOpponent but uses the second float views and moves from the opponent's
     * panel toward this side's.
     */
    private void moveMsgOpponentToMe(String msg) {
        if (msg != null && !msg.isEmpty()) {
            try {
                int[] locationOfny = new int[2];
                int[] locationOfother = new int[2];

                if (msg.contains(".gif")) {
                    isGifMessage = true;
                    player2Avatar.getLocationInWindow(locationOfny);
                } else {
                    isGifMessage = false;
                    player2Name.getLocationInWindow(locationOfny);
                }
                Log.i("OnlineChess",
                        "otm:" + "player3" + " X:" + locationOfny[0] + "" + locationOfny[1]);
                if (isGifMessage) {
                    floatEmoji2.setVisibility(View.VISIBLE);
                    String gif_url = MyApp.getRemoteBaseUrl() + "/" + msg;
                    Glide.with(MyApp.getAppContext()).load(gif_url).into(floatEmoji2);
                    floatEmoji2.invalidate();
                    locationOfny[1] += player2Avatar.getHeight() / 2 - floatEmoji2.getHeight() / 2;
                    floatEmoji2.setX(locationOfny[0]);
                    floatEmoji2.setY(locationOfny[1]);
                } else {
                    floatMsg2.setVisibility(View.VISIBLE);
                    floatMsg2.setText(msg);
                    floatMsg2.invalidate();
                    locationOfny[1] += player2Name.getHeight() / 2 - floatMsg2.getHeight() / 2;
                    floatMsg2.setX(locationOfny[0]);
                    floatMsg2.setY(locationOfny[1]);
                }

                if (isGifMessage)
                    player1Avatar.getLocationInWindow(locationOfother);
                else
                    player1Name.getLocationInWindow(locationOfother);
                Log.i("OnlineChess", "location:" + "mto:" + "player1" + " X:" + locationOfother[0] + "" + locationOfother[1]);

                if (isGifMessage) {
                    locationOfother[0] += player1Avatar.getWidth() / 2 - floatEmoji2.getWidth() / 2;//X
                    locationOfother[1] += player1Avatar.getHeight() / 2 - floatEmoji2.getHeight() / 2;//Y
                    floatEmoji2.animate().translationX(locationOfother[0] - floatEmoji2.getWidth()).translationY(locationOfother[1]).setDuration(5000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            floatEmoji2.setVisibility(View.GONE);
                        }
                    }).start();
                } else {
                    locationOfother[0] = locationOfother[0];//x
                    locationOfother[1] += player1Avatar.getHeight() / 2 - floatMsg2.getHeight() / 2;//y
                    floatMsg2.animate()
                            .translationX(locationOfother[0] - floatMsg2.getWidth())
                            .translationY(locationOfother[1])
                            .setDuration(5000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    floatMsg2.setVisibility(View.GONE);
                                }
                            })
                            .start();

                }
            } catch (Exception ext) {
                Log.d("OnlineChess", "moveMsgOpponentToMe: Exception:" + ext.getMessage());
            }
        }

    }

    /**
     * Splits the milliseconds into minutes within the hour and seconds within the minute and
     * passes both to String.format; 125000 ms gives 2 and 5.
     */
    private String formatTime(long milli) {
        return String.format(Locale.ENGLISH, "",
                TimeUnit.MILLISECONDS.toMinutes(milli) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milli)),
                TimeUnit.MILLISECONDS.toSeconds(milli) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milli)));
    }

    private void setPlayer1Timer(String timer) {
        if (player1Timer != null) {
            player1Timer.setText(timer);
        }
    }

    private void setPlayer2Timer(String timer) {
        if (player2Timer != null) {
            player2Timer.setText(timer);
        }
    }

    /**
     * Sets both clocks to 0:00; skipped until bindViews has found them.
     */
    private void resetTimers() {
        if (player1Timer == null || player2Timer == null) {
            return;
        }
        player1Timer.setText("0:00");
        player2Timer.setText("0:00");
    }

    /**
     * Runs only while the session has something pending. With getTg() of at least 2, it sets
     * isPlaying when the engine can search and, for a waiting user request, shows the spinner and
     * disables the button. Below 2, a waiting request is ended, the hint state is reset and a
     * low-gems toast is shown.
     */
    private void startFindingBestMove() {
        try {
            boolean isShowHint = userSession.getUserStatsFirestore().getTg() >= 2L;
            if (gameSession.hasPending()) {
                if (isShowHint) {
                    if (!PlaybackState.isPlaying && engine != null && engine.canFindBestMove()) {
                        PlaybackState.isPlaying = true;
                    }
                    if (PlaybackState.isPaused) {
                        hintProgress.setVisibility(View.VISIBLE);
                        hintButton.setEnabled(false);
                    }
                }
                if (!isShowHint && PlaybackState.isPaused) {
                    finishHint();
                    PlaybackState.reset();
                    Toast.makeText(getContext(), "You have low Gems!", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            String err_msg = "startFindingBestMove: " + e.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }

    /**
     * Shown to the receiver of code 101; OK answers with 102 and No with 103.
     */
    private void showDrawRequestDialog() {
        if (getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.request)
                .setMessage(R.string.opponentdrawrequest)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDrawOfferAccept(dialog, which))
                .setNeutralButton(R.string.no, (a, b) -> onDrawOfferReject(a, b)).create().show();
    }

    /**
     * Confirmation before offering a draw.
     */
    private void showDrawDialog(String title, Button button) {
        if (getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Alert")
                .setMessage(R.string.rusuretodraw)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    onDrawOfferConfirmed(button, title, dialog, which);
                })
                .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * FORWARD and BACKWARD schedule hintRunnable after hintIntervalMs, and the runnable comes back
     * here and schedules itself again; an interval of 0 or less schedules nothing. OFF removes
     * pending callbacks, which ends the loop.
     */
    void setNavigationMode(NavigationMode mode) {
        this.navigationMode = mode;
        switch (mode) {
            case FORWARD:
            case BACKWARD:
                if (this.hintIntervalMs > 0) {
                    if (this.hintHandler != null) {
                        this.hintHandler.postDelayed(this.hintRunnable, (long) this.hintIntervalMs);
                    }
                    return;
                }
                return;
            case OFF:
                if (this.hintHandler != null) {
                    this.hintHandler.removeCallbacks(this.hintRunnable);
                    return;
                }
                return;
            default:
                return;
        }
    }


    private void hideDrawOfferButton() {
        if (this.drawOfferButton != null) {
            this.drawOfferButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the board's touch listener whatever the argument; a true value also hides the draw
     * offer button.
     */
    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
        if (this.chessBoard != null) {
            this.chessBoard.setOnTouchListener(null);
        }
        if (this.gameOver) {
            hideDrawOfferButton();
        }
    }

    /**
     * Set as onMoveCallback by moveAsComputerPlayer. When the session isLoading with nothing
     * pending, it renames this side's entry with the engine's turn id and clears waitingBotMove so
     * another bot move can be requested.
     */
    private void onBotTurnReady(Boolean b) {
        if (engine != null && turnInfo != null && this.gameSession != null
                && !gameSession.hasPending() && gameSession.isLoading()) {
            gameSession.renameEntry(mapTurnId(turnInfo.getName()), engine.getTurnId());
            waitingBotMove = false;
        }
    }

    private void setOnMoveCallback(ResultCallback<Boolean> callback) {
        this.onMoveCallback = callback;
    }

    /**
     * Keeps the data for onSquareSelected and replays the move from getF() to getT().
     */
    public void onMoveFtReceived(MoveFTData mfd) {
        this.moveFtData = mfd;
        postOpponentMove(mfd.getF(), mfd.getT());
    }


    /**
     * Entry point for each server move update. It registers this fragment as the engine's
     * listener, keeps a private copy of the move, and runs initGame on the first call or otherwise
     * resets orientation and FEN. It then sets turnPhase, restarts the countdown from
     * previousRemainingTime and writes both clock labels.
     */
    public void processMoveData(MoveOl moveOnline, long previousRemainingTime, boolean skipTimerInitial) {
        Log.d("OnlineChess", "onProcessMoveData: ");
        if (engine != null) {
            engine.setListener(this);
        }
        latestMove = copyMove(moveOnline);
        if (turnInfo == null) {
            initGame(myUserId, latestMove);
        } else {
            try {
                if (Objects.equals(myUserId, "")) {
                    isOpponentTurn = true;
                    gameViewModel.setFlipped(false);
                    ChessActivity.opponentFirst = true;
                } else if (Objects.equals(myUserId, "")) {
                    isOpponentTurn = false;
                    gameViewModel.setFlipped(true);
                    ChessActivity.opponentFirst = false;
                }
                String fen = TokenData.toFen(latestMove.getD());
                gameViewModel.setFen(fen);

                Log.d("OnlineChess", "onProcessMoveData: setting fen:" + fen);
            } catch (Exception ext) {
                String err_msg = "chessParseError onProcessMoveData: " + ext.getMessage();
                ErrorReporter.getInstance().logError("OnlineChess", err_msg);
            }
        }
        if (latestMove.getPt().equals(turnInfo.getName())) {
            turnPhase = 1;
            // The hint search state is prepared only when the latest move's getPt() matches
            // turnInfo's name.
            startFindingBestMove();
        } else {
            turnPhase = 3;
        }

        setTurnTimer(previousRemainingTime);

        try {
            // Combined, the branches give one rule: an inner match puts getT1 on the player1 clock
            // and getT2 on the player2 clock, and an inner mismatch swaps them, whichever outer
            // branch runs.
            if (Objects.equals(moveOnline.getPt(), turnInfo.getName())) {
                if (Objects.equals(moveOnline.getPt(), "")) {
                    gameViewModel.setPlayer1Timer(formatTime(moveOnline.getT1()));
                    gameViewModel.setPlayer2Timer(formatTime(moveOnline.getT2()));
                } else {
                    gameViewModel.setPlayer1Timer(formatTime(moveOnline.getT2()));
                    gameViewModel.setPlayer2Timer(formatTime(moveOnline.getT1()));
                }
            } else {
                if (Objects.equals(moveOnline.getPt(), "")) {
                    gameViewModel.setPlayer2Timer(formatTime(moveOnline.getT1()));
                    gameViewModel.setPlayer1Timer(formatTime(moveOnline.getT2()));
                } else {
                    gameViewModel.setPlayer2Timer(formatTime(moveOnline.getT2()));
                    gameViewModel.setPlayer1Timer(formatTime(moveOnline.getT1()));
                }
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * Routes a chat item by sender: this user's id animates outward, and any other id animates
     * inward.
     */
    public void showMoveMessage(String playerId, String code) {
        if (playerId.equals(myUserId)) {
            moveMsgMeToOpponent(code);
        } else {
            moveMsgOpponentToMe(code);
        }
    }

    public void pauseTimer() {
        timerPaused = true;
        stopTurnTimer();
        timerPaused = true;
    }

    private void onChatMessageSelected(int position, String msg) {
        sendChat(msg);
    }

    public void showBoardOnlyLayout() {
        player2Layout.setVisibility(View.INVISIBLE);
        mainLayout.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        drawOfferButton.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        chessBoard.setOnTouchListener(null);
    }

    /**
     * Draws text onto the strip image, tilts it with applyPerspective and sets it as frontView's
     * background; skipped when the strip is hidden.
     */
    private final void setFrontImage(String text) {
        if (frontView == null || !showFrontImage) return;
        Bitmap bitmap = renderTextBitmap(text);
        Bitmap perspective = applyPerspective(bitmap);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), perspective);
        frontView.setBackground(drawable);

    }

    /**
     * Decodes a board image from the boards directory and sets it as the screen background;
     * failures are sent to Crashlytics.
     */
    private void loadFrontImage(String p) {
        try {
            setBackgroundBitmap(BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + p));
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Needs the created view; the mainbgContainer view gets the bitmap as its background.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        View v = getView();
        if (v != null) {
            View background = v.findViewById(R.id.mainbgContainer);
            if (background != null) {
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                background.setBackground(d);
            }
        }


    }

    /**
     * A null or empty id falls back to the stored current player key.
     */
    public void setMyUserId(String p) {
        Log.i("OnlineChess", "setMe: " + p);
        this.myUserId = p;
        if (p == null || p.isEmpty()) {
            this.myUserId = PreferenceStore.getInstance().getCurrentPlayerKey();
        }
    }

    /**
     * A null or empty id falls back to the stored current game id, and any running countdown is
     * stopped.
     */
    public void setGameId(String value) {
        gameId = value;
        Log.i("OnlineChess", "setGameId: " + value);
        if (gameId == null || gameId.isEmpty()) {
            gameId = PreferenceStore.getInstance().getCurrentGameId();
        }
        pauseTimer();
    }

    @Override
    public void onAttach(Context context) {
        // The injector fills fields such as viewModelFactory, which onCreate needs; the host must
        // be a ChessActivity, or the cast throws ClassCastException.
        super.onAttach(context);
        ((MyApp) ((ChessActivity) getActivity()).getApplication()).getAppComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameViewModel = new ViewModelProvider(this, viewModelFactory).get(MatchViewModel.class);
        // The board is shifted up by 55 dp to make room for the strip, or not at all when the
        // strip is off.
        ChessActivity.frontImageOffset = AppHelper.dpToPx(getContext(), 55);
        showFrontImage = PreferenceStore.getInstance().isFirstTimeUser();
        if (!showFrontImage) {
            ChessActivity.frontImageOffset = 0;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the achievements listener along with the view, so it stops updating the badge
        // views.
        if (achievementsRef != null) {
            achievementsRef.removeEventListener(achievementsListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the navigation loop, releases speech and cancels the countdown before the fragment
        // goes away.
        setNavigationMode(NavigationMode.OFF);
        if (speechHelper != null) {
            speechHelper.shutdown();
        }
        stopTurnTimer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedAt = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a recorded pause counts: paused at 1000000 ms and resumed at 1004500 ms gives 4500.
        if (pausedAt > 1L) {
            pausedDuration = System.currentTimeMillis() - pausedAt;
        }
        Log.i("OnlineChess", "" + pausedDuration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.online_chess, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ThemeFiles themeFiles = SettingsDialog.currentBoardTheme();

        loadFrontImage(ChessActivity.isDarkTheme == false ? themeFiles.getSquareFile() : themeFiles.getBoardFile());

        // Installs a VmPolicy built with no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        prefs = getActivity().getSharedPreferences("chessonlineplay", 0);

        // Sound on stores sound and sound off stores off; commit() writes synchronously, so the
        // later read of moveAnnounceType sees this value.
        if (userSession.isSoundOn()) {
            prefs.edit().putString("moveAnnounceType", "sound").commit();
        } else {
            prefs.edit().putString("moveAnnounceType", "off").commit();
        }

        ImageView emoji = (ImageView) view.findViewById(R.id.emojiIconBtn);
        emoji.setVisibility(View.VISIBLE);
        emoji.setOnClickListener(view1 -> onEmojiIconClick(view1));

        frontView = view.findViewById(R.id.frontimg);

        if (frontView != null) {
            if (showFrontImage) {
                if (frontBitmap == null)
                    frontBitmap = BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + SettingsDialog.currentBoardTheme().getThemeName());
                // Worked example: newHeight 800 and max 1000 give addHeight 216 and frontWidth
                // 1016. Since 1016 + 254 exceeds 1000, frontWidth becomes 800 + 100 = 900.
                int newHeight = ChessActivity.boardHeight - ChessActivity.frontImageOffset;
                int max = ChessActivity.maxBoardWidth;
                int addHeight = (int) (newHeight * 0.27f);
                frontWidth = newHeight + addHeight;
                if (frontWidth + frontWidth / 4 > max) {
                    frontWidth = newHeight + (max - newHeight) / 2;
                }


                int myWidth = frontWidth;
                int frontHeight = frontWidth / 10;
                // Negative side margins of scaleX let the strip extend past the board. With
                // frontWidth 900 that is 50 px on each side, and the top margin of 800 - 30 - 1 =
                // 769 plus the 31 px strip height ends exactly at 800.
                int scaleX = (myWidth - newHeight) / 2;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        -2, -2);
                params.setMargins(-scaleX, newHeight - frontWidth / 30 - 1, -scaleX, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                frontView.setVisibility(View.VISIBLE);
                frontView.setLayoutParams(params);
                // frontWidth must be set before this call, because renderTextBitmap sizes the
                // strip from it.
                setFrontImage("");
            } else frontView.setVisibility(View.GONE);
        }
        stateCodec = new GameStateCodec();

        setKeepScreenOn(false);
        applyPieceNames(1);
        // bindViews runs after the strip setup and before the board reset and engine creation,
        // which both need the bound board.
        bindViews(view);
        ColorPalette.instance().readColors(prefs);
        chessBoard.reset();
        // The engine starts with a null listener; processMoveData attaches this fragment later.
        engine = new ChessEngine(null);
        viewCreated = true;

        if (speechHelper == null) {
            speechHelper = new VoiceAnnouncer();
        }

        //get type of announcement
        announceType = prefs.getString("moveAnnounceType", "off");

        if (myUserId != null && !myUserId.isEmpty()) {
            if (getContext() != null) {
                chatMessages = getContext().getResources().getStringArray(R.array.chat_text_predefind);
            }
        }

        // Observers are added after the board and engine exist, so their handlers have targets.
        observeViewModel();

        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().logScreenView("OnlineChessScree", OnlineChessFragment.class.getName());
        }

        // Uses the gameId and myUserId set before the view was created.
        listenPlayerAchievements(gameId, myUserId);
    }

    /**
     * Reacts to each move not flagged irreversible. It records the mover's side letter,
     * acknowledges the move, vibrates if enabled, reports or hands off the turn, inverts
     * isOpponentTurn, stops the countdown, marks check and plays a sound or a spoken announcement.
     */
    @Override
    public void onMoveApplied(Position before, Move move, boolean irreversible) {
        if (move == null || irreversible) {
            return;
        }
        // The second FEN field of the position before the move is the side to move, e.g. w in
        // rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1, so it names the side that just
        // moved.
        lastMoverKey = before.toFen().split(" ")[1];
        try {
            engine.acknowledgeMove();
            if (vibrateOnMove) {
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 500 milliseconds
                if (v != null && v.hasVibrator()) {
                    // VibrationEffect exists from API 26; older devices use the millisecond call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(500);
                    }
                }
            }
        } catch (Exception exg) {

        }
        // On the turn-test side, the move is reported through renameEntry and the hint state is
        // cleared; otherwise onMoveCallback, when set, is notified.
        if (gameSession != null && turnInfo != null && latestMove != null
                && latestMove.getPt().equals(turnInfo.getName()) && engine != null) {
            gameSession.renameEntry(mapTurnId(turnInfo.getName()), engine.getTurnId());
            finishHint();
            PlaybackState.reset();
        } else {
            if (onMoveCallback != null) {
                onMoveCallback.onResult(Boolean.TRUE);
            }
        }
        reconnectNotified = false;
        isOpponentTurn = !isOpponentTurn;
        saveLastMove();
        if (engine.isInCheck()) {

            // getKingSquare gives the square that the board marks as in check.
            int thinkTime = engine.getKingSquare();

            chessBoard.setKingInCheck(true, thinkTime);

            checkIcon.setVisibility(View.VISIBLE);
            // The check icon hides itself after 3 seconds.
            new Handler().postDelayed(this::hideCheckIcon, 3000);
            SoundPlayer.getInstance().playCheck();
        } else {
            chessBoard.setKingInCheck(false, -1);
        }

        if (userSession.isSoundOn()) {
            // The previous player is released before a new one is created, so only one MediaPlayer
            // is held.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            try {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.chess_token_move);
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                String err_msg = "movePlayed: " + e.getMessage();
                ErrorReporter.getInstance().logError("OnlineChess", err_msg);
            }
        } else if (announceType.startsWith("speech_")) {
            speechHelper.say(before, move);
        }
    }

    /**
     * Animates when animation is enabled and a move is given, and in every case clears the hint
     * state.
     */
    @Override
    public void onMoveRedrawn(Position position, Move move, boolean readOnly) {
        if (this.animateMoves && move != null) {
            this.chessBoard.animateMove(position, move, readOnly);
        }
        finishHint();
    }

    /**
     * Keeps the selected square only when the board asks for it, clears the active flag and
     * decorations, then applies the last MoveFTData.
     */
    @Override
    public void onSquareSelected(int selection) {
        chessBoard.setSelection(chessBoard.keepSelection ? selection : -1);
        chessBoard.selectionActive = false;
        clearHighlights(selection);
        chessBoard.applyMoveData(moveFtData);
    }

    @Override
    public void onPositionChanged(Position position, String fen, ArrayList<Move> moveList) {
        this.chessBoard.setPosition(position);
        clearHighlights(chessBoard.getSelectedSquare());
    }

    /**
     * Builds the status text and end flags from the engine's state. ALIVE shows the move number
     * and the turn text, e.g. move 12 gives 12 followed by the turn text. Mate and resign states
     * set whiteMated, stalemate and draw states set isDrawn, and each of these sets gameEnded.
     * setStatus then either shows the text or reports the result.
     */
    @Override
    public void onGameStatus(GameStatus status) {
        try {
            String msg = "";
            gameEnded = false;
            switch (status.state) {
                case ALIVE:
                    gameEnded = false;
                    msg = Integer.valueOf(status.moveNr).toString();
                    // The status text color follows the side to move.
                    if (status.white) {
                        statusView.setTextColor(Color.WHITE);
                    } else {
                        statusView.setTextColor(Color.BLACK);
                    }
                    if (turnInfo != null) {
                        if (status.white) {
                            if (turnInfo.getName().equals("")) {
                                msg += ". " + getString(R.string.yourTurn);
                            } else {
                                msg += ". " + getString(R.string.opponentTurn);
                            }
                        } else {
                            if (turnInfo.getName().equals("")) {
                                msg += ". " + getString(R.string.yourTurn);
                            } else {
                                msg += ". " + getString(R.string.opponentTurn);
                            }
                        }
                    }
                    break;
                case WHITE_MATE:
                    msg += "" + getString(R.string.white_mate_2p);
                    gameEnded = true;
                    whiteMated = true;
                    break;
                case BLACK_MATE:
                    msg += "" + getString(R.string.black_mate_2p);
                    gameEnded = true;
                    whiteMated = false;
                    break;
                case WHITE_STALEMATE:
                case BLACK_STALEMATE:
                    msg += "" + getString(R.string.stalemate);
                    gameEnded = true;
                    isDrawn = true;
                    break;
                case DRAW_REP:
                    msg += "" + getString(R.string.draw_rep);
                    if (status.drawInfo.length() > 0)
                        msg += " [" + status.drawInfo + "]";
                    gameEnded = true;
                    isDrawn = true;
                    break;
                case DRAW_50:
                    msg += "" + getString(R.string.draw_50);
                    if (status.drawInfo.length() > 0)
                        msg += " [" + status.drawInfo + "]";
                    gameEnded = true;
                    isDrawn = true;
                    break;
                case DRAW_NO_MATE:
                    msg += "" + getString(R.string.draw_no_mate);
                    gameEnded = true;
                    isDrawn = true;
                    break;
                case DRAW_AGREE:
                    msg += "" + getString(R.string.draw_agree);
                    gameEnded = true;
                    isDrawn = true;
                    break;
                case RESIGN_WHITE:
                    msg += "" + getString(R.string.resign_white);
                    gameEnded = true;
                    whiteMated = false;
                    break;
                case RESIGN_BLACK:
                    msg += "" + getString(R.string.resign_black);
                    gameEnded = true;
                    whiteMated = true;
                    break;
                default:
                    break;
            }
            setStatus(msg);
        } catch (Exception e) {
            String err_msg = "setStatus: " + e.getMessage();
            ErrorReporter.getInstance().logError("OnlineChess", err_msg);
        }
    }

    @Override
    public void onInvalidMove(Move move) {
        String.format(Locale.US, "", getString(R.string.invalid_move),
                SquareNames.squareToString(move.from), SquareNames.squareToString(move.to));
        if (turnInfo != null) {
            latestMove.getPt().equals(turnInfo.getName());
        }
    }

    @Override
    public final void onEngineIdle() {

    }

    /**
     * Handles a best move from the engine in one of two modes. With something pending in the
     * session it is a hint: the move is cached in PlaybackState.pending, shown at once if the user
     * is waiting, and the hint state is cleared. When the session isLoading it is a bot move: a
     * move is sent, and a null result is retried.
     */
    @Override
    public void onMoveHighlight(Move c) {

        Log.d("OnlineChess", "reportHintMove: " + c);

        if (gameSession != null && gameSession.hasPending()) {
            PlaybackState.pending = c;

            if (PlaybackState.isPaused) {
                showHintMove(c);
            }
            finishHint();
        } else if (gameSession != null && gameSession.isLoading()) {
            if (c != null) {
                this.waitRetries = 0;
                sendComputerMove(c);
            } else {
                // Retries: waitRetries goes from 0 to 1, then to 2, then stops. The flag is
                // cleared first because requestBotMove refuses to run while it is set.
                if (this.waitRetries < 2 && this.waitingBotMove) {
                    this.waitRetries++;
                    this.waitingBotMove = false;
                    requestBotMove();
                }
            }
        }

    }

    @Override
    public void onClockTick(int prog, int maxValue, int eta) {

    }

    @Override
    public void onEngineNotice(EngineConfig.EngineEvent event) {

    }

    @Override
    public void onThinkingInfo(ThinkingInfo info) {

    }

    @Override
    public void onEngineError(String message) {

    }

    @Override
    public void onNotice(String message) {

    }

    @Override
    public boolean isEngineReady() {
        return boardEnabled;
    }

    @Override
    public boolean isAutoMove() {
        return loggedIn;
    }

    @Override
    public String getPlayerName() {
        return displayName;
    }

    @Override
    public boolean shouldShowEval() {
        return variationsDiscarded;
    }

    @Override
    public void onClockUpdate() {
        Log.d("OnlineChess", "moveListUpdated: ");
    }

    /**
     * The dialog appears only on the turn-test side.
     */
    @Override
    public void onPromotionRequested() {
        if (turnInfo != null && this.latestMove.getPt().equals(turnInfo.getName())) {
            showPromotionDialog();
        }
    }

    /**
     * Runs the action through ChessActivity's instance when one exists; otherwise the action is
     * dropped.
     */
    @Override
    public void runOnUi(Runnable action) {
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().runOnUiThread(action);
        }
    }

    /**
     * A true argument marks the connection as up: a toast once after a drop, the player1 label
     * restored and the warning dismissed. A false argument during a running game shows the
     * warning, stops and zeros the clocks and labels player1 as disconnected.
     */
    public void setComputerTurn(boolean isTurnPlayed) {
        if (isTurnPlayed && isAdded() && getContext() != null && getActivity() != null) {
            if (!connected) {
                Toast.makeText(getContext(), getActivity().getString(R.string.net_connect), Toast.LENGTH_LONG).show();
                connected = true;
                reconnectNotified = true;
            }
            if (player1Name != null && player1Label != null) {
                player1Name.setText(player1Label);
            }
            dismissInternetWarning();
            return;
        }
        if (!isGameOver()) {
            if (isAdded() && getContext() != null) {
                showInternetWarning();
                stopTurnTimer();
                resetTimers();
                if (connected) {
                    connected = false;
                }
                if (player1Name != null && player1Label != null) {
                    player1Name.setText(R.string.disconnected);
                }
            }
        }
    }

    /**
     * Shows the checkmate icon for 4 seconds before hideCheckmateAndSend hides it and stores the
     * outcome.
     */
    public void showCheckmate(String who, boolean isFromMe) {
        if (checkmateIcon != null) checkmateIcon.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> hideCheckmateAndSend(who, isFromMe), 4000);
    }

    /**
     * Loads the opponent's picture at 250 dp square into the overlay; both players must exist.
     */
    public void showOpponentDp() {
        if (this.players != null && this.players.length > 1) {
            if (getContext() != null) {
                if (opponentDpParent != null && opponentDpImage != null) {
                    opponentDpParent.setVisibility(View.VISIBLE);
                    ImageLoader.loadAvatarSized(getContext().getApplicationContext(), opponentDpImage
                            , players[1].getUrl(), AppHelper.dpToPx(getContext(), 250), AppHelper.dpToPx(getContext(), 250));
                }
            }
        }
    }

    /**
     * The reveal animation finishes before the session reload.
     */
    private void onEmojiIconClick(View emojiButton) {
        BounceAnimator.playCircularReveal(emojiButton, v -> onEmojiButtonClick(v));
    }

    private void onEmojiButtonClick(View v) {
        if (gameSession != null) {
            gameSession.reload();
        }
    }

    /**
     * Builds a strip frontWidth wide and frontWidth / 30 + 1 high: the frontBitmap decoded in
     * onViewCreated is stretched over it and the text is centered in white at half the strip
     * height. With frontWidth 900 the strip is 900 by 31 with text size 15.5.
     */
    public Bitmap renderTextBitmap(String text) {
        Paint paint = new Paint();
        int height = frontWidth / 30 + 1;
        int width = frontWidth;
        paint.setTextSize(height * 0.5f);
        paint.setColor(Color.WHITE);      // Text color
        paint.setTextAlign(Paint.Align.CENTER);

        // Measure text height
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.height();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        // Scale and draw the front image
        RectF dst = new RectF(0, 0, width, height);
        canvas.drawBitmap(frontBitmap, null, dst, paint);

        // Draw the text
        float x = width / 2;
        // Places the baseline so the measured text box is centered vertically; height 31 and text
        // height 11 give y = 31 - 10 = 21.
        float y = height - (height - textHeight) / 2;
        canvas.drawText(text, x, y, paint);


        return bmp;
    }


    /**
     * Each entry maps a session key to a Boolean: this user's key updates the player1 label and
     * every other key the player2 label, showing disconnected for false and the stored label for
     * true. A non-Boolean value throws ClassCastException, and a null value throws
     * NullPointerException on unboxing.
     */
    public void onConnectionStatus(Map<String, Object> data) {

        for (Map.Entry<String, Object> entry : data.entrySet()) {

            String firebaseName = entry.getKey();

            Log.i("OnlineChess", "connection key:" + firebaseName + " connected:" + (Boolean) entry.getValue());

            if (firebaseName.equals(myUserId) && player1Name != null) {
                if (!(Boolean) entry.getValue()) {
                    player1Name.setText(R.string.disconnected);
                } else {
                    if (players != null && players[0] != null) {
                        player1Name.setText("" + players[0].getLabel());
                    }
                }
            } else {
                if (player2Name != null) {
                    if (!(Boolean) entry.getValue()) {
                        player2Name.setText(R.string.disconnected);
                    } else {
                        if (players != null && players[1] != null) {
                            player2Name.setText("" + players[1].getLabel());
                        }
                    }
                }
            }

        }
    }

    /**
     * Builds a separate MoveOl carrying the seven values of source, so setting a field on the
     * passed object later does not change the fragment's copy; source must not be null.
     */
    public static MoveOl copyMove(MoveOl source) {
        MoveOl copy = new MoveOl();
        copy.setPt(source.getPt());
        copy.setSt(source.getSt());
        copy.setSk(source.getSk());
        copy.setC(source.getC());
        copy.setD(source.getD());
        copy.setT1(source.getT1());
        copy.setT2(source.getT2());
        return copy;
    }

    /**
     * Acts only when the session isLoading: it sets onBotTurnReady as the move callback, sets the
     * engine delay from opd or to 300 ms, and asks for a bot move.
     */
    public void moveAsComputerPlayer(OPD opd, String playerKey) {
        boolean isOnline;
        if (gameSession != null && gameSession.isLoading()) {
            isOnline = true;
        } else {
            isOnline = false;
        }

        Log.d("OnlineChess", "moveAsComputerPlayer: tag:" + playerKey + " isComputer:" + isOnline);
        if (isOnline) {
            setOnMoveCallback(b -> onBotTurnReady(b));
            botDelayMs = opd != null ? (int) opd.getOpr() : 300;
            requestBotMove();
        }
    }

    public void setGameSession(RecentStore gameSession) {
        this.gameSession = gameSession;
    }

    public void selectPromotionPiece(int piece) {
        if (piece != -1) {
            this.applyPromotionPiece(piece);
        }
    }

    public void onResignClick() {
        sendResignRequest();
    }

    /**
     * Handles draw codes during a running game. 101 opens the request dialog unless pid is this
     * side's own name, 102 reports acceptance and accepts through handleDrawResult(502), and 103
     * reports rejection. Other codes, and calls after game over or while detached, are ignored.
     */
    public void onDrawResponse(String pid, int move) {
        if (pid == null || getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }
        if (isGameOver()) {
            return;
        }
        switch (move) {
            case 101:
                if (turnInfo != null && !pid.equals(turnInfo.getName())) {
                    showDrawRequestDialog();
                }
                return;
            case 102:
                Toast.makeText(getContext(), R.string.drawrequestaccepted, Toast.LENGTH_LONG).show();
                handleDrawResult(502);
                return;
            case 103:
                Toast.makeText(getContext(), R.string.rejectdrawrequest, Toast.LENGTH_LONG).show();
                return;
            default:
        }
    }

    /**
     * Navigation state shared by the previous and next controls and hintRunnable.
     */
    private enum NavigationMode {
        OFF,
        FORWARD,
        BACKWARD
    }
}
