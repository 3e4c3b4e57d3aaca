/*
 * Runs one online chess match over the Firebase Realtime Database, from finding an opponent
 * through to showing the result. setupFromArguments picks the entry path (random search, room join
 * or create, rematch accept, or a friend challenge) and then watches m2/<uid>, the local player's
 * node, for a match record. When that record arrives, startGame hosts an OnlineChessFragment and
 * attaches listeners to the child nodes of games1/<gameId>. The child fragment reports moves,
 * chat, draw offers and results through gameListener, and these become database writes. The
 * listeners send the same nodes back to the child fragment. Shared fields (gameId, myPlayerKey,
 * opd and the per-node counters) link the writes to the reads, and a result snapshot updates the
 * local stats, Elo and leaderboard and then opens the result dialog.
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
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import callbacks.ResultCallback;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.android.gms.tasks.Task;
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

import app.core.AnimatedEmojiManager;
import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.EloRating;
import app.core.ErrorReporter;
import app.core.LoadingState;
import app.core.MemoryCache;
import app.core.ServerHelper;
import app.core.ServerLogInHelper;
import app.core.ServerTimeSyncer;
import app.core.SoundPlayer;
import app.core.ThemeFiles;

import dialogs.BaseDialog;
import dialogs.DrawDialog;
import dialogs.EmojiPickerDialog;
import dialogs.GameOverDialog;
import dialogs.LoseDialog;
import dialogs.MessageDialogHelper;
import dialogs.ProfileStatsDialog;
import dialogs.SettingsDialog;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import model.o.DrawRequest;
import model.o.MoveFTData;
import model.o.MoveOl;
import model.o.MsgData;
import model.o.MyUserFireStore;
import model.o.OPD;
import model.o.PromoteData;
import model.o.ResultData;
import model.o.RoomPlayer;
import model.o.TokenData;
import model.l.LastMatchRatingDetails;
import model.l.UserRecentInfo;
import model.l.UserStatsFirestore;

import friends.ui.PrefsManager;

import app.store.RecentStore;

import app.chess.ui.ChessActivity;
import app.chess.ui.ConfirmCallback;

import app.viewmodel.MatchViewModel;
import app.viewmodel.ViewModelFactory;

/**
 * Holds the state of a single match at a time. onAttach must run first, because dependency
 * injection supplies viewModelFactory and emojiManager. A match starts only when the view is
 * created with no saved state. On a restore the fragment rebuilds its views but starts nothing.
 */
public class MultiplayerFragment extends BaseFragment {
    private static final String TAG = "MultiplayerFragment";
    /**
     * Length of the search and waiting-room timeout: 45000 ms is 45 s. It is used both for
     * timeoutRunnable and for the countdown shown by the search view. Because it is public and
     * static, one value is shared by every instance.
     */
    public static long turnTimeoutMs = 45000L;
    /**
     * Counts failed writes of the accept flag made by acceptMatchRequest. It is static because the
     * static accept path updates it, so the count is shared across all match keys and instances. A
     * successful write resets it to 0.
     */
    private static int retryCount = 0;
    /**
     * True for a rematch (mode 6 or startRematching). Together with isRandomMatch it decides
     * whether startMatch turns auto reset on.
     */
    private boolean isRematch;
    /**
     * Parsed from the "gameTypeMode" argument. startMatch also stores it in
     * LastMatchRatingDetails.
     */
    int gameMode;
    /**
     * Result of the interstitial callback. When true, showGameOver opens the result dialog at
     * once. When false, the dialog waits until the interstitial flow finishes.
     */
    boolean adReady;
    private boolean isRandomMatch;
    /**
     * Non-null while the search view sits in the container. handleBackPress does nothing while it
     * is set, and startMatch clears it when the board replaces it.
     */
    private GameResultView gameSearchFragment;
    /**
     * Match record read from m2/<uid>. Slot 1 holds white and slot 2 holds black (picture, name),
     * and it also carries the opponent id and rating. It stays null until a match is found.
     */
    private OPD opd;
    /**
     * Reference that playerStatusListener is attached to. It is kept so removePlayerStatusListener
     * can detach the same listener.
     */
    private Query playerStatusRef;
    private boolean gameActive, gameEnded;
    private DatabaseReference connectedRef;
    /**
     * Each reference stores the path last given to an add method, so that the matching remove
     * method detaches its listener from that same path.
     */
    private Query moveRef, resultRef, messageRef, promoteRef, clockRef, drawRef, timeoutRef;
    /**
     * Latest snapshot of the mc (move) node. renameEntry uses it as the base when it computes
     * which token fields changed, and hasPending reads its pt field.
     */
    private MoveOl lastMove;
    ViewModelFactory viewModelFactory;
    private MatchViewModel multiplayerViewModel;
    AnimatedEmojiManager emojiManager;
    /**
     * The host activity, cast in onAttach. It receives milestone, win-streak, win-recorded and
     * recent-user callbacks, and shows the leave-confirmation dialog.
     */
    private GameActivityCallbacks gameHost;
    /**
     * The child board fragment. It is non-null from startMatch until releaseGameFragment, and many
     * callbacks use that to tell whether a match is running.
     */
    private OnlineChessFragment mGameFragment;
    private FrameLayout fragmentContainer;
    private BaseDialog resultDialog;
    private LinearLayout friendsModeLayout;
    private boolean opponentRematch;
    private LinearLayout roomCreateLayout;
    private LinearLayout joinRoomLayout;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference databaseRoot;
    private ProfileStatsDialog statsDialog;
    /**
     * Handler that delivers the delayed turn-timer message (what = 10). It is created in
     * onViewCreated, so the timer methods do nothing before then.
     */
    private UiHandler uiHandler;
    ImageView exitButton;
    private MutableLiveData<String> statusData = new MutableLiveData<>();
    /**
     * True until the first move snapshot reaches the board. moveListener passes it to
     * processMoveData once and then clears it.
     */
    private boolean pendingStart = false;
    /**
     * True while the search timeout is pending. onBackButtonClick ignores taps during that time.
     */
    private boolean timeoutActive = false;
    /**
     * Move counter c from the last mc snapshot. Writes use it plus one, and handleTurnMessage
     * compares a fired timer against it.
     */
    private int turnNumberLocal = 0;
    /**
     * Marks a result dialog that should be shown again. onResume and handleBackPress re-show
     * resultDialog while it is set.
     */
    private boolean dialogPending = false;
    private String roomId = null;
    /**
     * Set when an opponent is found. It stops timeoutRunnable from closing the search view.
     */
    private boolean matchFound = false;
    private int count = 0;
    /**
     * Empty until a match record arrives. Every add and remove method for the game nodes returns
     * early while it is empty.
     */
    private String gameId = "";
    /**
     * Colour key of the local player, "w" or "b", as read from the match record's pk field.
     */
    private String myPlayerKey = "";
    private boolean isConnected = false;
    private boolean reconnecting = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the search timeout
     * and the 500 ms retry posts.
     */
    private Handler handler = new Handler();
    /**
     * Set by hideSearchingUi. showGameOverInterstitial does nothing once it is set.
     */
    private boolean searchCancelled = false;
    /**
     * Last counter seen on each game node. Outgoing writes of chat, draw and result use the
     * matching counter plus one, so a receiver can tell a new entry from one it has already seen.
     */
    private int lastPromoteCounter = 0;
    private int lastMsgCounter = 0;
    private int lastDrawCounter = 0;
    private int resultCounter = 0;
    /**
     * Bonus set by result type (200, 5000, 3500 or 2000) and added to the leaderboard score by
     * updateLeaderboard.
     */
    private int pointsBonus = 0;
    /**
     * Set from the rematch interstitial callback. Once it is true, showRematchPrompt does nothing.
     */
    private boolean rematchRequested = false;

