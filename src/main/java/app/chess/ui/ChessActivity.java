package app.chess.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;
import java.util.List;

import app.core.SoundPlayer;
import model.o.LoginInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.dorvolio.king.SplasActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;

import ads.BannerAdManager;
import ads.InterstitialAdsHelper;
import ads.RewardedAdManager;
import app.core.LoadingState;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;
import app.core.ThemeFiles;
import app.databinding.ActivityChessBinding;
import billing.BillingManager;
import callbacks.ResultCallback;
import dialogs.GameExitDialog;
import dialogs.NewRewardDialog;
import dialogs.SettingsDialog;
import model.l.UserStatsFirestore;
import multiplayer.HomeFragment;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import java.util.Objects;
import app.core.AppHelper;
import dialogs.SelectRoomDialog;
import model.l.TournamentDetails;
import model.o.OPD;
import multiplayer.MultiplayerTournamentFragment;
import multiplayer.TournamentDetailFragment;
import roomdb.PuzzleRepository;

/**
 * The main screen: hosts the home screen and the game screens in one container, and gives them
 * the shared services (server helper, preferences, progress dialog, ads, Play Games calls).
 */
public class ChessActivity extends BaseGooglePlayActivity implements multiplayer.GameActivityCallbacks {

    private static ChessActivity instance;
    private static final int RC_PLAY_GAMES_UI = 9004;
    /**
     * true in the 3D ("front", landscape) board mode, false in the 2D ("top", portrait) one.
     */
    public static boolean isDarkTheme;
    public static boolean isPlayingWhite = true;
    public static boolean isVibrationEnabled;
    public static int screenWidth;
    public static int screenHeight;
    public static int actionBarSize;

    private ActivityChessBinding binding;
    private Dialog progressDialog;
    private boolean active;

