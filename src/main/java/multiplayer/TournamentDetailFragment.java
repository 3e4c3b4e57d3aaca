/*
 * Shows the tournament screen with three tabs: the user's own tournament, waiting tournaments and
 * running ones. Each tab fills one shared RecyclerView from a Firebase Realtime Database listener,
 * and a tapped row or the user's current tournament opens in a SingleTournamentDialog. Each tab
 * switch sets its own flag among isPlaying, isWaiting and isRunning, clears the other two,
 * detaches the previous query's listener and builds a fresh TournamentAdapter whose mode (1
 * playing, 2 waiting, 3 running) must match the mode passed to addTournamentDetails. Hosting
 * checks and deducts gems, writes a new entry under TourList3 and opens it in the dialog once the
 * write completes. Updates for a shown tournament come either through ChessActivity, when it is
 * the user's current tournament, or through a listener this fragment attaches to that tournament's
 * node.
 */
package multiplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import app.databinding.TournamentDetailBinding;
import app.databinding.TournamentDetailRowItemBinding;

import dialogs.InfoDialogFragment;
import dialogs.MessageDialogHelper;
import dialogs.SettingsDialog;
import dialogs.SingleTournamentDialog;

import listeners.ObjectChangeListener;
import callbacks.ResultCallback;

import model.l.TournamentDetails;
import model.l.UserStatsFirestore;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import app.chess.ui.ChessActivity;
import app.chess.ui.ConfirmCallback;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.LoadingState;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;
import app.core.ThemeFiles;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Uses the inherited userSession and serverLogInHelper throughout. The host activity must
 * implement GameActivityCallbacks, because onAttach casts the context to it.
 */
