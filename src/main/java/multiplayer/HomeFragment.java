/*
 * Fills the home screen from the host ChessActivity's preferences and server helper. The cached
 * profile and stats are shown at once, then live-data observers keep them current. Each button
 * opens a dialog or builds an argument bundle and passes the new fragment to
 * activity.showFragment. Offline games use the tag "offchess", and online matches use "onlchess"
 * through showMatch, which also adds the entry and win coins. The binding is valid only between
 * onCreateView and onDestroyView, and every listener is wired in onViewCreated.
 */
package multiplayer;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Random;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;

import app.chess.ui.ChessActivity;
import app.core.AppHelper;
import app.core.AvatarLoader;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;
import app.core.StoreLauncher;
import app.databinding.ChessHomeBinding;
import callbacks.ResultCallback;
import com.dorvolio.king.R;
import dialogs.LevelSelectDialog;
import dialogs.RandomMatchDialog;
import dialogs.SchedulePointDialog;
import dialogs.SettingsDialog;
import dialogs.SignInOptionDialog;
import dialogs.ThemeDialog;
import dialogs.UserProfileSelectionDialog;
import dialogs.WheelDialog;
import friends.ui.RecentMatchFragment;
import model.o.LoginInfo;
import model.l.UserStatsFirestore;
import model.o.MyUserFireStore;

/**
 * The home screen: the player's name, avatar, coins and gems, and the entries to every game.
 */
public class HomeFragment extends Fragment {

    /**
     * Push token of the last user a favourite request was sent to.
     */
    public static String receiverToken;

    /**
     * Set in onCreateView and cleared in onDestroyView; any use outside that window hits null.
     */
    private ChessHomeBinding binding;

    /**
     * The tester account stored in the preferences sees the admin-only options.
     */
    public static boolean isAdminUser(String uid) {
        String tester = PreferenceStore.getInstance().getTesterUid();
        // True only when uid is non-null, the stored tester id is non-empty and the two are equal,
        // so an empty tester id makes nobody an admin.
        return uid != null && !tester.isEmpty() && tester.equals(uid);
    }