    public static ChessActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((MyApp) getApplication()).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        instance = this;
        isPlayingWhite = appSettings.isPlayAsWhite();
        billingManager = new BillingManager(this);
        binding = ActivityChessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // the short side, as in portrait, whatever the board mode (the 3D board measures its height by it)
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        loadBackgroundImage();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.viewHolder, new HomeFragment())
                    .commit();
        }
        if (savedInstanceState == null && getIntent() != null) {
            handleMatchRequest(getIntent().getExtras());
        }
        BannerAdManager.getInstance().loadBannerAd(binding.adContainer, null);
        InterstitialAdsHelper.getInstance().loadInterstitial();
        RewardedAdManager.getInstance().loadAds();
        serverHelper.getProfileLiveData().observe(this, this::applyUserStore);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tournamentRef != null) {
            tournamentRef.removeEventListener(tournamentListener);
        }
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (getCurrentFragment() instanceof HomeFragment) {
            new GameExitDialog(this).setListener(this::finish).show();
        } else if (getCurrentFragment() instanceof MultiplayerTournamentFragment) {
            ((MultiplayerTournamentFragment) getCurrentFragment()).onBackPressed();
        } else if (getCurrentFragment() instanceof TournamentDetailFragment) {
            ((TournamentDetailFragment) getCurrentFragment()).confirmGoBack();
        } else if (getCurrentFragment() instanceof multiplayer.MultiplayerFragment) {
            ((multiplayer.MultiplayerFragment) getCurrentFragment()).handleBackPress();
        } else if (getCurrentFragment() instanceof multiplayer.MultiplayerFragment2) {
            ((multiplayer.MultiplayerFragment2) getCurrentFragment()).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void setAdsEnabled(boolean enabled) {
        if (!enabled) {
            clearBannerViews();
        }
    }

    public void clearBannerViews() {
        BannerAdManager.getInstance().destroyBanners();
    }

    public boolean isActive() {
        return active;
    }

    public ServerLogInHelper getServerHelper() {
        return serverHelper;
    }

    public PreferenceStore getUserPrefs() {
        return appSettings;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.viewHolder);
    }

    public ViewGroup getBindingDialogContainer() {
        return binding.infoParent;
    }

    /**
     * Shows a screen in the main container; back returns to the one before.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewHolder, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void showProgressDialog(LoadingState state) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(this);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void addCoins(int coins) {
        UserStatsFirestore stats = statsOrNew();
        stats.setTc(stats.getTc() + coins);
        serverHelper.updateUserStatsLocally(stats);
    }

    public void addGems(int gems) {
        UserStatsFirestore stats = statsOrNew();
        stats.setTg(stats.getTg() + gems);
        serverHelper.updateUserStatsLocally(stats);
    }

    /**
     * Credits a reward (type 2: coins, 1: gems) and shows it; collecting it answers true.
     */
    public void onRewardReceived(int amount, int type, ResultCallback<Boolean> callback) {
        if (type == 2) {
            addCoins(amount);
        } else {
            addGems(amount);
        }
        showRewardDialog(amount, type, callback);
    }

    /**
     * Shows a reward already paid; its collect flies the coins or gems to the home counter.
     */
    public void showRewardDialog(int amount, int type, ResultCallback<Boolean> callback) {
        NewRewardDialog dialog = new NewRewardDialog(this);
        dialog.setCoinText(String.valueOf(amount));
        dialog.setCoinIcon(type == 2 ? R.drawable.coin_pile : R.drawable.ph_gem);
        dialog.setCollectListener(location -> {
            View counter = findViewById(type == 2 ? R.id.coinsCount : R.id.gemsCount);
            int[] to = new int[]{screenWidth - 100, 80};
            if (counter != null) {
                counter.getLocationOnScreen(to);
            }
            showCoinAnimations(Collections.nCopies(5, (Object) type), location, to, type);
            if (callback != null) {
                callback.onResult(true);
            }
        });
        dialog.show();
    }

    private UserStatsFirestore statsOrNew() {
        UserStatsFirestore stats = appSettings.getUserStatsFirestore();
        return stats != null ? stats : new UserStatsFirestore();
    }

    public void logScreenView(String screenName, String screenClass) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void unlockAchievement(String achievementId) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Games.getAchievementsClient(this, account).unlock(achievementId);
        }
    }

    public void incrementAchievement(String achievementId, int steps) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Games.getAchievementsClient(this, account).increment(achievementId, steps);
        }
    }

    public void submitLeaderboardScore(long score, String leaderboardId) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Games.getLeaderboardsClient(this, account).submitScore(leaderboardId, score);
        }
    }

    /**
     * Restarts from the splash screen in the given board mode (true: 3D front, false: 2D top).
     */
    public void openSplashScreen(boolean boardViewMode) {
        appSettings.setBoardViewMode(boardViewMode);
        startActivity(new Intent(this, SplasActivity.class));
        finish();
    }

    /**
     * Shows the selected theme's background for the current board mode.
     */
    public void loadBackgroundImage() {
        ThemeFiles theme = SettingsDialog.boardThemeFor(appSettings.getBgResource());
        Bitmap bitmap = BitmapFactory.decodeFile(MyApp.getBoardsDirPath()
                + (isDarkTheme ? theme.getBoardFile() : theme.getSquareFile()));
        if (bitmap != null) {
            binding.getRootView().setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    private PuzzleRepository puzzleRepository;

    /**
     * The puzzle database, opened on first use.
     */
    public PuzzleRepository getRoomDatabase() {
        if (puzzleRepository == null) {
            puzzleRepository = new PuzzleRepository(this);
        }
        return puzzleRepository;
    }

    /**
     * A yes/no question: the callback gets true for yes, false for no.
     */
    public void showConfirmDialog(String message, ResultCallback<Boolean> callback) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (d, which) -> callback.onResult(true))
                .setNegativeButton(R.string.no, (d, which) -> callback.onResult(false))
                .show();
    }

    /**
     * true when the device has a connected network.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public void showNoInternetDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.appMessage)
                .setMessage(R.string.internet_warning)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Flies one coin (type 2) or gem icon per item from one screen point to another.
     */
    public void showCoinAnimations(List<Object> items, int[] from, int[] to, int type) {
        SoundPlayer.getInstance().playCoin();
        int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) / 2;
        for (int i = 0; i < items.size(); i++) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(type == 2 ? R.drawable.coin_pile : R.drawable.ph_gem);
            binding.animParent.addView(icon, new FrameLayout.LayoutParams(size, size));
            icon.setX(from[0]);
            icon.setY(from[1]);
            icon.animate().x(to[0]).y(to[1]).setStartDelay(i * 80L).setDuration(700)
                    .withEndAction(() -> binding.animParent.removeView(icon)).start();
        }
    }

    /**
     * Records the applied board theme ("THEME1".."THEME10").
     */
    public void setSelectedTheme(String themeName) {
        Bundle bundle = new Bundle();
        bundle.putString("theme", themeName);
        FirebaseAnalytics.getInstance(this).logEvent("select_theme", bundle);
    }

    /**
     * The tester account (see HomeFragment.isAdminUser) plays without paying gems.
     */
    public boolean isTester() {
        return HomeFragment.isAdminUser(serverHelper.getCurrentUid());
    }

    /**
     * Google sign-in.
     */
    public void signIn(ResultCallback<LoginInfo> callback) {
        serverHelper.signInWithOneTap(this, callback);
    }

    public void showAchievements() {
        showPlayGamesScreen(account -> Games.getAchievementsClient(this, account).getAchievementsIntent());
    }

    public void showLeaderboards() {
        showPlayGamesScreen(account -> Games.getLeaderboardsClient(this, account).getAllLeaderboardsIntent());
    }

    /**
     * Opens a Play Games screen for the signed-in account; without one (or when it fails) sign-in starts.
     */
    private void showPlayGamesScreen(java.util.function.Function<GoogleSignInAccount, com.google.android.gms.tasks.Task<Intent>> screen) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            startSignInFlow();
            return;
        }
        screen.apply(account)
                .addOnSuccessListener(intent -> startActivityForResult(intent, RC_PLAY_GAMES_UI))
                .addOnFailureListener(e -> startSignInFlow());
    }

    /**
     * Shows a screen under a back stack name, which the screen pops to leave (offline games: "offchess").
     */
    public void showFragment(Fragment fragment, String backStackName) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.viewHolder, fragment)
                .addToBackStack(backStackName)
                .commitAllowingStateLoss();
    }

    /**
     * Leaving the app arms a reminder: the daily puzzle one from the puzzle screen, the play one
     * (12 h) otherwise. Both use one alarm, so the later arming replaces the earlier.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (getCurrentFragment() instanceof multiplayer.PuzzleChessFragment) {
            app.core.AlarmScheduler.scheduleDailyPuzzleAlarm(this, app.core.AppHelper.getCurrentUserName());
        } else {
            app.core.AlarmScheduler.scheduleNotification(this, app.core.AppHelper.getCurrentUserName());
        }
        saveStatsInBackground();
    }

    /**
     * Stats the app leaves pending (not yet on the server) are uploaded by the foreground worker once
     * the app is left; the local worker is queued beside it.
     */
    private void saveStatsInBackground() {
        model.o.UserStatsPendingWrites pending = appSettings.getPendingUserStats();
        if (serverHelper.isLoggedIn() && pending != null && pending.isPendingWrite()) {
            androidx.work.WorkManager.getInstance(this).enqueue(java.util.Arrays.asList(
                    new androidx.work.OneTimeWorkRequest.Builder(com.fenbedex.DataSaverLocalWorker.class).build(),
                    new androidx.work.OneTimeWorkRequest.Builder(com.fenbedex.DataSaverServerWorker.class).build()));
        }
    }

    // ---- Tournaments ----

    /**
     * Set by the online board when the opponent has the first move.
     */
    public static boolean opponentFirst;
    private DatabaseReference tournamentRef;
    private ValueEventListener tournamentListener;
    private String startedTourGameId;

    /**
     * True when the signed-in user holds one of the four seats.
     */
    public static boolean isIamTournamentPlayer(TournamentDetails td) {
        ServerLogInHelper server = ServerLogInHelper.instance;
        if (td == null || server == null || server.getAuth().getCurrentUser() == null) {
            return false;
        }
        String uid = server.getAuth().getCurrentUser().getUid();
        return Objects.equals(td.getK1(), uid) || Objects.equals(td.getK2(), uid)
                || Objects.equals(td.getK3(), uid) || Objects.equals(td.getK4(), uid);
    }

    /**
     * Gives a seated player the entry back when the tournament did not start (still open, timed out or
     * deleted), once per tournament.
     */
    public static void refundCoinFromTour(TournamentDetails td, ServerLogInHelper server, PreferenceStore prefs) {
        if (td == null || td.getId() == null || server == null || prefs == null || !isIamTournamentPlayer(td)) {
            return;
        }
        server.getDatabase().getReference().child("TourList3").child(td.getId()).get().addOnCompleteListener(task -> {
            TournamentDetails now = task.isSuccessful() ? task.getResult().getValue(TournamentDetails.class) : td;
            UserStatsFirestore stats = prefs.getUserStatsFirestore();
            if ((now != null && (now.getS() == 2 || now.getS() == 3)) || stats == null
                    || Objects.equals(prefs.getLastRefundedCoinTourId(), td.getId())) {
                return;
            }
            prefs.setLastRefundedCoinTourId(td.getId());
            prefs.clearCurrentTournament();
            stats.setTc(stats.getTc() + td.getE());
            server.updateUserStatsLocally(stats);
            server.updateUserStatsFirestore(stats, null);
        });
    }

    /**
     * Publishes the stats at once and stores them on the server.
     */
    public void updateUserStats(UserStatsFirestore stats) {
        serverHelper.updateUserStatsLocally(stats);
        serverHelper.updateUserStatsFirestore(stats, null);
    }

    /**
     * The entry/win picker; minIndex 2 gives the tournament values.
     */
    public void showRewardDialogSimple(int minIndex, SelectRoomDialog.ValueSelectListener listener) {
        SelectRoomDialog dialog = new SelectRoomDialog(this);
        dialog.setMinIndex(minIndex);
        dialog.setValueListener(listener);
        dialog.show();
    }

    /**
     * Follows the user's tournament: each change goes to the tournament screens, and the user's game of
     * the current round is started.
     */
    public void listenForTournamentChange(String tournamentId) {
        if (tournamentRef != null) {
            tournamentRef.removeEventListener(tournamentListener);
        }
        tournamentRef = serverHelper.getDatabase().getReference().child("TourList3").child(tournamentId);
        tournamentListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onTournamentChanged(snapshot.getValue(TournamentDetails.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        tournamentRef.addValueEventListener(tournamentListener);
    }

    private void onTournamentChanged(TournamentDetails details) {
        if (details == null) {
            return;
        }
        Fragment current = getCurrentFragment();
        if (current instanceof TournamentDetailFragment) {
            ((TournamentDetailFragment) current).setTournamentDetail(details);
        } else if (current instanceof MultiplayerTournamentFragment) {
            // The game screen hears of its round once the round's winner is known.
            String gameId = ((MultiplayerTournamentFragment) current).getGameId();
            if ((Objects.equals(gameId, details.getG1Id()) && details.getW1() != null)
                    || (Objects.equals(gameId, details.getG2Id()) && details.getW2() != null)
                    || (Objects.equals(gameId, details.getGfId()) && details.getTw() != null)) {
                ((MultiplayerTournamentFragment) current).onReceivedTourDetailsFromActivity(details);
            }
        }
        startTournamentBetweenPlayer(details);
    }

    /**
     * Once the tournament runs: G1 for K1/K2 and G2 for K3/K4 until their group winner is known, then
     * the final between W1 and W2. Each game is started once.
     */
    private void startTournamentBetweenPlayer(TournamentDetails details) {
        FirebaseUser user = serverHelper.getAuth().getCurrentUser();
        if (user == null || details.getS() != 2 || !isIamTournamentPlayer(details)) {
            return;
        }
        String uid = user.getUid();
        if (details.getW1() != null && details.getW2() != null) {
            // A round's screen shows its result first; the final starts back on the tournament screen.
            if (details.getTw() == null && !Objects.equals(startedTourGameId, details.getGfId())
                    && (uid.equals(details.getW1()) || uid.equals(details.getW2()))
                    && !(getCurrentFragment() instanceof MultiplayerTournamentFragment)) {
                startedTourGameId = details.getGfId();
                checkPlayerAndStartFinalRoundGame(details, serverHelper, opd -> openTournamentGame(details, opd, 3));
            }
        } else {
            boolean teamA = uid.equals(details.getK1()) || uid.equals(details.getK2());
            String gameId = teamA ? details.getG1Id() : details.getG2Id();
            if ((teamA ? details.getW1() : details.getW2()) == null && !Objects.equals(startedTourGameId, gameId)) {
                startedTourGameId = gameId;
                checkPlayerTeamAndStartGame(details, serverHelper, opd -> openTournamentGame(details, opd, teamA ? 1 : 2));
            }
        }
    }

    /**
     * Shows the tournament game screen (mode 7) for the game the user was paired into (team 1, 2, or 3
     * for the final).
     */
    private void openTournamentGame(TournamentDetails details, OPD opd, int teamId) {
        updateTourDetailsInMatch(opd, teamId);
        Bundle args = new Bundle();
        args.putString("gameTypeMode", "7");
        args.putString("tournamentdatakey", AppHelper.toJson(details));
        MultiplayerTournamentFragment fragment = new MultiplayerTournamentFragment();
        fragment.setArguments(args);
        showFragment(fragment, "chesstournamentscf");
    }

    // ---- Online matches ----

    /**
     * The online board's layout sizes (3D front image offset, board height, widest board).
     */
    public static int frontImageOffset;
    public static int boardHeight;
    public static int maxBoardWidth;

    /**
     * A yes/no question for the game screens: yes confirms, no cancels.
     */
    @Override
    public void showConfirmDialog(ConfirmCallback callback, int messageId) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (d, which) -> callback.onConfirm())
                .setNegativeButton(R.string.no, (d, which) -> callback.onCancel())
                .show();
    }

    @Override
    public void onWinStreak(int streak) {
        android.widget.Toast.makeText(this, getString(R.string.win_streak, streak), android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMilestoneReached() {
        showInterstitial();
    }

    /**
     * The opponent goes to the front of the recent players list (at most 40, one row per uid).
     */
    @Override
    public void onRecentUserMatched(model.l.UserRecentInfo info) {
        if (info == null || info.getuId() == null) {
            return;
        }
        friends.ui.PrefsManager prefsManager = friends.ui.PrefsManager.getInstance(this);
        java.util.ArrayList<model.l.UserRecentInfo> list = prefsManager.getRecentList("uidreceklistkey");
        list.removeIf(u -> Objects.equals(u.getuId(), info.getuId()));
        info.setId(System.currentTimeMillis());
        list.add(0, info);
        while (list.size() > 40) {
            list.remove(list.size() - 1);
        }
        prefsManager.saveRecentList("uidreceklistkey", list);
    }

    @Override
    public void onWinRecorded() {
        showInterstitial();
    }

    /**
     * Records a match's start ("STARTED") or end ("Completed" with the result code).
     */
    public void updateMatchStatus(String matchId, String status, int result) {
        Bundle bundle = new Bundle();
        bundle.putString("match_id", matchId);
        bundle.putString("status", status);
        bundle.putInt("result", result);
        FirebaseAnalytics.getInstance(this).logEvent("online_match", bundle);
    }

    /**
     * Tells the game server this player is done with the match node, so it can be removed.
     */
    public void updateMatchDeleteRequest(String playerKey, String matchId) {
        if (matchId == null || matchId.isEmpty() || playerKey == null || playerKey.isEmpty()) {
            return;
        }
        serverHelper.getDatabaseReference().child("games1").child(matchId).child("dr").child(playerKey).setValue(true);
    }

    /**
     * Shows an interstitial ad if one is loaded; true when it is shown.
     */
    public boolean showInterstitial() {
        return InterstitialAdsHelper.getInstance().showInterstitial(this);
    }

    /**
     * Sends a push to the user the data names ("ru"); a non-empty message is shown once it is sent.
     */
    public void sendNotification(String message, Bundle data) {
        AppHelper.sendNotification(serverHelper, data, result -> {
            dismissProgressDialog();
            if (message != null && !message.isEmpty()) {
                android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A challenge answered from its notification: accepting opens the challenge's room (mode 6),
     * declining tells the challenger.
     */
    private void handleMatchRequest(Bundle extras) {
        if (extras == null || extras.getString("matchId") == null) {
            return;
        }
        String matchId = extras.getString("matchId");
        if (extras.getBoolean("accept", false)) {
            multiplayer.MultiplayerFragment.acceptMatchRequest(matchId);
            showMatchRoom(matchId, extras.getString("isFriends", "false"));
        } else if (extras.getBoolean("denied", false)) {
            multiplayer.MultiplayerFragment.declineMatchRequest(matchId);
        }
    }

    /** Opens a challenge's room (mode 6), for the side that sent it as for the one that accepted. */
    public void showMatchRoom(String matchId, String isFriends) {
        Bundle args = new Bundle();
        args.putString("gameTypeMode", "6");
        args.putString("matchId", matchId);
        args.putString("isFriends", isFriends);
        args.putString("betentrycoins", "0");
        args.putString("betwinvalueIndex", "0");
        multiplayer.MultiplayerFragment fragment = new multiplayer.MultiplayerFragment();
        fragment.setArguments(args);
        showFragment(fragment, "onlchess");
    }
}
