/*
 * Runs one online timed chess match over Firebase Realtime Database, from the opponent search
 * through the final result. A search registers the player under a time-control node and waits on
 * the player's own "m2" record. When a match record arrives, the fragment swaps in an
 * OnlineChessFragment and attaches listeners to that match's child nodes under "games1". Incoming
 * moves, chat, promotions, draw offers and results update shared fields (matchData, currentMove,
 * turnCount and the sequence counters) and are passed to the board. The board writes back through
 * the RecentStore callback, a Handler-based turn timer passes the turn when a clock expires, and
 * results update local stats, rating, coins and the leaderboard before a result dialog is shown.
 */
package multiplayer;

import ads.InterstitialAdsHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import app.chess.ui.ChessActivity;
import app.chess.ui.ConfirmCallback;

import app.core.AnimatedEmojiManager;
import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.EloRating;
import app.core.ErrorReporter;
import app.core.LoadingState;
import app.core.ServerHelper;
import app.core.ServerTimeSyncer;
import app.core.SoundPlayer;
import app.core.ThemeFiles;

import app.store.RecentStore;

import app.viewmodel.MatchViewModel;
import app.viewmodel.ViewModelFactory;

import callbacks.ResultCallback;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;

import dialogs.BaseDialog;
import dialogs.DrawDialog;
import dialogs.EmojiPickerDialog;
import dialogs.GameOverDialog;
import dialogs.LoseDialog;
import dialogs.MessageDialogHelper;
import dialogs.ProfileStatsDialog;
import dialogs.SettingsDialog;

import friends.ui.PrefsManager;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.inject.Inject;

import model.l.LastMatchRatingDetails;
import model.l.UserRecentInfo;
import model.l.UserStatsFirestore;
import model.o.DrawRequest;
import model.o.MoveFTData;
import model.o.MoveOl;
import model.o.MsgData;
import model.o.MyUserFireStore;
import model.o.OPD;
import model.o.PromoteData;
import model.o.ResultData;
import model.o.TokenData;


/**
 * Holds all match state in plain fields that are shared by the database listeners, the board
 * callbacks and the timer handler; every one of them runs on the main looper, so none of this
 * state is synchronized.
 */
public class MultiplayerFragment2 extends BaseFragment {

