/*
 * Shows one four-seat tournament stored under the TourList3 node of the Firebase Realtime
 * Database, lets the signed-in user create or join it, and counts down its join window. Arguments
 * set the dialog up: a "create" purpose starts a join transaction at once, and a JSON tournament
 * is parsed and drawn by showTournamentDetails. Joins go through createJoinTournament, whose
 * transaction calls createTour to fill the next free seat; on commit the local stats are charged
 * and the countdown restarts. startTournamentCountDown and cancelTimer share countDownTimer and
 * the single refundRunnable posted on ChessActivity's main handler, so each restart drops the
 * pending refund before posting a new one. Static helpers compute remaining time and joinability,
 * and let the K1 user fill empty seats with bots.
 */
package dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.chess.ui.ChessActivity;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.ImageLoader;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;

import app.databinding.SingleTournamentDialogBinding;

import callbacks.ResultCallback;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.Calendar;
import java.util.Objects;

import multiplayer.TournamentDetailFragment;

import model.l.TournamentDetails;
import model.l.UserStatsFirestore;
import model.o.MyUserFireStore;

import com.google.firebase.database.DatabaseError;

public class SingleTournamentDialog extends DialogFragment {

    private static final String TAG = "SingleTournamentDialog";
    ServerLogInHelper server;
    PreferenceStore userManager;
    SingleTournamentDialogBinding binding;
    /**
     * Tournament the dialog draws and acts on; it is set by setTournamentDetails, by
     * showTournamentDetails and by the JSON argument in onViewCreated, but not by a committed
     * join.
     */
    private TournamentDetails tournament;
    private CountDownTimer countDownTimer;
    private TournamentListener listener;
    /**
     * Root child under which each tournament is stored by its id; getTournamentNodeRef appends it
     * to the database root.
     */
    private static final String TOUR_LIST3_CHILD = "TourList3";
    /**
     * Reset just before each new CountDownTimer starts, so onNearStart fires at most once per
     * countdown.
     */
    boolean nearStartNotified = false; // flag to avoid repeated notifications

    public SingleTournamentDialog() {
    }

    /**
     * The callback gets tournamentDetails only when dbCommitError is null and null otherwise; a
     * null callback makes this a no-op, and databaseReference is not read.
     */
    private static void notifyStartResult(@Nullable ResultCallback<TournamentDetails> callback, TournamentDetails tournamentDetails, @Nullable DatabaseError dbCommitError, @Nullable DatabaseReference databaseReference) {
        if (callback != null) callback.onResult(dbCommitError == null ? tournamentDetails : null);
    }