public class TournamentDetailFragment extends BaseFragment {
    /**
     * Back-stack name that showBackScreen pops inclusively, so this entry and every entry above it
     * leave the stack together.
     */
    private static final String FRAGMENT_TAG = "tournamentscreentag";
    /**
     * Bundle key for a tournament id. It is written to saved state and to the dialog's arguments,
     * and read back by getTournamentIdFrom and showSingleTournamentDetails.
     */
    private static final String TOURNAMENT_ID = "tourId";
    private static final String TAG = "TournamentDetailScreen";
    /**
     * Set from the host context in onAttach; confirmGoBack does nothing while it is null.
     */
    GameActivityCallbacks callback;
    /**
     * Entry fees of the rows in the latest waiting snapshot, cleared and refilled on each snapshot
     * so the minimum is taken over current rows only.
     */
    private final List<Integer> waitingEntryFees = new ArrayList<>();
    private TournamentDetailBinding binding;
    /**
     * stopListeningTournamentNode detaches tournamentNodeListener from this reference whenever it
     * is non-null.
     */
    private DatabaseReference tournamentNodeQuery;
    /**
     * Each list method detaches its listener from the old query before replacing it, and
     * onDestroyView detaches all three, so each tab listener stays registered on one query at
     * most.
     */
    private Query tourListQuery;
    private Query waitListQuery;
    private Query myTourQuery;
    /**
     * Every create…Adapter method calls clearAdapters first, so at most one of these is non-null
     * at a time. Listeners check for null, which drops snapshots that arrive for a tab no longer
     * shown.
     */
    private TournamentAdapter runningAdapter, waitingAdapter, playingAdapter;
    /**
     * The dialog most recently built by showSingleTournamentDetails; the previous one is dismissed
     * before this field is replaced.
     */
    private SingleTournamentDialog tournamentDialog;
    InfoDialogFragment ruleDialog;
    /**
     * Node of a tournament other than the user's current one, watched while its dialog is open.
     * tourChangeListener is the listener attached to it, and listenTourChangeInScreen replaces it
     * each time.
     */
    private DatabaseReference tourChangeRef;
    private ObjectChangeListener<TournamentDetails> tourChangeListener;
    /**
     * Listener for the running tab's query. It collects the non-null children, sorts them newest
     * first by creation time and merges each into runningAdapter in mode 3; an empty or missing
     * result shows the no-data text instead. Exceptions are logged, not thrown back to the
     * database client.
     */
    private final ValueEventListener runningListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            ErrorReporter.getInstance().logError(TAG, "runningTourValueEventListener.onCancelled: " + error.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            try {
                if (snapshot.getValue() != null) {
                    List<TournamentDetails> tournamentDetailsList = new ArrayList<>();
                    for (DataSnapshot data : snapshot.getChildren()) {
                        Log.d(TAG, "onDataChange: "+data.getKey());
                        if (data.getValue() != null) {
                            TournamentDetails tourDetails = data.getValue(TournamentDetails.class);
                            tournamentDetailsList.add(tourDetails);
                        }
                    }
                    if (tournamentDetailsList.size()>0){
                        // Sorting comes before the merge, so newly inserted rows land in
                        // newest-first order; rows already in the adapter keep their position and
                        // are updated in place.
                        arrangeRecentDateFirst(tournamentDetailsList);
                        for (TournamentDetails tourDetails : tournamentDetailsList) {
                            if (tourDetails != null) {
                                // runningAdapter is null once another tab has been selected, so a
                                // late snapshot adds nothing.
                                if (runningAdapter != null)
                                    runningAdapter.addTournamentDetails(tourDetails,3);
                            }
                        }
                    }
                    else {
                        changeIndicatorText(R.string.nodatatoview);
                    }
                } else {
                    changeIndicatorText(R.string.nodatatoview);
                }
            } catch (Exception exception) {
                ErrorReporter.getInstance().logError(TAG, "runningTourValueEventListener.onDataChange: " + exception.getMessage());
            }
        }
    };
    private final ValueEventListener waitingListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            ErrorReporter.getInstance().logError(TAG, "waitingTourValueEventListener onCancelled: " + error.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                if (binding != null)
                    binding.createTournamentButton.setVisibility(View.INVISIBLE);
                List<TournamentDetails> tournamentDetailsList = new ArrayList<>();
                for (DataSnapshot data : snapshot.getChildren()) {
                    if (data.getValue() != null) {
                        TournamentDetails tourDetails = data.getValue(TournamentDetails.class);
                        tournamentDetailsList.add(tourDetails);
                    }
                }
                if(tournamentDetailsList.size()>0){
                    waitingEntryFees.clear();
                    for (TournamentDetails tourDetails : tournamentDetailsList) {
                        if (tourDetails != null) {
                            if (waitingAdapter!= null){
                                waitingEntryFees.add(tourDetails.getE());
                                waitingAdapter.addTournamentDetails(tourDetails,2);
                            }
                        }
                    }
                    int minEntryFee;
                    if (waitingEntryFees.size()>0){
                        minEntryFee = Collections.min(waitingEntryFees);
                    }
                    else {
                        minEntryFee = 0;
                    }
                    int coin = Math.max(userSession.getFirestoreTc(), 5000);
                    if (coin < minEntryFee){
                        if (binding!=null)
                            binding.createTournamentButton.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    changeIndicatorText(R.string.nodatatoview);
                    if (binding!=null)
                        binding.createTournamentButton.setVisibility(View.VISIBLE);
                }
            } else {
                changeIndicatorText(R.string.nodatatoview);
                if (binding != null)
                    binding.createTournamentButton.setVisibility(View.VISIBLE);

            }
        }
    };
    /**
     * Catches taps on rows of the shared list and opens the tapped tournament in the dialog,
     * reading the row from the adapter that matches whichever tab flag is set. Returning true
     * consumes the tap; any exception is logged and the event passes on to the RecyclerView.
     */
    private final RecyclerView.SimpleOnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            Log.d(TAG, "onInterceptTouchEvent: click");
            try {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // The detector's listener returns true only from onSingleTapUp, so only the up
                // event of a tap passes this test. Down, scroll and fling events fall through, and
                // the RecyclerView keeps scrolling normally.
                if (child != null && gestureDetector.onTouchEvent(e)) {
                    // For a row that is being removed this can be NO_POSITION (-1);
                    // getTournamentAt then throws and the catch below logs it.
                    int position = rv.getChildAdapterPosition(child);
                    // The tab flag chooses which adapter the row is read from.
                    if (isPlaying) {
                        Log.d(TAG, "playing onInterceptTouchEvent: " + position);
                        TournamentDetails tourDetails = playingAdapter.getTournamentAt(position);
                        if (tourDetails!=null)
                            showSingleTournamentDetails(tourDetails, null);
                    } else if (isWaiting) {
                        Log.d(TAG, "isWaiting onInterceptTouchEvent: " + position);
                        TournamentDetails tourDetails = waitingAdapter.getTournamentAt(position);
                        if (tourDetails != null) {
                            // Joining is gated on the cached coin balance from PreferenceStore, not on
                            // the session value that waitingListener uses.
                            int coin = PreferenceStore.getInstance().getFirestoreTc();
                            if (coin < tourDetails.getE()) {
                                // Example: 3000 cached coins against a tournament whose getE() is
                                // 5000 shows this message and opens no dialog.
                                MessageDialogHelper messageDialogHelper = new MessageDialogHelper(getContext());
                                messageDialogHelper.setMessage("you have low balance, please try later. \nEntry fees of this tournament is " + tourDetails.getE() + " coins");
                                messageDialogHelper.show2();
                            } else
                                showSingleTournamentDetails(tourDetails, null);
                        }
                    } else if (isRunning) {
                        Log.d(TAG, "isRunning onInterceptTouchEvent: " + position);
                        TournamentDetails tourDetails = runningAdapter.getTournamentAt(position);
                        if (tourDetails!=null)
                            showSingleTournamentDetails(tourDetails, null);
                    } else {
                        Log.d(TAG, "onInterceptTouchEvent: click if else");
                    }
                    // Consuming the tap keeps the RecyclerView and the row views from also
                    // handling it.
                    return true;
                } else {
                    Log.d(TAG, "onInterceptTouchEvent:click else");
                }
            } catch (Exception exception) {
                ErrorReporter.getInstance().logError(TAG, "onInterceptTouchEvent: exp:" + exception.getMessage());
            }
            return false;
        }
    };
    private final List<String> waitingTourIds = new ArrayList<>();
    private boolean isPlaying;
    GestureDetector gestureDetector;
    private boolean isWaiting = false;
    private boolean isRunning = false;
    private boolean isNoTournament = false;
    /**
     * Listener on Tourme2/<uid> for the My tournament tab. A non-null value is taken as the user's
     * current tournament id: the playing adapter is rebuilt, updates are routed through
     * ChessActivity, and the dialog opens with only the id in its bundle. No value shows the
     * no-data text and switches to the waiting tab.
     */
    private final ValueEventListener myTourListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            changeIndicatorText(R.string.nodatatoview);
            ErrorReporter.getInstance().logError(TAG, "myUidEventListener.onCancelled: " + error.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                isNoTournament = false;
                createPlayingTournamentAdapter();
                // The node's own value is the id, not one of its children; String.valueOf turns
                // whatever scalar is stored into text.
                currentTournamentId = String.valueOf(snapshot.getValue());
                listenForTournamentChange(currentTournamentId);
                Bundle bundle = new Bundle();
                bundle.putString(TOURNAMENT_ID, currentTournamentId);
                // details is null here, so showSingleTournamentDetails reads the id from
                // TOURNAMENT_ID in this bundle.
                showSingleTournamentDetails(null, bundle);
                return;
            }
            isNoTournament = true;
            changeIndicatorText(R.string.nodatatoview);
            // This call returns early if the waiting tab is already selected or the view is gone.
            onWaitingTournamentBtnClick();
        }
    };
    ValueEventListener tournamentNodeListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d(TAG, "listenForTournamentChange onDataChange: ");
            try {
                TournamentDetails details = snapshot.getValue(TournamentDetails.class);
                if (tournamentDialog != null)
                    tournamentDialog.setTournamentDetails(details);
                if (playingAdapter != null)
                    if (details != null)
                        playingAdapter.addTournamentDetails(details, 1);
                if (ChessActivity.getInstance()!=null){
                    ChessActivity.getInstance().getMainHandler().postDelayed(()->{
                        if (details!=null && details.isR() && tournamentDialog!=null)
                            tournamentDialog.dismiss();
                        ChessActivity.getInstance();
                    },1000);
                }
            } catch (Exception exception) {
                ErrorReporter.getInstance().logError(TAG, "tournamentNodeValueEventListener.onDataChange: exp:" + exception.getMessage());
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "tournamentNodeValueEventListener onCancelled: " + error.getMessage());
        }
    };
    /**
     * Id of the tournament the user hosted or joined, set by hostTournament, onJoined and
     * myTourListener. It is compared with selectedTournamentId to choose how the dialog stays up
     * to date, and the delete button removes the tournament it names.
     */
    private String currentTournamentId = "";
    /**
     * Listener for TourWaitList, whose child keys are tournament ids. When there are ids, each one
     * is looked up under TourList3 in turn. When there are none, a default tournament is hosted
     * and the list is reloaded once that write succeeds.
     */
    private final ValueEventListener waitListListener = new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError error) {
            Log.d(TAG, "tourWaitListEventListener onCancelled: " + error.getMessage());
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            Log.d(TAG, "tourWaitListEventListener.onDataChange:" + snapshot);
            List<String> tourList = new ArrayList<>();
            if (snapshot.getValue() != null) {
                for (DataSnapshot snap : snapshot.getChildren()) {
                    if (snap.getValue() != null) {
                        String tourId = snap.getKey();
                        tourList.add(tourId);
                    }
                }
            }
            if (tourList.size() > 0) {
                getAllWaitingTournamentList(tourList);
            } else {
                // The new TourList3 entry gets an entry fee of 5000 and a win amount of 26000. A
                // null result means the write failed, and nothing more happens.
                hostTournament("Chess King", 5000, 26000, resultInMap -> {
                    if (resultInMap != null && ChessActivity.getInstance()!=null){
                        ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
                        // The reload waits 2500 ms behind a progress dialog and runs only if the
                        // fragment is still attached and visible, because binding and the adapter
                        // belong to the view.
                        ChessActivity.getInstance().getMainHandler().postDelayed(()->{
                            if (getActivity()!=null){
                                if (getContext()!=null && isVisible()){
                                    listWaitingTournament();
                                }
                            }
                            if (ChessActivity.getInstance()!=null){
                                ChessActivity.getInstance().dismissProgressDialog();
                            }
                        },2500);
                    }
                });
                // The host button is shown right away, before the write completes.
                if (binding != null)
                    binding.createTournamentButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Id of the tournament shown in, or last requested for, the dialog. onSaveInstanceState saves
     * it under TOURNAMENT_ID, and getTournamentIdFrom restores it.
     */
    private String selectedTournamentId = "";
    /**
     * Callbacks from SingleTournamentDialog back into this fragment.
     */
    private final SingleTournamentDialog.TournamentListener dialogListener = new SingleTournamentDialog.TournamentListener() {
        @Override
        public void onNearStart(TournamentDetails mTd) {
            // The tournament starts with a computer player only when the session allows bot play.
            // If that start produces no tournament, refundIfNoMatch returns the entry coins
            // through ChessActivity.
            boolean shouldTourPlayWithBot = userSession.isShouldTourPlayWithBot();
            if (shouldTourPlayWithBot)
                SingleTournamentDialog.startTournamentAsComputer(mTd, serverLogInHelper, tournamentDetail -> {
                    refundIfNoMatch(mTd, tournamentDetail);
                });
            else
                Log.d(TAG, "createTourAsComputer: not eligible to play!!!");
        }

        @Override
        public void onDismissed() {
            Log.d(TAG, "onDialogDismissed: ");
            // Stops watching the tournament node when the dialog closes, so the screen listener
            // does not outlive it.
            removeTourChangeInScreen();
        }

        @Override
        public void onJoined(String tourId) {
            // Joining makes this the user's current tournament, so from now on its updates come
            // through ChessActivity instead of the screen listener.
            currentTournamentId = tourId;
            listenForTournamentChange(currentTournamentId);
        }

        private void refundIfNoMatch(TournamentDetails mTd, TournamentDetails tournamentDetail) {
            if (tournamentDetail == null) {
                ChessActivity.refundCoinFromTour(mTd, serverLogInHelper, userSession);
            }
        }
    };

    /**
     * Writes a new tournament under TourList3 with a random id. After the progress dialog is
     * dismissed, doAfterHostCompleted receives the written map on success or null on a write
     * error.
     */
    private void hostTournament(String name, int entryFee, int winAmount, ResultCallback<Map<String, Object>> doAfterHostCompleted) {
        try {
            // The new id becomes currentTournamentId before the write starts, so the delete button
            // targets it even if the write fails.
            currentTournamentId = AppHelper.generateRandomCode();
            Map<String, Object> tourVal = new HashMap<>();
            tourVal.put("tt", 4);
            // getCurrentUser() returns null when nobody is signed in; the resulting exception is
            // caught below, and then the callback is never called.
            tourVal.put("uId", serverLogInHelper.getAuth().getCurrentUser().getUid());
            tourVal.put("n", name);
            tourVal.put("e", entryFee);
            tourVal.put("w", winAmount);
            // Status starts at 1, which the waiting list query includes (startAt 1.0) and which
            // onBindViewHolder shows as a countdown.
            tourVal.put("s", 1);
            tourVal.put("id", currentTournamentId);
            long createTime = Calendar.getInstance().getTimeInMillis();
            tourVal.put("ct", createTime);
            // The end time is two minutes after creation: ct 1,000,000 gives et 1,120,000.
            // onBindViewHolder counts down over the same 120000 ms.
            tourVal.put("et", createTime + 120000L);
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().showProgressDialog(LoadingState.GENERAL_PURPOSE);
            // setValue replaces the whole node. Its completion listener receives a null error on
            // success.
            serverLogInHelper.getDatabaseReference().child("TourList3").child(currentTournamentId).setValue(tourVal,
                    (error, reference) -> onHostTournamentResult(doAfterHostCompleted, tourVal, error, reference));
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, name + ":hostTourDataToServer:" + exception.getMessage());
        }
    }

    /**
     * Asks before hosting. The yes label sits on the negative slot and calls onHostConfirmed,
     * which dismisses the dialog and checks the balance; the no label only dismisses. Nothing is
     * shown if ChessActivity has no instance.
     */
    private void showHostConfirmDialog() {
        if (ChessActivity.getInstance() != null) {
            MessageDialogHelper messageDialogHelper = new MessageDialogHelper(getContext());
            messageDialogHelper.setMessage("Hosting tournament requires 2 gems. " +
                    "\nPlease click join button after Hosting tournament if you wish to join. " +
                    "\nWould you like to host tournament?");
            messageDialogHelper.addNegativeButton(R.string.yes, this::onHostConfirmed);
            messageDialogHelper.addPositiveButton(R.string.no, DialogInterface::dismiss);
            messageDialogHelper.show2();
        }
    }

    /**
     * Decides from getS(), the K1 to K4 values, W1, W2 and Tw whether the signed-in user counts as
     * playing in td. A null td, server or user gives false, and status 1 or 3 gives false. In
     * status 2, a null W1 with the user as K1 or K2 gives true, and so does a null W2 with the
     * user as K3 or K4. Otherwise the result is true only when Tw is null, W1 and W2 are both set
     * and the user is one of them.
     */
    public static boolean isPlayerCurrentlyPlaying(TournamentDetails td, ServerLogInHelper server) {
        boolean playerFound = false;
        if (td == null) {
            Log.d(TAG, "isPlayerCurrentlyPlaying: td is null");
            return false;
        }
        if (server == null) {
            Log.d(TAG, "isPlayerCurrentlyPlaying: server is null");
            return false;
        }
        FirebaseUser user = server.getAuth().getCurrentUser();
        if (user == null) {
            Log.d(TAG, "isPlayerCurrentlyPlaying: user is null");
            return false;
        }
        String userId = user.getUid();
        if (td.getS() != 2 && (td.getS() == 3 || td.getS() == 1)) {
            return false;
        }
        if (td.getS() == 2) {
            if (td.getW1() == null && (Objects.equals(td.getK1(), userId) || Objects.equals(td.getK2(), userId))) {
                return true;
            }
            if (td.getW2() == null && (Objects.equals(td.getK3(), userId) || Objects.equals(td.getK4(), userId))) {
                return true;
            }
        }
        return td.getTw() == null && td.getW1() != null && td.getW2() != null
                && (Objects.equals(td.getW1(), userId) || Objects.equals(td.getW2(), userId)) ? true : playerFound;
    }

    /**
     * Orders by getCt() descending. ct 200 against ct 100 returns -1, so the 200 row sorts first;
     * equal values return 0 and keep their relative order in Collections.sort.
     */
    private static int compareByCreateTime(TournamentDetails tourDetails1, TournamentDetails tourDetails2) {
        if (tourDetails1.getCt() > tourDetails2.getCt())
            return -1;
        else if (tourDetails1.getCt() < tourDetails2.getCt())
            return 1;
        return 0;
    }

    /**
     * Completion handler for the TourWaiting lookup. The result's value is a map keyed by child
     * key, and the node under the first key is removed. A null value removes nothing, and a failed
     * task is only logged.
     */
    private static void deleteWaitingTournament(DatabaseReference reference, Task<DataSnapshot> task) {
        try {
            if (task.isSuccessful()) {
                DataSnapshot dataSnapshot = task.getResult();
                Log.d(TAG, "deleteWaitingTournament: " + dataSnapshot);
                Map<String, Object> tourNodeWaittingList = (Map<String, Object>) dataSnapshot.getValue();
                if (tourNodeWaittingList != null) {
                    List<String> msgList = new ArrayList<>(tourNodeWaittingList.keySet());
                    // The query uses limitToFirst(1), so the map holds one key at most.
                    reference.child("TourWaiting").child(msgList.get(0)).removeValue();
                }
            } else
                Log.d(TAG, "deleteWaitingTournament: " + task.getException());
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "deleteWaitingTournament:task complete Exception:" + exception.getMessage());
        }
    }

    /**
     * Runs when the TourList3 write completes. The progress dialog is dismissed first if
     * ChessActivity has an instance; then the callback receives the written map when error is
     * null, or null when error is set.
     */
    private static void onHostTournamentResult(ResultCallback<Map<String, Object>> doAfterHostCompleted, Map<String, Object> tourVal, DatabaseError error, DatabaseReference reference) {
        if (ChessActivity.getInstance() != null)
            ChessActivity.getInstance().dismissProgressDialog();
        if (doAfterHostCompleted != null)
            doAfterHostCompleted.onResult(error != null ? null : tourVal);
    }

    /**
     * Hosting goes ahead only if the session's getTg() value is at least 2. A null stats object,
     * which the message links to a failed login, gets the same refusal message as a count below 2.
     */
    private void onHostConfirmed(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        UserStatsFirestore userStatsFirestore = userSession.getUserStatsFirestore();
        if (userStatsFirestore != null && userStatsFirestore.getTg()>=2L)
            requestHostTournament();
        else {
            MessageDialogHelper messageDialogHelper = new MessageDialogHelper(getContext());
            messageDialogHelper.setMessage("Either login not successful or you have low gems, please try later. \nHosting fees of this tournament is 2 gems.");
            messageDialogHelper.show2();
        }
    }

    /**
     * Called by tourChangeListener with each new value of the watched node. A null value, such as
     * a removed tournament, or a null dialog detaches the listener instead.
     */
    private void onTournamentChanged(TournamentDetails tournamentDetails) {
        if (tournamentDialog != null && tournamentDetails != null)
            tournamentDialog.setTournamentDetails(tournamentDetails);
        else
            removeTourChangeInScreen();
    }

    /**
     * Takes a View only to fit the animation callback; it hands back navigation to ChessActivity.
     */
    private static void goBack(View view) {
        if (ChessActivity.getInstance() != null)
            ChessActivity.getInstance().onBackPressed();
    }

    /**
     * Callback for hosting by the user. The written map is converted to TournamentDetails and
     * opened in the dialog. If the conversion fails, only a message is shown and the gems are not
     * added back.
     */
    private void showHostedTournament(Map<String, Object> details) {
        if (details != null) {
            TournamentDetails tourDetails = mapToTournamentDetails(details);
            if (tourDetails != null)
                showSingleTournamentDetails(tourDetails, null);
            else
                showMessage("error converting tournament details");
        } else {
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().addGems(2);
            showMessage("unknown error");
        }
    }

    private void setTournamentDetailFromActivity(TournamentDetails details) {
        try {
            if (details != null) {
                boolean playing = isPlayerCurrentlyPlaying(details, serverLogInHelper);
                if (playing) {
                    boolean visible = tournamentDialog != null && tournamentDialog.isVisible();
                }
            }
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "setTournamentDetailFromActivity: " + exception.getMessage());
        }
    }

    /**
     * Callback for showRewardDialogSimple. The cached coin balance is checked against entryFee
     * before anything is deducted: 3000 coins against a 5000 entry shows the low-balance message
     * and hosts nothing. The user's name from the session becomes the tournament name.
     */
    private void createTournament(int entryFee, int winAmount) {
        try {
            int coin = PreferenceStore.getInstance().getFirestoreTc();
            if (coin < entryFee) {
                MessageDialogHelper messageDialogHelper = new MessageDialogHelper(getContext());
                messageDialogHelper.setMessage("you have low balance, please try later. \nEntry fees of this tournament is " + entryFee + " coins");
                messageDialogHelper.show2();
            } else {
                // Two gems are deducted before the hosting write starts. A later write failure
                // returns them in showHostedTournament.
                ChessActivity.getInstance().addGems(-2);
                prepareToHostTournament(entryFee, winAmount, userSession.getUserFirestore().getN());
            }
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "onViewCreated: createTournament,showRoomSelectionDialog:" + exception.getMessage());
        }
    }

    /**
     * Watches Tourme2/<uid>, whose value is the user's current tournament id, through
     * myTourListener. It returns before attaching when nobody is signed in, and the loading text
     * then stays on screen.
     */
    private void listMyTournament() {
        Log.d(TAG, "listMyTournament: ");
        if (myTourQuery != null)
            myTourQuery.removeEventListener(myTourListener);
        FirebaseUser user = serverLogInHelper.getAuth().getCurrentUser();
        if (user == null){
            Log.d(TAG, "listMyTournament: user is null");
            return;
        }
        myTourQuery = serverLogInHelper.getDatabase().getReference().child("Tourme2").child(user.getUid());
        myTourQuery.addValueEventListener(myTourListener);
    }

    /**
     * Creates the adapter before listening, so the first snapshot has somewhere to go. The query
     * takes up to 30 TourList3 entries with s of 2 or more; limitToLast keeps the ones with the
     * highest s in that order, and runningListener then sorts them by creation time.
     */
    private void listRunningTournament() {
        if (tourListQuery != null)
            tourListQuery.removeEventListener(runningListener);
        createRunningTournamentAdapter();
        tourListQuery = serverLogInHelper.getDatabase().getReference().child("TourList3").orderByChild("s").startAt(2.0).limitToLast(30);
        tourListQuery.addValueEventListener(runningListener);
    }

    /**
     * Reads up to 30 TourWaitList children with s of at least 1, the first ones in s order.
     * waitListListener uses only their keys.
     */
    private void listWaitingTournament() {
        Log.d(TAG, "listWaitingTournament: ");
        if (waitListQuery != null)
            waitListQuery.removeEventListener(waitListListener);
        createWaitingTournamentAdapter();
        waitListQuery = serverLogInHelper.getDatabase().getReference().child("TourWaitList").orderByChild("s").startAt(1.0).limitToFirst(30);
        waitListQuery.addValueEventListener(waitListListener);
    }

    /**
     * Routes updates for the user's current tournament through ChessActivity instead of a listener
     * held here. The old node listener is detached first, and selectedTournamentId is set even
     * when the method returns early on a missing server helper or an empty id.
     */
    private void listenForTournamentChange(String tournamentId) {
        stopListeningTournamentNode();
        selectedTournamentId = tournamentId;
        if (serverLogInHelper == null) {
            Log.d(TAG, "listenForTournamentChange: Server is null");
            return;
        }
        if (tournamentId == null || tournamentId.isEmpty()) {
            Log.d(TAG, "listenForTournamentChange: tournamentId is null or empty!");
            return;
        }

        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().listenForTournamentChange(selectedTournamentId);
        }
        Log.d(TAG, "listenForTournamentChange: listening");
    }

    /**
     * Attaches a fresh ObjectChangeListener to tourChangeRef for a tournament that is not the
     * user's current one. Without a dialog or a reference it returns. The old listener is removed
     * first, so repeated calls leave a single registration.
     */
    private void listenTourChangeInScreen() {
        Log.d(TAG, "listenTourChangeInScreen: ");
        try {
            if (tournamentDialog == null) {
                Log.d(TAG, "listenTourChangeInScreen: either tournament dialog is null or not visible");
                return;
            }
            if (tourChangeRef == null) {
                Log.d(TAG, "listenTourChangeInScreen: tournament change ref is null");
                return;
            }
            removeTourChangeInScreen();
            tourChangeListener = new ObjectChangeListener<>(this::onTournamentChanged, TournamentDetails.class);
            tourChangeRef.addValueEventListener(tourChangeListener);
            Log.d(TAG, "listenTourChangeInScreen: listening");
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "listenTourChangeInScreen: " + exception.getMessage());
        }
    }

    /**
     * Pops this screen and everything above it by FRAGMENT_TAG, only while the fragment is added.
     * If the manager's state is already saved, popBackStack can throw IllegalStateException; the
     * catch sends that to Crashlytics as a log line instead of crashing.
     */
    private void showBackScreen() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            try {
                if (getContext() != null && isAdded()) {
                    if (getActivity() != null) {
                        fragmentActivity.getSupportFragmentManager().popBackStack(FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                }
            } catch (Exception stateException) {

                FirebaseCrashlytics.getInstance().log("showBackScreen.MultiplayerFragmentTournament:" + stateException.getMessage());
            }
        }
    }

    /**
     * Selects the My tournament tab. No adapter is built here; myTourListener builds it when the
     * user's node has a value. Tapping again while the tab is selected does nothing.
     */
    private void showMyTournament() {
        isNoTournament = false;
        if (!isPlaying) {
            if (binding == null)
                return;
            isWaiting = false;
            isRunning = false;
            isPlaying = true;
            updateButtonBackground(binding.yourTournamentTabButton);
            setIndicatorVisibility(View.INVISIBLE);
            changeIndicatorText(R.string.your_tournament_loading);
            listMyTournament();
        }
    }

    /**
     * Selects the running tab and starts its query. Tapping again while it is selected does
     * nothing.
     */
    private void onRunningTournamentBtnClick() {
        if (!isRunning) {
            if (binding == null)
                return;
            isPlaying = isWaiting = false;
            isRunning = true;
            updateButtonBackground(binding.runningTabButton);
            setIndicatorVisibility(View.INVISIBLE);
            changeIndicatorText(R.string.your_tournament_loading);
            listRunningTournament();
        }
    }

    /**
     * Selects the waiting tab. It is also called from onResume and myTourListener, so it returns
     * early when the tab is already selected or the view is gone.
     */
    private void onWaitingTournamentBtnClick() {
        try {
            if (isWaiting || binding == null)
                return;
            if (!isNoTournament) {
                Log.d(TAG, "onWaittingTournamentBtnClick: " + isNoTournament);
            }
            isRunning = isPlaying = false;
            isWaiting = true;
            updateButtonBackground(binding.waitingTabButton);
            setIndicatorVisibility(View.INVISIBLE);
            changeIndicatorText(R.string.your_tournament_loading);
            listWaitingTournament();
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "onWaittingTournamentBtnClick: " + exception.getMessage());
        }
    }

    /**
     * Hosts under the user's name and hands the result to showHostedTournament.
     */
    private void prepareToHostTournament(int entryFee, int winAmount, String userName) {
        try {
            hostTournament(userName, entryFee, winAmount, this::showHostedTournament);
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, userName + "_prepareToHostTournament:" + exception.getMessage());
        }
    }

    /**
     * Needs both fields. It is called before each new attach and when the dialog is dismissed.
     */
    private void removeTourChangeInScreen() {
        if (tourChangeListener != null && tourChangeRef != null) {
            Log.d(TAG, "removeTourChangeInScreen: listening stopped");
            tourChangeRef.removeEventListener(tourChangeListener);
        }
    }

    private void stopListeningTournamentNode() {
        if (tournamentNodeQuery != null)
            tournamentNodeQuery.removeEventListener(tournamentNodeListener);
    }

    /**
     * Dismisses a visible rule dialog, then removes any fragment still registered under the
     * class-name tag. commitAllowingStateLoss lets the removal run after onSaveInstanceState as
     * well.
     */
    private void removeTournamentRuleDialog(FragmentManager childFragmentManager, InfoDialogFragment ruleDialog) {
        if (childFragmentManager != null && ruleDialog != null) {
            try {
                if (ruleDialog.isVisible()) {
                    ruleDialog.dismiss();
                }
                Fragment fragment = childFragmentManager.findFragmentByTag(ruleDialog.getClass().getSimpleName());
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment).commitAllowingStateLoss();
                }
            } catch (Exception exception) {
                ErrorReporter.getInstance().logError(TAG, "removeTournamentRuleDialog: " + exception.getMessage());
            }
        }
    }

    /**
     * Sorts in place, newest creation time first; exceptions are logged, not thrown.
     */
    private void arrangeRecentDateFirst(List<TournamentDetails> tourList) {
        try {
            Collections.sort(tourList, TournamentDetailFragment::compareByCreateTime);
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "arrangeRecentDateFirst: " + exception.getMessage());
        }
    }

    /**
     * Sets the no-data text only while binding exists and the fragment is attached to a context.
     */
    private void changeIndicatorText(int strResId){
        try {
            if (binding!=null){
                if (getContext()!=null && isAdded())
                    binding.noDataText.setText(strResId);
            }
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "changeIndicatorText: exp:" + exception.getMessage());
        }
    }

    /**
     * Converts a map to TournamentDetails with a Gson round trip: the map becomes JSON and is
     * parsed into the class by field name, so keys such as n, e and w must match its field names.
     * A null map or any conversion failure returns null.
     */
    private TournamentDetails mapToTournamentDetails(Map<String, Object> details) {
        if (details != null) {
            try {
                Gson converter = new Gson();
                return converter.fromJson(converter.toJson(details), TournamentDetails.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Drops all three adapters, so only the one about to be created receives rows; the listeners
     * null-check them.
     */
    private void clearAdapters(){
        runningAdapter = null;
        waitingAdapter = null;
        playingAdapter = null;
    }

    /**
     * Builds the mode 1 adapter for the My tournament tab; setIndicatorVisibility(VISIBLE) shows
     * the list and hides the no-data text.
     */
    private void createPlayingTournamentAdapter(){
        clearAdapters();
        if (binding != null && getContext() != null){
            setIndicatorVisibility(View.VISIBLE);
            playingAdapter = new TournamentAdapter(1);
            binding.waitingTournamentsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.waitingTournamentsRecycler.setAdapter(playingAdapter);
            // Removing before adding keeps one registration of touchListener, since every tab
            // switch reaches this point again.
            binding.waitingTournamentsRecycler.removeOnItemTouchListener(touchListener);
            binding.waitingTournamentsRecycler.addOnItemTouchListener(touchListener);
        }
        else{
            Log.d(TAG, "createPlayingTournamentAdapter: binding is null");
        }
    }

    /**
     * Resets all three tab buttons to the disabled background and then highlights view. A null
     * view leaves them all disabled.
     */
    private void updateButtonBackground(View view) {
        if (binding != null) {
            binding.yourTournamentTabButton.setBackgroundResource(R.drawable.tournament_btn_bg_disable);
            binding.waitingTabButton.setBackgroundResource(R.drawable.tournament_btn_bg_disable);
            binding.runningTabButton.setBackgroundResource(R.drawable.tournament_btn_bg_disable);
            if (view != null)
                view.setBackgroundResource(R.drawable.yellow_btn_bg);
        }
    }

    /**
     * Builds the mode 3 adapter that runningListener fills.
     */
    private void createRunningTournamentAdapter() {
        clearAdapters();
        if (binding != null && getContext() != null) {
            setIndicatorVisibility(View.VISIBLE);
            runningAdapter = new TournamentAdapter(3);
            binding.waitingTournamentsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.waitingTournamentsRecycler.setAdapter(runningAdapter);
            binding.waitingTournamentsRecycler.removeOnItemTouchListener(touchListener);
            binding.waitingTournamentsRecycler.addOnItemTouchListener(touchListener);
        } else
            Log.d(TAG, "createRunningTournamentAdapter: binding is null");
    }

    /**
     * VISIBLE shows the list and hides the no-data text. Any other value is applied to the list
     * and shows the no-data text. Tab switches pass INVISIBLE while loading, so the list keeps its
     * space and the loading message is shown.
     */
    private void setIndicatorVisibility(int visibility) {
        if (binding != null) {
            binding.waitingTournamentsRecycler.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                binding.noDataText.setVisibility(View.GONE);
            } else
                binding.noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the mode 2 adapter that getAllWaitingTournamentList fills.
     */
    private void createWaitingTournamentAdapter() {
        clearAdapters();
        if (binding != null && getContext() != null) {
            setIndicatorVisibility(View.VISIBLE);
            waitingAdapter = new TournamentAdapter(2);
            binding.waitingTournamentsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.waitingTournamentsRecycler.setAdapter(waitingAdapter);
            binding.waitingTournamentsRecycler.removeOnItemTouchListener(touchListener);
            binding.waitingTournamentsRecycler.addOnItemTouchListener(touchListener);
        } else
            Log.d(TAG, "createWaitingTournamentAdapter: binding is null");
    }

    /**
     * Clears the user's data through MultiplayerTournamentFragment, removes the current tournament
     * from TourList3, then removes the matching TourWaiting child. An empty currentTournamentId
     * skips the TourList3 removal, but the TourWaiting query still runs with that empty id.
     */
    private void deleteWaitingTournamentEntry() {
        try {
            MultiplayerTournamentFragment.clearUserData(ServerLogInHelper.instance, TournamentDetailFragment::logDeleteCompleted);
            DatabaseReference reference = serverLogInHelper.getDatabase().getReference();
            if (currentTournamentId != null && !currentTournamentId.isEmpty())
                reference.child("TourList3").child(currentTournamentId).removeValue();
            String tID = currentTournamentId;
            // The TourWaiting entry is found by matching its id child to the deleted tournament's
            // id, with at most one match.
            reference.child("TourWaiting").orderByChild("id").equalTo(tID).limitToFirst(1).get().addOnCompleteListener((task) -> deleteWaitingTournament(reference, task));
        } catch (Exception exception) {
            Log.d(TAG, "deleteWaitingTournament: " + exception.getMessage());
        }
    }

    /**
     * Walks the id list one read at a time. Each single-value read handles tourList.get(0),
     * removes it and recurses, so reads never overlap and rows arrive in list order. The list is
     * used up as the walk goes.
     */
    private void getAllWaitingTournamentList(List<String> tourList) {

        if (tourList == null || tourList.size() <= 0) {
            Log.d(TAG, "getAllWaitingTournamentList: no need to iterate to further!");
            return;
        }
        DatabaseReference reference = serverLogInHelper.getDatabase().getReference();
        reference.child("TourList3").child(tourList.get(0)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // Only a node with a value continues the walk; a node without one ends it at
                    // this id.
                    if (snapshot.getValue() != null) {
                        Log.d(TAG, "getAllWaitingTournamentList.onDataChange: " + snapshot);
                        TournamentDetails tourDetails = snapshot.getValue(TournamentDetails.class);
                        if (SingleTournamentDialog.isJoinable(tourDetails)) {
                            if (waitingAdapter!=null)
                                waitingAdapter.addTournamentDetails(tourDetails,2);
                        } else {
                            if (tourDetails != null)
                                if (tourDetails.getS() == 1) {
                                    Map<String, Object> tDetailsVal = new HashMap<String, Object>();
                                    tDetailsVal.put("s", 4);
                                    reference.child("TourList3").child(tourList.get(0)).updateChildren(tDetailsVal);
                                }
                        }
                        tourList.remove(0);
                        getAllWaitingTournamentList(tourList);
                    }
                } catch (Exception exception) {
                    ErrorReporter.getInstance().logError(TAG, "getAllWaitingTournamentList.onDataChange: " + exception.getMessage());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(TAG, "getAllWaitingTournamentList onCancelled: " + error);
                // A cancelled read skips that id and continues with the rest.
                tourList.remove(0);
                getAllWaitingTournamentList(tourList);
            }
        });
    }

    /**
     * Opens a fresh, non-cancelable SingleTournamentDialog for details or, when details is null,
     * for the id stored under TOURNAMENT_ID in bundle. If neither gives an id, nothing is shown,
     * but the previous dialog has already been dismissed.
     */
    private void showSingleTournamentDetails(TournamentDetails details, @Nullable Bundle bundle) {
        try {
            if (tournamentDialog != null)
                tournamentDialog.dismiss();
            if (bundle == null)
                bundle = new Bundle();
            if (details!=null){
                // The dialog gets the tournament both as JSON under tournamentdatakey and through
                // setTournamentDetails.
                bundle.putString("tournamentdatakey", AppHelper.toJson(details));
                selectedTournamentId = details.getId();
            }
            else {
                selectedTournamentId = bundle.getString(TOURNAMENT_ID,"");
            }
            if (selectedTournamentId==null || selectedTournamentId.isEmpty()){
                Log.d(TAG, "showSingleTournamentDetails: tournament id not found!");
                return;
            }
            tournamentDialog = new SingleTournamentDialog();
            tournamentDialog.setTournamentDetails(details);
            tournamentDialog.setListener(dialogListener);
            tournamentDialog.setArguments(bundle);
            tournamentDialog.setCancelable(false);
            // Removes any leftover dialog fragment under the same tag before showing, so the child
            // manager holds one at a time.
            removeSingleTournamentDialogIfExist(getChildFragmentManager(), tournamentDialog);
            tournamentDialog.show(getChildFragmentManager(), SingleTournamentDialog.class.getSimpleName());
            // The user's own tournament gets its updates through ChessActivity. Any other
            // tournament gets a listener on its TourList3 node, attached only after tourChangeRef
            // points at it.
            if (Objects.equals(currentTournamentId, selectedTournamentId)){
                listenForTournamentChange(currentTournamentId);
            }
            else {
                tourChangeRef = getTournamentListRef().child(selectedTournamentId);
                listenTourChangeInScreen();
            }
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "showSingleTournamentDetails: exp:" + exception.getMessage());
        }
    }

    /**
     * Counts the non-null values among K1 to K4, giving 0 to 4; null details gives 0. For example,
     * two set values give 2, which a row shows as "2/" followed by getTp().
     */
    public static int countJoinedPlayers(@Nullable TournamentDetails details) {
        int playerCount = 0;
        if (details != null) {
            if (details.getK1() != null)
                ++playerCount;
            if (details.getK2() != null)
                ++playerCount;
            if (details.getK3() != null)
                ++playerCount;
            if (details.getK4() != null)
                ++playerCount;
        }
        return playerCount;
    }

    /**
     * Creates a new rule dialog each time. The old fragment is found by its class-name tag and
     * removed before the new one is shown.
     */
    private void showTournamentRuleDialog() {
        try {
            ruleDialog = new InfoDialogFragment();
            removeTournamentRuleDialog(getChildFragmentManager(), ruleDialog);
            ruleDialog.show(getChildFragmentManager(), ruleDialog.getClass().getSimpleName());
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "showTournamentRuleDialog: " + exception.getMessage());
        }
    }

    /**
     * Leaves selectedTournamentId unchanged for a null bundle, and sets it to an empty string when
     * the key is absent.
     */
    private void getTournamentIdFrom(Bundle bundle) {
        if (bundle!=null){
            selectedTournamentId = bundle.getString(TOURNAMENT_ID,"");
        }
        Log.d(TAG, "getTournamentIdFrom: "+selectedTournamentId);
    }

    /**
     * Asks the host to confirm before leaving. On confirm, while this fragment is still added, the
     * tournament dialog is removed and the back stack is popped; cancel does nothing.
     */
    public void confirmGoBack() {
        if (callback != null)
            callback.showConfirmDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (getActivity() != null) {
                        if (isAdded()) {
                            removeSingleTournamentDialogIfExist(getChildFragmentManager(), tournamentDialog);
                            showBackScreen();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            }, R.string.areyousuretogoback);
    }

    /**
     * Removes the tournament dialog the same way the rule dialog is removed: dismiss it if
     * visible, then remove any fragment under its class-name tag, allowing state loss.
     */
    void removeSingleTournamentDialogIfExist(FragmentManager childFragmentManager, SingleTournamentDialog singleTournamentDialog) {
        if (childFragmentManager != null && singleTournamentDialog != null) {
            try {
                if (singleTournamentDialog.isVisible())
                    singleTournamentDialog.dismiss();
                Fragment fragment = childFragmentManager.findFragmentByTag(singleTournamentDialog.getClass().getSimpleName());
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment).commitAllowingStateLoss();
                }
            } catch (Exception exception) {
                ErrorReporter.getInstance().logError(TAG, "removeSingleTournamentDialogIfExist: exp:" + exception.getMessage());
            }

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement GameActivityCallbacks fails here with ClassCastException.
        callback = (GameActivityCallbacks) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores the selected id before the view exists; onViewCreated and onViewStateRestored
        // read it again from the same bundle.
        getTournamentIdFrom(savedInstanceState);
        binding = TournamentDetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
    /**
     * The binding goes with the view, and the three list listeners are detached so snapshots stop
     * arriving. The tab flags are reset so the next visit's tab switch is not skipped by the
     * already-selected checks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
        if (myTourQuery != null)
            myTourQuery.removeEventListener(myTourListener);
        if (tourListQuery != null)
            tourListQuery.removeEventListener(runningListener);
        if (waitListQuery != null)
            waitListQuery.removeEventListener(waitListListener);
        isWaiting = isRunning = isPlaying = false;
    }

    /**
     * Dismisses a visible tournament dialog before pausing, so it does not stay up in the
     * background.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "Tournament detail screen onPause: ");
        try {
            if (tournamentDialog != null && tournamentDialog.isVisible())
                tournamentDialog.dismiss();
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, "TourDetailScr.pause: " + exception.getMessage());
        }
        super.onPause();
    }

    /**
     * Chooses a starting point on each resume. With a session tournament in status 1 or 2, its
     * updates are routed through ChessActivity; otherwise the waiting tab opens. isPlaying is
     * cleared first, so the My tournament tab can be selected again later.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Tournament detail screen onResume: ");
        stopListeningTournamentNode();
        isPlaying = false;
        TournamentDetails details = userSession.getCurrentTournamentDetails();
        if (details!=null && (details.getS() == 1 || details.getS() == 2)){
            listenForTournamentChange(details.getId());
        }
        else {
            onWaitingTournamentBtnClick();
        }
    }

    /**
     * Stores the selected id so getTournamentIdFrom can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(TOURNAMENT_ID, selectedTournamentId);
        if (tournamentDialog!=null && tournamentDialog.isVisible()){
        }
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: "+selectedTournamentId);
    }

    /**
     * Detaches the node listener, removes the rule dialog and clears the keep-screen-on flag; an
     * exception from any step is logged and the rest are skipped.
     */
    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        try {
            stopListeningTournamentNode();
            removeTournamentRuleDialog(getChildFragmentManager(), ruleDialog);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception exception) {
            ErrorReporter.getInstance().logError(TAG, exception.getMessage());
        }
        super.onStop();
    }

    /**
     * Loads the board background, restores the selected id, builds the tap detector that
     * touchListener relies on and wires each button to its action through a bounce animation.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: tournamentdetailscreen");
        ThemeFiles file = SettingsDialog.currentBoardTheme();
        // The dark theme uses the board file and the light theme the square file of the current
        // board theme.
        loadBackground(ChessActivity.isDarkTheme ? file.getBoardFile() : file.getSquareFile());
        getTournamentIdFrom(savedInstanceState);
        // gestureDetector must exist before touchListener sees an event. Adapters, and with them
        // the touch listener, are attached only on tab switches after the view is created.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        binding.helpImageView.setOnClickListener(this::onRuleButtonClick);
        binding.backImageView.setOnClickListener(TournamentDetailFragment::onBackButtonClick);
        binding.yourTournamentTabButton.setOnClickListener(this::onMyTournamentButtonClick);
        binding.waitingTabButton.setOnClickListener(this::onWaitingButtonTapped);
        binding.runningTabButton.setOnClickListener(this::onRunningButtonTapped);
        binding.deleteTournamentButton.setOnClickListener(this::onDeleteButtonClick);
        binding.createTournamentButton.setOnClickListener(this::onHostButtonTapped);
    }

    /**
     * Reads the saved id a third time, once the view hierarchy state is restored.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored: ");
        getTournamentIdFrom(savedInstanceState);
    }

    /**
     * Does nothing once the view has been destroyed.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        if (binding != null)
            binding.container.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Decodes a file under the app's boards directory. decodeFile returns null rather than
     * throwing for a missing or unreadable file; other exceptions go to Crashlytics.
     */
    public void loadBackground(String path) {
        try {
            setBackgroundImage(BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + path));
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Entry point for updates of the user's current tournament pushed into this fragment. It
     * refreshes the dialog and the playing adapter's row, then passes the details to
     * setTournamentDetailFromActivity one second later on ChessActivity's main handler.
     */
    public void setTournamentDetail(TournamentDetails tourDetails) {
        if (tourDetails == null) {
            Log.d(TAG, "setTournamentDetail: tournament is null");
            return;
        }
        if (tournamentDialog != null)
            tournamentDialog.setTournamentDetails(tourDetails);
        if (playingAdapter != null)
            playingAdapter.addTournamentDetails(tourDetails,1);
        if (ChessActivity.getInstance()!=null){
            ChessActivity.getInstance().getMainHandler().postDelayed(() -> setTournamentDetailFromActivity(tourDetails), 1000);
        }
    }

    /**
     * Root of all tournament entries, the same path that hosting writes to and that the screen
     * listener watches.
     */
    public DatabaseReference getTournamentListRef() {
        return serverLogInHelper.getDatabase().getReference().child("TourList3");
    }

    private static void logDeleteCompleted() {
        Log.d(TAG, "deleteWaitingTournament: completed");
    }

    private void onRuleClick(View v) {
        showTournamentRuleDialog();
    }

    /**
     * Each tap handler plays the circular reveal on the tapped view and runs the actual action
     * through its callback.
     */
    private void onRuleButtonClick(@NonNull View view) {
        BounceAnimator.playCircularReveal(view, this::onRuleClick);
    }

    private void onDeleteWaitingClick(View view) {
        deleteWaitingTournamentEntry();
    }

    private void onDeleteButtonClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onDeleteWaitingClick);
    }

    private void onHostButtonClick(View view) {
        showHostConfirmDialog();
    }

    private void onHostButtonTapped(View view) {
        BounceAnimator.playCircularReveal(view, this::onHostButtonClick);
    }

    private static void onBackButtonClick(@NonNull View view) {
        BounceAnimator.playCircularReveal(view, TournamentDetailFragment::goBack);
    }

    private void onMyTournamentClicked(View view) {
        showMyTournament();
    }

    private void onMyTournamentButtonClick(View view) {
        BounceAnimator.playCircularReveal(view, this::onMyTournamentClicked);
    }

    private void onWaitingButtonClick(View view) {
        onWaitingTournamentBtnClick();
    }

    private void onWaitingButtonTapped(View view) {
        BounceAnimator.playCircularReveal(view, this::onWaitingButtonClick);
    }

    private void onRunningButtonClick(View view) {
        onRunningTournamentBtnClick();
    }

    private void onRunningButtonTapped(View view) {
        BounceAnimator.playCircularReveal(view, this::onRunningButtonClick);
    }

    /**
     * Asks ChessActivity to show its reward dialog for 2 and passes createTournament as the
     * callback; its two int parameters are the entry fee and the win amount.
     */
    private void requestHostTournament() {
        ChessActivity instance = ChessActivity.getInstance();
        instance.showRewardDialogSimple(2, this::createTournament);
    }

    /**
     * Holds one row's views; onBindViewHolder hides the action button on every bind.
     */
    public static class TournamentViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView winView, entryView, titleView, statusView, capacityView;
        Button actionButton;

        public TournamentViewHolder(@NonNull TournamentDetailRowItemBinding searchItemRowBinding) {
            super(searchItemRowBinding.getRoot());
            imageView = searchItemRowBinding.icon;
            winView = searchItemRowBinding.winValue;
            entryView = searchItemRowBinding.entryValue;
            titleView = searchItemRowBinding.tourId;
            statusView = searchItemRowBinding.tourName;
            capacityView = searchItemRowBinding.participantCount;
            actionButton = searchItemRowBinding.join;
        }
    }

    /**
     * List adapter for one tab. Its mode is fixed when it is constructed, and rows are matched by
     * tournament id.
     */
    public class TournamentAdapter extends RecyclerView.Adapter<TournamentViewHolder> {
        private final List<TournamentDetails> tournaments = new ArrayList<>();
        /**
         * 1 for the playing tab, 2 for waiting and 3 for running, as passed by the create…Adapter
         * methods.
         */
        int adapterMode = 0;

        public TournamentAdapter(int adapterMode) {
            tournaments.clear();
            this.adapterMode = adapterMode;
        }

        /**
         * Inserts a row or replaces the one with the same id: a matching getId() is overwritten in
         * place and rebound, and a new id is appended at the end. A call with a different mode is
         * ignored, which keeps rows from a listener of another tab out of this list. Null details
         * throws and is logged.
         */
        public void addTournamentDetails(TournamentDetails details, int adapterMode) {
            try {
                Log.d(TAG, "addTournamentDetails: started");
                if (!Objects.equals(this.adapterMode,adapterMode)){
                    Log.d(TAG, "addTournamentDetails: not equal");
                    return;
                }
                int pos = 0;
                boolean isFound = false;
                for (int i = 0; i < tournaments.size(); i++) {
                    if (Objects.equals(details.getId(), tournaments.get(i).getId())) {
                        isFound = true;
                        pos = i;
                        break;
                    }
                }
                if (isFound) {
                    tournaments.set(pos, details);
                    notifyItemChanged(pos);
                } else {
                    tournaments.add(details);
                    notifyItemInserted(tournaments.size()-1);
                }
                Log.d(TAG, "addTournamentDetails: end");
            } catch (Exception exception) {
                Log.d(TAG, "addTournamentDetails: "+exception.getMessage());
            }
        }

        /**
         * Binds a row: id, compact entry and win values, joined count over getTp(), and a
         * status-dependent title.
         */
        @Override
        public void onBindViewHolder(@NonNull TournamentViewHolder holder, int position) {
            try {
                TournamentDetails details = tournaments.get(position);
                // The id is the title unless status 1 or 2 replaces it below.
                holder.titleView.setText(details.getId());
                holder.entryView.setText("Entry:"+AppHelper.formatCompactNumber(details.getE()));
                holder.winView.setText("Win:"+AppHelper.formatCompactNumber(details.getW()));
                int playerCount = countJoinedPlayers(details);
                holder.capacityView.setText(playerCount+"/"+details.getTp());
                // Countdown from creation: a tournament created 30000 ms ago gives 120000 - 30000
                // = 90000 ms left. After two minutes the value turns negative and is still passed
                // to formatDuration.
                long timeLeft = 120000L-(Calendar.getInstance().getTimeInMillis()-details.getCt());
                if (details.getS() == 1){
                    holder.titleView.setText("Starts in "+AppHelper.formatDuration(timeLeft));
                } else if (details.getS() == 2) {
                    holder.titleView.setText("Started");
                }
                // The action button stays hidden; a tap on the row goes through touchListener
                // instead.
                holder.actionButton.setVisibility(View.GONE);
            } catch (Exception exception) {
                ErrorReporter.getInstance().logError(TAG, "WaitingTournamentAdapter.onBindViewHolder: Exception:" + exception.getMessage());
            }
        }

        @NonNull
        @Override
        public TournamentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TournamentDetailRowItemBinding listItemAdapterBinding = TournamentDetailRowItemBinding.inflate(getLayoutInflater(), parent, false);
            return new TournamentViewHolder(listItemAdapterBinding);
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list, including -1.
         */
        public TournamentDetails getTournamentAt(int position) {
            return tournaments.get(position);
        }

        /**
         * Counts only rows added through addTournamentDetails since this adapter was constructed.
         */
        @Override
        public int getItemCount() {
            return tournaments.size();
        }
    }
}