    // --- Tuning constants ---
    public static long moveTimeoutMs = 45000L;
    /**
     * True after startRematch and false after a fresh setup. While it is set, cancelSearch does
     * not fall back to a computer match, the search countdown is shorter, and playMatch turns off
     * the board's auto reset.
     */
    private boolean rematching;
    /**
     * Parsed from the "gameTypeMode" argument. Value 1 runs the search flow, value 3 only waits
     * for a match record, and the value is also stored in LastMatchRatingDetails.
     */
    int gameMode;
    /**
     * Set from the interstitial callback. Once it is true, the search starts without another ad
     * and result dialogs are shown directly rather than after an interstitial.
     */
    boolean randomSearchFound;
    private boolean privateMode;
    private GameResultView searchingFragment;
    /**
     * Match record read from m2/<uid>. It supplies the opponent id, names, pictures, rating, entry
     * and win amounts and computer flags; several methods return early or fall back to defaults
     * while it is null.
     */
    private OPD matchData;
    private Query playerStatusRef;
    private boolean matchStarted;
    private boolean matchEnded;
    private DatabaseReference connectedRef;
    private Query moveRef;
    private Query resultRef;
    private Query chatRef;
    private Query promoteRef;
    private Query usersRef;
    private Query drawRef;
    private Query moveFtRef;
    /**
     * Latest copy of the "mc" node. Outgoing moves read the side to move, clocks and counter from
     * it, and isLoading and hasPending read it as well.
     */
    private MoveOl currentMove;
    /**
     * Copy kept alongside currentMove. While reconnecting, recordResult writes locally reduced
     * clock values into it, and the next mc snapshot takes them over.
     */
    private MoveOl pendingMove;
    /**
     * Injected in onAttach and used in onCreate to build the MatchViewModel, so injection has to
     * happen first.
     */
    @Inject
    ViewModelFactory factory;
    private MatchViewModel viewModel;
    @Inject
    AnimatedEmojiManager emojiManager;
    private GameActivityCallbacks host;
    private OnlineChessFragment boardFragment;
    private FrameLayout container;
    private LinearLayout friendsModeLayout;
    private LinearLayout roomCreateLayout;
    private LinearLayout joinRoomLayout;
    private FirebaseAuth auth;
    private BaseDialog currentDialog;
    private DatabaseReference dbRoot;
    private boolean gameOver;
    private TurnTimerHandler timerHandler;
    ImageView exitButton;
    private ProfileStatsDialog statsDialog;
    private MutableLiveData<String> opponentLiveData = new MutableLiveData<>();
    /**
     * True when a new search starts. It is handed to the board with the first processed move and
     * cleared right after, so only that first move is treated as a fresh start.
     */
    private boolean freshStart = false;
    /**
     * Set while a search timeout is pending. While it is true, the exit button does not navigate
     * back.
     */
    private boolean backLocked = false;
    /**
     * Mirrors the move counter "c". Outgoing writes use turnCount + 1, and a timer message acts
     * only if its stored count still equals this value.
     */
    private int turnCount = 0;
    /**
     * When true, a back press or onResume shows currentDialog again instead of opening the
     * leave-game confirmation.
     */
    private boolean dialogShown = false;
    /**
     * Id generated for an outgoing rematch request. It also keys the "D/<id>" node that
     * deniedListener is removed from.
     */
    private String rematchMatchId = null;
    /**
     * Set once the searching view shows an opponent, so timeoutRunnable no longer cancels the
     * search.
     */
    private boolean matchAlreadyFound = false;
    private int searchRetries = 0;
    /**
     * Watches m2/<uid> for a match record. Empty snapshots, records without a match key and
     * records whose mt equals 1 are ignored. onMatchFound runs before matchData is replaced, and
     * then the ids are saved to the session.
     */
    private final ValueEventListener matchFoundListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot == null || dataSnapshot.getValue() == null) return;

            if (matchData != null) {
                Log.i("MultiplaFragntViaTimer", "opd2");
            } else {
                Log.i("MultiplaFragntViaTimer", "opd1");
            }
            OPD opd = dataSnapshot.getValue(OPD.class);
            // Only a record with a match key and an mt other than 1 starts a game; anything else
            // leaves the search running.
            if (opd != null && opd.getMk() != null && opd.getMt() != 1) {

                onMatchFound(opd);
                matchData = opd;
                matchId = opd.getMk();
                playerKey = opd.getPk();
                // Stores the match id, side and node in userSession so they can be read outside
                // this fragment.
                userSession.setCurrentGameId(matchId);
                userSession.setCurrentPlayerKey(playerKey);
                userSession.setCurrentMatchPlayingNode(matchData.cn);
                // Either branch posts startGame with zero delay. The game therefore starts after
                // this listener callback returns, not inside it.
                if (rematching) {
                    startGameDelayed(0L);
                } else {
                    startGameDelayed(0L);
                }
            }

        }

        @Override
        public void onCancelled(DatabaseError e) {
            Log.d("MultiplaFragntViaTimer", "onCancelled: " + e.getMessage());
        }
    };
    private String matchId = "";
    private String playerKey = "";
    private boolean connected = false;
    private boolean reconnecting = false;
    /**
     * Listens on ".info/connected". On each change it tells the board the connection state. On a
     * disconnect it drops the game listeners and listens on m2/<uid> again, so that the record
     * delivered on reconnect runs startGame and reattaches everything.
     */
    private final ValueEventListener connectionListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The snapshot value is unboxed straight into a primitive boolean.
            boolean connectionStatus = dataSnapshot.getValue(Boolean.class);
            Log.i("ChessActivity", "connection:::" + connectionStatus);
            if (boardFragment != null) {
                boardFragment.setComputerTurn(connectionStatus);
            }

            connected = connectionStatus;
            if (!connectionStatus) {
                // Disconnected: drop the game listeners and wait for the connection to come back
                reconnecting = true;
                removeAllGameListeners();
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().showProgressDialog(LoadingState.WAITING_INTERNET_CONNECTION);
                }
                listenOpponentStatus();
                // Resetting turnCount to 0 means any timer message with a different stored count
                // does nothing once it arrives.
                turnCount = 0;
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            System.err.println("Listener was cancelled");
        }
    };
    /**
     * Set when a move is sent while reconnecting. The next mc snapshot then copies the locally
     * computed clocks from pendingMove and clears both flags.
     */
    private boolean moveSentPending = false;
    /**
     * Reads the "ft" node, which recordResult writes with from, to and the next counter. Each
     * non-empty value closes the progress dialog and goes to the board as MoveFTData.
     */
    private final ValueEventListener moveFtListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            if (dataSnapshot.getValue() != null) {
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().dismissProgressDialog();
                }
                MoveFTData data = dataSnapshot.getValue(MoveFTData.class);
                if (boardFragment != null) {
                    boardFragment.onMoveFtReceived(data);
                }

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Local time at which the current turn began. Outgoing moves subtract the time since then from
     * the mover's clock.
     */
    private long moveStartTime = System.currentTimeMillis();
    /**
     * Starts at -1, so the first move snapshot always differs and sets moveStartTime.
     */
    private int lastMoveCount = -1;
    /**
     * Main move listener on "mc". For each non-empty snapshot it cancels the pending turn timer,
     * stores copies of the move, and, if no timeout side "sk" is set, computes the mover's
     * remaining time, schedules a new timer and hands the move to the board.
     */
    private final ValueEventListener moveListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d("MultiplaFragntViaTimer", "mMoveNodeListener onDataChange: ");
            if (dataSnapshot.getValue() != null) {
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().dismissProgressDialog();
                }

                // Cancelling first keeps at most one time-up message queued for this fragment.
                cancelTurnTimer();

                MoveOl move = dataSnapshot.getValue(MoveOl.class);
                // When a move was sent while reconnecting, the clocks computed locally at send
                // time replace the received t1 and t2.
                if (reconnecting && moveSentPending && pendingMove != null && move != null) {
                    move.setT1(pendingMove.getT1());
                    move.setT2(pendingMove.getT2());
                    reconnecting = false;
                    moveSentPending = false;
                }

                if (move != null) {
                    // Both fields are built from the same snapshot through copyMove, so later
                    // changes to pendingMove's clocks are made on the copy held in pendingMove,
                    // not through currentMove.
                    pendingMove = OnlineChessFragment.copyMove(move);
                    currentMove = OnlineChessFragment.copyMove(move);
                }
                if (currentMove != null) {
                    // moveStartTime resets only when the counter changes, so a repeated snapshot
                    // for the same turn does not restart the mover's thinking time.
                    if (lastMoveCount != currentMove.getC()) {
                        moveStartTime = System.currentTimeMillis();
                        lastMoveCount = currentMove.getC();
                    }
                    turnCount = currentMove.getC();

                    // A non-empty "sk" means changeTurn has already recorded a timeout, so no
                    // timer is scheduled and the board is not updated for this snapshot.
                    if (currentMove.getSk() == null || currentMove.getSk().isEmpty()) {
                        // Remaining turn time from the server start timestamp
                        long elapsedSinceStart = (Long) currentMove.getSt()
                                - ServerTimeSyncer.getInstance().toServerTime(System.currentTimeMillis());

                        // The clock of the side to move: t1 when pt is "w", otherwise t2.
                        long fullBudgetMs = Objects.equals(currentMove.getPt(), "w")
                                ? currentMove.getT1()
                                : currentMove.getT2();

                        // Remaining turn time. With the example above and t1 = 300000, white's
                        // timer is set to 288000 ms.
                        long delayMs = fullBudgetMs + elapsedSinceStart;

                        scheduleTurnTimer(delayMs, currentMove.getPt(), currentMove.getC());

                        if (boardFragment != null) {
                            boardFragment.processMoveData(currentMove, delayMs, freshStart);
                            if (freshStart) {
                                freshStart = false;
                            }
                            reconnecting = false;
                            if (matchData != null) {
                                // When the side to move is computer-controlled, the board plays
                                // that move at once and the method returns.
                                if (boardListener != null && boardListener.isLoading()) {
                                    boardFragment.moveAsComputerPlayer(matchData, currentMove.getPt());
                                    return;
                                }
                            }
                            Log.d("MultiplaFragntViaTimer", "mMoveNodeListener onDataChange: opd is null");
                        }
                    }
                } else {
                    Log.i("test", "move is null");
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Reads "msg2". A message is shown only if its counter exceeds chatSeq, so a repeated snapshot
     * is not shown twice: with chatSeq 3, c = 3 is skipped and c = 4 is shown and stored.
     * Exceptions are logged and dropped.
     */
    private final ValueEventListener chatListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    MsgData msgData = dataSnapshot.getValue(MsgData.class);

                    if (boardFragment != null && msgData != null && msgData.getC() > chatSeq) {
                        chatSeq = msgData.getC();
                        boardFragment.showMoveMessage(msgData.getK(), msgData.getM());
                        // Passes the message on so that a greeting sent against a computer
                        // opponent can get a delayed reply.
                        handleChatGreeting(msgData);
                    }
                } catch (Exception e) {
                    Log.i("ChessActivity", "msg exception::" + e.getMessage());
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Reads "prc" and passes the piece to the board on every non-empty snapshot. promoteSeq
     * records the counter but is not compared here.
     */
    private final ValueEventListener promoteListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                if (dataSnapshot.getValue() != null) {

                    PromoteData promoteData = dataSnapshot.getValue(PromoteData.class);

                    if (boardFragment != null && promoteData != null) {
                        promoteSeq = promoteData.getC();
                        boardFragment.selectPromotionPiece(promoteData.getP());
                    }
                }
            } catch (Exception e) {
                Log.i("ChessActivity", "promote exception::" + e.getMessage());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Converts a map keyed by user id into one keyed by side. The own uid maps to playerKey and
     * every other key maps to mapTurnId(playerKey); the result goes to the board's connection
     * status. Exceptions are dropped silently.
     */
    private ValueEventListener usersListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    Map<String, Object> usersData = (Map<String, Object>) dataSnapshot.getValue();
                    Map<String, Object> usersData2 = new HashMap<>();
                    if (usersData != null) {
                        for (Map.Entry<String, Object> entry : usersData.entrySet()) {
                            if (entry.getKey().equals(auth.getCurrentUser().getUid())) {
                                usersData2.put(playerKey, entry.getValue());
                            } else {
                                usersData2.put(boardFragment.mapTurnId(playerKey), entry.getValue());
                            }
                        }
                        if (boardFragment != null) {
                            boardFragment.onConnectionStatus(usersData2);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Reads "dnk". Storing drawSeq from each offer or answer makes the next outgoing draw write
     * from setRank use drawSeq + 1.
     */
    private ValueEventListener drawListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    DrawRequest drawRequest = dataSnapshot.getValue(DrawRequest.class);

                    if (boardFragment != null && drawRequest != null) {
                        drawSeq = drawRequest.getC();
                        boardFragment.onDrawResponse(drawRequest.getK(), drawRequest.getI());
                    }
                } catch (Exception e) {
                    Log.i("ChessActivity", "draw exception::" + e.getMessage());
                }
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
    /**
     * Reads "rs". isForMe is true only when the session's recorded result game id already equals
     * this matchId, which happens after a result or a leave has been recorded for this match.
     * onResultReceived then skips the stats update.
     */
    private ValueEventListener resultListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            Log.d("MultiplaFragntViaTimer", "onDataChange: onResultListener:" + dataSnapshot);
            if (dataSnapshot.getValue() != null) {
                boolean isForMe = Objects.equals(userSession.getCurrentResultGameId(), matchId);

                ResultData data = dataSnapshot.getValue(ResultData.class);
                onResultReceived(data, isForMe);
            } else {
                Log.d("MultiplaFragntViaTimer", "onDataChange: onResultListener:else");
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("MultiplaFragntViaTimer", "onCancelled: " + databaseError);

        }
    };
    /**
     * Posts to the main looper. It carries the search timeout and the retry loops, and
     * onDestroyDummy clears every callback queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires moveTimeoutMs after resetTimeout if no opponent was found. If a board already exists
     * it does nothing; otherwise it unlocks back navigation and cancels the search, which may
     * start a computer match, and closes the progress dialog.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null && !matchAlreadyFound) {
                if (boardFragment != null) return;

                backLocked = false;
                cancelSearch();
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().dismissProgressDialog();
                }
            }
        }
    };
    /**
     * Set by cancelSearch. While it is true, showGameOverInterstitial does not request an ad.
     */
    private boolean cleanedUp = false;
    /**
     * Callbacks the board uses to write moves, promotions, chat, draw offers and results into the
     * match nodes, and to read player info and turn state back.
     */
    RecentStore boardListener = new RecentStore() {

        @Override
        public void setSaved(String winnerKey, boolean isBonusEnabled) {
            handleGameWin(winnerKey, isBonusEnabled);
            if (winnerKey.equals(playerKey) && !isBonusEnabled) {
                int count = userSession.getTempWinCount() + 1;
                if (count % 3 == 0) {
                    if (host != null) {
                        host.onMilestoneReached();
                    }
                }
            }
        }

        @Override
        public void setRank(String myUId, int i) {
            // Draw offers and answers use the same counter scheme as chat: the last seen drawSeq +
            // 1.
            DrawRequest drawRequest = new DrawRequest();
            drawRequest.setC(drawSeq + 1);
            drawRequest.setK(myUId);
            drawRequest.setI(i);
            dbRoot.child("games1").child(matchId).child("dnk").updateChildren(drawRequest.toMap());
        }

        // Writes a completed promotion to "mc": a server start time, the next counter, the changed
        // board fields and the mover's reduced clock. For example, t1 300000 after 20000 ms of
        // thinking is written as 280000.
        @Override
        public void renameEntry(String nextPlayer, String newFen) {
            Log.d("MultiplaFragntViaTimer", "onPiecePromoteCompleted: nextPLayer:" + nextPlayer + " newFen:" + newFen);
            Map<String, Object> moveUpdateMap = new HashMap<>();
            moveUpdateMap.put("st", ServerValue.TIMESTAMP);
            moveUpdateMap.put("c", turnCount + 1);
            TokenData tokenData = currentMove.getD();
            // If the last move carried no board data, an empty TokenData is used, so fields that
            // differ from it are written.
            if (tokenData == null) {
                tokenData = new TokenData();
            }
            TokenData tokenData2 = TokenData.fromFen(newFen);
            putTokenChanges(tokenData, tokenData2, moveUpdateMap);
            if (Objects.equals(currentMove.getPt(), "w")) {
                long time1 = currentMove.getT1();
                long elapsedTimeOfMyMove = System.currentTimeMillis() - moveStartTime;
                long newTime1 = time1 - elapsedTimeOfMyMove;
                moveUpdateMap.put("t1", newTime1);
            } else if (Objects.equals(currentMove.getPt(), "b")) {
                long time2 = currentMove.getT2();
                long elapsedTimeOfMyMove = System.currentTimeMillis() - moveStartTime;
                long newTime2 = time2 - elapsedTimeOfMyMove;
                moveUpdateMap.put("t2", newTime2);
            }

            // Uses the attached move reference when there is one, and otherwise builds the same
            // games1/<matchId>/mc path from the root.
            if (moveRef != null) {
                moveRef.getRef().updateChildren(moveUpdateMap, (error, ref) -> {

                });
            } else {
                dbRoot.child("games1").child(matchId).child("mc").updateChildren(moveUpdateMap);
            }
        }

        @Override
        public void addRecent(UserRecentInfo userRecentInfo) {
            if (host != null) {
                host.onRecentUserMatched(userRecentInfo);
            }
        }

        // True when the side to move is computer-controlled: cp1 for "w", cp2 for "b". It is false
        // while either the match record or the move is missing.
        @Override
        public boolean isLoading() {

            if (matchData != null && currentMove != null) {
                if (Objects.equals(currentMove.getPt(), "w")) {
                    if (matchData.isCp1())
                        return true;
                } else if (Objects.equals(currentMove.getPt(), "b")) {
                    if (matchData.isCp2())
                        return true;
                }
            }
            return false;
        }

        @Override
        public void recordResult(int from, int to, boolean isLocked, String s) {
            Log.d("MultiplaFragntViaTimer", "onPieceMoveFrom_To: from:" + from + " to:" + to);
            Map<String, Object> moveUpdateMap = new HashMap<>();
            moveUpdateMap.put("f", from);
            moveUpdateMap.put("t", to);
            moveUpdateMap.put("c", turnCount + 1);

            // Stamp local move start for updating clock on reconnect
            if (pendingMove != null && currentMove != null && reconnecting) {
                if (Objects.equals(currentMove.getPt(), "w")) {
                    long time1 = currentMove.getT1();
                    long elapsedTimeOfMyMove = System.currentTimeMillis() - moveStartTime;
                    long newTime1 = time1 - elapsedTimeOfMyMove;
                    pendingMove.setT1(newTime1);
                } else if (Objects.equals(currentMove.getPt(), "b")) {
                    long time2 = currentMove.getT2();
                    long elapsedTimeOfMyMove = System.currentTimeMillis() - moveStartTime;
                    long newTime2 = time2 - elapsedTimeOfMyMove;
                    pendingMove.setT2(newTime2);
                }
                // Restarting the local clock and setting lastMoveCount to the expected next
                // counter keeps the echoed snapshot from resetting moveStartTime a second time.
                moveStartTime = System.currentTimeMillis();
                lastMoveCount = currentMove.getC() + 1;
                moveSentPending = true;
            }

            if (moveFtRef != null) {
                moveFtRef.getRef().updateChildren(moveUpdateMap, (error, ref) -> {

                });
            } else {
                dbRoot.child("games1").child(matchId).child("ft").updateChildren(moveUpdateMap);
            }
        }

        @Override
        public boolean hasPending() {
            // True when the last move's pt equals this player's side.
            return currentMove != null && Objects.equals(playerKey, currentMove.getPt());
        }

        @Override
        public void refresh() {
            // Shows the stats dialog for the opponent id taken from matchData.
            showStatsDialog(matchData.getOpid());
        }

        @Override
        public void setCount(String myUId, int i) {
            sendResult(myUId, i);
        }

        @Override
        public String getLastId() {
            return matchData != null ? matchData.getOpid() : null;
        }

        @Override
        public String[] getEntries(String playerId) {
            return getPlayerInfo(playerId);
        }

        @Override
        public void replaceEntry(String key, String moveMessage) {
            sendChatMessage(key, moveMessage);
        }

        @Override
        public void reload() {
            showEmojiPicker();
        }

        @Override
        public void clearAll() {
        }

        @Override
        public void close() {
            // Shows the stats dialog for the signed-in user.
            showStatsDialog(serverLogInHelper.getCurrentUid());
        }

    };
    /**
     * Last counters seen on the promotion, chat, draw and result nodes. Each outgoing write uses
     * the matching value + 1.
     */
    private int promoteSeq = 0;
    private int chatSeq = 0;
    private int drawSeq = 0;
    private int resultSeq = 0;
    /**
     * Bonus set by the result code (200 for 4, 5000 for 0, 3500 for 1, 2000 for 2) and added into
     * the leaderboard score.
     */
    private int resultBonus = 0;
    /**
     * Set from the rematch decision. Once it is true, showRematchDialog does nothing.
     */
    private boolean rematchRequested = false;
    /**
     * Reacts to the first non-empty value on D/<rematchMatchId>. The value is read as a string and
     * parsed; 2 shows the request-denied message, and in every case the listener then removes
     * itself.
     */
    private ValueEventListener deniedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.i("MultiplaFragntViaTimer", "deniedListener:" +
                    "Snapshot=" + dataSnapshot);

            if (dataSnapshot.getValue() != null) {
                String resultValue = (String) dataSnapshot.getValue();
                if (Integer.parseInt(resultValue) == 2) {
                    showRequestDenied();
                } else {
                    Integer.parseInt(resultValue);
                }
                removeDeniedListener();
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.i("ChessActivity", "deniedListener: databaseError" + databaseError.getMessage());

        }
    };

    /**
     * Delivers the time-up message. The weak reference keeps a queued delayed message from holding
     * the fragment, and the attached checks run both before and inside the posted runnable.
     */
    private static class TurnTimerHandler extends Handler {
        private final WeakReference<MultiplayerFragment2> activityRef;

        public TurnTimerHandler(MultiplayerFragment2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultiplayerFragment2 activity = activityRef.get();
            Bundle bundle = msg.getData();
            if (activity == null || activity.getActivity() == null || activity.getContext() == null || !activity.isAdded()) return;
            activity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && activity.getActivity() != null && activity.getContext() != null && activity.isAdded()) {
                        activity.onTurnTimerMessage(bundle);
                    }
                }
            });
        }
    }

    /**
     * True when the match record flags either side as computer-controlled.
     */
    private boolean isComputerOpponent() {
        return matchData != null && (matchData.isCp2() || matchData.isCp1());
    }

    private void refreshGameOver() {
        // Stores whether ChessActivity showed an interstitial.
        gameOver = ChessActivity.getInstance().showInterstitial();
    }

    private void removeConnectionListener() {
        if (connectedRef != null) {
            connectedRef.removeEventListener(connectionListener);
        }
    }

    /**
     * Registers an onDisconnect removal of games1/<matchId>/cp/<uid>. The server deletes the entry
     * when this client's connection drops, not at the time of the call.
     */
    private void releasePresence() {
        if (auth != null && auth.getCurrentUser() != null && matchId != null && !matchId.isEmpty()) {
            String uId = auth.getCurrentUser().getUid();
            dbRoot.child("games1").child(matchId).child("cp").child(uId).onDisconnect().removeValue();
        }
    }

    /**
     * Creates the board before attaching listeners, so the first move snapshot finds a board to
     * update. dbRoot is refreshed before the listeners are built from it.
     */
    private void startGame() {
        if (getContext() != null && getActivity() != null && isAdded()) {
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().showProgressDialog(LoadingState.GAME_STARING);
            }
            playMatch(playerKey, matchId);
            refreshDbRoot();
            setMatchNodeListener();
            listenConnectionState();
        }
    }

    private void startGameDelayed(long delayMs) {
        // A no-argument Handler posts to the calling thread's looper, and even a zero delay defers
        // startGame until after the current callback.
        new Handler().postDelayed(this::startGame, delayMs);
    }

    /**
     * Transaction on "mc" that records a timeout. It commits only if the counter still equals the
     * count the timer was scheduled for; a move made in the meantime aborts it. On commit it sets
     * sk to pt and increments c.
     */
    private void changeTurn(String matchKey, String currentPlayer, int currentCount) {
        Log.i("MultiplaFragntViaTimer", "changeTurn: called()" +
                " matchkey:" + matchKey);
        // Passes the turn on once the clock of the player on move has run out
        dbRoot.child("games1").child(matchKey).child("mc").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                // The transaction may run first against empty local data; returning success leaves
                // it unchanged, and the server retries it with the real value.
                if (currentData.getValue() == null) {
                    return Transaction.success(currentData);
                }

                MoveOl move = currentData.getValue(MoveOl.class);
                if (move != null && currentCount == move.getC()) {
                    move.setSk(move.getPt());
                    move.setC(move.getC() + 1);
                    currentData.setValue(move);
                    return Transaction.success(currentData);
                }

                return Transaction.abort();
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                Log.d("MultiplaFragntViaTimer", "changeTurn onComplete: " + committed + " data:" + currentData);
                if (error == null && committed && currentData != null) {
                    try {
                        MoveOl moveOl = currentData.getValue(MoveOl.class);
                        // After commit pt equals sk, so a result with code 2 and key sk is
                        // written. For example, a timer scheduled at c = 12 with pt "b" leads to a
                        // result with k "b" and i 2.
                        if (moveOl != null && Objects.equals(moveOl.getPt(), moveOl.getSk())) {
                            ResultData resultData1 = new ResultData();
                            resultData1.setC(resultSeq + 1);
                            resultData1.setK(moveOl.getSk());
                            resultData1.setI(2);
                            writeResultNode(resultData1);
                        } else {
                            Log.d("MultiplaFragntViaTimer", "changeTurn onComplete: else have");
                        }

                    } catch (Exception e) {
                        ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "MultiplayerFragmentViaTimer changeTurn onComplete: Exception:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Acts only when the message's count equals turnCount, so a timer left over from an earlier
     * turn does nothing.
     */
    private void onTurnTimerMessage(Bundle bundle) {
        int ct = bundle.getInt("ctturnhghchangeturn");
        if (ct == turnCount) {
            changeTurn(bundle.getString("matchkeykeykeykey"),
                    bundle.getString("currentuiserinbudlekkk"), ct);
        }
    }

    /**
     * Looks up the display name of the given side and posts the result dialog. Missing keys and
     * detached fragments return without a dialog.
     */
    private void showEndOfGame(String key, boolean isYesBetWon, String message, boolean isBonusEnabled) {
        if (getContext() == null || getActivity() == null || !isAdded() || key == null || key.isEmpty())
            return;

        String nPlayer = getPlayerInfo(key)[1];

        new Handler().post(() -> finishMatchResult(isYesBetWon, nPlayer, message, isBonusEnabled));

    }

    /**
     * Shows the win or lose dialog. For a result not yet recorded, a win extends the session win
     * streak and notifies the host, and a loss resets the streak to 0.
     */
    private void finishMatchResult(boolean isWin, String nPlayer, String message, boolean isBonusEnabled) {
        handleGameOverDialog(false, isWin, nPlayer, message, isBonusEnabled);
        if (!isBonusEnabled) {
            if (isWin) {
                int streak = userSession.getTempWinStreak() + 1;
                if (host != null) {
                    host.onWinStreak(streak);
                }
                userSession.setTempWinStreak(streak);
            } else {
                userSession.setTempWinStreak(0);
            }
        }
    }

    /**
     * Compares the winner side with this player's side to choose between the win and lose dialog.
     * Exceptions are logged and also sent to Crashlytics.
     */
    private void handleGameWin(String winnerKey, boolean isBonusEnabled) {

        if (winnerKey == null) return;
        try {
            String winVia = getStringOrEmpty(R.string.winvia, getActivity());
            if (winnerKey.equals(playerKey)) {
                showEndOfGame(winnerKey, true, winVia, isBonusEnabled);
            } else {
                showEndOfGame(winnerKey, false, winVia, isBonusEnabled);
            }
        } catch (Exception e) {
            Log.i("MultiplaFragntViaTimer", "onGameWin: exception:" + e.getMessage());
            FirebaseCrashlytics.getInstance().log("" + e.getMessage());
        }

    }

    /**
     * Builds a local match record against a computer opponent. A 5-minute game gets a rating of
     * 300 to 499 and 300000 ms clocks; a 10-minute game gets 200 to 399 and 600000 ms. The player
     * is white and the match key is the current time in milliseconds.
     */
    private void startComputerMatch() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "startMatchWithComputerPlayer but bundle is null");
            return;
        }
        OPD opd2 = new OPD();
        MoveOl move = new MoveOl();
        if (bundle.getBoolean("IS_MIN5", false)) {
            opd2.setOpr(new Random().nextInt(200) + 300);
            opd2.setMt(2);
            move.setT1(300000L);
            move.setT2(300000L);
        } else if (bundle.getBoolean("IS_MIN10", false)) {
            opd2.setOpr(new Random().nextInt(200) + 200);
            opd2.setMt(3);
            move.setT1(600000L);
            move.setT2(600000L);
        }
        String[] names = AppHelper.FIRST_NAMES;
        opd2.setN2(names[new Random().nextInt(names.length)]);
        opd2.setPk("w");
        opd2.setMk(String.valueOf(System.currentTimeMillis()));
        opd2.setCp2(true);
        opd2.setE(getBetIntArg("betentrycoins"));
        opd2.setW(getBetIntArg("betwinvalueIndex"));
        // Writing the record to m2/<uid> and then listening there lets matchFoundListener start
        // the game the same way as for a human opponent.
        dbRoot.child("m2").child(auth.getCurrentUser().getUid()).setValue(opd2).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d("MultiplaFragntViaTimer", "startMatchWithComputerPlayer: success");
                listenOpponentStatus();
            } else {
                Log.d("MultiplaFragntViaTimer", "startMatchWithComputerPlayer: unsuccess");
            }
        });

        // Initial move node: counter 0, white to move, start time set by the server. Status "s" 2
        // and the update time are written next to it.
        move.setC(0);
        move.setSt(ServerValue.TIMESTAMP);
        move.setPt("w");
        Map<String, Object> map = new HashMap<>();
        map.put("mc", move);
        map.put("s", 2);
        map.put("ut", System.currentTimeMillis());
        dbRoot.child("games1").child(opd2.getMk()).updateChildren(map, (error, ref) -> {
            if (error == null) {
                Log.d("MultiplaFragntViaTimer", "match node updated: success");
            } else {
                Log.d("MultiplaFragntViaTimer", "match node updated: unsuccess");
            }
        });

    }

    /**
     * Returns [picture, name] for side "w" or "b". Your own side comes from AppHelper and the
     * other side from matchData. Any other key, or a null matchData for the other side, returns
     * null.
     */
    public String[] getPlayerInfo(String playerW) {
        if (playerW.equals("w")) {
            if (playerKey.equals("w")) {
                return getDefaultPlayerInfo();
            }
            if (matchData == null) {
                return null;
            }
            return new String[]{matchData.getPp1(),
                    matchData.getN1()};
        } else if (playerW.equals("b")) {
            if (playerKey.equals("b")) {
                return getDefaultPlayerInfo();
            }
            if (matchData == null) {
                return null;
            }
            return new String[]{matchData.getPp2(),
                    matchData.getN2()};
        }
        return null;
    }

    private String[] getDefaultPlayerInfo() {
        return AppHelper.getCurrentUserNames();
    }

    private String getStringOrEmpty(int id, Activity activity) {
        if (activity != null) {
            return activity.getString(id);
        }
        return "";
    }

    /**
     * Returns true, and shows a win for the other side, when the player who left is not this
     * player. If the key is this player's own side, it returns false and shows nothing.
     */
    private boolean handleOpponentLeft(String leftPlayer, boolean isBonusEnabled) {
        if (!leftPlayer.equals(playerKey)) {
            String leftMessage = getStringOrEmpty(R.string.opponent_left, getActivity());
            showEndOfGame(leftPlayer.equals("w") ? "b" : "w", true, leftMessage, isBonusEnabled);
            return true;
        }
        return false;
    }

    /**
     * Tears down the board and starts a rematch request. rematching stops a search timeout from
     * falling back to a computer match.
     */
    private void startRematch(boolean isForMatch) {
        Log.d("MultiplaFragntViaTimer", "MultiplayerFragmentViaTimer.startRematchingForGame: " + isForMatch);
        destroyBoard();
        InterstitialAdsHelper.getInstance().clearListener();
        matchAlreadyFound = false;
        rematching = true;
        opponentLiveData = new MutableLiveData<>();
        requestRematch(getPlayerInfo(playerKey)[1]);
    }

    /**
     * Ends the search: stops the timeout, marks cleanup, stops and clears the searching view, and,
     * if this is not a rematch and bot play is enabled for this time control, starts a computer
     * match.
     */
    private void cancelSearch() {
        mainHandler.removeCallbacks(timeoutRunnable);
        cleanedUp = true;
        if (searchingFragment != null) {
            searchingFragment.stopSearching();
        }
        searchingFragment = null;
        if (!rematching && userSession.isBotPlaying(getTimeControlKey())) {
            startComputerMatch();
        }

    }

    /**
     * Locks back navigation and restarts the search timeout, so repeated calls leave only one
     * timeout queued.
     */
    private void resetTimeout() {
        backLocked = true;
        mainHandler.removeCallbacks(timeoutRunnable);
        mainHandler.postDelayed(timeoutRunnable, moveTimeoutMs);
        if (searchingFragment != null)
            searchingFragment.startCountdown(rematching ? moveTimeoutMs : moveTimeoutMs + 15000L);
    }

    private void removeDeniedListener() {
        if (dbRoot != null && rematchMatchId != null) {
            Log.i("MultiplaFragntViaTimer", "removeDeniedRequestListener");
            dbRoot.child("D").child(rematchMatchId).removeEventListener(deniedListener);
        }
    }

    /**
     * Cancels the search before showing the message, so a normal search can still fall back to a
     * computer match.
     */
    private void showRequestDenied() {
        if (getContext() == null || !isAdded()) return;
        cancelSearch();
        MessageDialogHelper messageDialogHelper =
                new MessageDialogHelper(getContext());
        messageDialogHelper.setMessage(getString(R.string.request_denied_msg));
        messageDialogHelper.show2();
    }

    /**
     * Removes any queued time-up message, which uses what value 10.
     */
    private void cancelTurnTimer() {
        if (timerHandler != null) {
            timerHandler.removeMessages(10); // MSG_TIME_UP
        }
    }

    /**
     * Pauses the board's timer, calls its onDestroy directly and drops the reference, which lets
     * playMatch create a new board.
     */
    private void destroyBoard() {
        if (boardFragment != null) {
            boardFragment.pauseTimer();
            boardFragment.onDestroy();
            boardFragment = null;
        }
    }

    /**
     * Creates and shows the board for a match. It returns early if a board already exists or the
     * id is empty, so a reconnect reuses the current board.
     */
    private void playMatch(String userId, String matchId) {
        Log.d("MultiplaFragntViaTimer", "playMatch: " + matchId);

        mainHandler.removeCallbacks(timeoutRunnable);
        backLocked = false;
        gameOver = false;
        if (boardFragment != null || matchId == null || matchId.isEmpty()) {
            return;
        }

        if (!userSession.isBoardViewMode()) {
            boardFragment = new OnlineChessFragment();
        } else {
            boardFragment = new OnlineChessFragment();
        }
        try {
            ServerHelper.getInstance().getAuth();
            boardFragment.setGameSession(boardListener);
            boardFragment.setMyUserId(userId);
            boardFragment.setGameId(matchId);
            // Auto reset is on for a normal random game, and is also turned on when the opponent
            // is in the stored favorites list with status 5.
            boardFragment.setAutoReset(!privateMode && !rematching);
            if (matchData != null) {
                String currentId = matchData.getOpid();
                for (UserRecentInfo userRecentInfo : PrefsManager.getInstance().getRecentList("uidfavoritelistkeybhbdh")) {
                    if (userRecentInfo.getuId().equals(currentId)) {
                        if (userRecentInfo.getStatus() == 5) {
                            boardFragment.setAutoReset(true);
                        }
                        break;
                    }
                }
            }

            getChildFragmentManager().beginTransaction()
                    .replace(container.getId(), boardFragment)
                    .commit();
            searchingFragment = null;

            // Runs only once per match id, guarded by ChkCrpGid. It deducts entry coins and gems,
            // counts the started match for its time control, and saves the rating details used
            // when the result comes in.
            if (!Objects.equals(userSession.getChkCrpGid(), matchId)) {
                HomeFragment.checkLastMatchRating(userSession, serverLogInHelper);
                UserStatsFirestore userStatsFirestore = userSession.getUserStatsFirestore();
                userStatsFirestore.setTc(userStatsFirestore.getTc() - matchData.getE());
                int matchType = getMatchType();

                if (Objects.equals(matchType, 2)) {
                    userStatsFirestore.setM5t(userStatsFirestore.getM5t() + 1);
                } else if (Objects.equals(matchType, 3)) {
                    userStatsFirestore.setM10t(userStatsFirestore.getM10t() + 1);
                }
                // A negative ot is filled from the current total t.
                if (userStatsFirestore.getOt() < 0) {
                    userStatsFirestore.setOt(userStatsFirestore.getT());
                }
                //deduct gem
                userStatsFirestore.setTg(userStatsFirestore.getTg() - getGemCost());
                userSession.setChkCrpGid(matchId);
                serverLogInHelper.updateUserStatsLocally(userStatsFirestore);
                userSession.setLastGameMode(3);
                ChessActivity.getInstance().updateMatchStatus(matchId, "STARTED", -1);
                LastMatchRatingDetails lastMatchRatingDetails = new LastMatchRatingDetails(userStatsFirestore.getEr(),
                        matchData != null ? matchData.getOpr() : 100.0F, false, gameMode
                );
                userSession.setLastMatchRatingDetails(lastMatchRatingDetails);
            }
            matchStarted = true;
            matchEnded = false;
            if (userSession.isBoardViewMode()) {
                // In board view mode the exit button slides down by two thirds of the screen width
                // over 3 seconds.
                exitButton.animate().translationY(ChessActivity.screenWidth * 2 / 3)
                        .setDuration(3000L).start();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "playMatch: Exception:" + e.getMessage());
        }
    }

    /**
     * Gem cost for this match: 0 against a computer, 8 for a 10-minute gem game, 10 for a 5-minute
     * gem game, and 0 otherwise.
     */
    private int getGemCost() {
        if (isComputerOpponent()) {
            return 0;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean("IS_MIN10", false) && arguments.getBoolean("IS_GEMS", false)) {
                return 8;
            } else if (arguments.getBoolean("IS_MIN5", false) && arguments.getBoolean("IS_GEMS", false)) {
                return 10;
            }
        }
        return 0;
    }

    /**
     * Returns 2 for five minutes, 3 for ten minutes, or -1. matchData's mt is preferred and the
     * arguments are the fallback. When matchData is present but its mt is neither 2 nor 3, the
     * result is -1 without checking the arguments.
     */
    private int getMatchType() {
        int matchType;
        if (matchData != null) {
            if (matchData.getMt() == 2) {
                matchType = 2; // 5 min
            } else if (matchData.getMt() == 3) {
                matchType = 3; // 10 min
            } else {
                return -1;
            }
        } else if (getArguments() != null) {
            Bundle arguments = getArguments();
            boolean isMin5 = arguments.getBoolean("IS_MIN5", false);
            if (isMin5) {
                matchType = 2;
            } else {
                boolean isMin10 = arguments.getBoolean("IS_MIN10", false);
                if (isMin10) {
                    matchType = 3;
                } else {
                    return -1;
                }
            }
        } else {
            return -1;
        }
        return matchType;
    }

    /**
     * Posts a draw dialog for result code 1.
     */
    private void scheduleTimeUpDialog(String myUId, boolean isBonusEnabled) {
        new Handler().post(() -> showAnimatedResult(myUId, isBonusEnabled));
    }

    private void showAnimatedResult(String myUId, boolean isBonusEnabled) {
        handleGameOverDialog(true, false, myUId, "", isBonusEnabled);
    }

    /**
     * Writes a result with counter resultSeq + 1, the given key and the given code.
     */
    private void sendResult(String myUid, int resultCode) {
        ResultData resultData1 = new ResultData();
        resultData1.setC(resultSeq + 1);
        resultData1.setK(myUid);
        resultData1.setI(resultCode);

        writeResultNode(resultData1);
    }

    /**
     * Skipped when there is no match id; otherwise the fields are merged into the "rs" node.
     */
    private void writeResultNode(ResultData resultData1) {
        Log.d("MultiplaFragntViaTimer", "setResultToResultQuery: " + resultData1.toMap());

        if (matchId != null && !matchId.isEmpty()) {
            dbRoot.child("games1").child(matchId).child("rs").updateChildren(resultData1.toMap());
        }
    }

    /**
     * Shows a stats dialog for the given user. The picture comes from this player's side if the id
     * is the signed-in user, and from the other side otherwise. Any earlier dialog that is still
     * showing is dismissed first.
     */
    private void showStatsDialog(String uId) {

        if (getContext() == null || getActivity() == null || !isAdded())
            return;

        if (matchData == null) return;
        dismissStatsDialog();

        statsDialog = new ProfileStatsDialog();
        statsDialog.setActionsEnabled(false);
        statsDialog.markStatsRequested();

        statsDialog.setOpponentId(uId);
        statsDialog.setPictureUrl(getPlayerInfo(Objects.equals(uId, serverLogInHelper.getCurrentUid()) ? playerKey : (playerKey.equals("w") ? "b" : "w"))[0]);
        statsDialog.setClickListener(this::onProfileStatsClick);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(statsDialog, "statsDialog");
        transaction.commit();
    }

    /**
     * Opens the emoji picker only when emojis are available; a chosen path is sent as a chat
     * message.
     */
    private void showEmojiPicker() {
        if (getContext() == null || !isAdded()) return;
        if (emojiManager.hasEmojis()) {
            String[] emojis = emojiManager.listEmojiPaths();
            EmojiPickerDialog picker = new EmojiPickerDialog(emojis);

            picker
                    .setEmojiSelectedListener(path -> sendEmoji(path));
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            transaction.add(picker, "animatedemojidialog");
            transaction.commit();
        } else {
            Log.d("MultiplaFragntViaTimer", "showAnimatedEmoji: emoji not available");
        }
    }

    /**
     * Sends only the file name after the last slash. For example, "a/b/x.webp" becomes "/x.webp"
     * and then "x.webp".
     */
    private void sendEmoji(String path) {
        String fileName = path.substring(path.lastIndexOf("/")).replace("/", "");
        sendChatMessage(playerKey, fileName);
    }

    private void onProfileStatsClick(View view) {
        if (isAdded() && getContext() != null && boardFragment != null) {
            boardFragment.showOpponentDp();
        }
    }

    /**
     * The reference is cleared only when the dialog is actually showing.
     */
    private void dismissStatsDialog() {
        if (getContext() == null || getActivity() == null) return;
        if (statsDialog != null && statsDialog.getDialog() != null) {
            if (statsDialog.getDialog().isShowing()) {
                statsDialog.dismiss();
                statsDialog = null;
            }
        }
    }

    /**
     * Needs matchData for the opponent id. Without it, the user is told the opponent is not
     * connected.
     */
    public void requestRematch(String myName) {
        Log.d("MultiplaFragntViaTimer", "MultiplayerFragmentViaTimer.getTokenFromFirestore: ");
        String myUid = serverLogInHelper.getAuth().getCurrentUser().getUid();
        if (matchData != null && myUid != null && !myUid.isEmpty()) {
            sendRematchRequest(matchData.getOpid(), myName, myUid);
        } else if (getContext() != null && getActivity() != null) {
            Toast.makeText(getActivity(), "Opponent not connected!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Generates a new room id, opens that room, and sends a rematch notification whose extras
     * carry both user ids, both names, the friend flag and the room id.
     */
    private void sendRematchRequest(String key, String myName, String myUid) {

        try {
            Log.d("MultiplaFragntViaTimer", "MultiplayerFragmentViaTimer.getTokenFromFirestore: ");
            if (key == null || key.isEmpty()) return;

            boolean isFriend = false;
            String userName = "User";
            if (matchData != null) {
                userName = getPlayerInfo(playerKey.equals("w") ? "b" : "w")[1];
                isFriend = matchData.isFr();
            }
            this.rematchMatchId = generateMatchId();

            ((ChessActivity) getActivity()).showMatchRoom(this.rematchMatchId, String.valueOf(isFriend));
            Bundle extras = new Bundle();
            extras.putString("ru", key);
            extras.putString("su", serverLogInHelper.getAuth().getCurrentUser().getUid());
            extras.putString("notificationtype", "rematchchallenge");
            extras.putString("matchId", this.rematchMatchId);
            extras.putString("sn", myName);
            extras.putString("rn", userName);
            extras.putString("isFriends", String.valueOf(isFriend));
            extras.putString("title", myName + ", sent " + getString(R.string.matchRequest_text));
            extras.putString("body", String.valueOf(getString(R.string.match_req_body)));

            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().sendNotification("", extras);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "getTokenFromFirestore: " + e.getMessage());
        }
    }

    /**
     * Shows an interstitial first; its Boolean result becomes the rematch decision.
     */
    private void showRematchDialog() {
        Log.d("MultiplaFragntViaTimer", "MultiplayerFragmentViaTimer.showRematchDialog: ");
        if (!rematchRequested && ChessActivity.getInstance() != null) {
            AppHelper.showInterstitial(this::onRematchDecision);
        }
    }

    private void onRematchDecision(Boolean accepted) {
        rematchRequested = accepted;
        startRematch(accepted);
    }

    private void onExitClick(View v) {
        BounceAnimator.bounceAndNotify(v, view -> onBackPressedClick(view));
    }

    /**
     * The back action only runs while the search timeout is not holding backLocked.
     */
    private void onBackPressedClick(View view) {
        if (!backLocked && getActivity() != null && isAdded() && getContext() != null) {
            ((ChessActivity) getActivity()).onBackPressed();
        } else {
            Log.i("test", "MultiplayerFragmentViaTimer<===>backBttn click4");
        }
    }

    /**
     * Removes the node <matchData2>/<wBlack> and reports "success" or the error message to the
     * callback. Null arguments return without calling the callback.
     */
    private void fetchNodeValue(String matchData2, String wBlack, ResultCallback<String> callback) {
        if (matchData2 == null || wBlack == null) return;

        DatabaseReference ref = dbRoot
                .child(matchData2)
                .child(wBlack);

        ref.removeValue((error, ref1) -> {
            if (callback != null) {
                callback.onResult((error == null) ? "success" : error.getMessage());
            }
        });
    }

    /**
     * Removes m2/<uid> and reports "success" or the error message. With no signed-in user nothing
     * is removed and the callback is never called.
     */
    private void loadUserRecord(ResultCallback<String> callbackResult) {
        String uId;
        if (auth.getCurrentUser() != null) {
            uId = auth.getCurrentUser().getUid();
        } else {
            uId = "";
        }
        if (!uId.isEmpty()) {
            dbRoot.child("m2").child(uId).removeValue((error, ref) -> {
                if (callbackResult != null) {
                    callbackResult.onResult((error == null) ? "success" : error.getMessage());
                }
            });
        }
    }

    /**
     * Against a computer opponent, when this player sends "hi" or "hello" in any letter case, the
     * same text is sent back from the other side 10 seconds later. Exceptions are dropped.
     */
    private void handleChatGreeting(MsgData msgData) {
        if (msgData != null) {
            try {
                if (matchData != null && (matchData.isCp1() || matchData.isCp2()) && Objects.equals(msgData.getK(), playerKey) &&
                        (Objects.equals(msgData.getM().toLowerCase(), "hi") || Objects.equals(msgData.getM().toLowerCase(), "hello"))) {
                    String message = msgData.getM();
                    if (ChessActivity.getInstance() != null) {
                        Handler mHandler = ChessActivity.getInstance().getMainHandler();
                        mHandler.postDelayed(() -> sendGreeting(message), 10000L);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends from the side opposite this player's.
     */
    private void sendGreeting(String message) {
        String sendBy = "w";
        try {
            if ("w".equals(playerKey)) {
                sendBy = "b";
            }
            sendChatMessage(sendBy, message);
        } catch (Exception e) {

        }
    }

    /**
     * Uses chatSeq + 1 without advancing chatSeq; the chat listener advances it when the message
     * comes back.
     */
    void sendChatMessage(String sendBy, String msg) {
        MsgData msgData = new MsgData();
        msgData.setK(sendBy);
        msgData.setM(msg);
        msgData.setC(chatSeq + 1);
        dbRoot.child("games1").child(matchId).child("msg2").updateChildren(msgData.toMap());
    }

    /**
     * Waits until the fragment is added and visible, checking again every 500 ms, then shows the
     * searching view and starts the timeout.
     */
    private void onRoomJoinSearch() {

        try {
            if (isAdded() && getActivity() != null && isVisible()) {
                ChessActivity.getInstance().runOnUiThread(this::showSearchingAndWait);
            } else {
                if (mainHandler == null) return;
                mainHandler.postDelayed(this::onRoomJoinSearch, 500L);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "onRoomJoinSearch: " + e.getMessage());
        }
    }

    /**
     * Same wait loop as onRoomJoinSearch, but it leads to onRandomMatchReady, which also registers
     * the player for the time control.
     */
    private void onRandomSearch() {
        try {
            if (isAdded() && getActivity() != null && isVisible()) {
                ChessActivity.getInstance().runOnUiThread(this::onRandomMatchReady);
            } else {
                if (mainHandler == null) return;
                mainHandler.postDelayed(this::onRandomSearch, 500L);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "onRandomSearch: " + e.getMessage());
        }

    }

    private void onRandomMatchReady() {
        freshStart = true;
        showSearchingUI();
        restartTurnTimerIfTimed();
        viewModel.reset();
    }

    private void showSearchingAndWait() {
        freshStart = true;
        showSearchingUI();
        resetTimeout();
        viewModel.reset();
    }

    /**
     * With a time-control key, registers the player in that key's queue and starts the search
     * timeout. With an empty key it does neither.
     */
    private void restartTurnTimerIfTimed() {

        String key = getTimeControlKey(); // "min5" / "min10" key
        if (key == null || key.isEmpty()) return;

        recordMatchEntry(key);
        resetTimeout();
    }

    /**
     * Runs a chain of database calls: remove m2/<uid>, then remove <key>/<uid>, then write the
     * player's entry, then onMatchInsertResult. The profile values are read before the chain
     * starts.
     */
    private void recordMatchEntry(String matchTimerKey) {

        String myUid = (auth.getCurrentUser() != null) ? auth.getCurrentUser().getUid() : "";
        UserStatsFirestore ust = userSession.getUserStatsFirestore();
        MyUserFireStore userDto = userSession.getUserFirestore();

        if (!myUid.isEmpty()) {
            String name = userDto.getN();
            String photo = AppHelper.getAvatar(userDto);
            boolean veri = userDto.isV;
            float rating = ust.getEr();

            loadUserRecord(result ->
                    fetchRatingThenStore(matchTimerKey, myUid, name, photo, rating, veri, result));
        }

    }

    /**
     * Stops and shows the message if clearing the old match record failed.
     */
    private void fetchRatingThenStore(String matchTimerKey, String myUid, String name, String photo, float rating, boolean veri, String result) {
        if (!Objects.equals(result, "success")) {
            showMessage(result);
            return;
        }
        fetchNodeValue(matchTimerKey, myUid, result2 ->
                writeMatchRecord(name, photo, rating, veri, matchTimerKey, myUid, result2));
    }

    private void writeMatchRecord(String name, String photo,
                                  float rating, boolean veri, String matchTimerKey,
                                  String myUid, String result2) {
        if (Objects.equals(result2, "success")) {
            Map<String, Object> userLogData = buildUserMap(name, photo, rating, veri);
            dbRoot.child(matchTimerKey).child(myUid)
                    .updateChildren(userLogData, (error, ref) -> {
                        onMatchInsertResult(error, ref);
                    });
        } else {
            showMessage(result2);
        }

    }

    /**
     * The entry carries the name, avatar, rating, verification flag, bet entry and win values, and
     * a server timestamp.
     */
    private Map<String, Object> buildUserMap(String name, String photo,
                                             float rating, boolean veri) {
        Map<String, Object> userLogData = new HashMap<>();

        userLogData.put("name", name);
        userLogData.put("img", photo);
        userLogData.put("time", ServerValue.TIMESTAMP);
        userLogData.put("uer", rating);
        userLogData.put("avc", 159);
        userLogData.put("entry", getBetIntArg("betentrycoins"));
        userLogData.put("win", getBetIntArg("betwinvalueIndex"));
        userLogData.put("isVeri", veri);
        return userLogData;
    }

    /**
     * Returns 0 when there are no arguments. When arguments exist, the key must hold an integer
     * string, or Integer.parseInt throws.
     */
    private int getBetIntArg(String key) {
        Bundle args = getArguments();
        if (args == null) return 0;
        return Integer.parseInt(args.getString(key));
    }

    /**
     * After a successful write and before any board exists, starts the timeout, listens on
     * m2/<uid> for a match and shows the waiting dialog. A write error, or a board that already
     * exists, is only logged.
     */
    private void onMatchInsertResult(DatabaseError error, DatabaseReference ref) {
        if (error == null && boardFragment == null) {
            resetTimeout();
            listenOpponentStatus();
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().showProgressDialog(LoadingState.WAITING_FOR_OPPONENT);
            }

        } else {
            String msg = "MultiplayerTimer.insert.onFailure: Exception:" + (error != null ? error.getMessage() : "onlineChess!=null");
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", msg);
        }
    }

    private void removeOpponentListener() {
        if (playerStatusRef != null) {
            playerStatusRef.removeEventListener(matchFoundListener);
        }
    }

    /**
     * Removes the previous listener first, so only one listener watches m2/<uid> at a time.
     */
    public void listenOpponentStatus() {
        Log.i("ChessActivity", "onPlayerStatusListener opd0");
        removeOpponentListener();
        playerStatusRef = dbRoot
                .child("m2")
                .child(auth.getCurrentUser().getUid());
        playerStatusRef.addValueEventListener(matchFoundListener);
    }

    /**
     * Adds the searching view only when neither a board nor a searching view exists.
     */
    private void showSearchingUI() {
        if (boardFragment != null) return;
        if (searchingFragment == null) {
            try {
                searchingFragment = new GameResultView();
                getChildFragmentManager().beginTransaction()
                        .replace(container.getId(), searchingFragment)
                        .commit();
            } catch (Exception e) {
                ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "showSearchingUI: " + e.getMessage());
            }
        }

    }

    /**
     * The timeout is cancelled, and matchAlreadyFound set, only if a searching view is showing.
     */
    private void onMatchFound(OPD opd) {
        removeDeniedListener();
        if (searchingFragment != null) {
            matchAlreadyFound = true;
            searchingFragment.showOpponent(opd);
            mainHandler.removeCallbacks(timeoutRunnable);
        }
    }

    private void removeDrawListener() {
        if (drawRef != null && matchId != null && !matchId.isEmpty()) {
            drawRef.removeEventListener(drawListener);
        }
    }

    private void removeUsersListener() {
        if (usersRef != null && matchId != null && !matchId.isEmpty()) {
            usersRef.removeEventListener(usersListener);
        }
    }

    private void removePromoteListener() {
        if (promoteRef != null && matchId != null && !matchId.isEmpty()) {
            promoteRef.removeEventListener(promoteListener);
        }
    }

    private void removeMoveListener() {
        if (moveRef != null && matchId != null && !matchId.isEmpty()) {
            moveRef.removeEventListener(moveListener);
        }
    }

    private void removeChatListener() {
        if (chatRef != null && matchId != null && !matchId.isEmpty()) {
            chatRef.removeEventListener(chatListener);
        }
    }

    private void removeResultListener() {
        if (resultRef != null && matchId != null && !matchId.isEmpty()) {
            resultRef.removeEventListener(resultListener);
        }
    }

    private void removeMoveFtListener() {
        if (moveFtRef != null && matchId != null && !matchId.isEmpty()) {
            moveFtRef.removeEventListener(moveFtListener);
        }
    }

    /**
     * The winner is the side opposite the one whose time ran out. Returns true when the opponent
     * timed out and false when this player did.
     */
    private boolean handleTimeUp(String timeUpKey, boolean isBonusEnabled) {
        Log.i("MultiplaFragntViaTimer", "onTimeUp: timeUpKey:" + timeUpKey);
        String wBlack = "w";
        if (timeUpKey.equals("w")) {
            wBlack = "b";
        }
        if (timeUpKey.equals(playerKey)) {
            showEndOfGame(wBlack, false,
                    getStringOrEmpty(R.string.your_time_up, getActivity()), isBonusEnabled);
            return false;
        }
        showEndOfGame(wBlack, true,
                getStringOrEmpty(R.string.opponent_run_timeout, getActivity()), isBonusEnabled);
        return true;
    }

    /**
     * IS_MIN5 takes precedence over IS_MIN10, and an empty string means no timed search.
     */
    private String getTimeControlKey() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.getBoolean("IS_MIN5", false)) {
                return "min5";
            }
            if (arguments.getBoolean("IS_MIN10", false)) {
                return "min10";
            }
        }
        return "";
    }

    /**
     * Reads the mode from the arguments. Mode 1 shows an interstitial first unless one was already
     * shown, and mode 3 only listens for a match record. Missing or invalid arguments are logged.
     */
    private void setupFromArguments() {

        Log.i("ChessActivity", "MultiplayerFragmentViaTimer<===>showPrivateMode");
        try {
            rematching = false;
            String game_type;
            game_type = getArguments().getString("gameTypeMode");
            gameMode = Integer.parseInt(game_type);
            if (gameMode == 1) {
                privateMode = true;
                if (!randomSearchFound) {
                    InterstitialAdsHelper.getInstance().showOnlineGameOverInterstitial(getActivity(), this::setRandomSearchFound);
                } else {
                    onRandomSearch();
                }
            } else if (gameMode == 3) {
                listenOpponentStatus();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "Timer.showPrivateMode: Exception:" + e.getMessage());
        }

    }

    private void setRandomSearchFound(Boolean randomSearchFound) {
        this.randomSearchFound = randomSearchFound;
        onRandomSearch();
    }

    /**
     * Queues a time-up message with what value 10 and a bundle holding the turn count, match id,
     * delay and side. It does nothing before timerHandler is created in onViewCreated.
     */
    private void scheduleTurnTimer(long timerMs, String currentuiserinbudlekkk, int changeTurn) {
        Log.i("MultiplaFragntViaTimer", "setTurnTimer: time:" + timerMs);
        if (timerHandler == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("ctturnhghchangeturn", changeTurn);
        bundle.putString("matchkeykeykeykey", matchId);
        bundle.putLong("timekeykeykey", timerMs);
        bundle.putString("currentuiserinbudlekkk", currentuiserinbudlekkk);
        Message msg = timerHandler.obtainMessage(10);  // MSG_TIME_UP
        msg.what = 10;  // MSG_TIME_UP
        msg.setData(bundle);
        if (timerHandler != null) {
            timerHandler.sendMessageDelayed(msg, timerMs);
        }

    }

    /**
     * Cancels any old timer, then attaches every match listener; each attach method removes its
     * earlier listener first.
     */
    private void setMatchNodeListener() {
        if (matchId != null && !matchId.isEmpty()) {
            Log.d("MultiplaFragntViaTimer", "setMatchNodeListener: gameId:" + matchId);
            cancelTurnTimer();
            // Attach move ft listener
            attachMoveFtListener();

            // Attach move listener
            attachMoveListener();

            // Attach chat listener
            attachChatListener();

            // Attach promote listener
            attachPromoteListener();

            // Attach result listener
            attachResultListener();

            // Attach draw listener
            attachDrawListener();
        }
    }

    private void attachDrawListener() {
        removeDrawListener();
        if (matchId != null && !matchId.isEmpty()) {
            drawRef = dbRoot.child("games1").child(matchId).child("dnk");
            // The chat, promotion, result and draw nodes are not kept in the local cache, while
            // "ft" and "mc" are.
            drawRef.keepSynced(false);
            drawRef.addValueEventListener(drawListener);
        }
    }

    private void attachResultListener() {
        removeResultListener();
        if (matchId != null && !matchId.isEmpty()) {
            resultRef = dbRoot.child("games1").child(matchId).child("rs");
            resultRef.keepSynced(false);
            resultRef.addValueEventListener(resultListener);
        }
    }

    private void attachPromoteListener() {
        removePromoteListener();
        if (matchId != null && !matchId.isEmpty()) {
            promoteRef = dbRoot.child("games1").child(matchId).child("prc");
            promoteRef.keepSynced(false);
            promoteRef.addValueEventListener(promoteListener);
        }
    }

    private void attachChatListener() {
        removeChatListener();
        if (matchId != null && !matchId.isEmpty()) {
            chatRef = dbRoot.child("games1").child(matchId).child("msg2");
            chatRef.keepSynced(false);
            chatRef.addValueEventListener(chatListener);
        }
    }

    private void attachMoveFtListener() {
        removeMoveFtListener();
        if (matchId != null && !matchId.isEmpty()) {
            moveFtRef = dbRoot.child("games1").child(matchId).child("ft");
            // keepSynced(true) keeps "ft" in the local cache even between listener callbacks.
            moveFtRef.keepSynced(true);
            moveFtRef.addValueEventListener(moveFtListener);
        }
    }

    private void attachMoveListener() {
        removeMoveListener();
        if (matchId != null && !matchId.isEmpty()) {
            moveRef = dbRoot.child("games1").child(matchId).child("mc");
            // keepSynced(true) keeps "mc" in the local cache even between listener callbacks.
            moveRef.keepSynced(true);
            moveRef.addValueEventListener(moveListener);
        }
    }

    private void handleGameOverDialog(boolean isDraw, boolean isWin, String myUId, String resultText, boolean isBonusEnabled) {
        showResultDialog(isDraw, isWin, myUId, resultText, isBonusEnabled);
    }

    /**
     * Builds the result dialog. A draw shows the given text. A win plays the win sound and shows
     * the win amount with US digit grouping, so 12500 appears as "12,500". A loss shows the entry
     * amount.
     */
    private void showResultDialog(boolean isDraw, boolean isWin, String myUId, String resultText, boolean isBonusEnabled) {
        if (getContext() == null || getActivity() == null || !isAdded()) return;

        dismissDialog();

        if (isDraw) {
            currentDialog = new DrawDialog(getActivity());
            ((DrawDialog) currentDialog).setDrawMessage(resultText);
        } else {
            if (isWin) {
                SoundPlayer.getInstance().playWin();

                currentDialog = new GameOverDialog(getActivity());
                int winValue = (int) matchData.getW();
                String formattedResultValue = NumberFormat.getNumberInstance(Locale.US).format(winValue);
                currentDialog.setSubtitle(formattedResultValue);
            } else {
                currentDialog = new LoseDialog(getActivity());
                int resultValue = (int) matchData.getE();
                String formattedResultValue = NumberFormat.getNumberInstance(Locale.US).format(resultValue);
                currentDialog.setSubtitle(formattedResultValue);
            }

            currentDialog.setMessage(resultText);
            // The headline is the value passed as myUId, which showEndOfGame fills with a display
            // name.
            currentDialog.setHeadline(myUId);
        }

        currentDialog.setDismissable(true);
        currentDialog.setHideTitle(true);
        currentDialog.setListener(new BaseDialog.ButtonListener() {
            @Override
            public void onPrimaryClick(View v) {
                currentDialog.dismiss();
                if (getContext() != null && isAdded() && boardFragment != null) {
                    boardFragment.showBoardOnlyLayout();
                }
            }

            @Override
            public void onTertiaryClick(View v) {
                cancelDialogTimer();
                dismissDialog();
                if (getContext() != null && isAdded()) {
                    showGameOverNow();
                }
            }

            @Override
            public void onDismissAction(View v) {
                dismissDialog();
                cancelDialogTimer();
            }

            @Override
            public void onExtraClick(View v) {
                dismissDialog();
                cancelDialogTimer();
                showRematchDialog();
            }

            @Override
            public void onSecondaryClick(View v) {
                Log.d("MultiplaFragntViaTimer", "showPuzzleSolutionButtonClick: ");
            }

            @Override
            public void onBackKey(int keyCode) {
                dialogShown = true;
            }
        });
        currentDialog.setCloseable(true);
        dialogShown = true;

        // Shows the dialog now if an interstitial was already shown; otherwise an interstitial
        // runs first and setGameOverResult shows the dialog.
        if (randomSearchFound) {
            try {
                currentDialog.show();
            } catch (Exception e) {
                ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "if showGameOverDialog: " + e.getMessage());
            }
        } else {
            InterstitialAdsHelper.getInstance().showOnlineGameOverInterstitial(getActivity(), this::setGameOverResult);
        }
        // Clearing the board's session stops board callbacks from writing to the match nodes once
        // the result dialog exists.
        if (boardFragment != null) {
            boardFragment.setGameSession(null);
        }
    }

    /**
     * Marks the dialog as shown even while dismissing it, so a back press or onResume can bring it
     * back.
     */
    private void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            dialogShown = true;
            currentDialog.dismiss();
        }
    }

    /**
     * Clears the flag so back presses return to the leave-game confirmation.
     */
    private void cancelDialogTimer() {
        dialogShown = false;
    }

    private void setGameOverResult(Boolean gameOver) {
        this.gameOver = gameOver;
        showCurrentDialog();
    }

    /**
     * Checks again every 500 ms while the fragment has no activity. If the activity is finishing
     * or destroyed, the dialog is not shown.
     */
    private void showCurrentDialog() {
        try {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                getActivity().runOnUiThread(() -> currentDialog.show());
            } else if (getActivity() == null) {
                mainHandler.postDelayed(this::showCurrentDialog, 500L);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "else showGameOverDialog: " + e.getMessage());
        }
    }

    /**
     * Removes every listener. If the board's game is still running, this player resigns and
     * presence is released. It then leaves the screen.
     */
    private void showGameOverNow() {
        removeAllRealTimeListeners();
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().dismissProgressDialog();
        }
        if (boardFragment != null && !boardFragment.isGameOver()) {
            boardFragment.onResignClick();
            boardFragment.pauseTimer();
            removeAllGameListeners();
            removeConnectionListener();
            releasePresence();
        }
        showBackScreen();
    }

    /**
     * Flag 1 is POP_BACK_STACK_INCLUSIVE, so the "privater" entry, when present, and the
     * "onlchess" entry are popped along with everything above them.
     */
    private void showBackScreen() {
        try {
            FragmentActivity activity = getActivity();
            if (activity != null && getContext() != null && isAdded() && !activity.isFinishing()) {
                prepareExit();
                boolean hasPrivateRoom = false;
                for (int i = 0; i < activity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    if (Objects.equals(activity.getSupportFragmentManager().getBackStackEntryAt(i).getName(), "privater")) {
                        hasPrivateRoom = true;
                        break;
                    }
                }
                if (hasPrivateRoom) {
                    activity.getSupportFragmentManager().popBackStack("privater", 1);
                }
                activity.getSupportFragmentManager().popBackStack("onlchess", 1);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "showBackScreen.MultiplayerFragmentViaTimer:" + e.getMessage());
        }
    }

    private void prepareExit() {
    }

    /**
     * Requests an interstitial only when none has been shown for the game or the search and
     * cleanup has not run.
     */
    private void showGameOverInterstitial() {
        Log.d("MultiplaFragntViaTimer", "showGameOverInterstitial: ");
        boolean ok = gameOver || randomSearchFound;
        if (ChessActivity.getInstance() != null && !ok && !cleanedUp) {
            ChessActivity.getInstance().runOnUiThread(this::refreshGameOver);
        }
    }

    /**
     * Removes everything in removeAllGameListeners plus the connection and m2 listeners, and
     * registers presence removal. Exceptions are logged.
     */
    private void removeAllRealTimeListeners() {
        try {
            removeAllGameListeners();
            removeConnectionListener();
            removeResultListener();
            removeOpponentListener();
            releasePresence();
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "Multi.removeAllRealTimeListeners: " + e.getMessage());
        }
    }

    /**
     * Leaves the connection and m2 listeners in place, so a disconnect can still pick the match up
     * again on reconnect.
     */
    private void removeAllGameListeners() {
        removeMoveFtListener();
        removeMoveListener();
        removeChatListener();
        removeUsersListener();
        removePromoteListener();
        removeResultListener();
        removeDrawListener();
        cancelTurnTimer();
    }

    private void listenConnectionState() {
        removeConnectionListener();
        // ".info/connected" is the database client's own connection state, not data stored on the
        // server.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(connectionListener);
    }

    private void refreshDbRoot() {
        dbRoot = ServerHelper.getInstance().getDatabaseReference();
    }

    private void deleteMatchRequest() {
        try {
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().updateMatchDeleteRequest(playerKey, matchId);
            }
        } catch (Exception e) {
            Log.i("MultiplaFragntViaTimer", "updateMatchDeleteRequest(): exception::" + e.getMessage());
        }
    }

    /**
     * Score = resultBonus + 10 per win + 3 per loss + 5 per draw. For example, bonus 5000 with 12
     * wins, 4 losses and 2 draws gives 5142.
     */
    private void updateLeaderboard() {
        if (getContext() == null || getActivity() == null || !isAdded())
            return;
        String rankChampionKey = getString(R.string.leaderboard_chess_king);
        UserStatsFirestore stats = userSession.getUserStatsFirestore();
        int score = resultBonus + stats.getW() * 10 + stats.getL() * 3 + stats.getD() * 5;
        Log.i("MultiplaFragntViaTimer", "updateleaderboard:" + rankChampionKey + " score:" + score);
        ((ChessActivity) getActivity()).submitLeaderboardScore(score, rankChampionKey);
    }

    /**
     * Builds eight digits: four random digits followed by the current milliseconds modulo 10000,
     * zero-padded. For example, random digits 0719 and a time ending in 3042 give "07193042".
     */
    private String generateMatchId() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 4; i++) {
            sb.append(random.nextInt(10));
        }
        long timestampPart = Calendar.getInstance().getTimeInMillis() % 10000L;
        return sb.append(String.format(Locale.ENGLISH, "%04d", timestampPart)).toString().trim();
    }

    /**
     * Adds only the changed fields t1 to t8 as multi-path "d/tN" keys; t9 is always written.
     */
    private void putTokenChanges(TokenData oldData, TokenData newData, Map<String, Object> map) {
        if (!TokenData.isEqual(oldData.getT1(), newData.getT1())) {
            map.put("d/t1", newData.getT1());
        }
        if (!TokenData.isEqual(oldData.getT2(), newData.getT2())) {
            map.put("d/t2", newData.getT2());
        }
        if (!TokenData.isEqual(oldData.getT3(), newData.getT3())) {
            map.put("d/t3", newData.getT3());
        }
        if (!TokenData.isEqual(oldData.getT4(), newData.getT4())) {
            map.put("d/t4", newData.getT4());
        }
        if (!TokenData.isEqual(oldData.getT5(), newData.getT5())) {
            map.put("d/t5", newData.getT5());
        }
        if (!TokenData.isEqual(oldData.getT6(), newData.getT6())) {
            map.put("d/t6", newData.getT6());
        }
        if (!TokenData.isEqual(oldData.getT7(), newData.getT7())) {
            map.put("d/t7", newData.getT7());
        }
        if (!TokenData.isEqual(oldData.getT8(), newData.getT8())) {
            map.put("d/t8", newData.getT8());
        }
        map.put("d/t9", newData.getT9());
    }

    /**
     * Handles a result. Every call pauses the board. A code of 0 or more also removes listeners,
     * removes m2/<uid>, works out whether this player won, ends the board and, if not yet
     * recorded, updates stats, the delete request and the leaderboard. Every non-null result also
     * updates the match status.
     */
    private void onResultReceived(ResultData resultDataRec, boolean isForMe) {
        try {
            Log.i("MultiplaFragntViaTimer", "onResultDataReceived");
            if (resultDataRec != null) {
                resultSeq = resultDataRec.getC();
                if (boardFragment != null)
                    boardFragment.pauseTimer();

                int resultCode = resultDataRec.getI();
                // This local variable holds the result's side key and hides the field;
                // this.playerKey is this player's own side.
                String playerKey = resultDataRec.getK();
                if (resultCode >= 0) {
                    removeAllRealTimeListeners();
                    loadUserRecord(null);
                    boolean isYesBetWon = false;
                    // Code 4 is a player leaving, 0 checkmate, 1 the draw dialog and 2 a timeout.
                    // For code 0, a key equal to this player's side counts as a win, and code 1
                    // leaves isYesBetWon false.
                    if (resultCode == 4) {
                        resultBonus = 200;
                        isYesBetWon = handleOpponentLeft(playerKey, isForMe);

                    } else if (resultCode == 0) {
                        resultBonus = 5000;

                        if (boardFragment != null) {
                            boardFragment.showCheckmate(playerKey, isForMe);
                        }

                        isYesBetWon = Objects.equals(playerKey, this.playerKey);

                    } else if (resultCode == 1) {
                        resultBonus = 3500;
                        scheduleTimeUpDialog(playerKey, isForMe);

                    } else if (resultCode == 2) {
                        resultBonus = 2000;
                        isYesBetWon = handleTimeUp(playerKey, isForMe);
                    }
                    if (boardFragment != null) {
                        boardFragment.setGameOver(true);
                        boardFragment.pauseTimer();
                    }
                    if (!isForMe) {
                        updateMatchStats(resultCode, isYesBetWon, matchData.getE());
                        deleteMatchRequest();

                        updateLeaderboard();
                        // Recording the match id here makes later result snapshots, and a later
                        // back-press confirmation, skip stats and rating.
                        userSession.setCurrentResultGameId(matchId);
                    }
                    serverLogInHelper.updatePendingStatsToFirestore(serverLogInHelper.getAuth().getUid());
                }
                ChessActivity.getInstance().updateMatchStatus(matchId, "Completed", resultCode);
            }

        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "online result exception::" + e.getMessage());
        }
    }

    /**
     * A draw (code 1) refunds the entry coins and counts a draw. A win counts toward the temp win
     * count (every third win adds 1 to s) and adds the win amount. A loss only counts a loss.
     * Non-draws also update the rating, negative o-fields are filled from their totals, and it
     * returns {w, l}.
     */
    private int[] updateMatchStats(int resultCode, boolean isYesBetWon, long entryCoins) {
        UserStatsFirestore userStatsFirestore = userSession.getUserStatsFirestore();
        boolean isDraw = Objects.equals(resultCode, 1);
        int matchType = getMatchType();
        if (isDraw) {
            if (Objects.equals(matchType, 2)) {
                userStatsFirestore.setM5d(userStatsFirestore.getM5d() + 1);
            } else if (Objects.equals(matchType, 3)) {
                userStatsFirestore.setM10d(userStatsFirestore.getM10d() + 1);
            }
            userStatsFirestore.setTc(userStatsFirestore.getTc() + entryCoins);
        } else if (isYesBetWon) {
            int matchCount = userSession.getTempWinCount() + 1;
            if (matchCount % 3 == 0) {
                userStatsFirestore.setS(userStatsFirestore.getS() + 1);
            }
            userSession.setTempWinCount(matchCount);
            if (Objects.equals(matchType, 2)) {
                userStatsFirestore.setM5w(userStatsFirestore.getM5w() + 1);
            } else if (Objects.equals(matchType, 3)) {
                userStatsFirestore.setM10w(userStatsFirestore.getM10w() + 1);
            }
            userStatsFirestore.setTc(userStatsFirestore.getTc() + matchData.getW());
            // Checks the win total w as it currently stands in the stored stats; this method does
            // not increment it.
            if (userStatsFirestore.getW() % 2 == 0) {
                if (host != null) {
                    host.onWinRecorded();
                }
            }
        } else if (Objects.equals(matchType, 2)) {
            userStatsFirestore.setM5l(userStatsFirestore.getM5l() + 1);
        } else if (Objects.equals(matchType, 3)) {
            userStatsFirestore.setM10l(userStatsFirestore.getM10l() + 1);
        }
        if (!isDraw) {
            userStatsFirestore = updateEloRating(userStatsFirestore, isYesBetWon);
        }
        if (userStatsFirestore.getOt() < 0) {
            userStatsFirestore.setOt(userStatsFirestore.getT());
        }
        if (userStatsFirestore.getOw() < 0) {
            userStatsFirestore.setOw(userStatsFirestore.getW());
        }
        if (userStatsFirestore.getOl() < 0) {
            userStatsFirestore.setOl(userStatsFirestore.getL());
        }
        if (userStatsFirestore.getOd() < 0) {
            userStatsFirestore.setOd(userStatsFirestore.getD());
        }
        serverLogInHelper.updateUserStatsLocally(userStatsFirestore);
        ErrorReporter.getInstance().logInfo("MultiplaFragntViaTimer", "setWinStatisticsAndCoin: " + userStatsFirestore.toString());

        return new int[]{userStatsFirestore.getW(), userStatsFirestore.getL()};
    }

    /**
     * Applies an Elo update with factor 16 against the opponent rating, or 100 when there is no
     * match record, and stores the new rating on the same stats object.
     */
    private UserStatsFirestore updateEloRating(UserStatsFirestore userStatsFirestore, boolean isYesBetWon) {
        Log.d("MultiplaFragntViaTimer", "calculateEloRating: " + isYesBetWon);

        float ownerRate = userStatsFirestore.getEr();
        float opponentRating = matchData != null ? matchData.getOpr() : 100.0F;
        float newRate = EloRating.calculateNewRating(ownerRate, opponentRating, 16, isYesBetWon);
        userStatsFirestore.setEr(newRate);
        return userStatsFirestore;
    }

    /**
     * Sets the background on this view and passes the bitmap to the searching view.
     */
    public void applyBackground(Bitmap bitmap) {
        View view = getView();
        if (view != null) {
            View background = view.findViewById(R.id.privateMainBgConatiner);
            if (background != null) {
                background.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
        if (searchingFragment != null) {
            searchingFragment.setBackgroundBitmap(bitmap);
        }
    }

    /**
     * Builds the path from the boards directory plus the theme file name; errors are logged.
     */
    public void resetBackground(String fileName) {
        try {
            applyBackground(BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + fileName));
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "resetBackground: Exception:" + e.getMessage());
        }
    }

    /**
     * Ignored while searching. Without a context it only removes game listeners. With a result
     * dialog marked as shown, it reopens that dialog; otherwise it asks for confirmation before
     * leaving.
     */
    public void onBackPressed() {
        Log.d("MultiplaFragntViaTimer", "onBackPressed: called()");
        if (searchingFragment != null) return;
        if (getContext() == null) {
            removeAllGameListeners();
            return;
        }
        if (dialogShown) {
            if (currentDialog != null) {
                currentDialog.show();
            }
        } else if (host != null) {
            host.showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    try {
                        // If no result was recorded for this match, leaving counts as a rating
                        // loss, the match is marked as recorded, and m2/<uid> is removed.
                        if (!Objects.equals(userSession.getCurrentResultGameId(), matchId)) {
                            Log.d("MultiplaFragntViaTimer", "onBackPressYes: rating updated");
                            UserStatsFirestore userStatsFirestore = userSession.getUserStatsFirestore();
                            UserStatsFirestore updatedStats = updateEloRating(userStatsFirestore, false);
                            serverLogInHelper.updateUserStatsLocally(updatedStats);
                            userSession.setCurrentResultGameId(matchId);
                            loadUserRecord(null);
                        } else {
                            Log.d("MultiplaFragntViaTimer", "onBackPressYes: rating not updated");
                        }
                        if (getActivity() != null && isAdded()) {
                            prepareExit();
                            showGameOverNow();
                            showGameOverInterstitial();
                        }
                    } catch (Exception e) {
                        ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", e.getMessage());
                    }
                }

                @Override
                public void onCancel() {
                }
            }, R.string.areyousuretogoback);
        }
    }

    /**
     * Full teardown: resets turnCount, clears all main-handler callbacks, removes listeners,
     * dismisses the dialog, destroys the board, leaves the screen, sends the delete request and
     * closes the progress dialog. Exceptions are logged.
     */
    public void onDestroyDummy() {
        try {
            Log.i("ChessActivity", "MultiplayerFragmentViaTimer<===>onDestroy");
            turnCount = 0;
            mainHandler.removeCallbacksAndMessages(null);
            removeDeniedListener();
            removeAllRealTimeListeners();
            dismissDialog();
            destroyBoard();
            showGameOverNow();
            deleteMatchRequest();
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().dismissProgressDialog();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("MultiplaFragntViaTimer", "MultiplayerFragmentTimer.onDestroyDummy: " + e.getMessage());
        }
    }

    /**
     * The context must implement GameActivityCallbacks and the activity must be a ChessActivity.
     * Injection here supplies factory and emojiManager before onCreate needs them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (GameActivityCallbacks) context;
        ((MyApp) ((ChessActivity) getActivity()).getApplication()).getAppComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        viewModel = new ViewModelProvider(this, factory).get(MatchViewModel.class);
        opponentLiveData = new MutableLiveData<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.privateroom, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().logScreenView("MultiplayerFragmentViaTimer", MultiplayerFragment2.class.getName());
        }
        opponentLiveData = new MutableLiveData<>();
        InterstitialAdsHelper.getInstance().loadInterstitial();
        ThemeFiles themeFiles = SettingsDialog.currentBoardTheme();
        resetBackground(ChessActivity.isDarkTheme ? themeFiles.getBoardFile() : themeFiles.getSquareFile());
        viewModel.reset();
        friendsModeLayout = (LinearLayout) view.findViewById(R.id.onFriendsMode);
        roomCreateLayout = (LinearLayout) view.findViewById(R.id.onRoomCreateClik);
        joinRoomLayout = (LinearLayout) view.findViewById(R.id.onJoinRoomClick);
        // 4 is View.INVISIBLE and 0 is View.VISIBLE.
        joinRoomLayout.setVisibility(4);
        roomCreateLayout.setVisibility(4);
        friendsModeLayout.setVisibility(4);
        exitButton = (ImageView) view.findViewById(R.id.exitButton_multiplayerFragment);
        exitButton.setVisibility(0);
        exitButton.setOnClickListener(this::onExitClick);
        auth = ServerHelper.getInstance().getAuth();
        dbRoot = ServerHelper.getInstance().getDatabaseReference();
        container = (FrameLayout) view.findViewById(R.id.frag_container);
        // Created on the main thread, so the no-argument Handler constructor binds the turn timer
        // to the main looper.
        timerHandler = new TurnTimerHandler(this);
        matchStarted = true;
        matchEnded = false;
        // The search is set up only on first creation; a recreated fragment with saved state does
        // not start a new search.
        if (bundle == null) {
            freshStart = true;
            rematchMatchId = null;
            rematching = false;
            setupFromArguments();
            connected = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Flag 128 is FLAG_KEEP_SCREEN_ON, which keeps the screen on during the match; onStop
            // clears it.
            getActivity().getWindow().addFlags(128);
        }
        if (boardFragment != null && boardFragment.isAdded()) {
            boardFragment.onResume();
        }
        if (dialogShown && currentDialog != null) {
            currentDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("MultiplaFragntViaTimer", "MultiplayerFragmentViaTimer<===>onPause");
        if (boardFragment != null && boardFragment.isAdded()) {
            boardFragment.onPause();
        }
        dismissDialog();
    }

    @Override
    public void onStop() {
        Log.i("MultiplaFragntViaTimer", "MultiplayerFragmentViaTimer<===>onStop");
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(128);
        }
        dismissDialog();
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().dismissProgressDialog();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        onDestroyDummy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