    /**
     * Back handling while the board is showing. If the fragment is already detached, it only
     * removes the game listeners. A pending result dialog is shown again. Otherwise the player
     * must confirm, and leaving counts as a loss for rating purposes.
     */
    public void handleBackPress() {
        Log.d(TAG, "onBackPressed: called()");
        if(gameSearchFragment ==null){
            if (getContext() == null) {
                removeAllListeners();
                return;
            }
            if(dialogPending){
                if(resultDialog !=null){
                    resultDialog.show();
                }
            }else {
                if (gameHost != null) {
                    gameHost.showConfirmDialog(new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            try {
                                // The stored result game id equals gameId only after the result
                                // for this match has been applied. Comparing them stops a second
                                // rating change when the player leaves after the match has ended.
                                String matchKey = userSession.getCurrentResultGameId();
                                boolean isUpdated = Objects.equals(matchKey, gameId);
                                if (!isUpdated) {
                                    Log.d(TAG, "onBackPressYes: rating updated");
                                    UserStatsFirestore statistics = userSession.getUserStatsFirestore();
                                    // Only the Elo rating is lowered here. The win and loss counts
                                    // stay as they are, and gameId is recorded so the result
                                    // listener will not apply this match again.
                                    UserStatsFirestore statsUpdate = calculateEloRating(statistics, false);
                                    serverLogInHelper.updateUserStatsLocally(statsUpdate);
                                    userSession.setCurrentResultGameId(gameId);
                                    // Clears m2/<uid> so the old match record cannot reach
                                    // playerStatusListener again.
                                    fetchPlayerInfo(null);
                                } else {
                                    Log.d(TAG, "onBackPressYes: rating not updated");
                                }
                                if (getActivity() != null && isAdded()) {
                                    // Order matters: cleanupMatch resigns an unfinished game and
                                    // pops the back stack, and the interstitial is requested
                                    // afterwards.
                                    resetRoomState();

                                    cleanupMatch();

                                    showGameOverInterstitial();
                                }
                            } catch (Exception e) {
                                ErrorReporter.getInstance().logError(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, R.string.areyousuretogoback);
                }
            }
        }
    }

    /**
     * Teardown called from onDestroy. Because releaseGameFragment clears mGameFragment before
     * cleanupMatch runs, cleanupMatch skips its resign branch here and only removes the listeners
     * and pops the back stack.
     */
    public void releaseResources() {
        try {
            Log.i("ChessActivity", "MultiplayerFragment<===>onDestroy");
            turnNumberLocal = 0;
            removeAllRealtimeListeners();
            removeDeniedListener();
            dismissResultDialog();
            releaseGameFragment();
            cleanupMatch();
            // Passes the player key and game id to the activity, which issues the match delete
            // request.
            updateMatchDeleteRequest();
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().dismissProgressDialog();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError(TAG, "Online.onDestroy: " + e.getMessage());
        }
    }

    /**
     * Replaces any earlier listener on m2/<uid>. A value listener also fires at once with the
     * current contents, so a record that is already waiting starts the game immediately. It needs
     * a signed-in user, because getCurrentUser() is dereferenced.
     */
    public void listenPlayerStatus() {
        Log.i("ChessActivity", "onPlayerStatusListener opd0");
        removePlayerStatusListener();
        playerStatusRef = databaseRoot.child("m2").child(firebaseAuth.getCurrentUser().getUid());
        playerStatusRef.addValueEventListener(playerStatusListener);
    }

    /**
     * Merges the chat entry into games1/<gameId>/msg2. The counter lastMsgCounter + 1 is above the
     * last value shown, so messageListener on both devices accepts the entry. Example: last seen 3
     * gives a write with c = 4.
     */
    void sendChatMessage(String myPlayerKey, String message) {
        MsgData newMsgData = new MsgData();
        newMsgData.setK(myPlayerKey);
        newMsgData.setM(message);
        newMsgData.setC(lastMsgCounter + 1);
        databaseRoot.child("games1").child(gameId).child("msg2").updateChildren(newMsgData.toMap());
    }


    /**
     * Returns {picture, name} for a colour key. The local player's own colour comes from
     * AppHelper, and the other colour comes from opd slot 1 (white) or slot 2 (black). Any other
     * key, or the opponent's colour before opd is set, gives null.
     */
    public String[] getPlayerInfo(String playerKey) {
        if (playerKey.equals("w")) {
            // if w is my player then return my info else extract from the opponent data
            if (myPlayerKey.equals("w")) {
                return getLocalPlayerInfo();
            } else {
                if (opd == null) return null;
                return new String[]{opd.getPp1(), opd.getN1()};
            }
        } else if (playerKey.equals("b")) {
            if (myPlayerKey.equals("b")) {
                return getLocalPlayerInfo();
            }else {
                if (opd == null) return null;
                return new String[]{opd.getPp2(), opd.getN2()};
            }
        }
        return null;
    }



    /**
     * Despite its name, this sends a rematch challenge to the opponent stored in opd. The matchKey
     * argument is forwarded as the sender-name field, and startRematching passes the local
     * player's name into it. Without opd, it shows a toast instead.
     */
    public void getTokenFromFirestore(String matchKey) {
        Log.d(TAG, "MultiplayerFragment.getTokenFromFirestore: ");
        String myKey = serverLogInHelper.getAuth().getCurrentUser().getUid();
        if (opd != null && myKey != null && !myKey.isEmpty()) {
            sendRematchRequest(opd.getOpid(), matchKey, myKey);
        } else {
            if (getContext() == null || getActivity() == null) return;
            Toast.makeText(getActivity(), "Opponent not connected!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a turn-timer message that is still queued
     * does not keep a destroyed fragment alive.
     */
    private static class UiHandler extends Handler {

        private final WeakReference<MultiplayerFragment> activityRef;

        public UiHandler(MultiplayerFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final MultiplayerFragment host = activityRef.get();
            final Bundle bundle = msg.getData();
            // Checked here and again inside the Runnable, because the fragment can detach between
            // this message and the posted UI work.
            if (host == null || host.getActivity() == null || host.getContext() == null || !host.isAdded()) {
                return;
            }

            host.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (host == null || host.getActivity() == null || host.getContext() == null || !host.isAdded())
                        return;
                    host.handleTurnMessage(bundle);
                }
            });
        }
    }

    /**
     * The host must implement GameActivityCallbacks, and it must be a ChessActivity whose
     * application is MyApp, or the casts throw. Injection has to finish before onCreate, which
     * uses viewModelFactory.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gameHost = (GameActivityCallbacks) context;
        MyApp app = (MyApp) ((ChessActivity) getActivity()).getApplication();
        app.getAppComponent().inject(this);
    }

    private void resetRoomState() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The ViewModel is scoped to this fragment, so it lives only as long as the fragment does.
        multiplayerViewModel = new ViewModelProvider(this, viewModelFactory).get(MatchViewModel.class);
        statusData = new MutableLiveData<>();
    }

    private String[] getLocalPlayerInfo() {
        return AppHelper.getCurrentUserNames();
    }

    /**
     * Inflates the layout that holds the mode panels, the exit button and frag_container, which
     * later holds the search view or the board.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("test", "MultiplayerFragment<===>onCreateView");
        return inflater.inflate(R.layout.privateroom, container, false);
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Child lifecycle calls are forwarded by hand. dismissResultDialog sets dialogPending, so
     * onResume shows the dialog again.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "MultiplayerFragment<===>onPause");
        if (mGameFragment != null && mGameFragment.isAdded()) {
            mGameFragment.onPause();
        }
        dismissResultDialog();
    }

    /**
     * Keeps the screen on for the rest of the match. onStop clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("test", "MultiplayerFragment<===>onResume");
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (mGameFragment != null && mGameFragment.isAdded()) {
            mGameFragment.onResume();
        }
        if (dialogPending) {
            if (resultDialog != null) {
                resultDialog.show();
            }
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "MultiplayerFragment<===>onStop");
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        dismissResultDialog();
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().dismissProgressDialog();
        }
        super.onStop();
    }

    /**
     * Order matters here. Auth and database references must be set before setupFromArguments,
     * because it writes to the database. The mode panels stay hidden until mode 2 reveals one of
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().logScreenView("MultiplayerFragmentScreen", MultiplayerFragment.class.getName());
        }
        statusData = new MutableLiveData<>();
        InterstitialAdsHelper.getInstance().loadInterstitial();
        ThemeFiles theme = SettingsDialog.currentBoardTheme();
        // Dark theme uses the theme's board file and light theme uses its square file. Both are
        // read from the boards directory.
        loadBackground(ChessActivity.isDarkTheme ? theme.getBoardFile() : theme.getSquareFile());
        multiplayerViewModel.reset();
        friendsModeLayout = view.findViewById(R.id.onFriendsMode);
        roomCreateLayout = view.findViewById(R.id.onRoomCreateClik);
        joinRoomLayout = view.findViewById(R.id.onJoinRoomClick);

        joinRoomLayout.setVisibility(View.INVISIBLE);
        roomCreateLayout.setVisibility(View.INVISIBLE);
        friendsModeLayout.setVisibility(View.INVISIBLE);

        exitButton = view.findViewById(R.id.exitButton_multiplayerFragment);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(v -> {
            onExitClick(v);
        });

        firebaseAuth = ServerHelper.getInstance().getAuth();
        databaseRoot = ServerHelper.getInstance().getDatabaseReference();
        fragmentContainer = view.findViewById(R.id.frag_container);
        uiHandler = new UiHandler(this);
        gameActive = true;
        gameEnded = false;
        // A null bundle means a fresh creation. Only then are the arguments read and a match
        // started.
        if (bundle == null) {
            Log.i("ChessActivity", "MultiplayerFragment<===>bundle null");
            pendingStart = true;
            roomId = null;
            isRematch = false;
            setupFromArguments();
            isConnected = false;
        } else {
            Log.i("ChessActivity", "MultiplayerFragment<===>bundle not null");
        }
    }

    /**
     * Applies the same bitmap to the root container and to the search view, if one is showing. A
     * null bitmap from a missing file is passed through unchanged.
     */
    public void setBoardBackground(Bitmap bitmap) {
        View view = getView();
        if (view != null) {
            View root = view.findViewById(R.id.privateMainBgConatiner);
            if (root != null) {
                root.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
        if (gameSearchFragment != null) {
            gameSearchFragment.setBackgroundBitmap(bitmap);
        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be read, and
     * setBoardBackground receives that null as it is.
     */
    public void loadBackground(String themeName) {
        try {
            String filePath = MyApp.getBoardsDirPath() + themeName;
            Bitmap b1 = BitmapFactory.decodeFile(filePath);
            setBoardBackground(b1);
        } catch (Exception e) {
            ErrorReporter.getInstance().logError(TAG, "resetBackground: Exception:" + e.getMessage());
        }
    }

    /**
     * The callbacks that the board fragment receives through setGameSession. The method names do
     * not describe what they do. Each one turns a board event into a database write or a dialog,
     * or returns player data to the board.
     */
    RecentStore gameListener = new RecentStore() {
        @Override
        public void setSaved(String playerId, boolean abVersion) {
            onGameWin(playerId, abVersion);
            if (playerId.equals(myPlayerKey) && !abVersion) {
                int count = userSession.getTempWinCount() + 1;
                if (count % 3 == 0) {
                    if (gameHost != null) {
                        gameHost.onMilestoneReached();
                    }
                }
            }
        }

        @Override
        public void setRank(String draw, int myPlayerKey) {
            DrawRequest request = new DrawRequest();
            request.setC(lastDrawCounter + 1);
            request.setK(draw);
            request.setI(myPlayerKey);
            databaseRoot.child("games1").child(gameId).child("dnk").updateChildren(request.toMap());
        }

        @Override
        public void renameEntry(String sourceType, String sourcePiece) {
            Map<String, Object> updates = new HashMap<>();
            updates.put("st", ServerValue.TIMESTAMP);
            updates.put("c", turnNumberLocal + 1);

            TokenData prevData = lastMove.getD();
            if (prevData == null) {
                prevData = new TokenData();
            }
            TokenData nextData = TokenData.fromFen(sourcePiece);
            // Example: if only t3 and t5 differ, updates holds st, c, d/t3, d/t5 and d/t9, because
            // t9 is always sent.
            putTokenDiff(prevData, nextData, updates);
            databaseRoot.child("games1").child(gameId).child("mc").updateChildren(updates);
        }

        @Override
        public void addRecent(UserRecentInfo recentInfo) {
            if (gameHost != null) {
                gameHost.onRecentUserMatched(recentInfo);
            }
        }

        @Override
        public void recordResult(int playerId, int type, boolean isWhite, String sourcePiece) {
            Map<String, Object> updates = new HashMap<>();
            updates.put("f", playerId);
            updates.put("t", type);
            updates.put("c", turnNumberLocal + 1);
            databaseRoot.child("games1").child(gameId).child("ft").updateChildren(updates);
        }

        @Override
        public void replaceEntry(String myPlayerKey, String emoji) {
            sendChatMessage(myPlayerKey, emoji);
        }

        @Override
        public void reload() {
            showEmojiPicker();
        }

        @Override
        public void refresh() {
            showStatsDialog(opd.getOpid());
        }

        @Override
        public void close() {
            showStatsDialog(serverLogInHelper.getCurrentUid());
        }

        @Override
        public void setCount(String whitePlayerKey, int ResultType) {
            submitResult(whitePlayerKey, ResultType);
        }

        @Override
        public boolean hasPending() {
            return lastMove != null && Objects.equals(myPlayerKey, lastMove.getPt());
        }

        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void clearAll() {

        }

        @Override
        public String getLastId() {
            return opd != null ? opd.getOpid() : null;
        }

        @Override
        public String[] getEntries(String playerKey) {
            return getPlayerInfo(playerKey);
        }
    };

    /**
     * A null key is ignored. The win flag is true only when the winning key is the local player's,
     * and the same "win via" text is used either way.
     */
    private void onGameWin(String isGameWonKey, boolean showMiniResult) {
        if (isGameWonKey == null) return;
        try {
            String resultText = getStringOrEmpty(R.string.winvia, getActivity());
            if (isGameWonKey.equals(myPlayerKey)) {
                postGameResult(isGameWonKey, true, resultText, showMiniResult);
            } else {
                postGameResult(isGameWonKey, false, resultText, showMiniResult);
            }
        } catch (Exception e) {
            Log.i(TAG, "onGameWin: exception:" + e.getMessage());
            FirebaseCrashlytics.getInstance().log("" + e.getMessage());
        }
    }

    /**
     * Opens a profile stats dialog for uid. Its picture comes from the local player's colour for
     * the own profile, or from the opposite colour otherwise. Example: local "b" viewing the
     * opponent uses "w", which is opd slot 1.
     */
    private void showStatsDialog(String uid) {
        if (getContext() == null || getActivity() == null || !isAdded() || opd == null) return;
        dismissStatsDialog();
        statsDialog = new ProfileStatsDialog();
        statsDialog.setActionsEnabled(false);
        statsDialog.markStatsRequested();
        statsDialog.setOpponentId(uid);
        boolean ownProfile = Objects.equals(uid, serverLogInHelper.getCurrentUid());
        String photoUrl = getPlayerInfo(ownProfile ? myPlayerKey : (myPlayerKey.equals("w") ? "b" : "w"))[0];
        statsDialog.setPictureUrl(photoUrl);
        statsDialog.setClickListener(this::onStatsDismissed);
        // Added as a child fragment so it follows this fragment's lifecycle. dismissStatsDialog
        // removes it again.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(statsDialog, "statsDialog");
        transaction.commit();
    }

    private void onStatsDismissed(View v) {
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (mGameFragment != null) {
            mGameFragment.showOpponentDp();
        }
    }

    /**
     * Watches D/<roomId>, where acceptMatchRequest writes "1" and declineMatchRequest writes "2".
     * Any earlier listener for the current roomId is removed first, so listeners are not stacked.
     */
    private void setAcceptDeniedListener() {
        removeDeniedListener();
        if (databaseRoot != null && roomId != null) {
            Log.i(TAG, "setAcceptDeniedRequestListener");

            databaseRoot.child("D").child(roomId).addValueEventListener(deniedListener);
        }
    }

    /**
     * Schedules message 10 after timeOut ms. It carries the turn number, the game id and the
     * player to move. handleTurnMessage reads these with the same bundle keys, and it acts only if
     * no newer move has changed turnNumberLocal by then.
     */
    private void setTurnTimer(long timeOut, final String currentUser, int currentTurn) {
        Log.i(TAG, "setTurnTimer: time:" + timeOut);
        if (uiHandler != null) {

            Bundle bundle = new Bundle();
            bundle.putInt("ctturnhghchangeturn", currentTurn);
            bundle.putString("matchkeykeykeykey", gameId);
            bundle.putLong("timekeykeykey", timeOut);
            bundle.putString("currentuiserinbudlekkk", currentUser);
            Message message = uiHandler.obtainMessage(10);
            message.what = 10;
            message.setData(bundle);
            Handler h1 = uiHandler;
            if (h1 != null) {
                h1.sendMessageDelayed(message, timeOut);
            }
        }
    }

    /**
     * Shows the result dialog. The win streak changes only for a full result (showMiniResult
     * false): a win raises it by one and reports it, for example 2 becomes 3, and a loss sets it
     * to 0.
     */
    private void finishGame(boolean isMatchWinner, String opponentName, String resultMessage, boolean showMiniResult) {
        displayGameOver(false, isMatchWinner, opponentName, resultMessage, showMiniResult);
        if (!showMiniResult) {
            if (isMatchWinner) {
                int wins = userSession.getTempWinStreak() + 1;
                if (gameHost != null) {
                    gameHost.onWinStreak(wins);
                }
                userSession.setTempWinStreak(wins);
            } else {
                userSession.setTempWinStreak(0);
            }
        }
    }

    /**
     * Applies a finished match to the cached stats. Result type 1 is a draw: it adds to the draw
     * count and returns the entry coins. A win or loss updates the streaks and counts, and the Elo
     * changes only when the match is not a draw. Returns {wins, losses}.
     */
    private int[] updateWinStatistics(int ABGameType, boolean isMatchWinner, int coinDiffIndex) {
        UserStatsFirestore firestore = userSession.getUserStatsFirestore();
        // result type 1 is a draw
        boolean isDraw = Objects.equals(ABGameType, 1);
        if (isDraw) {
            firestore.setD(firestore.getD() + 1);
            // Coins change only when the entry index is above 5. startMatch deducted the entry
            // coins, so a draw adds the same amount back.
            if (coinDiffIndex > 5) {
                firestore.setTc(firestore.getTc() + coinDiffIndex);
            }
        } else {
            if (isMatchWinner) {
                firestore.setCw(firestore.getCw() + 1);
                // The best streak mw follows the current streak: with cw 4 and mw 4, a win makes
                // cw 5, which is at least 4, so mw becomes 5.
                if (firestore.getCw() >= firestore.getMw()) {
                    firestore.setMw(firestore.getMw() + 1);
                }
                int wGameCount = userSession.getTempWinCount() + 1;

                // Every third win in the session adds one to s. Example: a stored temp count of 2
                // becomes 3, so s increases.
                if (wGameCount % 3 == 0) {
                    firestore.setS(firestore.getS() + 1);
                }
                userSession.setTempWinCount(wGameCount);

                firestore.setW(firestore.getW() + 1);
                if (coinDiffIndex > 5) {
                    int winCoin = readIntArgument("betwinvalueIndex");
                    firestore.setTc(firestore.getTc() + winCoin);
                }


                // onWinRecorded fires whenever the total win count becomes even after this win.
                if ((firestore.getW() % 2 == 0)) {
                    if (gameHost != null)
                        gameHost.onWinRecorded();
                }

            } else {
                firestore.setCw(0);

                firestore.setL(firestore.getL() + 1);
            }
        }

        if (!isDraw) {
            firestore = calculateEloRating(firestore, isMatchWinner);
        }

        // Any of these fields that is still negative is set from the matching current total, so it
        // starts from a real value.
        if (firestore.getOt() < 0) firestore.setOt(firestore.getT());
        if (firestore.getOw() < 0) firestore.setOw(firestore.getW());
        if (firestore.getOl() < 0) firestore.setOl(firestore.getL());
        if (firestore.getOd() < 0) firestore.setOd(firestore.getD());


        // Only the local copy is written here. onResultDataReceived sends the pending stats to
        // Firestore afterwards.
        serverLogInHelper.updateUserStatsLocally(firestore);
        String msg = "setWinStatisticsAndCoin: " + firestore.toString();
        ErrorReporter.getInstance().logInfo(TAG, msg);

        int[] wl = new int[2];
        wl[0] = firestore.getW();
        wl[1] = firestore.getL();
        return wl;
    }

    /**
     * Posts the waiting-room request and starts the 45 s search timeout. Both run while the
     * request's database writes are still in progress.
     */
    private void startWaitingRoom() {
        createRoomRequest();
        startTurnTimeout();
    }

    /**
     * Called by the interstitial flow before a random search. It records whether the ad finished
     * and then starts the search.
     */
    private void updateAdReady(Boolean isAdCompleted) {
        this.adReady = isAdCompleted;
        startRandomSearch();
    }

    /**
     * Builds a result entry with counter resultCounter + 1, so resultListener on both devices sees
     * a value newer than the last one applied.
     */
    private void submitResult(String ABKey, int resultType) {
        ResultData data = new ResultData();
        data.setC(resultCounter + 1);
        data.setK(ABKey);
        data.setI(resultType);
        publishResult(data);
    }

    /**
     * Does nothing until a game id is known. Otherwise it merges the entry into
     * games1/<gameId>/rs, which resultListener on both devices watches.
     */
    private void publishResult(ResultData resultNode) {
        Log.d(TAG, "setResultToResultQuery: " + resultNode.toMap());
        if (gameId == null || gameId.isEmpty()) return;
        databaseRoot.child("games1").child(gameId).child("rs").updateChildren(resultNode.toMap());
    }

    /**
     * Writes "1" under D/<matchKey> to accept a challenge. On failure onAcceptResult tries again,
     * making up to five attempts in total while retryCount is below 4.
     */
    public static void acceptMatchRequest(String matchKey) {
        DatabaseReference databaseReference = ServerHelper.getInstance().getDatabaseReference();
        if (databaseReference != null) {
            databaseReference.child("D").child(matchKey).setValue("1").addOnCompleteListener(task -> onAcceptResult(matchKey, task));
        }
    }


    /**
     * Resigns and stops the clock only when the board exists and its game is not over. Listener
     * removal is repeated in that branch. In every case it finishes by returning to the lobby
     * back-stack entry.
     */
    private void cleanupMatch() {
        removeAllRealtimeListeners();
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().dismissProgressDialog();
        }
        if (mGameFragment != null && !mGameFragment.isGameOver()) {
            if (mGameFragment != null) {
                mGameFragment.onResignClick();
                mGameFragment.pauseTimer();
            }
            removeAllListeners();
            removeConnectionListener();
            removePlayerPresence();
        }
        popToLobby();
    }

    private static void onDeclineSuccess(Void unused) {
        Log.i(TAG, "denied Success");
    }

    /**
     * Acts only while the search view exists. Setting matchFound and removing timeoutRunnable
     * together stop the timeout from closing the view that now shows the opponent.
     */
    private void onOpponentFound(OPD opd) {
        removeDeniedListener();
        if (gameSearchFragment != null) {
            matchFound = true;
            gameSearchFragment.showOpponent(opd);
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Detaches deniedListener from D/<roomId> for the current roomId. It needs databaseRoot to be
     * set.
     */
    private void removeDeniedListener() {
        if (databaseRoot != null && roomId != null) {
            Log.i(TAG, "removeDeniedRequestListener");
            databaseRoot.child("D").child(roomId).removeEventListener(deniedListener);
        }
    }

    /**
     * Frees the old board, resets the interstitial state and marks this as a rematch. It then
     * sends a new challenge, passing the local player's name as the sender field.
     */
    private void startRematching(boolean showAd) {
        Log.d(TAG, "MultiplayerFragment.startRematchingForGame: " + showAd);
        releaseGameFragment();
        InterstitialAdsHelper.getInstance().resetInterstitial();
        matchFound = false;
        isRematch = true;

        statusData = new MutableLiveData<>();

        // send the rematch request to the opponent
        getTokenFromFirestore(getPlayerInfo(myPlayerKey)[1]);
    }

    /**
     * This is the search and waiting timeout, not the per-move timer. Removing the callbacks first
     * means repeated calls restart the 45 s wait instead of stacking several runnables.
     */
    private void startTurnTimeout() {
        timeoutActive = true;
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, turnTimeoutMs);
        if (gameSearchFragment != null && gameSearchFragment.isAdded()
                && gameSearchFragment.getContext() != null) {
            gameSearchFragment.startCountdown(turnTimeoutMs);
        }
    }

    /**
     * Changes the Elo in place and returns the same object. The opponent rating falls back to 100
     * when no match record is known.
     */
    private UserStatsFirestore calculateEloRating(UserStatsFirestore stats, boolean win) {
        Log.d(TAG, "calculateEloRating: " + win);
        float currentRating = stats.getEr();
        float updated = EloRating.calculateNewRating(currentRating, opd != null ? opd.getOpr() : 100.0F, 16, win);
        stats.setEr(updated);
        return stats;
    }

    private void onRematchResponse(Boolean rematchAccepted) {
        rematchRequested = rematchAccepted;
        startRematching(rematchAccepted);
    }

    /**
     * Runs the search on the UI thread once the fragment is visible. Before that it tries again
     * every 500 ms, and it stops if the fragment is no longer added.
     */
    private void startRandomSearch() {
        try {
            if (isAdded() && getActivity() != null && isVisible()) {
                ChessActivity.getInstance().runOnUiThread(this::onRandomSearchReady);
            } else {
                if (handler == null || !isAdded()) return;
                handler.postDelayed(this::retryRandomSearch, 500);
            }
        } catch (Exception e) {
            String msg = "onRandomSearch: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * When the search times out without an opponent, it hides the search view and any progress
     * dialog. If a board already exists it returns at once, and timeoutActive stays true.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null && !matchFound) {
                if(mGameFragment!=null){
                    return;
                }
                timeoutActive = false;
                hideSearchingUi();
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().dismissProgressDialog();
                }
            }
        }
    };

    /**
     * Removes any queued message 10, so a turn timer set for an older move cannot fire.
     */
    private void cancelTurnTimer() {
        if (uiHandler != null) {
            uiHandler.removeMessages(10);
        }
    }

    /**
     * Runs when a turn timer ends without a new move. The transaction on mc commits only while its
     * counter still equals the turn the timer was set for. It then marks the player to move as
     * skipped (sk = pt) and raises c by one, so if both devices try, only one of them commits.
     */
    private void changeTurn(String currentRoom, String myPlayerId, int myTurnNumber) {
        Log.i(TAG, "changeTurn: called() matchkey:" + currentRoom);
        final DatabaseReference queryRef = databaseRoot.child("games1").child(currentRoom).child("mc");
        queryRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                // With no cached value the library can call this with null. Returning success
                // unchanged lets it run the transaction again with the server value, if there is
                // one.
                if (currentData.getValue() == null) {
                    return Transaction.success(currentData);
                }
                MoveOl move = currentData.getValue(MoveOl.class);
                if (move != null && myTurnNumber == move.getC()) {
                    // skip the turn of the player who missed it
                    move.setSk(move.getPt());
                    move.setC(move.getC() + 1);
                    currentData.setValue(move);
                    return Transaction.success(currentData);
                } else {
                    return Transaction.abort();
                }
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                Log.d(TAG, "changeTurn onComplete: " + committed + " data:" + currentData);
                // Stops on an error, an aborted transaction (a move arrived in time) or missing
                // data.
                if (error != null || !committed || currentData == null) {
                    return;
                }
                try {
                    MoveOl turn = currentData.getValue(MoveOl.class);
                    // The transaction leaves pt unchanged, so after a commit pt equals sk. A
                    // time-up result (type 2) is then posted naming the skipped player. Example:
                    // the timer expires at c = 7 with pt "b", so sk becomes "b", c becomes 8, and
                    // the result says "b" ran out of time.
                    if (turn != null && Objects.equals(turn.getPt(), turn.getSk())) {
                        ResultData resultNode = new ResultData();
                        resultNode.setC(resultCounter + 1);
                        resultNode.setK(turn.getSk());
                        resultNode.setI(2);
                        publishResult(resultNode);
                    } else {
                        Log.d(TAG, "changeTurn onComplete: else have");
                    }
                } catch (Exception e) {
                    String msg = "MultiplayerFragment changeTurn onComplete: Exception:" + e.getMessage();
                    ErrorReporter.getInstance().logError(TAG, msg);
                }

            }
        });


    }

    /**
     * Does nothing once a board exists. Otherwise it places the search view in the container, at
     * most once while the field holds it.
     */
    private void showSearchingUi() {
        if (mGameFragment != null) return;

        if (gameSearchFragment == null) {
            try {
                gameSearchFragment = new GameResultView();
                getChildFragmentManager().beginTransaction()
                        .replace(fragmentContainer.getId(), gameSearchFragment)
                        .commit();

            } catch (Exception e) {
                String msg = "showSearchingUI: " + e.getMessage();
                ErrorReporter.getInstance().logError(TAG, msg);

            }
        }
    }

    /**
     * Cancels the search timeout, flags the search as cancelled so no leave interstitial follows,
     * and tells the search view to stop.
     */
    private void hideSearchingUi() {
        handler.removeCallbacks(timeoutRunnable);
        searchCancelled = true;

        if (gameSearchFragment != null) {
            gameSearchFragment.stopSearching();
        }
        gameSearchFragment = null;
    }

    /**
     * Handles a snapshot of the rs node. The second argument is true when this game's result was
     * already applied, for example after listeners are attached again. In that case the dialogs
     * still appear, but the stats, delete request and leaderboard are skipped.
     */
    private void onResultDataReceived(ResultData data, boolean isGameWon) {
        try {
            Log.i(TAG, "onResultDataReceived");
            if (data == null) return;
            resultCounter = data.getC();
            if (mGameFragment != null) {
                mGameFragment.pauseTimer();
            }
            int type = data.getI();
            String winKey = data.getK();
            // A negative type only updates the match status. Any other value ends the match, and
            // listeners are removed first so later writes cannot start this path again.
            if (type >= 0) {
                removeAllRealtimeListeners();

                fetchPlayerInfo(null);
                boolean healGiven = false;
                // Type mapping: 4 = opponent left (bonus 200), 0 = checkmate (5000), 1 = draw
                // (3500), 2 = time up (2000). healGiven means the local player won.
                if (type == 4) {
                    pointsBonus = 200;
                    healGiven = handleOpponentLeft(winKey, isGameWon);
                } else if (type == 0) {
                    pointsBonus = 5000;
                    if (mGameFragment != null) {
                        mGameFragment.showCheckmate(winKey, isGameWon);
                    }
                    healGiven = Objects.equals(winKey, myPlayerKey);
                } else if (type == 1) {
                    pointsBonus = 3500;
                    // For a draw, the entry's k field is passed as the text shown in the draw
                    // dialog.
                    handleResultOnUi(winKey, isGameWon);
                } else if (type == 2) {
                    pointsBonus = 2000;
                    healGiven = handleTimeUp(winKey, isGameWon);
                }

                if (mGameFragment != null) {
                    mGameFragment.setGameOver(true);
                    mGameFragment.pauseTimer();
                }
                // Stats are applied before gameId is recorded as the current result id. That order
                // lets handleBackPress and resultListener see the match as already counted.
                if (!isGameWon) {
                    int coinIndex = readIntArgument("betentrycoins");
                    updateWinStatistics(type, healGiven, coinIndex);
                    updateMatchDeleteRequest();
                    updateLeaderboard();
                    userSession.setCurrentResultGameId(gameId);
                }
                // Sends the pending stats to Firestore even when this result had already been
                // applied.
                serverLogInHelper.updatePendingStatsToFirestore(serverLogInHelper.getAuth().getUid());
            }
            ChessActivity.getInstance().updateMatchStatus(gameId, "Completed", type);
        } catch (Exception e) {
            String msg = "online result exception::" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * Writes "2" under D/<matchKey>. The challenger's deniedListener shows the denial.
     */
    public static void declineMatchRequest(String matchKey) {
        DatabaseReference databaseRoot = ServerHelper.getInstance().getDatabaseReference();
        if (databaseRoot != null) {
            databaseRoot.child("D").child(matchKey).setValue("2").addOnSuccessListener(unused -> {
                onDeclineSuccess(unused);
            });
        }
    }

    /**
     * Runs on the UI thread. It shows the search view, creates the waiting-room request with its
     * timeout, and resets the ViewModel.
     */
    private void onRandomSearchReady() {
        pendingStart = true;
        showSearchingUi();
        startWaitingRoom();
        multiplayerViewModel.reset();
    }

    /**
     * Claims a seat in R4/<matchKey> inside a transaction. An empty room is created with the local
     * user as creator c and player 1. If the creator is the local user but seat 1 is empty, seat 1
     * is filled. Otherwise the local user takes seat 2 if it is free. If both seats are taken,
     * only fr and time are written again.
     */
    private void joinRoom(String matchKey) {
        UserStatsFirestore compactStats = userSession.getUserStatsFirestore();
        String isFriendStr = getArguments() != null ? getArguments().getString("isFriends", "false") : "false";
        boolean isFriends = Boolean.parseBoolean(isFriendStr);
        MyUserFireStore localUser = userSession.getUserFirestore();
        if (localUser == null || serverLogInHelper.getAuth().getCurrentUser() == null) {
            Log.d(TAG, "onJoinRoom: user or server user is null");
            return;
        }
        String name = localUser.getN();
        String ppUrl = AppHelper.getAvatar(localUser);
        if (firebaseAuth.getCurrentUser() != null) {
            databaseRoot.child("R4").child(matchKey).runTransaction(new Transaction.Handler() {

                @Override
                public Transaction.Result doTransaction(MutableData currentData) {
                    RoomPlayer room = currentData.getValue(RoomPlayer.class);
                    String currentUid = serverLogInHelper.getAuth().getCurrentUser().getUid();
                    if (room == null) {
                        room = new RoomPlayer();
                        room.setC(currentUid);
                        room.setPk1(currentUid);
                        room.p1Pv = localUser.isV;
                        room.setPp1(AppHelper.getAvatar(localUser));
                        room.setPn1(localUser.getN());
                        room.setFr(isFriends);
                        room.setP1r(compactStats.getEr());
                        room.setTime(System.currentTimeMillis());
                        currentData.setValue(room);
                        return Transaction.success(currentData);
                    } else if (room.getPk1() == null && room.getC().equals(currentUid)) {
                        room.setPk1(currentUid);
                        room.setPp1(AppHelper.getAvatar(localUser));
                        room.setPn1(localUser.getN());
                        room.setP1r(compactStats.getEr());
                        room.p1Pv = localUser.isV;
                    } else {
                        if (room.getPk2() == null) {
                            room.setPk2(currentUid);
                            room.setPp2(AppHelper.getAvatar(localUser));
                            room.setPn2(localUser.getN());
                            room.setP2r(compactStats.getEr());
                            room.p2Pv = localUser.isV;
                        }

                    }
                    room.setFr(isFriends);
                    room.setTime(System.currentTimeMillis());
                    currentData.setValue(room);
                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                    if (error != null) {
                        Log.d(TAG, "onComplete: error room joining:" + error.getMessage());
                        MessageDialogHelper messageDialog = new MessageDialogHelper(ChessActivity.getInstance());
                        messageDialog.setMessage("Error, please try later!");
                        messageDialog.show2();
                        return;
                    }
                    // After a successful join, the client waits on m2/<uid> for the match record
                    // that starts the game.
                    if (committed && snapshot != null) {
                        listenPlayerStatus();
                    }
                }
            });
        }

    }

    /**
     * Shows the search view and timeout and joins the room by id, both in the same call.
     */
    private void enterRoom(String matchKey) {
        scheduleRoomSearch();
        joinRoomById(matchKey);
    }

    /**
     * Same visibility check and 500 ms retry as startRandomSearch. Here the retry depends only on
     * the handler existing.
     */
    private void scheduleRoomSearch() {
        try {
            if (isAdded() && getActivity() != null && isVisible()) {
                ChessActivity.getInstance().runOnUiThread(this::onRoomSearchReady);
            } else {
                if (handler == null) return;
                handler.postDelayed(this::retryRoomSearch, 500);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError(TAG, "onRoomJoinSearch: " + e.getMessage());
        }
    }

    private void retryRoomSearch() {
        scheduleRoomSearch();
    }


    /**
     * Ids shorter than 8 characters are rejected, and generateMatchId always produces 8. m2/<uid>
     * is cleared before joining, so a stale match record cannot start a game.
     */
    private void joinRoomById(String matchKey) {
        Log.i(TAG, "MultiplayerFragment<===>onRoomJoin::roomId::" + matchKey);
        if (matchKey == null || matchKey.isEmpty() || matchKey.length() < 8) {
            Log.i(TAG, "onJoinRoom: aborted::");
            return;
        }
        fetchPlayerInfo(result -> onRoomJoinResult(matchKey, result));
    }

    /**
     * Unlike onRandomSearchReady, this shows the search view and timeout only. The room
     * transaction does the joining.
     */
    private void onRoomSearchReady() {
        pendingStart = true;
        showSearchingUi();
        startTurnTimeout();
        multiplayerViewModel.reset();
    }

    private void onRoomJoinResult(String matchKey, String result) {
        if (Objects.equals(result, "success")) {
            joinRoom(matchKey);
        } else {
            showMessage(result);
        }
    }

    /**
     * Chains three writes: clear m2/<uid>, clear W4/<uid>, then write the new W4 entry. An empty
     * uid stops it with a message. It needs the cached user and stats to be present.
     */
    private void createRoomRequest() {
        String roomOwner = firebaseAuth.getCurrentUser() != null ? firebaseAuth.getCurrentUser().getUid() : "";
        UserStatsFirestore stats = userSession.getUserStatsFirestore();
        MyUserFireStore myUserFireStore = userSession.getUserFirestore();

        if (roomOwner.isEmpty()) {
            showMessage("May be you are not registered!!!");
            return;
        }

        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
        }
        String name = myUserFireStore.getN();
        String ppUrl = AppHelper.getAvatar(myUserFireStore);
        float rating = stats.getEr();
        String daim = String.valueOf(myUserFireStore.isV);

        fetchPlayerInfo(result -> onRatingFetched(roomOwner, name, ppUrl, rating, daim, result));
    }

    /**
     * The result here comes from clearing the m2 node. Only "success" moves on to clearing the W4
     * entry.
     */
    private void onRatingFetched(String roomOwner, String name, String ppUrl, float elo, String daim, String result) {
        if (Objects.equals(result, "success")) {
            readNodeThen("W4", roomOwner, result2 -> recordMatchHistory(name, ppUrl, elo, daim, roomOwner, result2));
        } else {
            showMessage(result);
        }
    }

    /**
     * Writes the waiting-room entry as one "~"-joined string: name, avatar, local millis, Elo, a
     * constant field, entry coins, win coins and the verified flag, in that order.
     */
    private void recordMatchHistory(String name, String ppUrl, float elo, String daim, String roomOwner, String result2) {
        if (Objects.equals(result2, "success")) {
            // entry fields are joined with "~"
            String config = name + "~" + ppUrl + "~" + System.currentTimeMillis() + "~" + elo + "~159~" + readIntArgument("betentrycoins") + "~" + readIntArgument("betwinvalueIndex") + "~" + daim;
            databaseRoot.child("W4").child(roomOwner).setValue(config, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    // Continues only if no board has started meanwhile. It then starts the timeout
                    // and waits on m2 for the opponent.
                    if (error == null && mGameFragment == null) {
                        startTurnTimeout();
                        listenPlayerStatus();
                        if (ChessActivity.getInstance() != null) {
                            ChessActivity.getInstance().showProgressDialog(LoadingState.WAITING_FOR_OPPONENT);
                        }
                    } else {
                        String msg = "MultiplayerFragment.insert.onFailure: Exception:" + (error != null ? error.getMessage() : "null");
                        ErrorReporter.getInstance().logError(TAG, msg);
                    }
                }
            });
        } else {
            showMessage(result2);
        }
    }

    /**
     * Despite its name, this removes the node and reports "success" or the database error message.
     * Null arguments end the chain without calling the callback.
     */
    private void readNodeThen(String nodeName, String childKey, ResultCallback<String> callback) {
        if (nodeName == null || childKey == null) return;
        databaseRoot.child(nodeName).child(childKey).removeValue((error, ref) -> {
            onWriteComplete(callback, error, ref);
        });

    }

    private static void onWriteComplete(ResultCallback callback, DatabaseError error, DatabaseReference ref) {
        if (callback != null) {
            String msg = error == null ? "success" : error.getMessage();
            callback.onResult(msg);
        }
    }

    /**
     * Despite its name, this deletes m2/<uid>. When no user is signed in nothing is written and
     * the callback is never called, so any chain waiting on it stops there.
     */
    private void fetchPlayerInfo(ResultCallback<String> callback) {
        String uid;
        if (firebaseAuth.getCurrentUser() != null) {
            uid = firebaseAuth.getCurrentUser().getUid();
        } else {
            uid = "";
        }
        if (!uid.isEmpty()) {
            databaseRoot.child("m2").child(uid).removeValue((error, ref) -> onPlayerNodeRemoved(callback, error, ref));
        }
    }

    private static void onPlayerNodeRemoved(ResultCallback callback, DatabaseError error, DatabaseReference ref) {
        if (callback != null) {
            callback.onResult(error == null ? "success" : error.getMessage());
        }
    }

    /**
     * Removes the game, connection, result and player-status listeners. An exception stops the
     * remaining steps but is only logged, so cleanup paths do not throw.
     */
    private void removeAllRealtimeListeners() {
        try {
            removeAllListeners();
            removeConnectionListener();
            removeResultListener();
            removePlayerStatusListener();
            removePlayerPresence();
        } catch (Exception e) {
            ErrorReporter.getInstance().logError(TAG, "Multi.removeAllRealTimeListeners: " + e.getMessage());
        }
    }

    /**
     * Arguments are stored as strings. A missing key or non-numeric text throws from parseInt, or
     * from getArguments() when there are no arguments.
     */
    private int readIntArgument(String coinIndex) {
        return Integer.parseInt(getArguments().getString(coinIndex));
    }

    /**
     * The board is created before the listeners are attached, so the first snapshots find it
     * ready. After a reconnect startMatch returns early, but the listeners are attached again.
     */
    private void startGame() {
        if (getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().showProgressDialog(LoadingState.GAME_STARING);
        }
        startMatch(myPlayerKey, gameId);
        refreshDatabaseRef();
        addMatchListeners();
        addConnectionListener();
    }

    /**
     * Sets dialogPending only when the dialog was actually showing, so it appears again on resume
     * or back.
     */
    private void dismissResultDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            dialogPending = true;
            resultDialog.dismiss();
        }
    }

    private void refreshDatabaseRef() {
        databaseRoot = ServerHelper.getInstance().getDatabaseReference();
    }

    private void clearDialogFlag() {
        dialogPending = false;
    }

    private void retryGameOverDialog() {
        showGameOverDialogOnUi();
    }

    private void retryRandomSearch() {
        startRandomSearch();
    }

    /**
     * Builds an 8-digit id from 4 random digits and the last 4 digits of the current millis,
     * zero-padded. Example: digits 3, 0, 7, 1 and millis ending in 0042 give "30710042".
     */
    private String generateMatchId() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();

        for (int i = 0; i < 4; i++) {
            builder.append(random.nextInt(10));
        }
        long time = Calendar.getInstance().getTimeInMillis();
        time = time % 10000; // last 4 digits
        builder.append(String.format(Locale.ENGLISH, "%04d", time));
        return builder.toString().trim();
    }

    /**
     * On failure it tries again while retryCount is below 4 and then counts the failure. A success
     * resets the count for the next key.
     */
    private static void onAcceptResult(String matchKey, Task<Void> task) {
        if (task.isSuccessful()) {
            retryCount = 0;
            Log.i(TAG, "Accept Success with matchId:" + matchKey);
        } else {
            if (retryCount < 4) {
                acceptMatchRequest(matchKey);
            }
            retryCount++;
        }
    }

    /**
     * Assumes showGameOver has already built resultDialog.
     */
    private void showPendingResultDialog() {
        resultDialog.show();
    }

    /**
     * Sends only the file name of the chosen emoji as chat text. Example: "dir/x.png" becomes
     * "/x.png" after lastIndexOf and then "x.png" once the slash is removed.
     */
    private void showEmojiPicker() {
        if (getContext() == null || !isAdded()) return;
        if (emojiManager.hasEmojis()) {
            String[] emojiList = emojiManager.listEmojiPaths();
            EmojiPickerDialog emojiPickerDialog = new EmojiPickerDialog(emojiList);
            emojiPickerDialog.setEmojiSelectedListener(new EmojiPickerDialog.EmojiSelectedListener() {
                @Override
                public void onEmojiSelected(String emojiPath) {
                    emojiPath = emojiPath.substring(emojiPath.lastIndexOf("/"));
                    emojiPath = emojiPath.replace("/", "");
                    sendChatMessage(myPlayerKey, emojiPath);
                }
            });
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(emojiPickerDialog, "animatedemojidialog");
            transaction.commit();
        } else {
            Log.d(TAG, "showAnimatedEmoji: emoji not available");
        }
    }

    /**
     * Pops back to the lobby. Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so each named
     * entry is removed together with everything above it. "privater" is popped only when it
     * exists, and "onlchess" is always popped.
     */
    private void popToLobby() {
        try {
            FragmentActivity activity;
            if ((activity = getActivity()) != null && getContext() != null && isAdded() && !activity.isFinishing()) {
                resetRoomState();
                boolean hasPrivateEntry = false;
                for (int i = 0; i < activity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    if (Objects.equals(activity.getSupportFragmentManager().getBackStackEntryAt(i).getName(), "privater")) {
                        hasPrivateEntry = true;
                        break;
                    }
                }

                if (hasPrivateEntry)
                    activity.getSupportFragmentManager().popBackStack(
                            "privater", 1);
                activity.getSupportFragmentManager().popBackStack(
                        "onlchess", 1);

            }

        } catch (Exception e) {
            ErrorReporter.getInstance().logError(TAG, "showBackScreen." + TAG + ":" + e.getMessage());
        }
    }

    /**
     * Closes the search view and shows the request-denied message, but only while the fragment is
     * attached.
     */
    private void showRequestDenied() {
        if (getContext() != null && isAdded()) {
            hideSearchingUi();
            MessageDialogHelper messageDialog = new MessageDialogHelper(getContext());
            messageDialog.setMessage(getString(R.string.request_denied_msg));
            messageDialog.show2();
        }
    }

    /**
     * Builds a draw, win or lose dialog. A win shows the win coins and a loss shows the entry
     * coins, formatted with US grouping (2500 becomes "2,500"). dialogPending is set so the dialog
     * survives pause and back.
     */
    private void showGameOver(boolean isDraw, boolean isMatchWinner, String winBannerText, String winResultText, boolean isRematchAvailable) {
        if (getContext() == null || getActivity() == null || !isAdded())
            return;
        dismissResultDialog();
        if (isDraw) {
            resultDialog = new DrawDialog(getActivity());
            ((DrawDialog) resultDialog).setDrawMessage(winResultText);
        } else {
            if (isMatchWinner) {
                SoundPlayer.getInstance().playWin();
                resultDialog = new GameOverDialog(getActivity());
                int coinIndex2 = readIntArgument("betwinvalueIndex");
                String coinStr = NumberFormat.getNumberInstance(Locale.US).format(coinIndex2);
                resultDialog.setSubtitle(coinStr);
            } else {
                resultDialog = new LoseDialog(getActivity());
                int coinIndex3 = readIntArgument("betentrycoins");
                String coinStr = NumberFormat.getNumberInstance(Locale.US).format(coinIndex3);
                resultDialog.setSubtitle(coinStr);
            }
            resultDialog.setMessage(winResultText);
            resultDialog.setHeadline(winBannerText);
        }

        resultDialog.setDismissable(true);
        resultDialog.setHideTitle(true);
        resultDialog.setListener(new BaseDialog.ButtonListener() {
            @Override
            public void onPrimaryClick(View buttonView) {
                resultDialog.dismiss();
                if (getContext() != null && isAdded() && mGameFragment != null) {
                    mGameFragment.showBoardOnlyLayout();
                }
            }

            @Override
            public void onSecondaryClick(View buttonClicks) {

                Log.d(TAG, "showPuzzleSolutionButtonClick: ");
            }

            @Override
            public void onTertiaryClick(View buttonView) {
                clearDialogFlag();
                dismissResultDialog();
                if (getContext() != null && isAdded())
                    cleanupMatch();
                if (!adReady && !opponentRematch) {
                    ChessActivity.getInstance().showInterstitial();
                }

            }

            @Override
            public void onBackKey(int rematchStatus) {
                dialogPending = true;
            }

            @Override
            public void onDismissAction(View buttonClicks) {
                dismissResultDialog();
                clearDialogFlag();
            }

            @Override
            public void onExtraClick(View buttonClicks) {
                dismissResultDialog();
                clearDialogFlag();
                showRematchPrompt();
            }
        });
        resultDialog.setCloseable(true);

        dialogPending = true;

        // With adReady the dialog opens now. Otherwise the interstitial runs first, and
        // updateRematchAccepted opens the dialog from its callback.
        if (adReady) {
            try {
                resultDialog.show();
            } catch (Exception exception) {
                ErrorReporter.getInstance().logError(TAG, "if showGameOverDialog: " + exception.getMessage());
            }
        } else {
            InterstitialAdsHelper.getInstance().showOnlineGameOverInterstitial(getActivity(),
                    this::updateRematchAccepted);
        }
        // Detaches gameListener from the board, so it sends no more events after the result.
        if (mGameFragment != null) {
            mGameFragment.setGameSession(null);
        }
    }

    private void displayGameOver(boolean isDraw, boolean isMatchWinner, String winBannerText, String winResultText, boolean isRematchAvailable) {
        showGameOver(isDraw, isMatchWinner, winBannerText, winResultText, isRematchAvailable);
    }

    /**
     * Callback from the game-over interstitial. It stores the returned flag and then shows the
     * pending result dialog.
     */
    private void updateRematchAccepted(Boolean isRematchAccepted) {
        this.opponentRematch = isRematchAccepted;
        showGameOverDialogOnUi();
    }

    /**
     * Shown after leaving through the back confirmation. It is skipped when either flag is set or
     * the search was cancelled, and the interstitial's return value becomes opponentRematch.
     */
    private void showGameOverInterstitial() {
        Log.d(TAG, "showGameOverInterstitial: ");
        boolean isRematch = opponentRematch || adReady;
        if (ChessActivity.getInstance() != null && !isRematch && !searchCancelled) {
            ChessActivity.getInstance().runOnUiThread(() -> refreshRematchFlag());
        }
    }

    private void refreshRematchFlag() {
        opponentRematch = ChessActivity.getInstance().showInterstitial();
    }

    /**
     * While the activity is missing, finishing or destroyed, it tries again every 500 ms. Once the
     * activity is usable it shows the dialog on the UI thread.
     */
    private void showGameOverDialogOnUi() {
        try {
            if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                handler.postDelayed(this::retryGameOverDialog, 500);
                return;
            }
            getActivity().runOnUiThread(() -> showPendingResultDialog());
        } catch (Exception e) {
            ErrorReporter.getInstance().logError(TAG, "else showGameOverDialog: " + e.getMessage());
        }
    }

    /**
     * Chooses the entry path from "gameTypeMode". 1 = random search, started after an interstitial
     * unless adReady is set. 2 = room by id, with "frmaction" 0 showing the join panel and 1 the
     * create panel. 3 = wait on m2 only. 6 = accept a rematch by "matchId". 4 and 5 = challenge a
     * user by uid. Any other mode does nothing, and exceptions are only logged.
     */
    private void setupFromArguments() {
        Log.i("ChessActivity", "MultiplayerFragment<===>showPrivateMode");
        try {
            isRematch = false;
            Bundle bundle = getArguments();
            gameMode = Integer.valueOf(bundle.getString("gameTypeMode"));
            if (gameMode == 1) {
                // search random match
                isRandomMatch = true;
                if (!adReady) {
                    InterstitialAdsHelper.getInstance().showOnlineGameOverInterstitial(getActivity(), this::updateAdReady);
                } else {
                    startRandomSearch();
                }
            } else if (gameMode == 2) {
                if (Integer.parseInt(bundle.getString("frmaction")) == 0) {
                    joinRoomLayout.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(bundle.getString("frmaction")) == 1) {
                    roomCreateLayout.setVisibility(View.VISIBLE);
                }

                enterRoom(roomId = bundle.getString("roomId"));
            } else if (gameMode == 3) {
                listenPlayerStatus();
            } else if (gameMode == 6) {
                // rematching
                isRematch = true;
                roomId = bundle.getString("matchId");
                setAcceptDeniedListener();
                enterRoom(roomId);
            } else if (gameMode == 5 || gameMode == 4) {
                String friendUid = bundle.getString(gameMode == 4 ? "ru" : "getopponentidifavailable");
                bundle.getString("getopponentNameif");
                // The local player's name is passed as the sender-name field of the challenge.
                sendRematchRequest(friendUid, userSession.getUserFirestore().getN(), serverLogInHelper.getCurrentUid());
            }


        } catch (Exception e) {
            String msg = "showPrivateMode: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * Asks at most once per match. The interstitial callback passes the answer to
     * onRematchResponse, which starts the rematch.
     */
    private void showRematchPrompt() {
        Log.d(TAG, "MultiplayerFragment.showRematchDialog: ");
        if (!rematchRequested) {
            if (ChessActivity.getInstance() != null) {
                AppHelper.showInterstitial(this::onRematchResponse);
            }
        }
    }

    private void onExitClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::onBackButtonClick);
    }

    /**
     * Taps are ignored while the search timeout is running or the fragment is detached. Otherwise
     * the activity's back handling runs.
     */
    private void onBackButtonClick(View v) {
        if (timeoutActive || getActivity() == null || !isAdded() || getContext() == null) {
            Log.i("test", "MultiplayerFragment<===>backBttn click4");
            return;
        }
        ((ChessActivity) getActivity()).onBackPressed();
    }

    /**
     * Cancels any turn timer, then attaches the six game listeners under games1/<gameId>: ft, mc,
     * msg2, prc, rs and dnk. Each add removes its previous listener first, so calling this again
     * does not duplicate them.
     */
    private void addMatchListeners() {
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        Log.d(TAG, "setMatchNodeListener: gameId:" + gameId);
        cancelTurnTimer();
        addTimeoutListener();
        addMoveListener();
        addMessageListener();
        listenPromoteNode();
        listenResultNode();
        addDrawListener();
    }

    private void listenPromoteNode() {
        removePromoteListener();
        if (gameId == null || gameId.isEmpty()) {
            return;
        }
        promoteRef = databaseRoot.child("games1").child(gameId).child("prc");
        // keepSynced(false) does not keep this path synced in the background. The active listener
        // still receives its updates.
        promoteRef.keepSynced(false);
        promoteRef.addValueEventListener(promoteListener);

    }

    /**
     * Passes the turn on only if the counter has not moved since the timer was set. Example: a
     * timer set at c = 7 is ignored once a move has raised turnNumberLocal to 8.
     */
    private void handleTurnMessage(Bundle bundle) {
        int turnNumber = bundle.getInt("ctturnhghchangeturn");
        if (turnNumber == turnNumberLocal) {
            changeTurn(bundle.getString("matchkeykeykeykey"),
                    bundle.getString("currentuiserinbudlekkk"),
                    turnNumber);
        }
    }

    private void listenResultNode() {
        removeResultListener();
        if (gameId == null || gameId.isEmpty()) return;

        resultRef = databaseRoot.child("games1").child(gameId).child("rs");
        resultRef.keepSynced(false);
        resultRef.addValueEventListener(resultListener);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * turnKey names the player who ran out of time, and the opposite colour wins. Returns whether
     * the local player won: local "w" with turnKey "b" returns true.
     */
    private boolean handleTimeUp(String turnKey, boolean isUpdated) {
        Log.i(TAG, "onTimeUp: timeUpKey:" + turnKey);
        String winKey = turnKey.equals("w") ? "b" : "w";
        if (turnKey.equals((myPlayerKey))) {
            String msg = getStringOrEmpty(R.string.your_time_up, getActivity());
            postGameResult(winKey, false, msg, isUpdated);
            return false;
        } else {
            // opponent ran out of time
            String msg = getStringOrEmpty(R.string.opponent_run_timeout, getActivity());
            postGameResult(winKey, true, msg, isUpdated);
            return true;
        }
    }

    /**
     * The name shown as the dialog headline is the winner's name from getPlayerInfo. It is posted
     * on a new Handler on the calling thread, so that thread needs a Looper.
     */
    private void postGameResult(String winner, boolean i, String msg2, boolean showMiniResult) {
        if (getContext() != null && getActivity() != null && isAdded()
                && winner != null && !winner.isEmpty()) {
            String opponentName = getPlayerInfo(winner)[1];
            new Handler().post(() -> finishGame(i, opponentName, msg2, showMiniResult));
        }
    }

    /**
     * Declares a win only when the player who left is the opponent. If the local key left, no
     * dialog is shown and it returns false.
     */
    private boolean handleOpponentLeft(String leftKey, boolean isUpdated) {
        if (!leftKey.equals(myPlayerKey)) {
            String msg = getStringOrEmpty(R.string.opponent_left, getActivity());
            String winner = leftKey.equals("w") ? "b" : "w";
            postGameResult(winner, true, msg, isUpdated);
            return true;
        }
        return false;
    }

    private void handleResultOnUi(String message, boolean showMiniResult) {
        new Handler().post(() -> showDrawResult(message, showMiniResult));
    }

    private void showDrawResult(String message, boolean showMiniResult) {
        displayGameOver(true, false, "", message, showMiniResult);
    }

    /**
     * Adds a nested d/tN update only for token fields that differ from the previous move. t9 is
     * always written.
     */
    private void putTokenDiff(TokenData prevData, TokenData nextData, Map<String, Object> updates) {
        if (!TokenData.isEqual(prevData.getT1(), nextData.getT1())) {
            updates.put("d/t1", nextData.getT1());
        }
        if (!TokenData.isEqual(prevData.getT2(), nextData.getT2())) {
            updates.put("d/t2", nextData.getT2());
        }
        if (!TokenData.isEqual(prevData.getT3(), nextData.getT3())) {
            updates.put("d/t3", nextData.getT3());
        }
        if (!TokenData.isEqual(prevData.getT4(), nextData.getT4())) {
            updates.put("d/t4", nextData.getT4());
        }
        if (!TokenData.isEqual(prevData.getT5(), nextData.getT5())) {
            updates.put("d/t5", nextData.getT5());
        }
        if (!TokenData.isEqual(prevData.getT6(), nextData.getT6())) {
            updates.put("d/t6", nextData.getT6());
        }
        if (!TokenData.isEqual(prevData.getT7(), nextData.getT7())) {
            updates.put("d/t7", nextData.getT7());
        }
        if (!TokenData.isEqual(prevData.getT8(), nextData.getT8())) {
            updates.put("d/t8", nextData.getT8());
        }
        updates.put("d/t9", nextData.getT9());

    }

    /**
     * Removes only the game-node listeners and the turn timer. The connection and player-status
     * listeners stay attached.
     */
    private void removeAllListeners() {
        removeTimeoutListener();
        removeMoveListener();
        removeMessageListener();
        removeClockListener();
        removePromoteListener();
        removeResultListener();
        removeDrawListener();
        cancelTurnTimer();
    }

    /**
     * The ft node carries the entries written by recordResult. Its listener sends each value to
     * the board.
     */
    private void addTimeoutListener() {
        removeTimeoutListener();
        if (gameId == null || gameId.isEmpty()) return;
        timeoutRef = databaseRoot.child("games1").child(gameId).child("ft");
        timeoutRef.keepSynced(false);
        timeoutRef.addValueEventListener(timeoutListener);

    }

    private void addMoveListener() {
        removeMoveListener();
        if (gameId == null || gameId.isEmpty()) return;
        moveRef = databaseRoot.child("games1").child(gameId).child("mc");
        moveRef.keepSynced(false);
        moveRef.addValueEventListener(moveListener);
    }

    private void addMessageListener() {
        removeMessageListener();
        if (gameId == null || gameId.isEmpty()) return;
        messageRef = databaseRoot.child("games1").child(gameId).child("msg2");
        messageRef.keepSynced(false);
        messageRef.addValueEventListener(messageListener);
    }

    private void addDrawListener() {
        removeDrawListener();
        if (gameId == null || gameId.isEmpty()) return;
        drawRef = databaseRoot.child("games1").child(gameId).child("dnk");
        drawRef.keepSynced(false);
        drawRef.addValueEventListener(drawListener);
    }

    /**
     * Registers an on-disconnect removal of games1/<gameId>/cp/<uid>. The database server removes
     * the entry when this client disconnects, not at the time of this call.
     */
    private void removePlayerPresence() {
        if (firebaseAuth == null || firebaseAuth.getCurrentUser() == null
                || gameId == null || gameId.isEmpty()) return;
        String myKey = firebaseAuth.getCurrentUser().getUid();
        databaseRoot.child("games1").child(gameId).child("cp").child(myKey).onDisconnect().removeValue();
    }

    private void removeConnectionListener() {
        if (connectedRef != null) {
            connectedRef.removeEventListener(connectionListener);
        }
    }

    /**
     * Returns early when gameId is empty, even if a reference is still held.
     */
    private void removeTimeoutListener() {
        if (timeoutRef != null) {
            if (gameId == null || gameId.isEmpty()) return;
            timeoutRef.removeEventListener(timeoutListener);
        }
    }

    private void removeClockListener() {
        if (clockRef != null) {
            if (gameId == null || gameId.isEmpty()) return;
            clockRef.removeEventListener(clockListener);
        }
    }

    private void removeMoveListener() {
        if (moveRef != null) {
            if (gameId == null || gameId.isEmpty()) return;
            moveRef.removeEventListener(moveListener);
        }
    }

    private void removePlayerStatusListener() {
        if (playerStatusRef != null) {
            playerStatusRef.removeEventListener(playerStatusListener);
        }
    }

    private void removePromoteListener() {
        if (promoteRef != null) {
            if (gameId == null || gameId.isEmpty()) return;
            promoteRef.removeEventListener(promoteListener);
        }
    }

    private void removeDrawListener() {
        if (drawRef != null) {
            if (gameId == null || gameId.isEmpty()) return;
            drawRef.removeEventListener(drawListener);
        }
    }

    private void removeMessageListener() {
        if (messageRef != null) {
            if (gameId == null || gameId.isEmpty()) return;
            messageRef.removeEventListener(messageListener);
        }
    }

    private void removeResultListener() {
        if (resultRef != null) {
            if (gameId == null || gameId.isEmpty()) return;
            resultRef.removeEventListener(resultListener);
        }
    }

    /**
     * Hosts the board for game ABKey. It returns early if a board already exists or the id is
     * empty, so a repeated match record does not replace the running game. Auto reset is on for
     * rooms that are neither random nor a rematch, and also for an opponent whose recent-list
     * status is 5.
     */
    private void startMatch(String myPlayerKey, String ABKey) {
        Log.d(TAG, "playMatch: " + ABKey);
        handler.removeCallbacks(timeoutRunnable);
        timeoutActive = false;
        opponentRematch = false;
        if (mGameFragment != null || ABKey == null || ABKey.isEmpty()) return;

        if (!userSession.isBoardViewMode()) {
            mGameFragment = new OnlineChessFragment();
        } else {
            mGameFragment = new OnlineChessFragment();
        }

        try {
            MemoryCache.getInstance().clear();
            mGameFragment.setGameSession(gameListener);
            mGameFragment.setMyUserId(myPlayerKey);
            mGameFragment.setGameId(ABKey);
            boolean showSeconds = !isRandomMatch && !isRematch;

            mGameFragment.setAutoReset(showSeconds);
            if (opd != null) {
                String opId = opd.getOpid();
                for (UserRecentInfo info : PrefsManager.getInstance().getRecentList("uidfavoritelistkeybhbdh")) {
                    if (info.getuId().equals(opId)) {
                        if (info.getStatus() == 5) {
                            mGameFragment.setAutoReset(true);
                        }
                        break;
                    }
                }
            }

            getChildFragmentManager().beginTransaction().replace(fragmentContainer.getId(), mGameFragment).commit();
            gameSearchFragment = null;
            String lastMatchPlayerId = userSession.getChkCrpGid();
            // The entry is deducted once per game id: the last charged id is stored, so a restart
            // with the same id after a reconnect is not charged again. Example: 1000 coins with
            // entry 100 leaves 900, and the game count goes up by one.
            if (!Objects.equals(lastMatchPlayerId, ABKey)) {
                // new match: deduct the entry coins
                HomeFragment.checkLastMatchRating(userSession, serverLogInHelper);
                UserStatsFirestore stats3 = userSession.getUserStatsFirestore();
                long coins = stats3.getTc();
                coins = coins - readIntArgument("betentrycoins");
                stats3.setTc(coins);

                stats3.setT(stats3.getT() + 1);
                if (stats3.getOt() < 0) stats3.setOt(stats3.getT());
                userSession.setChkCrpGid(ABKey);
                serverLogInHelper.updateUserStatsLocally(stats3);
                userSession.setLastGameMode(3);
                ChessActivity.getInstance().updateMatchStatus(ABKey, "STARTED", -1);
                LastMatchRatingDetails details = new LastMatchRatingDetails(stats3.getEr(), opd != null ? opd.getOpr() : 100.0F, false, gameMode);
                userSession.setLastMatchRatingDetails(details);
            }
            // Stored on every start, so the result screens and stats read the current match's
            // stakes.
            userSession.setBettingCoin(readIntArgument("betentrycoins"));
            userSession.setWinningCoin(readIntArgument("betwinvalueIndex"));
            gameActive = true;
            gameEnded = false;
            // In board-view mode the exit button slides down by two thirds of the screen width
            // over 3 s.
            if (userSession.isBoardViewMode()) {
                exitButton.animate()
                        .translationY(ChessActivity.screenWidth * 2 / 3)
                        .setDuration(3000L).start();
            }

        } catch (Exception e) {
            String msg = "playMatch: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }


    private void dismissStatsDialog() {
        if (getContext() == null || getActivity() == null) return;
        if (statsDialog != null && statsDialog.getDialog() != null && statsDialog.getDialog().isShowing()) {
            statsDialog.dismiss();
            statsDialog = null;
        }
    }

    /**
     * Pauses the clock, calls onDestroy on the board and drops the reference, so the next
     * startMatch builds a new board.
     */
    private void releaseGameFragment() {
        if (mGameFragment != null) {
            mGameFragment.pauseTimer();
            mGameFragment.onDestroy();
            mGameFragment = null;
        }
    }

    private void updateMatchDeleteRequest() {
        try {
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().updateMatchDeleteRequest(myPlayerKey, gameId);
            }
        } catch (Exception e) {
            Log.i(TAG, "updateMatchDeleteRequest(): exception::" + e.getMessage());
        }
    }

    /**
     * Score = bonus + 10 × wins + 3 × losses + 5 × draws. Example: 12 wins, 5 losses and 2 draws
     * with a 5000 checkmate bonus give 5000 + 120 + 15 + 10 = 5145.
     */
    private void updateLeaderboard() {
        if (getContext() == null || getActivity() == null || !isAdded()) {
            return;
        }
        String id = getString(R.string.leaderboard_chess_king);
        UserStatsFirestore stats = userSession.getUserStatsFirestore();
        int wins = stats.getW();
        int losses = stats.getL();
        int draws = stats.getD();
        int score = pointsBonus + (wins * 10) + (losses * 3) + (draws * 5);
        Log.i(TAG, "updateleaderboard:" + id + " score:" + score);
        ((ChessActivity) getActivity()).submitLeaderboardScore(score, id);
    }

    private void addConnectionListener() {
        removeConnectionListener();
        // ".info/connected" is a special Firebase path that reports whether this client is
        // connected to the database.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedRef.addValueEventListener(connectionListener);
    }


    /**
     * Accepts a match record only if it has a game key mk and its mt is not 1. gameId, myPlayerKey
     * and opd are set, and copied into the session, before startGame runs, because startGame and
     * the listeners read them.
     */
    private ValueEventListener playerStatusListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null && snapshot.getValue() != null) {
                if (opd != null) {
                    Log.i(TAG, "opd2");
                } else {
                    Log.i(TAG, "opd1");
                }

                OPD data = snapshot.getValue(OPD.class);

                if (data != null && data.getMk() != null && data.getMt() != 1) {
                    onOpponentFound(data);
                    opd = data;
                    gameId = data.getMk();
                    myPlayerKey = data.getPk();
                    userSession.setCurrentGameId(gameId);
                    userSession.setCurrentPlayerKey(myPlayerKey);
                    userSession.setCurrentMatchPlayingNode(data.cn);

                    if (isRematch) {
                        startGameDelayed(0L);
                    } else {
                        startGameDelayed(0L);
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "onCancelled: " + error.getMessage());
        }
    };

    /**
     * Posting, even with no delay, lets the current database callback return before the board and
     * listeners are set up.
     */
    private void startGameDelayed(long delay) {
        new Handler().postDelayed(this::startGame, delay);
    }

    /**
     * Returns "" when the activity is gone, so result text can be built after the fragment has
     * detached.
     */
    private String getStringOrEmpty(int playerTimeUp, Activity activity) {
        String msg = "";
        if (activity != null) {
            msg = activity.getString(playerTimeUp);
        }
        return msg;
    }

    /**
     * Challenges opponentUid. It creates a new 8-digit room, watches D/<roomId> for accept or
     * decline, joins the room as creator, then asks the activity to send a notification. The
     * notification carries the room id under "matchId", the key mode 6 reads, and the receiver uid
     * under "ru", the key mode 4 reads.
     */
    private void sendRematchRequest(String opponentUid, String data, String key) {
        try {
            Log.d(TAG, "MultiplayerFragment.getTokenFromFirestore: ");

            if (opponentUid == null || opponentUid.isEmpty()) {
                return;
            }
            String opponentName = "User";
            boolean isFriend = false;
            if (opd != null) {

                // With no match record the opponent name stays "User" and the friend flag stays
                // false.
                String opponentKey = this.myPlayerKey.equals("w") ? "b" : "w";
                opponentName = getPlayerInfo(opponentKey)[1];
                isFriend = opd.isFr();
            }
            roomId = generateMatchId();
            setAcceptDeniedListener();
            enterRoom(roomId);
            Bundle bundle = new Bundle();
            bundle.putString("ru", opponentUid);
            bundle.putString("su", serverLogInHelper.getAuth().getCurrentUser().getUid());
            bundle.putString("notificationtype", "rematchchallenge");
            bundle.putString("matchId", roomId);
            bundle.putString("sn", data);
            bundle.putString("rn", opponentName);
            bundle.putString("isFriends", String.valueOf(isFriend));
            bundle.putString("title", data + ", sent " + getString(R.string.matchRequest_text));
            bundle.putString("body", String.valueOf(getString(R.string.match_req_body)));
            if (ChessActivity.getInstance() != null) {
                ChessActivity.getInstance().sendNotification("", bundle);
            }

        } catch (Exception e) {
            String msg = "getTokenFromFirestore: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, msg);
        }
    }

    /**
     * On a disconnect it stops the game listeners and the turn timer and shows a waiting dialog.
     * It also listens on m2 again, so a match record still stored there calls startGame, which
     * attaches the listeners again. The move counter is reset to be read fresh from the next mc
     * snapshot.
     */
    private ValueEventListener connectionListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            boolean connected = snapshot.getValue(Boolean.class);
            Log.i("ChessActivity", "connection:::" + connected);
            if (mGameFragment != null) {
                mGameFragment.setComputerTurn(connected);
            }
            isConnected = connected;
            if (!connected) {
                reconnecting = true;
                removeAllListeners();
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().showProgressDialog(LoadingState.WAITING_INTERNET_CONNECTION);
                }
                listenPlayerStatus();
                turnNumberLocal = 0;
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            System.err.println("Listener was cancelled");
        }
    };

    /**
     * Any value on ft closes the progress dialog and is sent to the board as MoveFTData.
     */
    private ValueEventListener timeoutListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().dismissProgressDialog();
                }
                MoveFTData openingData = dataSnapshot.getValue(MoveFTData.class);

                if (mGameFragment != null) {
                    mGameFragment.onMoveFtReceived(openingData);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    /**
     * On each move it cancels the old turn timer, records the counter and, when no skip is marked,
     * starts a new timer based on the remaining turn time. A move already marked as skipped sets
     * no timer, because changeTurn has posted a result for it.
     */
    private ValueEventListener moveListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "mMoveNodeListener onDataChange: ");
            if (dataSnapshot.getValue() != null) {
                if (ChessActivity.getInstance() != null) {
                    ChessActivity.getInstance().dismissProgressDialog();
                }
                cancelTurnTimer();

                lastMove = dataSnapshot.getValue(MoveOl.class);
                if (lastMove == null) {
                    Log.i("test", "move is null");
                    return;
                }
                turnNumberLocal = lastMove.getC();
                if (lastMove.getSk() == null || lastMove.getSk().isEmpty()) {
                    // Converts the server timestamp st to local time. It must be a Long. The
                    // difference from now is zero or negative for a move in the past.
                    long timeshiftCallTime = ServerTimeSyncer.getInstance().toLocalTime((Long) lastMove.getSt())
                            - System.currentTimeMillis();
                    boolean hasTurn = lastMove.getPt().equals(myPlayerKey);
                    long okTime = 80000L;
                    // use the remaining turn time if it is within the 80 s turn
                    if (hasTurn) {
                        // The remaining time is used only if it falls within (0, 80000] ms,
                        // otherwise the full 80 s applies. Example: a move 30 s old gives -30000 +
                        // 80000 = 50000 ms. A timestamp in the future or older than 80 s gives
                        // 80000.
                        if ((timeshiftCallTime + 80000L) <= 80000L && (timeshiftCallTime + 80000L) > 0L) {
                            okTime = (timeshiftCallTime + 80000L);
                        }

                    } else {
                        if ((timeshiftCallTime + 80000L) <= 80000L && (timeshiftCallTime + 80000L) > 0L) {
                            okTime = (timeshiftCallTime + 80000L);
                        }
                        // The opponent's timer gets 2 s more, so the player whose turn it is
                        // reaches the limit first.
                        okTime = okTime + 2000L;

                    }
                    setTurnTimer(okTime, lastMove.getPt(), lastMove.getC());


                    if (mGameFragment != null) {
                        mGameFragment.processMoveData(lastMove, okTime, pendingStart);
                        if (pendingStart) {
                            pendingStart = false;
                        }
                        reconnecting = false;
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };

    /**
     * Turns a map keyed by uid into one keyed by player key: the local uid maps to myPlayerKey,
     * and every other uid maps to the board's mapTurnId(myPlayerKey). Exceptions are dropped
     * silently.
     */
    private ValueEventListener clockListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    Map<String, Object> data = (Map) dataSnapshot.getValue();
                    Map<String, Object> clockStatus = new HashMap<>();
                    if (data != null) {
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            if (entry.getKey().equals(firebaseAuth.getCurrentUser().getUid())) {
                                clockStatus.put(myPlayerKey, entry.getValue());
                                continue;
                            }
                            clockStatus.put(mGameFragment.mapTurnId(myPlayerKey), entry.getValue());
                        }
                        if (mGameFragment != null) {
                            mGameFragment.onConnectionStatus(clockStatus);
                        }
                    }
                } catch (Exception e) {

                }
            }

        }

        @Override
        public void onCancelled(DatabaseError error) {

        }
    };


    /**
     * Stores the promotion counter and sends the chosen piece p to the board. Nothing is forwarded
     * while no board exists.
     */
    private ValueEventListener promoteListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                if (dataSnapshot.getValue() != null) {
                    PromoteData openingData = dataSnapshot.getValue(PromoteData.class);
                    if (mGameFragment == null || openingData == null) return;
                    lastPromoteCounter = openingData.getC();
                    mGameFragment.selectPromotionPiece(openingData.getP());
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
     * Shows only messages whose counter is above the last one shown, so attaching again or getting
     * the same snapshot twice does not repeat a message. Example: with 3 shown, a snapshot with c
     * = 3 is skipped and c = 4 is shown.
     */
    private ValueEventListener messageListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    MsgData data = dataSnapshot.getValue(MsgData.class);
                    Log.d(TAG, "mMsgNodeListener.onDataChange: " + data.toString() + " counter:" + lastMsgCounter);
                    if (mGameFragment != null && data.getC() > lastMsgCounter) {
                        lastMsgCounter = data.getC();
                        mGameFragment.showMoveMessage(data.getK(), data.getM());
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

    /**
     * Every draw snapshot goes to the board without a counter check. Its counter is stored so the
     * next draw write uses that counter plus one.
     */
    private ValueEventListener drawListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.getValue() != null) {
                try {
                    DrawRequest drawRequest = dataSnapshot.getValue(DrawRequest.class);
                    if (mGameFragment == null || drawRequest == null) return;
                    lastDrawCounter = drawRequest.getC();
                    mGameFragment.onDrawResponse(drawRequest.getK(), drawRequest.getI());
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
     * Reacts to the first non-null accept or decline value and then detaches. "2" shows the
     * denial. Any other numeric value just detaches, and text that is not numeric throws from
     * parseInt inside the callback.
     */
    private ValueEventListener deniedListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.i(TAG, "deniedListener:Snapshot=" + dataSnapshot);
            if (dataSnapshot.getValue() != null) {
                String status = (String) dataSnapshot.getValue();
                // 2 means the request was denied
                if (Integer.parseInt(status) == 2) {
                    showRequestDenied();
                } else {
                    Integer.parseInt(status);
                }
                removeDeniedListener();

            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.i("ChessActivity", "deniedListener: databaseError" + error.getMessage());

        }
    };

    private ValueEventListener resultListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "onDataChange: onResultListener:" + dataSnapshot);
            if (dataSnapshot.getValue() != null) {
                // True when this game's result was already applied, for example after listeners
                // were attached again following a reconnect. onResultDataReceived then skips the
                // stats but still shows the dialogs.
                boolean restored = Objects.equals(userSession.getCurrentResultGameId(), gameId);
                onResultDataReceived(dataSnapshot.getValue(ResultData.class), restored);
            } else {
                Log.d(TAG, "onDataChange: onResultListener:else");
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "onCancelled: " + error);
        }
    };


}