    /**
     * Before a new online match: the stats still pending from the last one go to the server.
     */
    public static void checkLastMatchRating(PreferenceStore session, ServerLogInHelper serverHelper) {
        // Does nothing when signed out; otherwise it pushes the pending stats for the current uid.
        if (serverHelper != null && serverHelper.isLoggedIn()) {
            serverHelper.updatePendingStatsToFirestore(serverHelper.getCurrentUid());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        binding = ChessHomeBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be a ChessActivity; any other host throws
        // ClassCastException here.
        ChessActivity activity = (ChessActivity) requireActivity();
        PreferenceStore prefs = activity.getUserPrefs();
        ServerLogInHelper serverHelper = activity.getServerHelper();
        // The cached values are drawn first so the screen is never blank while waiting for the
        // first live-data emission.
        showProfile(prefs.getUserFirestore());
        showStats(prefs.getUserStatsFirestore());
        // Observing with the view lifecycle owner drops these observers in onDestroyView, before
        // the binding is cleared.
        serverHelper.getProfileLiveData().observe(getViewLifecycleOwner(), this::showProfile);
        serverHelper.getStatsLiveData().observe(getViewLifecycleOwner(), this::showStats);
        wireRewardsAndSettings(activity, serverHelper);
        binding.puzzlebuttonPlay.setOnClickListener(v -> activity.showFragment(PuzzleChessFragment.newInstance(), "offchess"));
        binding.computerPlay.setOnClickListener(v -> {
            LevelSelectDialog dialog = new LevelSelectDialog(activity);
            // The level picked in the dialog becomes the "level" argument of a computer game.
            dialog.setLevelSelectedListener(level -> activity.showFragment(offlineGame("computer", level), "offchess"));
            dialog.show();
        });
        // An empty player type with no level means two players on one device.
        binding.localPlay.setOnClickListener(v -> activity.showFragment(offlineGame("", null), "offchess"));
        binding.tournamentPlay.setOnClickListener(v -> activity.showFragment(new TournamentDetailFragment(), "tournamentscreentag"));
        binding.onlinePlay.setOnClickListener(v -> showRandomMatchDialog(activity));
        binding.friendsPlay.setOnClickListener(v -> showPrivateRoomDialog(activity));
        binding.matchPlayedUserList.setOnClickListener(v -> activity.showFragment(RecentMatchFragment.newInstance(recentMatchListener(activity))));
    }

    /**
     * Online play: the timer mode, then the casual room's entry and win coins, then the match screen
     * (no clock: MultiplayerFragment, 5 or 10 minutes: MultiplayerFragment2).
     */
    private void showRandomMatchDialog(ChessActivity activity) {
        RandomMatchDialog dialog = new RandomMatchDialog();
        dialog.setListener(new RandomMatchDialog.RandomMatchListener() {
            @Override
            public void onStart(Bundle bundle) {
                // Amount 0 lets the dialog choose the room; its callback returns the entry and win
                // coins that showMatch stores.
                activity.showRewardDialogSimple(0, (entry, win) -> {
                    bundle.putString("gameTypeMode", "1");
                    // The timer dialog's IS_NO_TIMER flag picks the screen; a missing flag reads
                    // as false and gives MultiplayerFragment2.
                    Fragment match = bundle.getBoolean("IS_NO_TIMER") ? new MultiplayerFragment() : new MultiplayerFragment2();
                    showMatch(activity, match, bundle, entry, win);
                });
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getParentFragmentManager(), "RandomMatchDialog");
    }

    /**
     * A private room: a new 8-digit room id, or the id a friend shared; then the casual room's coins.
     */
    private void showPrivateRoomDialog(ChessActivity activity) {
        EditText roomId = new EditText(activity);
        roomId.setInputType(InputType.TYPE_CLASS_NUMBER);
        roomId.setHint(R.string.room_id_hint);
        // Create rolls a fresh id, while join uses the text typed into the same field.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.private_room)
                .setView(roomId)
                .setPositiveButton(R.string.create_room, (d, which) ->
                        openRoom(activity, "1", String.valueOf(10000000 + new Random().nextInt(90000000))))
                .setNegativeButton(R.string.join_room, (d, which) -> openRoom(activity, "0", roomId.getText().toString().trim()))
                .show();
    }

    private void openRoom(ChessActivity activity, String action, String roomId) {
        activity.showRewardDialogSimple(0, (entry, win) -> {
            Bundle bundle = new Bundle();
            // Mode "2" marks a private room; frmaction "1" creates it and "0" joins an existing
            // one.
            bundle.putString("gameTypeMode", "2");
            bundle.putString("frmaction", action);
            bundle.putString("roomId", roomId);
            showMatch(activity, new MultiplayerFragment(), bundle, entry, win);
            // The toast with the id appears only for the creator, who has to pass it on; a joiner
            // already typed it.
            if (action.equals("1")) {
                Toast.makeText(activity, getString(R.string.room_created, roomId), Toast.LENGTH_LONG).show();
            }
        });
    }

    private static void showMatch(ChessActivity activity, Fragment match, Bundle bundle, int entry, int win) {
        // Both values are stored as strings, so entry 100 becomes "100".
        bundle.putString("betentrycoins", String.valueOf(entry));
        bundle.putString("betwinvalueIndex", String.valueOf(win));
        match.setArguments(bundle);
        activity.showFragment(match, "onlchess");
    }

    /**
     * An offline game: playertype "computer" with a level ("level1".."level6"), or "" for two players on one device.
     */
    private OfflineGameFragment offlineGame(String playerType, String level) {
        Bundle args = new Bundle();
        args.putString("playertype", playerType);
        if (level != null) {
            args.putString("level", level);
        }
        // The colour choice is read from the PreferenceStore singleton, not from the host's prefs.
        args.putBoolean("isPlayAsWhite", PreferenceStore.getInstance().isPlayAsWhite());
        OfflineGameFragment fragment = new OfflineGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showProfile(MyUserFireStore user) {
        // With no profile, whatever name and avatar are already shown stay in place, such as the
        // default "Chess King".
        if (user == null) {
            return;
        }
        binding.playerNameText.setText(user.getN());
        AvatarLoader.loadAvatar(getContext(), binding.profileImageView, user.getP());
        binding.verifiedTick.setVisibility(user.isV ? View.VISIBLE : View.GONE);
    }

    private void showStats(UserStatsFirestore stats) {
        // Null stats show 0 coins and 0 gems; coins are compacted, so 2000 shows as "2.0 k".
        long coins = stats != null ? stats.getTc() : 0;
        long gems = stats != null ? stats.getTg() : 0;
        binding.coinsCount.setText(AppHelper.formatCompactNumber(coins));
        binding.gemsCount.setText(String.valueOf(gems));
    }

    /**
     * Starts the timed bonus's next cycle once the last one was collected, and shows its time.
     */
    private void startBonusCycle(ChessActivity activity) {
        // Starts the next cycle and then reads how long remains in it.
        SchedulePointDialog.scheduleTimer(activity);
        long remaining = SchedulePointDialog.getRemainingMillis(activity);
        // With nothing left, the label keeps its previous text.
        if (remaining > 0) {
            binding.schedulePointTextView.setText(SchedulePointDialog.formatTime(remaining));
        }
    }

    /**
     * Rewards, premium, settings, themes, Play Games and profile controls.
     */
    private void wireRewardsAndSettings(ChessActivity activity, ServerLogInHelper serverHelper) {
        // The video button and the add-coin button both open the reward wheel.
        binding.videoAds.setOnClickListener(v -> new WheelDialog(activity).show());
        binding.addCoinButton.setOnClickListener(v -> new WheelDialog(activity).show());
        binding.addGemsButton.setOnClickListener(v -> watchVideoForGems(activity));
        binding.handToGetGems.setOnClickListener(v -> watchVideoForGems(activity));
        startBonusCycle(activity);
        binding.schedulePointImgView.setOnClickListener(v -> {
            SchedulePointDialog dialog = new SchedulePointDialog();
            // The collected amount is credited as coins (type 2), then the next cycle starts and
            // its time is shown.
            dialog.setCoinsListener((amount, location) -> {
                activity.onRewardReceived(amount, 2, null);
                startBonusCycle(activity);
            });
            dialog.show(getParentFragmentManager(), "SchedulePointDialog");
        });
        binding.removeAd.setOnClickListener(v -> activity.requestRemoveAdDialog(null));
        binding.onSetting.setOnClickListener(v -> {
            SettingsDialog dialog = new SettingsDialog(activity);
            dialog.setAuthListener(new SettingsDialog.LoginCallback() {
                @Override
                public void onClose() {
                    // Opens this app's own store page, built from the package name.
                    new StoreLauncher(activity).execute("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                }

                @Override
                public boolean isLoggedIn() {
                    return serverHelper.isLoggedIn();
                }

                @Override
                public void logout() {
                    serverHelper.getAuth().signOut();
                }

                @Override
                public void login() {
                    showSignInOptions(activity, serverHelper);
                }
            });
            dialog.show();
        });
        binding.themeButton.setOnClickListener(v -> new ThemeDialog(activity).show());
        binding.leaderBoard.setOnClickListener(v -> activity.showLeaderboards());
        binding.achievement.setOnClickListener(v -> activity.showAchievements());
        binding.profileImageView.setOnClickListener(v -> {
            MyUserFireStore user = activity.getUserPrefs().getUserFirestore();
            // With no profile, the editor opens with an empty name and avatar.
            UserProfileSelectionDialog dialog = UserProfileSelectionDialog.newInstance(user != null ? user.getN() : "", user != null ? user.getP() : "");
            // The saved name and avatar become the profile the home screen shows.
            dialog.setProfileChangeListener((name, photoUrl) -> {
                // The profile is read again at save time, so the edit applies to the stored
                // profile rather than the one read when the editor opened; if none is stored,
                // nothing is saved.
                MyUserFireStore profile = activity.getUserPrefs().getUserFirestore();
                if (profile == null) {
                    return;
                }
                profile.setN(name);
                profile.setP(photoUrl);
                serverHelper.saveUserProfile(profile);
            });
            dialog.show(getParentFragmentManager(), "UserProfileSelectionDialog");
        });
    }

    /**
     * A rewarded video pays 2 gems (InfoDialog counts one video per 2 missing gems).
     */
    private static void watchVideoForGems(ChessActivity activity) {
        AppHelper.showRewardedVideo(rewarded -> {
            // Only Boolean.TRUE pays: false, null or a skipped video gives nothing.
            if (Boolean.TRUE.equals(rewarded)) {
                // Credits 2 gems (type 1).
                activity.onRewardReceived(2, 1, null);
            }
        });
    }

    private void showSignInOptions(ChessActivity activity, ServerLogInHelper serverHelper) {
        SignInOptionDialog dialog = SignInOptionDialog.newInstance();
        dialog.setCallbacks(new SignInOptionDialog.SignInCallbacks() {
            @Override
            public void setProviderOneListener(ResultCallback<LoginInfo> callback) {
                activity.startSignInFromLoginDialog(callback);
            }

            @Override
            public void setProviderTwoListener(ResultCallback<LoginInfo> callback) {
                // The second provider signs in anonymously as a guest.
                serverHelper.signInAnonymously(callback);
            }

            @Override
            public void setProviderThreeListener(ResultCallback<LoginInfo> callback) {
                activity.signIn(callback);
            }

            @Override
            public void signInWithEmail(String email, String pass) {
                serverHelper.signInWithEmail(email, pass);
            }

            @Override
            public boolean isLoggedIn() {
                return activity.isSignedIn2();
            }

            @Override
            public ServerLogInHelper getUser() {
                return serverHelper;
            }

            @Override
            public String getDisplayName() {
                return activity.getPlayGamesName();
            }
        });
        dialog.show(getParentFragmentManager(), "SignInOptionDialog");
    }

    /**
     * Shows a reward that was already paid (type 2: coins, 1: gems).
     */
    public void showRewardDialog(int amount, int type, ResultCallback<Boolean> callback) {
        ((ChessActivity) requireActivity()).showRewardDialog(amount, type, callback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy so the fragment holds no reference to a destroyed view.
        binding = null;
    }

    /**
     * Play on a recent or favourite player opens the online match screen with the row's bundle
     * (gameTypeMode 5 or 4); close goes back to the home screen.
     */
    private static RecentMatchFragment.RecentMatchListener recentMatchListener(ChessActivity activity) {
        return new RecentMatchFragment.RecentMatchListener() {
            @Override
            public void onPlay(Bundle bundle) {
                // The row's bundle is used as given; unlike showMatch, no coin arguments are
                // added.
                MultiplayerFragment match = new MultiplayerFragment();
                match.setArguments(bundle);
                activity.showFragment(match, "onlchess");
            }

            @Override
            public void onClose() {
                // Closing pops the recent-matches screen off the back stack.
                activity.getSupportFragmentManager().popBackStack();
            }
        };
    }
}
