/*
 * Runs one tournament chess match over Firebase Realtime Database. It first watches the user's
 * "m2" node for a matched opponent record, then places an OnlineChessFragment board in the layout
 * and attaches value listeners to the match's children under "tourgames/<gameId>": moves "mc",
 * fast-track "ft", messages "msg2", promotions "prc", results "rs" and draws "dnk". The board
 * calls back through the RecentStore object to write moves, messages, draw requests and results to
 * those same nodes, and each write carries a counter one above the last value seen. A Handler turn
 * timer, keyed by the move count, runs a transaction that marks the side to move as skipped and
 * then writes a time-up result. A result removes the listeners; tournament details from the host
 * activity then decide the win or lose dialog, which may follow an interstitial ad.
 */
package multiplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import callbacks.ActionCallback;
import app.chess.ui.ChessActivity;
import app.chess.ui.ConfirmCallback;
import app.core.AnimatedEmojiManager;
import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.LoadingState;
import app.core.MemoryCache;
import app.core.ServerHelper;
import app.core.ServerLogInHelper;
import app.core.ServerTimeSyncer;
import app.core.ThemeFiles;
import app.store.RecentStore;
import app.viewmodel.ProfileViewModel;
import app.viewmodel.ViewModelFactory;

import ads.InterstitialAdsHelper;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import dialogs.EmojiPickerDialog;
import dialogs.MessageDialogHelper;
import dialogs.ProfileStatsDialog;
import dialogs.SettingsDialog;
import dialogs.TournamentWinnerDialog;
import dialogs.WinLoseDialog;

import friends.ui.PrefsManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import model.l.TournamentDetails;
import model.l.UserRecentInfo;
import model.l.UserStatsFirestore;
import model.o.DrawRequest;
import model.o.MatchPlayingLocalStatus;
import model.o.MoveFTData;
import model.o.MoveOl;
import model.o.MsgData;
import model.o.OPD;
import model.o.PromoteData;
import model.o.ResultData;
import model.o.TokenData;

/**
 * Fragment state is shared by the Firebase listeners, the Runnables and the board callbacks below.
 * Most of it is read and written on the main thread through handlers, and it is only reset in the
 * few places that assign it directly.
 */
public class MultiplayerTournamentFragment extends BaseFragment {
    /**
     * Key of the current match under "tourgames", taken from getMk() of the matched opponent
     * record. Every set and remove helper checks that it is non-empty, so no listener is attached
     * or removed before a match exists.
     */
    private String gameId;
    private boolean isRated;
    private ProfileViewModel viewModel;
    private LinearLayout friendsModeLayout, createRoomLayout, joinRoomLayout;
    /**
     * Created in onViewCreated. Until then setTurnTimer and removeTurnTimer do nothing.
     */
    private TurnHandler turnHandler;
    private boolean isPrivateMode;
    private OnlineChessFragment gameFragment;
    private GameResultView gameResultView;
    /**
     * Copy of the latest "mc" value. renameEntry reads its token data, hasPending and isLoading
     * read its side to move, and the timeout Runnable reads its stamp.
     */
    private MoveOl currentMove;
    /**
     * Matched opponent record from "m2". The name, photo, rating and computer flags used
     * throughout come from it, so callers that dereference it need a match first.
     */
    private OPD opponentData;
    private TournamentDetails tournamentDetails;
    private boolean isFinished;
    private boolean isStarted;
    private FirebaseAuth auth;
    private FrameLayout fragContainer;
    private GameActivityCallbacks hostActivity;
    private ProfileStatsDialog statsDialog;
    private WinLoseDialog gameOverDialog;
    private DatabaseReference dbRoot;
    private MoveOl lastMove;

    private Query resultRef, moveNodeRef;
    private Query promoteRef, drawRef, msgRef;
    private DatabaseReference connectedRef;
    private Query playerListRef;
    private Query playerStatusRef;
    private Query fastTrackRef;
    /**
     * True only on a fresh creation. It is handed once to the board's processMoveData and cleared
     * after the first processed move.
     */
    private boolean isFirstLaunch = false;
    private boolean isWaiting = false;
    private MutableLiveData<String> pendingValues = new MutableLiveData<>();
    /**
     * Move count of the last processed move, -1 before any. Outgoing writes use turnCount + 1. A
     * turn timer fires its transaction only while this still equals the count it was armed with.
     */
    private int turnCount = -1;
    private boolean isGameOver = false;
    ViewModelFactory viewModelFactory;
    AnimatedEmojiManager emojiHelper;
    ImageView exitButton;
    TournamentWinnerDialog winnerDialog;
    /**
     * Set once an opponent is shown in the result view. startGameRunnable then stops cancelling
     * the request.
     */
    private boolean isTerminated = false;
    /**
     * Key under "D" that deniedListener watches. While it is null, removeDeniedRequestListener
     * does nothing.
     */
    private String requestKey = null;

    /**
     * Handler that delivers turn timeouts. It holds the fragment through a WeakReference, so a
     * delayed message still waiting in the queue does not keep the fragment strongly reachable,
     * and a cleared reference drops the message.
     */
    private static class TurnHandler extends Handler {
        private final WeakReference<MultiplayerTournamentFragment> activityRef;