    /**
     * Stops the countdown and removes the pending refund from ChessActivity's main handler.
     * Removal matches the runnable by identity, which is why refundRunnable is a single final
     * field.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().getMainHandler().removeCallbacks(refundRunnable);
        }
        Log.d(TAG, "cancelTimer: refund runnable removed ");
    }

    /**
     * Only purpose "create" acts. betentrycoins and betwinvalueIndex arrive as strings and are
     * parsed to ints, so a missing or non-numeric value throws, is logged, and no join is
     * attempted. betwinvalueIndex is passed through as the win value.
     */
    private void checkAndPrepareTournamentBasic() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String purpose = bundle.getString("purpose");
                if (Objects.equals(purpose, "create")) {
                    String tid = bundle.getString("tourId");
                    String betentrycoinsString = bundle.getString("betentrycoins");
                    String betwinvalueIndexString = bundle.getString("betwinvalueIndex");
                    int betentrycoins = Integer.parseInt(betentrycoinsString);
                    int betwinvalueIndex = Integer.parseInt(betwinvalueIndexString);
                    createJoinTournament(tid, betentrycoins, betwinvalueIndex);
                }
            }
        } catch (Exception e) {
            String error = "checkAndPrepareTournamentBasic: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, error);
        }
    }

    /**
     * Only logs when no user is signed in and returns nothing, so callers carry on either way; an
     * exception such as a null server is reported rather than thrown.
     */
    private void checkCurrentUserNullability() {
        try {
            if (server.getAuth().getCurrentUser() == null) {
                Log.d(TAG, "checkCurrentUserNullability: user is null");
            }
        } catch (Exception e) {
            String error = "checkCurrentUserNullability: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("SingleTournamentDialog", error);
        }
    }

    /**
     * Creates or joins tournament tourId inside a Realtime Database transaction, so concurrent
     * joiners are serialized on the node. A null or empty tourId returns before any database
     * access.
     */
    private void createJoinTournament(final String tourId, final int entryCoins, final int winValue) {
        if (tourId == null || tourId.isEmpty()) {
            Log.d(TAG, "createJoinTournament: tourId is null or empty");
            return;
        }
        checkCurrentUserNullability();
        DatabaseReference tourRef = getTournamentNodeRef().child(tourId);
        // Firebase may call doTransaction more than once with fresher node data, so the seat is
        // recomputed from currentData on each call; a null from createTour aborts and leaves the
        // node as it was.
        tourRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                TournamentDetails tp = currentData.getValue(TournamentDetails.class);
                tp = createTour(tp, entryCoins, winValue, tourId);
                if (tp != null) {
                    currentData.setValue(tp);
                    return Transaction.success(currentData);
                }
                return Transaction.abort();
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                Log.d(TAG, "createJoinTournament.onComplete: currentData:" + currentData);
                if (error != null || (currentData == null || !committed)) {
                    if (error != null) {
                        String msg = "createJoinTournament.onComplete: error:" + error.getMessage();
                        ErrorReporter.getInstance().logError(TAG, msg);
                    }
                }

                // The snapshot is parsed even after a failed or aborted commit; a non-null result
                // then leads to the "failed to join" message and a null one to the "not available"
                // message.
                TournamentDetails tournamentDetails = null;
                if (currentData != null) {
                    tournamentDetails = currentData.getValue(TournamentDetails.class);
                }

                // The join counts as done when the transaction committed and the signed-in user's
                // id is in any of K1 to K4 of the snapshot.
                if (tournamentDetails != null) {
                    String myUserId = server.getAuth().getCurrentUser().getUid();
                    boolean isTournamentPlayer = Objects.equals(tournamentDetails.getK1(), myUserId) || Objects.equals(tournamentDetails.getK2(), myUserId) || Objects.equals(tournamentDetails.getK3(), myUserId) || Objects.equals(tournamentDetails.getK4(), myUserId);
                    // Charges the entry on success: Tt rises by one and Tc drops by E, so Tc 500
                    // with E 100 becomes 400. startTournamentCountDown then works from the
                    // tournament field, not from this snapshot.
                    if (isTournamentPlayer && committed) {
                        UserStatsFirestore userStatsF = userManager.getUserStatsFirestore();
                        userStatsF.setTt(userStatsF.getTt() + 1);
                        userStatsF.setTc(userStatsF.getTc() + (-tournamentDetails.getE()));
                        ChessActivity.getInstance().updateUserStats(userStatsF);
                        userManager.setCurrentTournamentDetails(tournamentDetails);
                        if (listener != null) {
                            listener.onJoined(tournamentDetails.getId());
                        }
                        if (binding != null) {
                            binding.cancleSingleTournament.setVisibility(View.INVISIBLE);
                        }
                        startTournamentCountDown();
                    } else {
                        MessageDialogHelper alert = new MessageDialogHelper(getContext());
                        alert.setMessage("Sorry,failed to join tournament, please try another!");
                        alert.show2();
                    }
                } else {
                    ErrorReporter.getInstance().logError(TAG, "createJoinTournament.onComplete: tournament details is null");
                    MessageDialogHelper alert = new MessageDialogHelper(getContext());
                    alert.setMessage("Sorry,tournament detail is not available, try later!");
                    alert.show2();
                }
            }
        });
    }

    /**
     * Builds the node to store, or returns null to abort. userI packs N, avatar, Er and isV
     * separated by "~". Readers split on "~" and use the first two fields as name and avatar.
     */
    private TournamentDetails createTour(TournamentDetails tp, final int entryCoins, final int winValue, final String tourId) {
        if (server == null) {
            Log.d(TAG, "createTour: server is null");
            return null;
        }
        if (server.getAuth().getCurrentUser() == null) {
            Log.d(TAG, "createTour: current user is null");
            return null;
        }
        String currentFirebaseUserId = server.getAuth().getCurrentUser().getUid();
        MyUserFireStore myProfile = userManager.getUserFirestore();
        UserStatsFirestore userStatsF = userManager.getUserStatsFirestore();
        // Example: name Ann, avatar a1, Er 1200 and isV false give "Ann~a1~1200~false".
        String userI = myProfile.getN() + '~' + AppHelper.getAvatar(myProfile) + '~' + userStatsF.getEr() + '~' + myProfile.isV;
        // The join branch is taken for any existing node whose K1 is set, that already lists this
        // user, or that is no longer joinable; for a missing node, or an empty node that is still
        // joinable, this user becomes K1.
        if (tp != null && (tp.getK1() != null || ChessActivity.isIamTournamentPlayer(tp) || !isJoinable(tp))) {
            // Tournament already created, now someone else is trying to join
            if (!isJoinable(tp)) return null;
            // Seats fill in the order K2, K3, K4, and every branch also needs this user to hold no
            // seat, so a repeat join reaches the final else and aborts. K3 and K4 joins also get
            // fresh push keys for G2Id and GfId, and the K4 join sets R and moves S from 1 to 2,
            // which ends joinability.
            if (tp.getK2() == null && !ChessActivity.isIamTournamentPlayer(tp)) {
                tp.setK2(currentFirebaseUserId);
                tp.setV2(userI);
            } else if (tp.getK3() == null && !ChessActivity.isIamTournamentPlayer(tp)) {
                tp.setG2Id(getTournamentNodeRef().push().getKey());
                tp.setK3(currentFirebaseUserId);
                tp.setV3(userI);
            } else if (tp.getK4() == null && !ChessActivity.isIamTournamentPlayer(tp)) {
                tp.setGfId(getTournamentNodeRef().push().getKey());
                tp.setK4(currentFirebaseUserId);
                tp.setV4(userI);
                tp.setR(true);
                tp.setS(2);
            } else {
                return null;
            }
        } else {
            // Ct, Id and uId are kept when already set, while E, W, G1Id, K1, V1, S and Tt are
            // always written. Et is Ct plus 120000 ms, e.g. Ct 1,000,000 gives Et 1,120,000, the
            // edge isJoinable measures against.
            if (tp == null) tp = new TournamentDetails();
            long createTime = Calendar.getInstance().getTimeInMillis();
            if (tp.getCt() == 0) tp.setCt(createTime);
            if (tp.getId() == null || tp.getId().isEmpty())
                tp.setId(tourId);
            tp.setE(entryCoins);
            tp.setW(winValue);
            tp.setG1Id(getTournamentNodeRef().push().getKey());
            tp.setK1(currentFirebaseUserId);
            if (tp.getuId() == null || tp.getuId().isEmpty()) {
                tp.setuId(currentFirebaseUserId);
            }
            tp.setV1(userI);
            tp.setS(1);
            tp.setEt(tp.getCt() + 1000 * 60 * 2);
            tp.setTt(4);
        }

        return tp;
    }

    /**
     * Milliseconds until Et, forced to 0 unless isJoinable holds; a null tp throws inside the try
     * and also yields 0. Example: Et 90,000 ms ahead with S 1 gives 90000, the same with S 2 gives
     * 0.
     */
    public static long getRemainingTime(TournamentDetails tp) {
        long remaining = 0;
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            remaining = tp.getEt() - currentTime;

            if (isJoinable(tp)) {
            } else {
                remaining = 0;
            }
        } catch (Exception ignore) {
        }
        return remaining;
    }

    /**
     * Returns null when ServerLogInHelper has no instance, so callers that chain child() or push()
     * rely on it being set.
     */
    public static DatabaseReference getTournamentNodeRef() {
        ServerLogInHelper server = ServerLogInHelper.instance;
        DatabaseReference ref = null;
        if (server == null) {
            Log.d(TAG, "getTournamentNodeRef: ServerLogInHelper is null");
            return ref;
        }
        ref = server.getDatabase().getReference().child(TOUR_LIST3_CHILD);
        return ref;
    }

    /**
     * True only when S is 1 and Et lies in (now, now + 120000]. Thirty seconds after creation
     * remaining is 90000 and the tournament is joinable; an Et more than two minutes ahead is not.
     * A null tp is caught and gives false.
     */
    public static boolean isJoinable(TournamentDetails tp) {
        boolean isJoinable = false;
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long remaining = tp.getEt() - currentTime;

            if (tp.getS() == 1 && remaining > 0 && remaining <= 2 * 60 * 1000) {
                isJoinable = true;
            }
        } catch (Exception ignore) {
        }
        return isJoinable;
    }

    /**
     * One instance, so scheduleRefund and cancelTimer remove exactly the callback that was posted.
     */
    private final Runnable refundRunnable = () -> refundCoins();

    /**
     * Runs on the main handler and passes the tournament field as it is at run time, not at
     * scheduling time, with server and userManager to ChessActivity.refundCoinFromTour.
     */
    private void refundCoins() {
        Log.d(TAG, "refund coin runnable:run ");
        ChessActivity.refundCoinFromTour(tournament, server, userManager);
    }

    /**
     * Compares the balance from PreferenceStore's shared instance with the entry E before joining;
     * a balance of 50 against E 100 shows the low-balance message and no transaction runs. A null
     * tournament does nothing.
     */
    private void onJoinRequested(View v) {
        checkCurrentUserNullability();

        if (this.tournament != null) {
            int coins = this.tournament.getE();
            int winningCoin = this.tournament.getW();
            int myBal = PreferenceStore.getInstance().getFirestoreTc();
            if (myBal < coins) {
                MessageDialogHelper alert = new MessageDialogHelper(getContext());
                alert.setMessage("you have low balance, please try later. \nEntry fees of this tournament is " + coins + " coins");
                alert.show2();
            } else {
                createJoinTournament(this.tournament.getId(), coins, winningCoin);
            }
        }
    }

    /**
     * Replaces any pending refund with one due after delayMillis, so at most one refund from this
     * dialog is pending. Nothing is posted when ChessActivity has no instance.
     */
    private void scheduleRefund(long delayMillis) {
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().getMainHandler().removeCallbacks(refundRunnable);
            ChessActivity.getInstance().getMainHandler().postDelayed(refundRunnable, delayMillis);
        }
    }

    /**
     * Sets the tournament field even when drawing is skipped because details, binding or the
     * context is null. Any exception, such as a V string without "~", is logged and drawing stops
     * at that point.
     */
    private void showTournamentDetails(TournamentDetails details) {
        Log.d(TAG, "setTournamentDetailToUi: " + details);
        tournament = details;

        checkCurrentUserNullability();
        try {
            if (details != null && binding != null && getContext() != null) {
                binding.tournamentHostedBy.setText("Tournament hosted by " + details.getN());
                binding.entryValue.setText("Entry:" + AppHelper.formatCompactNumber(details.getE()));
                binding.winValue.setText("Win:" + AppHelper.formatCompactNumber(details.getW()));
                int joinedPlayers = TournamentDetailFragment.countJoinedPlayers(details);
                binding.playersCount.setText("Players:" + joinedPlayers
                        + '/' + details.getTp());
                // join button show setup
                String currentId = server.getAuth().getCurrentUser().getUid();
                boolean isTournamentPlayer = Objects.equals(details.getK1(), currentId) || Objects.equals(details.getK2(), currentId) || Objects.equals(details.getK3(), currentId) || Objects.equals(details.getK4(), currentId);
                // Users without a seat get both join and cancel; a seated user loses join, and
                // also loses cancel while S is 1.
                if (!isTournamentPlayer) {
                    if (binding != null) {
                        binding.joinTournament.setVisibility(View.VISIBLE);
                        binding.cancleSingleTournament.setVisibility(View.VISIBLE);
                    }
                } else {//if current player arleady joined in a tournament but not completed yet
                    if (binding != null) {
                        binding.joinTournament.setVisibility(View.INVISIBLE);
                        if (details.getS() == 1)
                            binding.cancleSingleTournament.setVisibility(View.INVISIBLE);
                    }
                }
                // R set or S equal to 3 hides join for everyone, overriding the choice made above.
                if (details.isR() || details.getS() == 3) {
                    binding.joinTournament.setVisibility(View.INVISIBLE);
                }

                // Team 1 display
                if (details.getK1() != null) {
                    // V strings split on "~": index 0 is the name and index 1 the avatar passed to
                    // ImageLoader.
                    String[] nauds1 = details.getV1().split("~");
                    binding.player1NameTeam1.setText(nauds1[0]);
                    ImageLoader.loadAvatar(MyApp.getAppContext(), binding.player1IconTeam1, nauds1[1]);
                }
                if (details.getK2() != null) {
                    String[] naud2 = details.getV2().split("~");
                    binding.player2NameTeam1.setText(naud2[0]);
                    ImageLoader.loadAvatar(MyApp.getAppContext(), binding.player2IconTeam1, naud2[1]);
                }

                // Team 2 display
                if (details.getK3() != null) {
                    String[] naud3 = details.getV3().split("~");
                    binding.player1NameTeam2.setText(naud3[0]);
                    ImageLoader.loadAvatar(MyApp.getAppContext(), binding.player1IconTeam2, naud3[1]);
                }
                if (details.getK4() != null) {
                    String[] naud4 = details.getV4().split("~");
                    binding.player2NameTeam2.setText(naud4[0]);
                    ImageLoader.loadAvatar(MyApp.getAppContext(), binding.player2IconTeam2, naud4[1]);
                }

                // Team A display
                binding.teamAStatus.setVisibility(View.VISIBLE);
                binding.teamAStatus.setText(R.string.waiting);
                if (details.getW1() != null) {
                    binding.teamAStatus.setText(R.string.finshed);
                    String[] winner = new String[2];
                    if (Objects.equals(details.getW1(), details.getK1())) {
                        winner = details.getV1().split("~");
                        binding.winnerIcon1Team1.setVisibility(View.VISIBLE);
                    } else if (Objects.equals(details.getW1(), details.getK2())) {
                        winner = details.getV2().split("~");
                        binding.winnerIcon2Team1.setVisibility(View.VISIBLE);
                    }
                    binding.player1NameFinal.setText(winner[0]);
                    ImageLoader.loadAvatar(MyApp.getAppContext(), binding.player1IconFinal, winner[1]);
                } else if (details.getK1() != null && details.getK2() != null) {
                    binding.teamAStatus.setText(R.string.playing);
                }

                // Team B display
                binding.teamBStatus.setVisibility(View.VISIBLE);
                binding.teamBStatus.setText(R.string.waiting);
                if (details.getW2() != null) {
                    binding.teamBStatus.setText(R.string.finshed);
                    String[] winner = new String[2];
                    if (Objects.equals(details.getW2(), details.getK3())) {
                        winner = details.getV3().split("~");
                        binding.winnerIcon1Team2.setVisibility(View.VISIBLE);
                    } else if (Objects.equals(details.getW2(), details.getK4())) {
                        winner = details.getV4().split("~");
                        binding.winnerIcon2Team2.setVisibility(View.VISIBLE);
                    }
                    binding.player2NameFinal.setText(winner[0]);
                    ImageLoader.loadAvatar(MyApp.getAppContext(), binding.player2IconFinal, winner[1]);
                } else if (details.getK3() != null && details.getK4() != null) {
                    binding.teamBStatus.setText(R.string.playing);
                }

                // Team Fina display
                binding.teamFinalStatus.setVisibility(View.VISIBLE);
                binding.teamFinalStatus.setText(R.string.yetToStart);
                if (details.getTw() != null) {
                    binding.teamFinalStatus.setText(R.string.finshed);
                    if (Objects.equals(details.getTw(), details.getK1()) || Objects.equals(details.getTw(), details.getK2())) {
                        binding.winnerIcon1Final.setVisibility(View.VISIBLE);
                    } else if (Objects.equals(details.getTw(), details.getK3()) || Objects.equals(details.getTw(), details.getK4())) {
                        binding.winnerIcon2Final.setVisibility(View.VISIBLE);
                    }
                } else if (details.getW1() != null && details.getW2() != null) {
                    binding.teamFinalStatus.setText(R.string.playing);
                }

                //set tournament start timer and listener
                startTournamentCountDown();
            } else {
                Log.d(TAG, "setTournamentDetailToUi: else run");
            }
        } catch (Exception e) {
            String error = "setTournamentDetailToUi: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, error);
        }
    }

    /**
     * Fills each empty seat with a bot whose id is a push key and whose V string is
     * "name~name~100", so the avatar field repeats the random name. C2 to C4 mark bot seats, and a
     * semifinal whose two seats both have C set gets its first seat as winner: W1 becomes K1, W2
     * becomes K3. A null tournament or K1 does nothing, and errors are only logged.
     */
    public static void startTournamentAsComputer(TournamentDetails tournamentDetails, ServerLogInHelper server
            , @Nullable ResultCallback<TournamentDetails> callback) {
        try {
            if (tournamentDetails != null && tournamentDetails.getK1() != null) {
                String n2 = AppHelper.randomFirstName();

                n2 = n2 + "~" + n2 + "~" + 100;

                if (tournamentDetails.getK2() == null) {
                    tournamentDetails.setK2(getTournamentNodeRef().push().getKey());
                    tournamentDetails.setV2(n2);
                    tournamentDetails.setC2(true);
                }
                if (tournamentDetails.getK3() == null) {
                    String n3 = AppHelper.randomFirstName();
                    n3 = n3 + "~" + n3 + "~" + 100;
                    tournamentDetails.setG2Id(getTournamentNodeRef().push().getKey());
                    tournamentDetails.setK3(getTournamentNodeRef().push().getKey());
                    tournamentDetails.setV3(n3);
                    tournamentDetails.setC3(true);
                }
                if (tournamentDetails.getK4() == null) {
                    String n4 = AppHelper.randomFirstName();
                    n4 = n4 + "~" + n4 + "~" + 100;
                    tournamentDetails.setGfId(getTournamentNodeRef().push().getKey());
                    tournamentDetails.setK4(getTournamentNodeRef().push().getKey());
                    tournamentDetails.setV4(n4);
                    tournamentDetails.setR(true);
                    tournamentDetails.setS(2);
                    tournamentDetails.setC4(true);
                }
                if (tournamentDetails.isC1() && tournamentDetails.isC2()) {
                    tournamentDetails.setW1(tournamentDetails.getK1());
                }
                if (tournamentDetails.isC3() && tournamentDetails.isC4()) {
                    tournamentDetails.setW2(tournamentDetails.getK3());
                }

                String myUserId = server.getAuth().getCurrentUser().getUid();
                // Only the K1 user writes; everyone else only changes the local object. The whole
                // node is replaced with toMap() inside a transaction that aborts when a seat taken
                // in the meantime would be overwritten; the bots then fill the stored node's empty
                // seats.
                if (Objects.equals(tournamentDetails.getK1(), myUserId)) {
                    getTournamentNodeRef().child(tournamentDetails.getId()).runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                            TournamentDetails cur = currentData.getValue(TournamentDetails.class);
                            if (cur != null && (isOtherSeat(cur.getK2(), tournamentDetails.getK2()) || isOtherSeat(cur.getK3(), tournamentDetails.getK3()) || isOtherSeat(cur.getK4(), tournamentDetails.getK4()))) {
                                return Transaction.abort();
                            }
                            currentData.setValue(tournamentDetails.toMap());
                            return Transaction.success(currentData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                            // On commit the callback gets the local object unless error is set. On
                            // abort with a stored node the method reruns on the stored copy,
                            // filling its empty seats again; with nothing stored the callback gets
                            // null.
                            TournamentDetails stored = currentData != null ? currentData.getValue(TournamentDetails.class) : null;
                            if (committed) {
                                notifyStartResult(callback, tournamentDetails, error, null);
                            } else if (stored != null) {
                                startTournamentAsComputer(stored, server, callback);
                            } else if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            String error = "startTournamentAsComputer:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, error);
        }
    }

    /**
     * True when the stored seat is taken by an id other than the local one: stored "u2" against
     * local "u2" is false, stored "u2" against a bot key is true, and a null stored seat is always
     * false.
     */
    private static boolean isOtherSeat(String current, String local) {
        return current != null && !current.equals(local);
    }

    /**
     * With S other than 1 there is no timer: cancel is shown and, unless S is 2, a refund follows
     * in 500 ms. With S 1 and no time left the refund is scheduled the same way. Otherwise a timer
     * ticks each second and a refund is posted 500 ms after the window ends, e.g. 90000 ms left
     * posts it at 90500 ms.
     */
    private void startTournamentCountDown() {
        cancelTimer();

        if (tournament == null) {
            Log.d(TAG, "startTournamentStartCountDown: tournament details is null");
            return;
        }
        if (tournament.getS() != 1) {
            Log.d(TAG, "startTournamentStartCountDown: tour is running or completed");
            if (binding != null)
                binding.cancleSingleTournament.setVisibility(View.VISIBLE);

            if (tournament.getS() != 2) {
                // Schedule refund after 500ms
                scheduleRefund(500);
            }
            return;
        }

        // getRemainingTime returns 0 outside the window, so an S-1 tournament past Et lands in the
        // time-out branch.
        long timeRemaining = getRemainingTime(tournament);
        if (timeRemaining <= 0) {
            Log.d(TAG, "startTournamentStartCountDown: 3 minutes time out!");
            if (binding != null) {
                binding.joinTournament.setVisibility(View.INVISIBLE);
                binding.startTimerValue.setText("Time out!");
            }

            if (tournament.getS() != 2) {
                // Schedule refund after 500ms
                scheduleRefund(500);
            }
            return;
        }

        // 🔔 reset notification flag
        nearStartNotified = false;

        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                if (binding != null) {
                    binding.startTimerValue.setText("Starts in " + AppHelper.formatDuration(millisUntilFinished));
                }

                // 🔔 Notify if less than 1 minute left
                if (millisUntilFinished < (60 * 1000) && !nearStartNotified && listener != null) {
                    listener.onNearStart(tournament);
                    nearStartNotified = true;
                }
            }

            // Only updates the views; the refund comes from the separate handler post, not from
            // this callback.
            public void onFinish() {
                try {
                    if (binding != null) {
                        binding.startTimerValue.setText("Time out!");
                        binding.cancleSingleTournament.setVisibility(View.VISIBLE);
                        binding.joinTournament.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().logError(TAG, e.getMessage());
                }
            }
        }.start();

        // Schedule refund 500ms after the join window closes
        scheduleRefund(timeRemaining + 500);
        Log.d(TAG, "startTournamentStartCountDown: refund runnable started");
    }

    /**
     * Redraws only when attached and visible; otherwise the value waits in the field for
     * onViewCreated, which replaces it when the arguments carry tournamentdatakey.
     */
    public void setTournamentDetails(TournamentDetails tp) {
        tournament = tp;
        if (getContext() != null && isVisible()) {
            showTournamentDetails(tournament);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the full-screen platform theme; window size and dim are set in onStart.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SingleTournamentDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * cancelTimer also removes the pending refund, so a view torn down before the window ends
     * never reaches refundCoins. binding is cleared so late callbacks skip view updates through
     * their null checks.
     */
    public void onDestroyView() {
        super.onDestroyView();
        cancelTimer();
        binding = null;
    }

    /**
     * Notifies the listener, then clears the keep-screen-on flag added in onStart; a null dialog
     * or window throws and is only logged.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            if (listener != null) {
                listener.onDismissed();
            }
            Window window = getDialog().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            ErrorReporter.getInstance().logError(TAG, e.getMessage());
        }
    }

    /**
     * Widens the window to the screen, dims what lies behind at 0.9 and keeps the screen on while
     * the dialog shows.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window w = getDialog().getWindow();
            WindowManager.LayoutParams layoutParams = w.getAttributes();
            layoutParams.dimAmount = 0.9f;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            w.setAttributes(layoutParams);
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * server and userManager are read from ChessActivity first, because the create transaction and
     * showTournamentDetails both use them. Drawing already starts a countdown; the later explicit
     * start restarts it through cancelTimer. Any exception, such as a missing ChessActivity
     * instance, stops setup and is logged.
     */
    public void onViewCreated(View savedInstanceState, Bundle bundle) {
        try {
            if (getDialog() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            super.onViewCreated(savedInstanceState, bundle);

            server = ChessActivity.getInstance().getServerHelper();
            userManager = ChessActivity.getInstance().getUserPrefs();
            checkAndPrepareTournamentBasic();

            final Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey("tournamentdatakey")) {
                    String playerDataString = args.getString("tournamentdatakey");
                    tournament = AppHelper.fromJson(playerDataString, TournamentDetails.class);
                }
            }
            showTournamentDetails(tournament);

            binding.joinTournament.setOnClickListener(this::onJoinButtonClicked);
            binding.cancleSingleTournament.setOnClickListener(this::onCloseButtonClicked);
            binding.unrestrictBtn.setOnClickListener(this::onInfoButtonClicked);
            binding.unrestrictBtn.setVisibility(View.GONE);
            startTournamentCountDown();
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("SingleTournamentDialog", e.getMessage());
        }
    }

    /**
     * Each button action runs as a callback of BounceAnimator's circular reveal.
     */
    private void onJoinButtonClicked(View view) {
        BounceAnimator.playCircularReveal(view, this::onJoinRequested);
    }

    private void dismissDialog(View v) {
        dismiss();
    }

    private void onCloseButtonClicked(View view) {
        BounceAnimator.playCircularReveal(view, this::dismissDialog);
    }

    /**
     * Reached only through unrestrictBtn, which onViewCreated hides.
     */
    private void onHelpButtonClicked(View v) {
        AppHelper.requestBatteryOptimizationExemption(getContext());
    }

    private void onInfoButtonClicked(View view) {
        BounceAnimator.playCircularReveal(view, this::onHelpButtonClicked);
    }

    public void setListener(TournamentListener listener) {
        this.listener = listener;
    }

    /**
     * onDismissed fires from onDismiss, onJoined with the id after a committed join that seats
     * this user, and onNearStart once per countdown when under a minute remains.
     */
    public interface TournamentListener {
        void onDismissed();

        void onJoined(String id);

        void onNearStart(TournamentDetails tp);
    }
}