        public TurnHandler(MultiplayerTournamentFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Checks the attachment state again, because the fragment can detach between handleMessage
         * posting this call and the UI thread running it.
         */
        private static void handleTurnTimeout(MultiplayerTournamentFragment fragment, Bundle bundle) {
            if (fragment != null && fragment.getActivity() != null && fragment.getContext() != null && fragment.isAdded()) {
                fragment.onTurnTimerFired(bundle);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            final MultiplayerTournamentFragment fragment = activityRef.get();
            final Bundle bundle = msg.getData();
            if (fragment != null && fragment.getActivity() != null && fragment.getContext() != null && fragment.isAdded()) {
                // The timeout work is moved onto the activity's UI thread, where the board and the
                // other fragment state are touched.
                fragment.getActivity().runOnUiThread(() -> handleTurnTimeout(fragment, bundle));
            }
        }
    }

    /**
     * Watches "m2/<uid>". Only a record with a non-null getMk() and getMt() equal to 1 counts as a
     * match. It becomes gameId, its getPk() becomes myColor, and both are stored in userSession
     * with a month and year node key. The match then starts after 400 ms in private mode or 500 ms
     * otherwise.
     */
    private final ValueEventListener playerStatusListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            try {
                if (snapshot.getValue() != null) {
                    if (opponentData != null) Log.i("MultiprFragTournament", "opd2");
                    else Log.i("MultiprFragTournament", "opd1");
                    OPD opd = snapshot.getValue(OPD.class);
                    if (opd != null && opd.getMk() != null && opd.getMt() == 1) {
                        // onPlayerMatched reads only the new record. It runs before the fields
                        // below are replaced.
                        onPlayerMatched(opd);
                        opponentData = opd;
                        gameId = opd.getMk();
                        myColor = opd.getPk();
                        userSession.setCurrentGameId(gameId);
                        userSession.setCurrentPlayerKey(myColor);
                        // The key is the server time formatted as a two-digit month and a
                        // two-digit year joined by an underscore.
                        String monthYearKey = getMonthYearKey();
                        userSession.setCurrentMatchPlayingNode(monthYearKey);
                        if (isPrivateMode) startMatchOnUiThread(400);
                        else {
                            startMatchOnUiThread(500);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including a failed deserialisation of the record, is only logged,
                // and the match does not start.
                String message = "onPlayerMatchedListener.onDataChange: exp:" + e.getMessage();
                ErrorReporter.getInstance().logError("MultiprFragTournament", message);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.d("MultiprFragTournament", "onCancelled: ");
        }
    };
    private String myColor = "";
    private boolean isPendingMove = false;
    private boolean wasDisconnected = false;
    /**
     * Watches ".info/connected", the Firebase path that reports the client's connection state. On
     * every change the board's setComputerTurn receives the new state. A lost connection tears
     * down the match listeners, shows the waiting-for-internet dialog, re-arms the "m2" listener
     * and resets turnCount to 0.
     */
    private final ValueEventListener connectionListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            boolean connected = snapshot.getValue(Boolean.class);
            Log.i("ChessActivity", "connection:::" + connected);
            if (gameFragment != null) {
                gameFragment.setComputerTurn(connected);
            }
            isConnected = connected;
            if (!connected) {
                wasDisconnected = true;
                removeMatchListeners();
                if (ChessActivity.getInstance() != null)
                    ChessActivity.getInstance().showProgressDialog(LoadingState.WAITING_INTERNET_CONNECTION);
                // When "m2" reports the match record again after reconnecting,
                // playerStatusListener calls startMatch, and startListening attaches every match
                // listener again.
                setPlayerStatusListener();
                // Resetting the count to 0 makes turn timers armed before the disconnect stop
                // matching turnCount, so onTurnTimerFired ignores them.
                turnCount = 0;
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            System.err.println("Listener was cancelled");
        }
    };
    private boolean isConnected = false;
    private final Handler handler = new Handler();
    private long lastMoveTime = System.currentTimeMillis();
    private int expectedMoveCount = -1;
    /**
     * Every change of "mc" is copied into currentMove and lastMove and handed to processMoveData,
     * which arms the turn timer and drives the board.
     */
    private final ValueEventListener moveListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d("MultiprFragTournament", "onDataChange: moveNodeListener:" + snapshot);
            if (snapshot.getValue() != null) {
                MoveOl move = snapshot.getValue(MoveOl.class);
                // recordResult sets isPendingMove when a move is sent after a disconnect. The next
                // delivered move clears both flags.
                if (wasDisconnected && isPendingMove && lastMove != null && move != null) {
                    wasDisconnected = false;
                    isPendingMove = false;
                }
                if (move != null) {
                    currentMove = OnlineChessFragment.copyMove(move);
                    lastMove = currentMove;
                }
                processMoveData(currentMove);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.d("MultiprFragTournament", "onCancelled: error:" + error);
        }
    };
    /**
     * isDownCount is true when the session's stored result game id equals this match.
     * onTournamentDetailReceived stores that id when it adds final-round stats, so a second
     * delivery of the same result does not add them twice.
     */
    private final ValueEventListener resultListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d("MultiprFragTournament", "onDataChange: resultListener");
            if (snapshot.getValue() != null) {
                String userUid = userSession.getCurrentResultGameId();
                ResultData resultData = snapshot.getValue(ResultData.class);
                onResultReceived(resultData, Objects.equals(userUid, gameId));
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            String message = error.getMessage();
            Log.d("MultiprFragTournament", "onCancelled: db error:" + message);
        }
    };
    /**
     * A message is shown only when its counter is above msgCount, so redelivery of the same node
     * value shows nothing new. Example: with msgCount 3, an incoming c of 3 is ignored, and c of 4
     * is shown and raises msgCount to 4.
     */
    private final ValueEventListener msgListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                try {
                    MsgData message = snapshot.getValue(MsgData.class);
                    if (gameFragment != null && message != null && message.getC() > msgCount) {
                        msgCount = message.getC();
                        gameFragment.showMoveMessage(message.getK(), message.getM());
                    }
                } catch (Exception e) {
                    Log.i("ChessActivity", "msg exception::" + e.getMessage());
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };
    private boolean playerListReady = false;
    /**
     * Expects a map holding "w" and "b" entries. When either is missing, the opponent notification
     * is scheduled 10 s ahead. When both are present, the pending notification and timeout
     * Runnables are cancelled.
     */
    private final ValueEventListener playerListListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d("MultiprFragTournament", "onDataChange: playerListQueryEventListener:");
            if (snapshot.getValue() != null) {
                try {
                    // A value that is not a map throws ClassCastException here, which the catch
                    // below logs.
                    Map<String, String> opponentsMap = (Map<String, String>) snapshot.getValue();
                    if (opponentsMap.get("w") == null || opponentsMap.get("b") == null) {
                        playerListReady = false;
                        showNotificationIfNeed();
                    } else {
                        // both players are ready
                        handler.removeCallbacks(notificationRunnable);
                        handler.removeCallbacks(timeoutRunnable);
                    }
                } catch (Exception e) {
                    String message = "playerListQueryEventListener.onDataChange: " + e.getMessage();
                    ErrorReporter.getInstance().logError("MultiprFragTournament", message);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            String message = "playerListQueryEventListener.onCancelled: dberror:" + error.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    };
    /**
     * Stops watching the player list, cancels both pending Runnables, marks the list as ready and
     * dismisses the progress dialog.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            removePlayerListListener();
            handler.removeCallbacks(notificationRunnable);
            handler.removeCallbacks(timeoutRunnable);
            playerListReady = true;
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().dismissProgressDialog();
            long elapseTime = getTenSecondElapsedTime(currentMove);
            if (elapseTime > 10000) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("st", ServerValue.TIMESTAMP);
            }
        }
    };
    /**
     * Sends a tournament-call push to the opponent through AppHelper.sendNotification. The bundle
     * carries the tournament id and its JSON, the opponent uid as "ru", and a sender name. That
     * name is looked up for the color in getPk(), the same value stored as myColor, so it resolves
     * to this user's own name.
     */
    private final Runnable notificationRunnable = new Runnable() {
        @Override
        public void run() {
            // send a tournament call notification to the opponent
            try {
                if (opponentData != null && tournamentDetails != null) {
                    String opid = opponentData.getOpid();
                    Bundle bundle = new Bundle();
                    bundle.putString("notificationtype", "notitournamentcall");
                    bundle.putString("tourId", tournamentDetails.getId());
                    bundle.putString("tournamentdatakey", AppHelper.toJson(tournamentDetails));
                    bundle.putString("sn", getPlayerPhotoAndName(opponentData.getPk())[1]);
                    bundle.putString("ru", opid);
                    bundle.putString("title", bundle.get("sn") + " has sent tournament notification");
                    bundle.putString("body", String.valueOf(getString(R.string.tournament_call_body_text)));
                    // A result of exactly "success" cancels the Runnables and the player-list
                    // listener, so at most one successful notification goes out per scheduling.
                    AppHelper.sendNotification(serverLogInHelper, bundle, (result) -> {
                        handleNotificationResult(result);
                    });
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().logError("MultiprFragTournament", "notifcationRunnable.run: " + e.getMessage());
            }
        }

        private void handleNotificationResult(String result) {
            Log.d("MultiprFragTournament", "run: success:" + result);
            if (Objects.equals(result, "success")) {
                handler.removeCallbacks(timeoutRunnable);
                handler.removeCallbacks(this);
                removePlayerListListener();
            }
        }
    };
    /**
     * "ft" holds the from and to squares and the count that recordResult writes. Each non-null
     * value dismisses the progress dialog and goes to the board's onMoveFtReceived.
     */
    private final ValueEventListener fastTrackListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                if (ChessActivity.getInstance() != null)
                    ChessActivity.getInstance().dismissProgressDialog();
                MoveFTData data = snapshot.getValue(MoveFTData.class);
                if (gameFragment != null)
                    gameFragment.onMoveFtReceived(data);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };
    /**
     * Stores the counter from "prc" and passes the promotion piece to the board. It does not
     * compare the counter as msgListener does.
     */
    private final ValueEventListener promoteListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            try {
                if (snapshot.getValue() != null) {
                    PromoteData promote = snapshot.getValue(PromoteData.class);
                    if (gameFragment != null && promote != null) {
                        promoteCount = promote.getC();
                        gameFragment.selectPromotionPiece(promote.getP());
                    }
                }
            } catch (Exception e) {
                Log.i("ChessActivity", "promote exception::" + e.getMessage());
            }

        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };
    /**
     * Stores the counter from "dnk" and passes the requester key and resource id to the board's
     * onDrawResponse. setRank writes drawCount + 1 to this node.
     */
    private final ValueEventListener drawListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                try {
                    DrawRequest draw = snapshot.getValue(DrawRequest.class);
                    if (gameFragment != null && draw != null) {
                        drawCount = draw.getC();
                        gameFragment.onDrawResponse(draw.getK(), draw.getI());
                    }
                } catch (Exception e) {
                    Log.i("ChessActivity", "draw exception::" + e.getMessage());
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };
    /**
     * Runs only while the fragment has a context and no opponent has been shown. If a board
     * already exists it returns at once; otherwise it ends the waiting state and cancels the
     * request. playMatch removes this Runnable from the handler.
     */
    private final Runnable startGameRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null && !isTerminated) {
                if (gameFragment != null) return;
                isWaiting = false;
                cancelMatchRequest();
                if (ChessActivity.getInstance() != null)
                    ChessActivity.getInstance().dismissProgressDialog();
            }
        }
    };
    private boolean isAbandoned = false;
    private boolean isAdShown = false;
    /**
     * Callbacks the board fragment uses to reach the database, dialogs and player data. Each write
     * targets a child of "tourgames/<gameId>", so gameId and dbRoot must be set before the board
     * calls them.
     */
    RecentStore gameCallbacks = new RecentStore() {
        @Override
        public void setSaved(String key, boolean isRanked) {
            onGameWin(key);
            key.equals(myColor);
        }

        // Sends a draw request. Because it carries drawCount + 1, the other side's drawListener
        // sees a newer counter.
        @Override
        public void setRank(String key, int resourceId) {
            DrawRequest data = new DrawRequest();
            data.setC(drawCount + 1);
            data.setK(key);
            data.setI(resourceId);
            dbRoot.child("tourgames").child(gameId).child("dnk").updateChildren(data.toMap());
        }

        // Publishes a position to "mc" with a server timestamp and count turnCount + 1. Only the
        // token rows that differ from currentMove's rows are written. currentMove must be set,
        // since getD() is called on it. A null previous token set is treated as empty, so every
        // row is written.
        @Override
        public void renameEntry(String message, String position) {
            Map<String, Object> data = new HashMap<>();
            data.put("st", ServerValue.TIMESTAMP);
            data.put("c", turnCount + 1);
            TokenData oldTokenData = currentMove.getD();
            if (oldTokenData == null)
                oldTokenData = new TokenData();
            TokenData newTokenData = TokenData.fromFen(position);
            // The "d/tN" slash keys make updateChildren set just those children of "d" and leave
            // the other rows in place.
            putChangedTokens(oldTokenData, newTokenData, data);
            dbRoot.child("tourgames").child(gameId).child("mc").updateChildren(data);
        }

        // Reports whether the side to move, taken from currentMove.getPt(), is flagged by isCp1()
        // for "w" or isCp2() for "b". When it is, processMoveData calls moveAsComputerPlayer
        // instead of relying on the active-time check.
        @Override
        public boolean isLoading() {
            if (opponentData != null && currentMove != null) {
                if (Objects.equals(currentMove.getPt(), "w")) {
                    if (opponentData.isCp1()) return true;
                } else if (Objects.equals(currentMove.getPt(), "b")) {
                    if (opponentData.isCp2()) return true;
                }
            }
            return false;
        }

        // Writes the move's from and to squares and count turnCount + 1 to "ft". After a
        // disconnect, the send time and the expected next count are remembered. Example: with
        // currentMove count 7, expectedMoveCount becomes 8 and isPendingMove is set.
        @Override
        public void recordResult(int moveFrom, int moveTo, boolean isTimeout, String pt) {
            Map<String, Object> data = new HashMap<>();
            data.put("f", moveFrom);
            data.put("t", moveTo);
            data.put("c", turnCount + 1);
            if (lastMove != null && currentMove != null && wasDisconnected) {
                lastMoveTime = System.currentTimeMillis();
                expectedMoveCount = currentMove.getC() + 1;
                isPendingMove = true;
            }
            // Both branches write to the same "tourgames/<gameId>/ft" path. The existing query's
            // reference is reused when the listener has already built it.
            if (fastTrackRef != null) {
                fastTrackRef.getRef().updateChildren(data, (error, ref) -> {
                });
            } else {
                dbRoot.child("tourgames").child(gameId).child("ft").updateChildren(data);
            }

        }

        // True when currentMove marks this player's color as the side to move.
        @Override
        public boolean hasPending() {
            return currentMove != null && Objects.equals(myColor, currentMove.getPt());
        }

        // Shows the opponent's profile. opponentData must be non-null here.
        @Override
        public void refresh() {
            showProfileDialog(opponentData.getOpid());
        }

        // Forwards the result key and code to sendResult, which writes them to "rs".
        @Override
        public void setCount(String key, int result) {
            sendResult(key, result);
        }

        @Override
        public String getLastId() {
            // Returns the opponent's uid, or null before a match is known.
            return opponentData != null ? opponentData.getOpid() : null;
        }

        @Override
        public String[] getEntries(String color) {
            // Returns the {photo, name} pair for a color, or null as getPlayerPhotoAndName does.
            return getPlayerPhotoAndName(color);
        }

        @Override
        public void addRecent(UserRecentInfo data) {
            Log.d("MultiprFragTournament", "onUserRecentInfoCreated: " + data);
        }

        @Override
        public void replaceEntry(String kind, String message) {
            // Forwards to sendMessage, which writes to "msg2" with the next message counter.
            sendMessage(kind, message);
        }

        @Override
        public void reload() {
            // Opens the emoji picker. A picked emoji is sent as a "msg2" message.
            showAnimatedEmoji();
        }

        @Override
        public void clearAll() {

        }

        @Override
        public void close() {
            // Shows the stats dialog for the signed-in user's uid.
            showProfileDialog(serverLogInHelper.getAuth().getUid());
        }
    };
    /**
     * Last counters seen on "prc", "msg2", "dnk" and "rs". Outgoing writes carry counter + 1, so
     * the receiving listener can tell a new write from a redelivered one.
     */
    private int promoteCount = 0;
    private int msgCount = 0;
    private int drawCount = 0;
    private int resultCount = 0;

    /**
     * Watches "D/<requestKey>". A value that parses to 2 means the request was denied. Any
     * non-null value then removes this listener, so it acts at most once. A value that is not a
     * numeric string throws before the removal.
     */
    private ValueEventListener deniedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.i("MultiprFragTournament", "deniedListener:Snapshot=" + snapshot);
            if (snapshot.getValue() != null) {
                String requestResponse = (String) snapshot.getValue();
                if (Integer.parseInt(requestResponse) == 2)
                    onRequestDenied();
                else {
                    Integer.parseInt(requestResponse);
                }
                removeDeniedRequestListener();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            // Failed to read value
            Log.i("ChessActivity", "deniedListener: databaseError" + error.getMessage());
        }
    };

    /**
     * Result codes: 4 means a player left, 0 checkmate, 1 draw and 2 time up. A code of 0 or more
     * removes every realtime listener, deletes the "m2" request and marks the board as over before
     * the winner is worked out. Negative codes only store the counter and pause the timer. The
     * status update at the end runs for every non-null result; when ChessActivity has no instance,
     * it throws into the catch below.
     */
    private void onResultReceived(ResultData resultData, boolean isDownCount) {
        try {
            Log.i("MultiprFragTournament", "onDataChange: onResultListener isDuplicate:" + isDownCount);
            if (resultData != null) {
                resultCount = resultData.getC();
                if (gameFragment != null) {
                    gameFragment.pauseTimer();
                }
                int result = resultData.getI();
                String winnerKey = resultData.getK();
                if (result >= 0) {
                    // Listeners are removed before any dialog work, so later writes to the match
                    // nodes no longer reach this fragment.
                    removeAllRealTimeListeners();
                    clearMatchRequest();
                    if (result == 4) {
                        onLeftGame(winnerKey);
                    } else if (result == 0) {
                        if (gameFragment != null) gameFragment.showCheckmate(winnerKey, isDownCount);
                    } else if (result == 1) {
                        onDraw(winnerKey);
                    } else if (result == 2) {
                        onTimeUp(winnerKey);
                    }
                    if (gameFragment != null) {
                        gameFragment.setGameOver(true);
                        gameFragment.pauseTimer();
                    }
                    decideWinnerAndProcessNext(result, winnerKey, isDownCount);
                }
                ChessActivity.getInstance().updateMatchStatus(gameId, "Completed", result);
            }
        } catch (Exception e) {
            String message = "Tournament result exception::" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * cuKey is the color opposite the one that ran out: "w" gives "b", and anything else gives
     * "w". isViaTimeOut is true when the opponent ran out. A null timeUpKey throws on equals and
     * is logged.
     */
    private void onTimeUp(String timeUpKey) {
        String cuKey = "w";
        try {
            Log.i("MultiprFragTournament", "onTimeUp: timeUpKey:" + timeUpKey);
            if (Objects.equals(timeUpKey, "w"))
                cuKey = "b";
            if (timeUpKey.equals(myColor)) {
                String timeUp = getStringSafe(R.string.your_time_up, getActivity());
                onGameStopped(cuKey, false, timeUp);
            } else {
                String oppsTimeup = getStringSafe(R.string.opponent_run_timeout, getActivity());
                onGameStopped(cuKey, true, oppsTimeup);
            }
        } catch (Exception e) {
            String message = "Tournament.onTimeUp: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Works out which round this match was by comparing gameId with getG1Id(), getG2Id() and
     * getGfId(), and takes the matching winner id: W1, W2 or Tw. With no match the id is empty, so
     * the user is treated as the loser. Example: gameId equals G2Id and W2 is this uid, so the
     * group-stage winner message is shown with no ad after 100 ms.
     */
    private void onTournamentDetailReceived(TournamentDetails details, boolean isDuplicate) {
        FirebaseUser currentUser = serverLogInHelper.getAuth().getCurrentUser();
        if (currentUser == null) {
            String message = "onTournamentDetailReceived: current user is null";
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
            return;
        }
        if (details == null) {
            String message = "onTournamentDetailReceived: tournament details is null";
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
            return;
        }

        try {
            boolean isTeamA = Objects.equals(getGameId(), details.getG1Id());
            // Determine the winner of round
            String tourWinnerId;
            if (isTeamA) {
                tourWinnerId = details.getW1();
            } else if (Objects.equals(getGameId(), details.getG2Id())) {
                tourWinnerId = details.getW2();
            } else if (Objects.equals(getGameId(), details.getGfId())) {
                tourWinnerId = details.getTw();
            } else {
                tourWinnerId = "";
            }

            String message = "";
            // current user is current round winner
            boolean isCurrentUserWin = Objects.equals(tourWinnerId, currentUser.getUid());
            Bundle bundle = new Bundle();
            boolean isFinalRoundWin = false;
            if (isCurrentUserWin) {
                dismissAllDialogs();
                String[] nameAndPhoto = getMyPhotoAndName();
                bundle.putString("isWinner", String.valueOf(true));
                bundle.putString("playerName", nameAndPhoto[1]);
                bundle.putString("playerProfileUri", nameAndPhoto[0]);
                // not a group round
                if (!Objects.equals(getGameId(), details.getG1Id()) && !Objects.equals(getGameId(), details.getG2Id())) {
                    //Final round
                    if (Objects.equals(gameId, details.getGfId())) {
                        isFinalRoundWin = true;
                        // Final-round stats are added only on the first delivery and only once Tw
                        // is set. Tournament wins go up by 1 and coins by getW(). Storing the gf
                        // id makes the next delivery count as a duplicate.
                        if (!isDuplicate && details.getTw() != null) {
                            userSession.setCurrentResultGameId(details.getGfId());
                            UserStatsFirestore stats = userSession.getUserStatsFirestore();
                            stats.setTw(stats.getTw() + 1);
                            stats.setTc(stats.getTc() + details.getW());
                            ChessActivity.getInstance().updateUserStats(stats);
                        }
                        String[] winner = getTourWinnerNamePhoto(details);
                        message = ChessActivity.getInstance().getString(R.string.finalroundwinnermsg, winner[0]);
                        bundle.putString("winloosecoin", String.valueOf(details.getW()));
                    }
                }
                // it is group stage winner
                else {
                    message = ChessActivity.getInstance().getString(R.string.round1stwinnermsg, nameAndPhoto[1]);
                }
            } else {
                bundle.putString("isWinner", String.valueOf(false));
                // A loss reports getE() as the coin amount instead of getW().
                bundle.putString("winloosecoin", String.valueOf(details.getE()));
                String[] nameAndPhoto = getMyPhotoAndName();
                message = ChessActivity.getInstance().getString(R.string.loosermsg_tournament, nameAndPhoto[1]);
            }
            bundle.putString("message", message);
            // The delay is chosen by outcome. A final-round win goes through the ad path with a
            // 1500 ms delay, a group win skips the ad and waits 100 ms, and a loss goes through
            // the ad path with 100 ms.
            if (Boolean.parseBoolean(bundle.getString("isWinner"))) {
                if (isFinalRoundWin) {
                    showGameOver(bundle, true, 1500L);
                } else {
                    showGameOver(bundle, false, 100L);
                }
            } else {
                showGameOver(bundle, true, 100L);
            }
        } catch (Exception e) {
            String message = "onTournamentDetailReceived::" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Reads the keys that setTurnTimer wrote. The transaction runs only if no newer move has
     * arrived. Example: a timer armed for count 5 does nothing once a move with c 6 has set
     * turnCount to 6.
     */
    private void onTurnTimerFired(Bundle data) {
        int count = data.getInt("ctturnhghchangeturn");
        if (count == turnCount) {
            String matchId = data.getString("matchkeykeykeykey");
            String uid = data.getString("currentuiserinbudlekkk");
            changeTurn(matchId, uid, count);
        }
    }

    /**
     * Builds the board at most once per match: only while gameFragment is null and matchId is
     * non-empty. Auto-reset is on for unrated games outside private mode, and also when the
     * opponent's uid appears in the stored favourites list with status 5.
     */
    private void playMatch(String color, String matchId) {
        Log.d("MultiprFragTournament", "playMatch: " + matchId);
        handler.removeCallbacks(startGameRunnable);
        isWaiting = false;
        isAdShown = false;
        if (gameFragment == null && matchId != null && !matchId.isEmpty()) {
            if (!userSession.isBoardViewMode()) {
                gameFragment = new OnlineChessFragment();
            } else {
                gameFragment = new OnlineChessFragment();
            }
            try {

                MemoryCache.getInstance().clear();
                gameFragment.setGameSession(gameCallbacks);
                gameFragment.setMyUserId(color);
                gameFragment.setGameId(matchId);
                gameFragment.setAutoReset(!isRated && !isPrivateMode);
                boolean isFriend = false;
                if (opponentData != null) {
                    String opUid = opponentData.getOpid();
                    // Scans the stored recent list for the opponent's uid and stops at the first
                    // entry with that uid, whatever its status.
                    for (UserRecentInfo user : PrefsManager.getInstance().getRecentList("uidfavoritelistkeybhbdh")) {
                        if (Objects.equals(opUid, user.getuId())) {
                            if (user.getStatus() == 5)
                                isFriend = true;
                            break;
                        }
                    }
                    if (isFriend)
                        gameFragment.setAutoReset(true);
                }
                // The board goes through the child fragment manager into fragContainer, so its
                // lifecycle follows this fragment.
                getChildFragmentManager().beginTransaction().replace(fragContainer.getId(), gameFragment).commit();
                gameResultView = null;
                // Only a match id different from the stored one records the local status, last
                // game mode 3 and a STARTED report, so re-entering the same match does not report
                // it again.
                if (!Objects.equals(userSession.getMatchPlayingStatus().getMatchId(), matchId)) {
                    userSession.setMatchPlayingStatus(new MatchPlayingLocalStatus(matchId, false));
                    userSession.setLastGameMode(3);
                    ChessActivity.getInstance().updateMatchStatus(matchId, "STARTED", -1);
                }
                isStarted = true;
                isFinished = false;
                if (userSession.isBoardViewMode()) {
                    // In board view mode the exit button slides down by two thirds of the screen
                    // width over 3 s.
                    exitButton.animate().translationY(ChessActivity.screenWidth * 2 / 3).setDuration(3000).start();
                }
            } catch (Exception e) {
                String message = "playMatch: Exception:" + e.getMessage();
                ErrorReporter.getInstance().logError("MultiprFragTournament", message);
            }
        }
    }

    /**
     * Drives the turn clock from a move. A move whose getSk() is non-empty, which changeTurn
     * writes when a turn is skipped, sets turnCount but arms no timer and is not passed to the
     * board. Otherwise the remaining time arms a timer keyed by the move count, and the move goes
     * to the board.
     */
    private void processMoveData(MoveOl move) {
        Log.d("MultiprFragTournament", "processMoveData: " + move);
        if (move != null) {
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().dismissProgressDialog();
            turnCount = move.getC();
            if (move.getSk() == null || move.getSk().isEmpty()) {
                // getSt() holds the server timestamp of the move. The cast assumes the stored
                // value is numeric.
                long pastTime = (Long) move.getSt();
                // Remaining time is the move stamp in local time minus local now, plus 80 s. Example: a
                // move stamped 30 s ago gives -30000 + 80000 = 50000 ms.
                long waitTime = ServerTimeSyncer.getInstance().toLocalTime(pastTime)
                        - System.currentTimeMillis();
                if (move.getPt().equals(myColor)) {
                    waitTime += 80000L;
                    // Both branches clamp the result into the range above 0 up to 80000 ms, and
                    // the opponent's turn then gets 2000 ms more. Example: a move stamped 90 s ago
                    // gives -90000 + 80000 = -10000, which becomes 80000 for this player and 82000
                    // for the opponent.
                    if (waitTime > 80000L || waitTime <= 0)
                        waitTime = 80000L;
                } else {
                    waitTime += 80000L;
                    if (waitTime > 80000L || waitTime <= 0)
                        waitTime = 80000L;
                    // the opponent's turn gets a short extra delay
                    waitTime += 2000L;
                }
                setTurnTimer(waitTime, move.getPt(), move.getC());
                long currentTime = ServerTimeSyncer.getInstance().getServerTime();
                Log.d("MultiprFragTournament", "processMoveData: waitTime:" + waitTime);
                Log.d("MultiprFragTournament", "processMoveData: pastTime:" + pastTime);
                Log.d("MultiprFragTournament", "processMoveData: currentTime:" + currentTime);
                long different = currentTime - pastTime;
                Log.d("MultiprFragTournament", "processMoveData: different: " + different);
                // Compares server time with the move stamp directly. Example: a stamp 100 s old
                // gives different = 100000, which is not active, so further down the timer is
                // re-armed to 1000 ms and the skip transaction runs almost at once.
                boolean isActiveTime = different <= 80000L;
                Log.d("MultiprFragTournament", "processMoveData: isActiveTime:" + isActiveTime);
                if (gameFragment != null) {
                    gameFragment.processMoveData(move, waitTime, isFirstLaunch);
                    if (isFirstLaunch) isFirstLaunch = false;
                    wasDisconnected = false;
                    // For a computer-flagged side to move the board plays the move itself, and the
                    // return skips the 1 s re-arm below.
                    if (opponentData != null) if (gameCallbacks != null) {
                        if (gameCallbacks.isLoading()) {
                            gameFragment.moveAsComputerPlayer(opponentData, move.getPt());
                            return;
                        }
                    }
                    Log.d("MultiprFragTournament", "mMoveNodeListener onDataChange: either opd is null or not a computer turn");
                    if (!isActiveTime)
                        setTurnTimer(1000, move.getPt(), move.getC());
                } else Log.d("MultiprFragTournament", "onDataChange: onlineChess is null");
            }
        } else Log.i("MultiprFragTournament", "move is null");
    }

    /**
     * Full teardown: match listeners, the connection listener, result and status listeners, and
     * the onDisconnect operation on the "cp" node. Any exception is logged so callers such as
     * onBack go on.
     */
    private void removeAllRealTimeListeners() {
        try {
            removeMatchListeners();
            removeConnectionListener();
            removeResultListener();
            removePlayerStatusListener();
            cancelOnDisconnect();
        } catch (Exception e) {
            String message = "Tour.removeAllRealTimeListeners: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * The denied listener is attached under "D/<requestKey>", so it can only be removed while that
     * key is known.
     */
    private void removeDeniedRequestListener() {
        if (dbRoot == null || requestKey == null)
            return;
        Log.i("MultiprFragTournament", "removeDeniedRequestListener");
        dbRoot.child("D").child(requestKey).removeEventListener(deniedListener);
    }

    /**
     * Like the other remove helpers, this needs both the reference and a non-empty gameId. A
     * listener attached under an older gameId is removed through the stored reference.
     */
    private void removeDrawListener() {
        if (drawRef != null && gameId != null && !gameId.isEmpty())
            drawRef.removeEventListener(drawListener);
    }

    private void removeFastTrackListener() {
        if (fastTrackRef != null && gameId != null && !gameId.isEmpty())
            fastTrackRef.removeEventListener(fastTrackListener);
    }

    /**
     * Removes every per-match listener and clears the turn timer, the notification and the
     * timeout. The connection and "m2" listeners stay, which lets the disconnect path wait for the
     * match to reappear.
     */
    private void removeMatchListeners() {
        removeFastTrackListener();
        removeMoveNodeListener();
        removeMsgListener();
        removePlayerListListener();
        removePromoteListener();
        removeResultListener();
        removeDrawListener();
        removeTurnTimer();
        handler.removeCallbacks(notificationRunnable);
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Runs a transaction on "mc". If the stored count still equals count, the side to move is
     * marked as skipped and the count goes up by one. Otherwise it aborts, so a move that landed
     * meanwhile wins. Example: count 5 with pt "b" becomes sk "b" and c 6, and onComplete writes
     * result code 2 with key "b".
     */
    private void changeTurn(String matchId, String uid, int count) {
        Log.i("MultiprFragTournament", "changeTurn: called() matchkey:" + matchId);
        DatabaseReference matchRef = dbRoot.child("tourgames").child(matchId).child("mc");
        matchRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Log.d("MultiprFragTournament", " changeTurn doTransaction: ");
                // A transaction can first run against a null local value. Committing it unchanged
                // lets Firebase retry with the server's data.
                if (mutableData.getValue() == null) {
                    return Transaction.success(mutableData);
                }
                MoveOl move = mutableData.getValue(MoveOl.class);
                if (move != null && count == move.getC()) {
                    move.setSk(move.getPt());
                    move.setC(move.getC() + 1);
                    mutableData.setValue(move);
                    return Transaction.success(mutableData);
                } else return Transaction.abort();
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                Log.d("MultiprFragTournament", "changeTurn onComplete: " + committed + " data:" + currentData);
                if (error == null && committed && currentData != null) {
                    try {
                        MoveOl moveOl = currentData.getValue(MoveOl.class);
                        // A committed skip has pt equal to sk, and that color is the one that
                        // timed out. onTimeUp receives it as the result key.
                        if (moveOl != null && Objects.equals(moveOl.getPt(), moveOl.getSk())) {
                            String loserUid = moveOl.getSk();
                            ResultData resultData = new ResultData();
                            resultData.setC(resultCount + 1);
                            resultData.setK(loserUid);
                            resultData.setI(2);
                            setResultToResultQuery(resultData);
                        } else {
                            Log.d("MultiprFragTournament", "changeTurn onComplete: else have");
                        }
                    } catch (Exception e) {
                        String message = "Tournament changeTurn onComplete: Exception:" + e.getMessage();
                        ErrorReporter.getInstance().logError("MultiprFragTournament", message);
                    }
                }
            }
        });
    }

    private void removeMoveNodeListener() {
        if (moveNodeRef != null && gameId != null && !gameId.isEmpty()) {
            moveNodeRef.removeEventListener(moveListener);
            Log.d("MultiprFragTournament", "removeMoveNodeListener: ");
        }
    }

    /**
     * Clears the stored current tournament from the user prefs, then runs the callback if one is
     * given.
     */
    public static void clearUserData(ServerLogInHelper serverLogInHelper, ActionCallback callback) {
        ChessActivity.getInstance().getUserPrefs().clearCurrentTournament();
        if (callback != null) callback.onAction();
    }

    private void removeMsgListener() {
        if (msgRef != null && gameId != null && !gameId.isEmpty()) msgRef.removeEventListener(msgListener);
    }

    /**
     * Nothing happens when no ChessActivity instance exists.
     */
    private void startMatchOnUiThread(long time) {

        if (ChessActivity.getInstance() != null) ChessActivity.getInstance().runOnUiThread(() -> startMatch(time));
    }

    private void removeConnectionListener() {
        if (connectedRef != null) connectedRef.removeEventListener(connectionListener);
    }

    /**
     * Works out a winner color from the result. Code 1 picks the higher-rated side, and equal
     * ratings are decided by a coin flip. Code 0 keeps the given key. Every other code flips it.
     * Example: code 2 with key "w" gives "b". For code 1, an opponent rated 1500 against an own
     * 1400 gives the opponent's color.
     */
    private void decideWinnerAndProcessNext(int result, String winnerKey, boolean isDuplicate) {
        ServerLogInHelper server = this.serverLogInHelper;
        if (server == null) {
            Log.d("MultiprFragTournament", "decideWinnerAndProcessNext: Server is null");
            return;
        }
        FirebaseUser currentFirebaseUser = server.getAuth().getCurrentUser();
        if (currentFirebaseUser == null) {
            Log.d("MultiprFragTournament", "decideWinnerAndProcessNext: current user is null");
            return;
        }
        // on result 1 the higher rated player wins, equal ratings are decided at random
        if (result == 1) {
            UserStatsFirestore firestore = userSession.getUserStatsFirestore();
            // opponentData must be non-null for code 1, and also for the uid in the log line
            // below.
            if (opponentData.getOpr() > firestore.getEr()) {
                winnerKey = Objects.equals(myColor, "w") ? "b" : "w";
            } else if (!(firestore.getEr() > opponentData.getOpr())) {
                winnerKey = new Random().nextInt(2) == 0 ? "w" : "b";
            } else {
                winnerKey = Objects.equals(myColor, "w") ? "w" : "b";
            }
        }
        // the other color wins
        else if (result != 0) {
            winnerKey = Objects.equals(winnerKey, "w") ? "b" : "w";
        }
        Log.d("MultiprFragTournament", "onDataChange: winnerKey:" + winnerKey + " uid:"
                + (Objects.equals(myColor, winnerKey) ? currentFirebaseUser.getUid() : opponentData.getOpid()));
    }

    /**
     * Cancels onDisconnect operations registered on "tourgames/<gameId>/cp/<uid>", so they do not
     * run after the match has been left normally.
     */
    private void cancelOnDisconnect() {
        if (!(this.auth == null || this.auth.getCurrentUser() == null || gameId == null)) {
            String mUserUid = this.auth.getCurrentUser().getUid();
            this.dbRoot.child("tourgames").child(gameId).child("cp").child(mUserUid).onDisconnect().cancel();
        }
    }

    /**
     * Pauses the board's timer and calls its onDestroy directly, then drops the reference. A later
     * playMatch can then build a new board.
     */
    private void destroyGameFragment() {
        if (gameFragment != null) {
            gameFragment.pauseTimer();
            gameFragment.onDestroy();
            gameFragment = null;
        }
    }

    private void removePlayerListListener() {
        if (playerListRef != null && gameId != null && !gameId.isEmpty())
            playerListRef.removeEventListener(playerListListener);
    }

    /**
     * Closes the progress dialog and the stats dialog.
     */
    private void dismissAllDialogs() {
        if (ChessActivity.getInstance() != null)
            ChessActivity.getInstance().dismissProgressDialog();
        dismissProfileDialog();
        resetGameState();
    }

    private void removePlayerStatusListener() {
        if (playerStatusRef != null)
            playerStatusRef.removeEventListener(playerStatusListener);
    }

    private void removePromoteListener() {
        if (promoteRef != null && gameId != null && !gameId.isEmpty())
            promoteRef.removeEventListener(promoteListener);
    }

    /**
     * Each dialog is dismissed only when it is showing. Errors are logged.
     */
    private void dismissGameOverDialog() {
        try {
            if (winnerDialog != null && winnerDialog.isVisible()) {
                winnerDialog.dismissAllowingStateLoss();
            }
            if (gameOverDialog != null && gameOverDialog.isShowing()) {
                gameOverDialog.dismiss();
            }
        } catch (Exception e) {
            String message = "MultiFragTour.dismissGameOverDialog: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    private void removeResultListener() {
        if (resultRef != null && gameId != null && !gameId.isEmpty()) resultRef.removeEventListener(resultListener);
    }

    /**
     * statsDialog is cleared only when its dialog was showing. Otherwise the old instance is kept.
     */
    private void dismissProfileDialog() {
        try {
            if (getContext() != null && getActivity() != null) {
                if (statsDialog != null) if (statsDialog.getDialog() != null)
                    if (statsDialog.getDialog().isShowing()) {
                        statsDialog.dismiss();
                        statsDialog = null;
                    }
            }
        } catch (Exception e) {
            String message = "dismissProfileDialog: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Skipped once the manager's state is saved, because committing a fragment transaction after
     * that throws IllegalStateException. It also removes any fragment tagged with the dialog's
     * simple class name, the tag the show calls use.
     */
    private void removeTournamentWinnerDialog(FragmentManager fragmentManager, final TournamentWinnerDialog dialog) {
        try {
            if (fragmentManager != null && !fragmentManager.isStateSaved() && dialog != null) {
                if (dialog.isVisible()) {
                    dialog.dismissAllowingStateLoss();
                }
                Fragment previousFragment = fragmentManager.findFragmentByTag(dialog.getClass().getSimpleName());
                if (previousFragment != null)
                    fragmentManager.beginTransaction().remove(previousFragment).commit();
                Log.d("MultiprFragTournament", "removeTournamentWinnerDialog: removed");
            }
        } catch (Exception e) {
            String message = "removeTournamentWinnerDialog: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Returns 10000 plus the stamp in local time minus local now. Example: a move stamped 3 s ago gives
     * 10000 - 3000 = 7000. A null move gives 0.
     */
    private long getTenSecondElapsedTime(MoveOl move) {
        long timePassed = 0;
        if (move == null) {
            Log.d("MultiprFragTournament", "get10SecondElapsedTime: move is null");
            return timePassed;
        }
        long pastTime = (Long) move.getSt();
        long currentTime = System.currentTimeMillis();
        pastTime = ServerTimeSyncer.getInstance().toLocalTime(pastTime);
        timePassed = pastTime - currentTime; //difference in ms
        long _10SecondElapsedTime = 10000 + timePassed;
        return _10SecondElapsedTime;
    }

    /**
     * Deletes "m2/<uid>", the node playerStatusListener watches. After the delete the listener
     * receives a null value, which it ignores. Nothing is deleted without a signed-in user.
     */
    private void clearMatchRequest() {
        String mUid = "";
        if (auth.getCurrentUser() != null) mUid = auth.getCurrentUser().getUid();
        if (!mUid.isEmpty()) {
            dbRoot.child("m2").child(mUid).removeValue();
        }
    }

    /**
     * Formats server time, not device time, with the default locale.
     */
    private static String getMonthYearKey() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM_yy", Locale.getDefault());
        return sdf.format(new Date(ServerTimeSyncer.getInstance().getServerTime()));
    }

    /**
     * The board file name is appended directly to the boards directory path. Decode errors are
     * logged.
     */
    private void resetBackground(String matcTypeOrBgName) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + matcTypeOrBgName);
            applyBackground(bitmap);
        } catch (Exception e) {
            String message = "resetBackground: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Each set helper removes its old listener first, so calling it again does not leave two
     * listeners on the node.
     */
    private void setDrawListener() {
        removeDrawListener();
        if (gameId != null && !gameId.isEmpty()) {
            drawRef = dbRoot.child("tourgames").child(gameId).child("dnk");
            drawRef.keepSynced(false);
            drawRef.addValueEventListener(drawListener);
        }
    }

    private void setFastTrackListener() {
        removeFastTrackListener();
        if (gameId != null && !gameId.isEmpty()) {
            fastTrackRef = dbRoot.child("tourgames").child(gameId).child("ft");
            // Unlike the other match nodes, "ft" is kept synced, so the client keeps its local
            // copy current.
            fastTrackRef.keepSynced(true);
            fastTrackRef.addValueEventListener(fastTrackListener);
        }
    }

    /**
     * Finds Tw among K1 to K4 and splits the matching V field on "~". When Tw matches none of
     * them, the split throws, the error is logged and a two-slot array of nulls is returned.
     */
    private String[] getTourWinnerNamePhoto(TournamentDetails details) {
        String result[] = new String[2];
        String winnerNamePhoto = null;
        try {
            if (Objects.equals(details.getTw(), details.getK1())) {
                winnerNamePhoto = details.getV1();
            } else if (Objects.equals(details.getTw(), details.getK2())) {
                winnerNamePhoto = details.getV2();
            } else if (Objects.equals(details.getTw(), details.getK3())) {
                winnerNamePhoto = details.getV3();
            } else if (Objects.equals(details.getTw(), details.getK4())) {
                winnerNamePhoto = details.getV4();
            }
            result = winnerNamePhoto.split("~");
        } catch (Exception e) {
            String message = "getTourWinnerNamePhoto: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
        return result;
    }

    /**
     * True when the player id equals W1 or W2, the two round winners.
     */
    public static boolean isFinalRoundPlayer(TournamentDetails details, String pressedPlayerId) {
        if (details == null) {
            ErrorReporter.getInstance().logError("MultiprFragTournament", "FinalRoundPlayer tournament detail is null, id:" + pressedPlayerId);
            return false;
        }
        if (Objects.equals(pressedPlayerId, details.getW1()) || Objects.equals(pressedPlayerId, details.getW2())) {
            return true;
        }
        return false;
    }

    /**
     * The turn timer is cleared before the listeners are attached, so no timer from an earlier
     * match can fire once they deliver.
     */
    private void setMatchNodeListener() {
        if (gameId == null || gameId.isEmpty()) return;
        Log.d("MultiprFragTournament", "setMatchNodeListener: gameId:" + gameId);
        removeTurnTimer();
        setFastTrackListener();
        setMoveNodeListener();
        setMsgListener();
        setPromoteListener();
        setResultListener();
        setDrawListener();
        setExtraListeners();
    }

    /**
     * True for the players in K1 or K2. isTeamB checks K3 and K4 the same way.
     */
    public static boolean isTeamA(TournamentDetails details, String pressedPlayerId) {
        if (details == null) {
            ErrorReporter.getInstance().logError("MultiprFragTournament", "isTeamA() tournament details is null playerUid:" + pressedPlayerId);
            return false;
        }
        if (Objects.equals(pressedPlayerId, details.getK1()) || Objects.equals(pressedPlayerId, details.getK2())) {
            return true;
        }
        return false;
    }

    private void setMoveNodeListener() {
        removeMoveNodeListener();
        if (gameId != null && !gameId.isEmpty()) {
            moveNodeRef = dbRoot.child("tourgames").child(gameId).child("mc");
            moveNodeRef.keepSynced(false);
            moveNodeRef.addValueEventListener(moveListener);
            Log.d("MultiprFragTournament", "setMoveNodeListener: ");
        }
    }


    public static boolean isTeamB(TournamentDetails details, String pressedPlayerId) {
        if (details == null) {
            ErrorReporter.getInstance().logError("MultiprFragTournament", "isTeamB() tournament details is null playerUid:" + pressedPlayerId);
            return false;
        }
        if (Objects.equals(pressedPlayerId, details.getK3()) || Objects.equals(pressedPlayerId, details.getK4())) {
            return true;
        }
        return false;
    }

    private void setMsgListener() {
        removeMsgListener();
        if (gameId != null && !gameId.isEmpty()) {
            msgRef = dbRoot.child("tourgames").child(gameId).child("msg2");
            msgRef.keepSynced(false);
            msgRef.addValueEventListener(msgListener);
        }
    }

    /**
     * Replaces dbRoot with the root from serverLogInHelper before attaching, so every listener
     * path starts from that database.
     */
    private void startListening() {
        initDatabaseRoot();
        setMatchNodeListener();
        setConnectionListener();
    }

    /**
     * The old connection listener is removed first, so re-entry keeps a single listener.
     */
    private void setConnectionListener() {
        removeConnectionListener();
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(connectionListener);
    }

    /**
     * Shows the starting dialog and builds the board at once. The listeners are attached only
     * after interval ms on the activity's main handler.
     */
    private void startMatch(final long interval) {
        if (getContext() != null && getActivity() != null && isAdded()) {
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().showProgressDialog(LoadingState.GAME_STARING);
            playMatch(myColor, gameId);
            ChessActivity.getInstance().getMainHandler().postDelayed(() ->
                            startListening()
                    , interval);
        }
    }

    private void setPromoteListener() {
        removePromoteListener();
        if (gameId != null && !gameId.isEmpty()) {
            promoteRef = dbRoot.child("tourgames").child(gameId).child("prc");
            promoteRef.keepSynced(false);
            promoteRef.addValueEventListener(promoteListener);
        }
    }

    /**
     * Ignored while waiting for a match or when detached. Otherwise it goes to the activity's back
     * handling.
     */
    private void onBackButtonClicked(View view) {
        if (isWaiting || getActivity() == null || !isAdded() || getContext() == null) {
            Log.i("test", "MultiplayerTourFragment<===>backBttn click4");
            return;
        }
        ((ChessActivity) getActivity()).onBackPressed();
    }

    private void setResultListener() {
        removeResultListener();

        if (gameId != null && !gameId.isEmpty()) {
            resultRef = dbRoot.child("tourgames").child(gameId).child("rs");
            resultRef.keepSynced(false);
            resultRef.addValueEventListener(resultListener);
        }
    }

    /**
     * updateChildren merges the c, k and i fields into "rs", and every client's resultListener
     * receives them.
     */
    private void setResultToResultQuery(ResultData resultData) {
        Log.d("MultiprFragTournament", "setResultToResultQuery: " + resultData.toMap());
        if (gameId != null && !gameId.isEmpty()) {
            DatabaseReference ref = dbRoot.child("tourgames").child(gameId).child("rs");
            ref.updateChildren(resultData.toMap());
        }
    }

    /**
     * Sends the last path segment as the emoji id. Example: "emojis/smile.json" gives
     * "smile.json". A path without "/" makes substring(-1) throw.
     */
    private void onEmojiSelected(String emojiPath) {
        String emojiId = emojiPath.substring(emojiPath.lastIndexOf("/")).replace("/", "");
        sendMessage(myColor, emojiId);
    }

    /**
     * Replaces any pending timeout (message code 10). onTurnTimerFired reads back the count, match
     * key and side keys.
     */
    private void setTurnTimer(long time, String pt, int count) {
        removeTurnTimer();
        Log.i("MultiprFragTournament", "setTurnTimer: time:" + time);
        if (turnHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("ctturnhghchangeturn", count);
            bundle.putString("matchkeykeykeykey", gameId);
            bundle.putLong("timekeykeykey", time);
            bundle.putString("currentuiserinbudlekkk", pt);
            Message msg = turnHandler.obtainMessage(10);
            msg.what = 10;
            msg.setData(bundle);
            if (turnHandler != null) turnHandler.sendMessageDelayed(msg, time);
        }
    }

    private void onStatsDialogClick(View view) {
        if (isAdded() && getContext() != null) {
            if (gameFragment != null) {
                gameFragment.showOpponentDp();
            }
        }
    }

    /**
     * The result is written with counter resultCount + 1.
     */
    private void sendResult(String uid, int playerNo) {
        ResultData resultData = new ResultData();
        resultData.setC(resultCount + 1);
        resultData.setK(uid);
        resultData.setI(playerNo);
        setResultToResultQuery(resultData);
    }

    /**
     * Does nothing when no emojis are available or the fragment is detached. The picker is added
     * through the child fragment manager.
     */
    private void showAnimatedEmoji() {
        if (getContext() == null || !isAdded()) return;
        if (emojiHelper.hasEmojis()) {
            String[] emojis = emojiHelper.listEmojiPaths();
            EmojiPickerDialog emojiPickerDialog = new EmojiPickerDialog(emojis);
            emojiPickerDialog.setEmojiSelectedListener((emojiPath) -> {
                onEmojiSelected(emojiPath);
            });
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.add(emojiPickerDialog, "animatedemojidialog");
            ft.commit();
        } else {
            Log.d("MultiprFragTournament", "showAnimatedEmoji: emoji not available");
        }
    }

    /**
     * Runs once the interstitial is done, shown or not. After time ms it shows the game-over
     * screen with its dialog made visible.
     */
    private void onInterstitialFinished(final Bundle gameOverData, long time, Boolean isShown) {
        isAdShown = isShown;
        if (ChessActivity.getInstance() != null)
            ChessActivity.getInstance().getMainHandler().postDelayed(() -> showGameOverAfterAd(gameOverData), time);
    }

    /**
     * Pops the back stack down to and including the entry named "chesstournamentscf".
     */
    private void showBackScreen() {
        final FragmentActivity context = getActivity();
        if (context != null) {
            try {
                if (getContext() != null && isAdded() && getActivity() != null) {
                    resetGameState();
                    context.getSupportFragmentManager().popBackStack("chesstournamentscf", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } catch (Exception e) {
                String message = "showBackScreen.MultiplayerFragmentTournament:" + e.getMessage();
                ErrorReporter.getInstance().logError("MultiprFragTournament", message);
            }
        }
    }

    /**
     * Drops any pending notification and schedules a new one 10 s ahead, so repeated calls leave
     * one pending. Nothing is scheduled until tournament details are set.
     */
    private void showNotificationIfNeed() {
        handler.removeCallbacks(notificationRunnable);
        try {
            if (tournamentDetails != null) {
                if (tournamentDetails.getW1() != null && tournamentDetails.getW2() != null) {
                    handler.postDelayed(notificationRunnable, 1000 * 10);
                } else {
                    handler.postDelayed(notificationRunnable, 1000 * 10);
                }
            }
        } catch (Exception e) {
            String message = "showNotificationIfNeed: exp:" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Reads the fragment arguments. A "gameTypeMode" of 7 starts watching "m2", and
     * "tournamentdatakey" is parsed from JSON into tournamentDetails. Missing arguments or a
     * non-numeric mode throw and are logged, and tournamentDetails then stays unset.
     */
    private void showPrivateMode() {
        Log.i("ChessActivity", "MultiplayerTourFragment<===>showPrivateMode");
        try {
            isPrivateMode = false;
            Bundle data = getArguments();
            int gameType = Integer.parseInt(data.getString("gameTypeMode"));
            if (gameType == 7) {
                setPlayerStatusListener();
            }
            tournamentDetails = AppHelper.fromJson(data.getString("tournamentdatakey"), TournamentDetails.class);
        } catch (Exception e) {
            String message = "showPrivateMode: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Builds a new winner dialog each time, after dismissing a visible earlier one. It is shown
     * only when isCancelable is true and neither this fragment nor the manager has saved state.
     */
    private void showTournamentWinnerDialog(FragmentManager fragmentManager, TournamentWinnerDialog.DismissListener listener, Bundle bundle, boolean isCancelable) {
        try {
            if (winnerDialog != null) {
                if (winnerDialog.isVisible()) {
                    winnerDialog.dismissAllowingStateLoss();
                    removeTournamentWinnerDialog(fragmentManager, winnerDialog);
                }
            }

            winnerDialog = new TournamentWinnerDialog();
            winnerDialog.setListener(listener);
            winnerDialog.setArguments(bundle);
            removeTournamentWinnerDialog(fragmentManager, winnerDialog);
            if (isCancelable) {
                if (!stateSaved && fragmentManager != null && !fragmentManager.isStateSaved()) {
                    winnerDialog.show(fragmentManager
                            .beginTransaction()
                            .remove(winnerDialog), winnerDialog.getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            String message = "showTournamentWinnerDialog: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Needs a known opponent. The picture is always taken from the color opposite myColor,
     * whatever uid is passed.
     */
    private void showProfileDialog(String uid) {
        if (getContext() != null && getActivity() != null && isAdded()) {
            if (opponentData == null) return;
            dismissProfileDialog();
            statsDialog = new ProfileStatsDialog();
            statsDialog.setActionsEnabled(false);
            statsDialog.markStatsRequested();
            statsDialog.setOpponentId(uid);
            statsDialog.setPictureUrl(getPlayerPhotoAndName(myColor.equals("w") ? "b" : "w")[0]);
            statsDialog.setClickListener(view -> {
                onStatsDialogClick(view);
            });
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.add(statsDialog, "statsDialog");
            ft.commit();
        }
    }

    private static void onStopMessagePosted() {
    }

    /**
     * The final match, identified by getGfId(), shows the winner dialog after 150 ms. Other rounds
     * reuse a WinLoseDialog and show it only when the flag is true, which the delayed and after-ad
     * paths pass. isGameOver is set either way, so onResume and onBackPressed can show the dialog
     * again.
     */
    private void showTournamentGameOverScreen(final Bundle data, boolean isFinaltownded) {
        try {
            if (getActivity() == null || getContext() == null || tournamentDetails == null)
                return;
            if (Objects.equals(getGameId(), tournamentDetails.getGfId())) {
                postTournamentWinnerDialog(getChildFragmentManager(), data, isFinaltownded, () -> onBack());
            } else {
                if (this.gameOverDialog != null) this.gameOverDialog.dismiss();
                if (this.gameOverDialog == null) this.gameOverDialog = new WinLoseDialog(getContext());
                this.gameOverDialog.setExtras(data);
                this.gameOverDialog.setCallback(() -> onBack());
                if (isFinaltownded && getContext() != null && getActivity() != null) {
                    this.gameOverDialog.show();
                }
            }
            isGameOver = true;
        } catch (Exception e) {
            String message = "showTournamentGameOverScreen: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * An unfinished board resigns before the teardown, so the opponent receives a result rather
     * than a silent exit. The screen is then popped.
     */
    private void onBack() {
        removeAllRealTimeListeners();
        try {
            if (gameFragment != null) {
                if (!gameFragment.isGameOver()) {
                    if (gameFragment != null) {
                        gameFragment.onResignClick();
                        gameFragment.pauseTimer();
                    }
                    removeMatchListeners();
                    removeConnectionListener();
                    cancelOnDisconnect();
                }
            }
            dismissAllDialogs();
            showBackScreen();
        } catch (Exception e) {
            String message = "onBack: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * The ad path prepares the dialog without showing it, runs the interstitial, then shows the
     * dialog after time ms and clears the stored tournament. The other path only waits time ms.
     * Both paths push pending stats to Firestore.
     */
    private void showGameOver(final Bundle gameOverData, boolean isProcessAd, long time) {
        if (isProcessAd) {
            showTournamentGameOverScreen(gameOverData, false);
            InterstitialAdsHelper.getInstance().showInterstitialWithListener(getActivity(),
                    (isShown) -> { onInterstitialFinished(gameOverData, time, isShown); });
            clearUserData(this.serverLogInHelper, () -> onClearUserDataDone());
        } else {
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().getMainHandler().postDelayed(() -> showGameOverDelayed(gameOverData), time);
        }
        serverLogInHelper.updatePendingStatsToFirestore(serverLogInHelper.getAuth().getUid());

    }

    /**
     * Posted 150 ms later on the activity's main handler. Nothing happens when no activity
     * instance exists.
     */
    private void postTournamentWinnerDialog(final FragmentManager fragmentManager, final Bundle gameOverData, boolean cancelable,
                                            final TournamentWinnerDialog.DismissListener finishListener) {
        if (ChessActivity.getInstance() != null)
            ChessActivity.getInstance().getMainHandler().postDelayed(() ->
                    showTournamentWinnerDialog(fragmentManager, finishListener, gameOverData, cancelable), 150);
    }

    /**
     * Cancels the waiting request and tells the user it was denied. It does nothing when the
     * fragment is detached.
     */
    private void onRequestDenied() {
        if (getContext() == null || !isAdded()) return;
        cancelMatchRequest();
        MessageDialogHelper messageDialog = new MessageDialogHelper(getContext());
        messageDialog.setMessage(getString(R.string.request_denied_msg));
        messageDialog.show2();
    }

    /**
     * Returns early when detached or when the color is null or empty. playerName comes from
     * getPlayerPhotoAndName, which needs opponentData for the opponent's color.
     */
    private void onGameStopped(String color, boolean isViaTimeOut, final String kindOfStop) {
        if (getContext() == null || getActivity() == null
                || !isAdded() || color == null || color.isEmpty()) return;
        String playerName = getPlayerPhotoAndName(color)[1];
        new Handler().post(() -> onStopMessagePosted());
    }

    private void onDraw(String txmsg) {

    }

    /**
     * Removes only messages with code 10, the code setTurnTimer uses.
     */
    private void removeTurnTimer() {
        if (turnHandler != null) {
            turnHandler.removeMessages(10);
        }
    }

    /**
     * A null color is ignored. isViaTimeOut is true when the winner is this player.
     */
    private void onGameWin(String winnerColor) {
        if (winnerColor == null)
            return;
        try {
            String on = getStringSafe(R.string.winvia, getActivity());
            if (winnerColor.equals(myColor)) {
                onGameStopped(winnerColor, true, on);
            } else {
                onGameStopped(winnerColor, false, on);
            }
        } catch (Exception e) {
            Log.i("test", "onGameWin: exception:" + e.getMessage());
            FirebaseCrashlytics.getInstance().log("" + e.getMessage());
        }
    }

    /**
     * Reports this player's color and gameId to the activity. Exceptions are logged.
     */
    private void updateMatchDeleteRequest() {
        try {
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().updateMatchDeleteRequest(myColor, gameId);
        } catch (Exception e) {
            Log.i("MultiprFragTournament", "updateMatchDeleteRequest(): exception::" + e.getMessage());
        }
    }

    /**
     * Acts only when the player who left is not this one, and passes the opposite color. Example:
     * guid "w" gives "b". A null guid throws and is logged.
     */
    private void onLeftGame(String guid) {
        String cuKey = "w";
        try {
            if (!guid.equals(myColor)) {
                String msg = getStringSafe(R.string.opponent_left, getActivity());
                onGameStopped(guid.equals("w") ? "b" : cuKey, true, msg);
            }
        } catch (Exception e) {
            String message = "Tournament.onLeftGame: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Stops the start Runnable and the result view's search, and marks the request abandoned.
     */
    private void cancelMatchRequest() {
        handler.removeCallbacks(startGameRunnable);
        isAbandoned = true;
        if (gameResultView != null)
            gameResultView.stopSearching();
        gameResultView = null;
    }

    // writes only the token rows that changed, t9 is always written
    private void putChangedTokens(TokenData oldTokenData, TokenData newTokenData, Map<String, Object> data) {
        // Each changed row goes in under a "d/tN" key, and t9 is added unconditionally at the end.
        if (!TokenData.isEqual(oldTokenData.getT1(), newTokenData.getT1())) {
            data.put("d/t1", newTokenData.getT1());
        }
        if (!TokenData.isEqual(oldTokenData.getT2(), newTokenData.getT2())) {
            data.put("d/t2", newTokenData.getT2());
        }
        if (!TokenData.isEqual(oldTokenData.getT3(), newTokenData.getT3())) {
            data.put("d/t3", newTokenData.getT3());
        }
        if (!TokenData.isEqual(oldTokenData.getT4(), newTokenData.getT4())) {
            data.put("d/t4", newTokenData.getT4());
        }
        if (!TokenData.isEqual(oldTokenData.getT5(), newTokenData.getT5())) {
            data.put("d/t5", newTokenData.getT5());
        }
        if (!TokenData.isEqual(oldTokenData.getT6(), newTokenData.getT6())) {
            data.put("d/t6", newTokenData.getT6());
        }
        if (!TokenData.isEqual(oldTokenData.getT7(), newTokenData.getT7())) {
            data.put("d/t7", newTokenData.getT7());
        }
        if (!TokenData.isEqual(oldTokenData.getT8(), newTokenData.getT8())) {
            data.put("d/t8", newTokenData.getT8());
        }
        data.put("d/t9", newTokenData.getT9());
    }
    /**
     * Runs only while a result view exists. Setting isTerminated stops startGameRunnable from
     * cancelling once the opponent is shown.
     */
    private void onPlayerMatched(OPD opd) {
        removeDeniedRequestListener();
        if (gameResultView != null) {
            isTerminated = true;
            gameResultView.showOpponent(opd);
            handler.removeCallbacks(startGameRunnable);
        }
    }

    /**
     * Needs dbRoot and a signed-in user, since getCurrentUser() is dereferenced. The previous
     * listener is removed first.
     */
    public void setPlayerStatusListener() {
        Log.i("ChessActivity", "onPlayerStatusListener opd0");
        removePlayerStatusListener();
        playerStatusRef = dbRoot.child("m2").child(auth.getCurrentUser().getUid());
        playerStatusRef.addValueEventListener(playerStatusListener);
    }

    /**
     * Receives the tournament details from the parent activity, stores them
     * and shows the result when the fragment is visible.
     */
    public void onReceivedTourDetailsFromActivity(TournamentDetails details) {
        Log.d("MultiprFragTournament", "onReceivedTourDetailsFromActivity: ");
        this.tournamentDetails = details;
        String uid = userSession.getCurrentResultGameId();
        // The details are stored even when the fragment is hidden, but the result dialog is built
        // only while it is visible.
        if (getContext() == null || getActivity() == null || !isVisible()) return;
        onTournamentDetailReceived(details, Objects.equals(uid, gameId));
    }


    /**
     * The bitmap is applied to the layout's background container when present, and to the result
     * view when one exists.
     */
    public void applyBackground(Bitmap bitmap) {
        View v = getView();
        if (v != null) {
            View container = v.findViewById(R.id.privateMainBgConatiner);
            if (container != null) {
                container.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }

        // pass the background to the result view
        if (gameResultView != null) {
            gameResultView.setBackgroundBitmap(bitmap);
        }
    }

    /**
     * Returns {photo, name}. Own color gives the signed-in user's names, an opponent's "w" gives
     * Pp1 and N1, and an opponent's "b" gives Pp2 and N2. It returns null for any other color or
     * before opponentData is set.
     */
    public String[] getPlayerPhotoAndName(String color) {
        if (color.equals("w")) {
            if (myColor.equals("w")) {
                return getMyPhotoAndName();
            } else {
                if (opponentData == null) return null;
                return new String[]{opponentData.getPp1(), opponentData.getN1()};
            }
        } else if (color.equals("b")) {
            if (myColor.equals("b")) {
                return getMyPhotoAndName();
            } else {
                if (opponentData == null) return null;
                return new String[]{opponentData.getPp2(), opponentData.getN2()};
            }
        }
        return null;
    }

    private String[] getMyPhotoAndName() {
        return AppHelper.getCurrentUserNames();
    }

    /**
     * Returns an empty string when the activity is null, so message building does not throw after
     * detach.
     */
    private String getStringSafe(int resId, Activity activity) {
        return activity != null ? activity.getString(resId) : "";
    }

    private void setExtraListeners() {
    }

    private void initDatabaseRoot() {
        dbRoot = serverLogInHelper.getDatabase().getReference();
    }



    /**
     * The host must implement GameActivityCallbacks and be a ChessActivity, or the casts throw.
     * The injection fills viewModelFactory, which onCreate needs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (GameActivityCallbacks) context;
        ((MyApp) ((ChessActivity) getActivity()).getApplication()).getAppComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel =
                new ViewModelProvider(this, viewModelFactory).get(ProfileViewModel.class);
        pendingValues = new MutableLiveData<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("test", "MultiplayerTourFragment<===>onCreateView");
        return inflater.inflate(R.layout.privateroom, container, false);
    }


    /**
     * The board is destroyed before onBack runs. gameFragment is then null, so onBack skips the
     * resign branch and only tears down and pops.
     */
    @Override
    public void onDestroy() {
        try {
            Log.i("ChessActivity", "MultiplayerTourFragment<===>onDestroy");
            turnCount = 0;
            destroyGameFragment();
            onBack();
            updateMatchDeleteRequest();
            super.onDestroy();
        } catch (Exception e) {
            String message = "Tournament.onDestroy: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    @Override
    public void onPause() {
        Log.i("MultiprFragTournament", "MultiplayerTourFragment<===>onPause");
        // Pauses the board only while it is attached.
        if (gameFragment != null && gameFragment.isAdded()) {
            gameFragment.onPause();
        }
        super.onPause();
    }

    /**
     * Keeps the screen on while resumed. After a finished game, the dialogs that onStop dismissed
     * are shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("test", "MultiplayerTourFragment<===>onResume");
        try {
            if (getActivity() != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            }
            if (gameFragment != null && gameFragment.isAdded()) {
                gameFragment.onResume();
                isGameOver = gameFragment.isGameOver();
            }
            if (isGameOver) {
                if (gameOverDialog != null && !gameOverDialog.isShowing()) {
                    gameOverDialog.show();
                }
                if (winnerDialog != null && !winnerDialog.isVisible()) {
                    winnerDialog
                        .show(getChildFragmentManager()
                            .beginTransaction()
                            .remove(winnerDialog), winnerDialog.getClass().getSimpleName());
                }
            }
        } catch (Exception e) {
            String message = "MultiTour.onResume: " + e.getMessage();
            ErrorReporter.getInstance().logError("MultiprFragTournament", message);
        }
    }

    /**
     * Clears the keep-screen-on flag and dismisses both dialogs. The dismissed dialogs stay
     * referenced, so onResume can show them again.
     */
    @Override
    public void onStop() {
        Log.i("MultiprFragTournament", "MultiplayerTourFragment<===>onStop");
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dismissGameOverDialog();
        removeTournamentWinnerDialog(getChildFragmentManager(), winnerDialog);
        super.onStop();
    }

    /**
     * Loads the game-over interstitial, applies the board background and wires the views. On a
     * fresh creation it then reads the arguments through showPrivateMode. Dark theme uses the
     * board file and light theme the square file.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InterstitialAdsHelper.getInstance().loadTourGameOverInterstitial();
        pendingValues = new MutableLiveData<>();
        ThemeFiles currentBoardFile = SettingsDialog.currentBoardTheme();
        String theme;

        if (ChessActivity.isDarkTheme) theme = currentBoardFile.getBoardFile();
        else theme = currentBoardFile.getSquareFile();

        resetBackground(theme);

        viewModel.reset();


        friendsModeLayout = view.findViewById(R.id.onFriendsMode);
        createRoomLayout = view.findViewById(R.id.onRoomCreateClik);
        joinRoomLayout = view.findViewById(R.id.onJoinRoomClick);
        joinRoomLayout.setVisibility(View.INVISIBLE);
        createRoomLayout.setVisibility(View.INVISIBLE);
        friendsModeLayout.setVisibility(View.INVISIBLE);
        exitButton = view.findViewById(R.id.exitButton_multiplayerFragment);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(view1 -> onExitButtonClick(view1));
        auth = ServerHelper.getInstance().getAuth();
        dbRoot = ServerHelper.getInstance().getDatabaseReference();
        fragContainer = view.findViewById(R.id.frag_container);
        turnHandler = new TurnHandler(this);
        isStarted = true;
        isFinished = false;

        // A restored instance skips the argument reading, so no status listener is attached from
        // this path.
        if (savedInstanceState == null) {
            Log.i("ChessActivity", "MultiplayerTourFragment<===>bundle null");
            isFirstLaunch = true;
            requestKey = null;
            isPrivateMode = false;
            showPrivateMode();
            isConnected = false;
        } else {
            Log.i("ChessActivity", "MultiplayerTourFragment<===>bundle not null");
        }
    }

    /**
     * Runs the back handling after the bounce animation finishes.
     */
    private void onExitButtonClick(View v) {
        BounceAnimator.bounceAndNotify(v, view -> {
            onBackButtonClicked(view);
        });
    }

    private void showGameOverAfterAd(final Bundle gameOverData) {
        showTournamentGameOverScreen(gameOverData, true);
    }

    private static void onClearUserDataDone() {
        Log.d("MultiprFragTournament", "decideWinnerAndProcessNext: clear uid success");
    }

    private void showGameOverDelayed(Bundle gameOverData) {
        showTournamentGameOverScreen(gameOverData, true);
    }

    /**
     * Without a result view: a detached fragment only removes its match listeners, a finished game
     * shows its dialogs again, and a game in progress asks for confirmation before resigning and
     * leaving.
     */
    public void onBackPressed() {
        Log.d("MultiprFragTournament", "onBackPressed: called()");
        if (gameResultView == null) {
            Log.d("MultiprFragTournament", "onBackPressed: else::" + isGameOver);
            if (getContext() == null) {
                removeMatchListeners();
                return;
            }
            if (isGameOver) {
                if (winnerDialog != null && !winnerDialog.isVisible()) {
                    winnerDialog.show(getChildFragmentManager(), winnerDialog.getClass().getSimpleName());
                }
                if (gameOverDialog != null && !gameOverDialog.isShowing()) {
                    gameOverDialog.show();
                }
            } else if (hostActivity != null) {
                hostActivity.showConfirmDialog(new ConfirmCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        if (getActivity() == null || !isAdded()) return;
                        resetGameState();
                        onBack();
                    }
                }, R.string.areyousuretogoback);
            }
        }
    }

    public String getGameId() {
        return this.gameId;
    }

    /**
     * Writes to "msg2" with counter msgCount + 1, so every client's msgListener treats it as new.
     */
    void sendMessage(String emojiType, String emojiId) {
        MsgData message = new MsgData();
        message.setK(emojiType);
        message.setM(emojiId);
        message.setC(msgCount + 1);
        DatabaseReference ref = dbRoot.child("tourgames").child(gameId).child("msg2");
        ref.updateChildren(message.toMap());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void resetGameState() {
    }

}
