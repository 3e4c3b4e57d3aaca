/*
 * Handles the Google Play Games sign-in, the Firebase login that follows it, premium and billing
 * handling, and the setup of tournament matches in the Firebase Realtime Database, as a base
 * activity for the chess screens. Sign-in runs along two paths: a silent attempt on every resume,
 * run on a single-thread executor, and an interactive launcher used by the login dialog or as a
 * one-time retry. Both paths end in connectToFirebase, which hands the account and any pending
 * login callback to the ServerLogInHelper. Tournament methods use database transactions so that
 * only the first player to arrive creates a match's shared state, then write each player's match
 * record under "m2" and pass it to the caller.
 */
package app.chess.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.dorvolio.king.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;

import app.core.ErrorReporter;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;
import app.core.ServerTimeSyncer;

import billing.BillingCallbacks;
import billing.BillingManager;
import callbacks.ResultCallback;

import dialogs.PhoneNumberDialog;
import dialogs.PremiumDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.l.TournamentDetails;
import model.o.LoginInfo;
import model.o.MoveOl;
import model.o.MyUserFireStore;
import model.o.OPD;
import model.o.TdInMatch;

public class BaseGooglePlayActivity extends AppCompatActivity implements BillingCallbacks {

    /**
     * Tag for every Log and ErrorReporter call in this class.
     */
    private static final String TAG = "BaseGoogPlayServActi";

    /**
     * Handles product queries and purchase flows; the BillingCallbacks methods forward to it.
     */
    protected BillingManager billingManager;
    /**
     * Helper for the Firebase login, database and purchase calls used throughout; several methods
     * reach it directly, while the tournament methods take their own helper as a parameter.
     */
    ServerLogInHelper serverHelper;
    PreferenceStore appSettings;
    private GoogleSignInClient signInClient;
    /**
     * Bound to the main looper so the result of a silent sign-in on the executor thread can be
     * handed back to the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the interactive fallback after a failed silent sign-in to one launch per activity
     * instance; onCreate resets it.
     */
    private boolean silentSignInTried = false;
    /**
     * Set when a login dialog starts a sign-in; it makes connectToFirebase sign in to Firebase
     * even if the stored user already has permanent auth, and that method clears it afterwards.
     */
    private boolean awaitingLoginResult = false;
    /**
     * Single-thread executor created in onCreate and shut down in onDestroy; silent sign-in work
     * runs here so it stays off the UI thread.
     */
    protected ExecutorService executor;
    private GoogleSignInOptions signInOptions;
    /**
     * Together with suppressAutoConnect, blocks the automatic Firebase connect after a Play Games
     * connection; both must be false for it to run, and startSignInFromLoginDialog clears both.
     */
    protected boolean suppressAutoSignIn;
    protected boolean suppressAutoConnect;
    /**
     * Registered at field initialisation because activity result launchers must be registered
     * before the activity reaches the STARTED state; its results go to onSignInResult.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSignInResult(result));
    /**
     * Callback handed to the Firebase Play Games sign-in; set by the two login-dialog entry points
     * and kept until replaced.
     */
    private ResultCallback<LoginInfo> loginCallback;

    /**
     * Launches the interactive sign-in without changing the suppress flags, awaitingLoginResult or
     * the stored login callback, so any earlier callback is reused.
     */
    protected void startSignInFlow() {
        launchSignInIntent();
    }

    /**
     * Hook for subclasses; applyUserStore calls it with false while premium is active and with
     * true otherwise.
     */
    protected void setAdsEnabled(boolean enabled) {
        // Default implementation does nothing.
    }

    /**
     * Only a RESULT_OK result is read; on success the account goes to connectToFirebase, and
     * cancellation or an ApiException is only logged, so no login callback fires in those cases.
     */
    private void onSignInResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                connectToFirebase(account);
            } catch (ApiException apiException) {
                Log.d(TAG, "signInLauncher.ApiException: " +  apiException.getMessage());

            }
        } else {
            Log.d(TAG, "signInLauncher.error: ");
        }
    }
    /**
     * Forwards every activity result to the ServerLogInHelper as well; any exception from either
     * call is logged and swallowed so that a failing result cannot crash the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try{
            super.onActivityResult(requestCode, resultCode, data);
            serverHelper.handleActivityResult(requestCode, resultCode, data);
        }catch (Exception ae){

            Log.d(TAG, "BaseGooglePlay.onActivityResult: "+ ae.getMessage());
        }


    }

    /**
     * Returns the last signed-in account's display name, with the given name as the fallback when
     * the display name is null; any exception turns into a null return.
     */
    public String getPlayGamesName() {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            String name = null;
            if (account != null) {
                name = account.getDisplayName();
            }
            if (name == null) {
                name = account.getGivenName();
            }
            return name;
        } catch (Exception e) {
            Log.d(TAG, "getPlayGamesName: " + e.getMessage());
            return null;
        }

    }

    /**
     * Guard used before showing dialogs from posted tasks, because showing a fragment on a
     * finishing or destroyed activity throws.
     */
    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before any content is set on the window, because requestWindowFeature fails
        // once content exists; subclasses therefore have to call this onCreate before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The executor and sign-in client are built here, so methods that use them must not run
        // before onCreate.
        executor = Executors.newSingleThreadExecutor();
        // Games sign-in options with a server auth code for the web client id plus the email
        // scope; isSignedIn2 and trySilentSignIn check accounts against these same scopes.
        signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this, signInOptions);
        serverHelper.initSignInClients(this);
        silentSignInTried = false;
    }

    /**
     * Runs a silent sign-in on every resume, so returning to the activity refreshes the Play Games
     * connection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        signInSilently2();
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new tasks from being accepted but lets a silent sign-in already queued
        // finish.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Only queues the work on the executor; the outcome arrives later through
     * onConnectedToPlayGames or onSilentSignInComplete.
     */
    private void signInSilently2() {
        Log.d(TAG, "signInSilently()");
        executor.execute(this::trySilentSignIn);
    }



    /**
     * True only when a last signed-in account exists and it holds every scope in signInOptions; an
     * exception counts as signed out.
     */
    public boolean isSignedIn2() {
        boolean isSignIn;
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            isSignIn =
                    (GoogleSignIn.getLastSignedInAccount(this) != null &&
                            GoogleSignIn.hasPermissions(
                                    account,
                                    signInOptions.getScopeArray()
                            )
                    );
        } catch (Exception e) {
            Log.d(TAG, "isSignedIn: " + e.getMessage());
            isSignIn = false;
        }
        Log.d(TAG, "isSignedIn(): isSignIn:" + isSignIn);
        return isSignIn;
    }

    private void onDisconnectedFromPlayGames2() {
        Log.d(TAG, "onDisconnectedFromPlayGames()");

    }

    /**
     * Runs on the executor thread. If the cached account already has the needed scopes, the
     * connection is posted to the main thread; otherwise a silent sign-in starts, and its listener
     * is tied to this activity so it is dropped once the activity stops.
     */
    private void trySilentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        boolean signedIn =
                GoogleSignIn.hasPermissions(
                        account,
                        signInOptions.getScopeArray()
                );
        if (signedIn) {
            mainHandler.post(() -> onConnectedToPlayGames(account));
        } else {
            signInClient.silentSignIn().addOnCompleteListener(
                    this,
                    this::onSilentSignInComplete
            );
        }
    }

    /**
     * On failure the interactive launcher is tried once: the first failure sets silentSignInTried
     * and launches it, while later failures in the same activity instance only log.
     */
    private void onSilentSignInComplete(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInSilently(): success");
            onConnectedToPlayGames(task.getResult());
        } else {
            Log.d(TAG, "signInSilently(): failure", task.getException());
            onDisconnectedFromPlayGames2();
            if (!silentSignInTried) {
                silentSignInTried = true;
                retrySignInLauncher();
            }

        }
    }

    /**
     * Writes the match's TdInMatch under tourgames/<match key>/tdm once: the transaction creates
     * it only when absent and aborts when a value exists, so whichever player arrives first fixes
     * it. The completion handler is empty, so the result is not reported back.
     */
    protected void updateTourDetailsInMatch(OPD od, int teamId) {
        if (od != null) {
            try {
                DatabaseReference databaseReference = serverHelper.getDatabaseReference();
                FirebaseUser user = serverHelper.getAuth().getCurrentUser();
                String uid = user.getUid();
                databaseReference.child("tourgames").child(od.getMk())
                        .child("tdm").runTransaction(new Transaction.Handler() {
                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData currentData) {

                                TdInMatch tdInMatch = currentData.getValue(TdInMatch.class);
                                if (tdInMatch == null) {
                                    tdInMatch = new TdInMatch();
                                    tdInMatch.tId = od.gettId();
                                    tdInMatch.teamId = teamId;
                                    // The side in pk decides whose rating goes where. Example: pk
                                    // "w", the user's stored rating 1500 and opr 1400 give wr 1500
                                    // and br 1400; with pk "b" they swap. If pk is neither, both
                                    // sides get the opponent's rating.
                                    tdInMatch.wr=Objects.equals(od.getPk(), "w")?appSettings.getUserStatsFirestore().getEr():od.getOpr();
                                    tdInMatch.br=Objects.equals(od.getPk(), "b")?appSettings.getUserStatsFirestore().getEr():od.getOpr();


                                    // User ids follow the same rule: the current user takes the
                                    // side named by pk and the opponent id fills the other.
                                    tdInMatch.wUid=Objects.equals(od.getPk(), "w")?uid:od.getOpid();
                                    tdInMatch.bUid=Objects.equals(od.getPk(), "b")?uid:od.getOpid();

                                    currentData.setValue(tdInMatch);

                                    return Transaction.success(currentData);
                                } else {
                                    return Transaction.abort();
                                }


                            }

                            @Override
                            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                            }
                        });

            } catch (Exception e) {
                // Any exception, for example from the current-user lookup, is reported rather than
                // thrown.
                String errMsg = "updateTourDetailsInMatch:" + e.getMessage();

                ErrorReporter.getInstance().logError(TAG, errMsg);
            }
        }


    }

    /**
     * Entry point for the login dialog. It clears both suppress flags, stores the callback and
     * sets awaitingLoginResult so the next connectToFirebase signs in to Firebase and delivers the
     * result to this callback.
     */
    public void startSignInFromLoginDialog(ResultCallback<LoginInfo> finishSignIn) {
        Log.i(TAG, "startPlayGamesSignInFromLoginDialog");
        suppressAutoSignIn = false;
        suppressAutoConnect = false;
        this.loginCallback = finishSignIn;
        awaitingLoginResult = true;
        launchSignInIntent();
    }

    /**
     * Same setup as the dialog entry point, but it connects using the last signed-in account right
     * away instead of opening the sign-in UI.
     */
    public void signInWithoutLauncher(ResultCallback<LoginInfo> finishSignIn) {
        this.loginCallback = finishSignIn;
        awaitingLoginResult = true;
        GoogleSignIn.getSignedInAccountFromIntent(signInClient.getSignInIntent());

            try {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(BaseGooglePlayActivity.this);
                connectToFirebase(account);
            } catch (Exception byPassEx) {
                Log.d(TAG, "byPassSignInLauncher.ApiException: " +  byPassEx.getMessage());
            }
    }

    /**
     * Builds a fresh sign-in intent from the client created in onCreate on each call.
     */
    private void launchSignInIntent() {
        if (signInLauncher != null) {
            Intent intent = signInClient.getSignInIntent();
            signInLauncher.launch(intent);
        }
    }

    private void retrySignInLauncher() {
        launchSignInIntent();
    }

    /**
     * The Firebase connect is skipped while either suppress flag is set, but the player id is
     * always requested, so the stored player id stays current either way.
     */
    private void onConnectedToPlayGames(GoogleSignInAccount googleSignInAccount) {
        try {
            Log.d(TAG, "onConnectedToPlayGames: ");
            if (!suppressAutoSignIn && !suppressAutoConnect) {
                connectToFirebase(googleSignInAccount);
            }
            Games.getPlayersClient(this, googleSignInAccount)
                    .getCurrentPlayerId().addOnCompleteListener(this::onPlayerIdReceived);
        } catch (Exception e) {
            Log.d(TAG, "onConnectedToPlayGames: " + e.getMessage());
        }
    }



    /**
     * Applies premium status from the stored user against the synced server time: premium is
     * active only when pt < serverTime < pet. Example: pt 100, pet 200 and server time 150 give
     * active, which disables ads and asks for verification if the user is unverified; at 250 it is
     * inactive, so ads are enabled and the premium purchase is reset. A null user changes nothing.
     */
    public void applyUserStore(MyUserFireStore argUser) {


        if (argUser != null) {
            long serverTime = ServerTimeSyncer.getInstance().getServerTime();
            boolean premiumActive = argUser.pt < serverTime && argUser.pet > serverTime;
            PreferenceStore.getInstance().setUhdPremium(premiumActive);
            boolean isVerified = argUser.isV;
            if (premiumActive && !isVerified) {
                showVerificationDialog();
            }
            setAdsEnabled(!premiumActive);
            if (!premiumActive) {
                serverHelper.resetPremiumPurchase();
            }

        }
    }

    /**
     * Stores the Play Games player id in preferences, and on the stored user record only when that
     * record has no id yet; a failed task is only logged.
     */
    private void onPlayerIdReceived(Task<String> task) {
        if (task.isSuccessful()) {
            String playerId = task.getResult();
            appSettings.setHvhvString(playerId);
            MyUserFireStore argUser = appSettings.getUserFirestore();
            if (argUser != null) {
                if (argUser.pgid == null) {
                    argUser.pgid = playerId;
                } else {
                    argUser.pgid.equals(playerId);
                }
                appSettings.setUserFirestore( argUser);
            }
            Log.d(TAG, "onConnectedToPlayGames: playerId:" + playerId);

        } else {
            Log.d(TAG, "onConnectedToPlayGames: getting player id error:" + task.getException().getMessage());
        }
    }

    /**
     * Shows the premium dialog at most once. If a dialog with the tag is already visible nothing
     * happens; a hidden leftover is removed in the same transaction that shows the new one. The
     * show is posted to the UI thread, and the dismiss callback is set on the dialog object, which
     * delivers the user's choice.
     */
    public void requestRemoveAdDialog(final ResultCallback<Boolean> callback) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prevOpponentDialog = fragmentManager.findFragmentByTag("RemoveAdDialog");
        if (prevOpponentDialog != null && prevOpponentDialog.isVisible()) {
            return;
        } else {
            if (prevOpponentDialog != null) {
                ft.remove(prevOpponentDialog);
            }

        }
        ft.addToBackStack(null);
        PremiumDialog dialog = PremiumDialog.newInstance();
        dialog.setCancelable(false);
        runOnUiThread(()->showRemoveAdDialogIfActive(dialog, fragmentManager, ft));


        dialog.setDismissCallback(callback);
    }

    /**
     * DialogFragment.show(ft, tag) adds the fragment and commits the prepared transaction; an
     * exception, such as a commit after state was saved, is only logged.
     */
    private void showRemoveAdDialogIfActive(PremiumDialog dialog, FragmentManager fragmentManager, FragmentTransaction ft) {
        if(isActivityAlive()) {
            try {
                dialog.show(ft, "RemoveAdDialog");
            } catch (Exception e) {
                Log.d(TAG, "showRemoveAdDialogIfActive: " + e.getMessage());
            }
        }
    }
    /**
     * Shows the phone verification dialog with the same duplicate check as the premium dialog,
     * then unlinks the "phone" provider from the current Firebase user when one exists. The unlink
     * is started right after the show is queued and does not wait for the dialog.
     */
    private void showVerificationDialog(){

        try{
            PhoneNumberDialog phoneNumberDialog = new PhoneNumberDialog();

            FragmentManager fragmentManager = getSupportFragmentManager();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prevOpponentDialog = fragmentManager.findFragmentByTag("PhoneNumberDialog");
            if (prevOpponentDialog != null && prevOpponentDialog.isVisible()) {
                return;
            } else {
                if (prevOpponentDialog != null) {
                    ft.remove(prevOpponentDialog);
                }
            }


            ft.addToBackStack(null);
            runOnUiThread(()-> showPhoneDialogIfActive( phoneNumberDialog,  fragmentManager, ft));
            // unlink the phone provider from the current user
            FirebaseUser firebaseUser= serverHelper.getAuth().getCurrentUser();
            if(firebaseUser!=null) {
                firebaseUser.unlink("phone") // or PhoneAuthProvider.PROVIDER_ID
                        .addOnCompleteListener(t -> unlinkPhoneAuth(t));
            }



        }catch (Exception e){

            // Failures here are reported, not thrown, because callers such as handlePurchase go on
            // after this call.
            String errMsg = "showVerificationDialog.Exception:"+e.getMessage();

            ErrorReporter.getInstance().logError(TAG, errMsg);
        }

    }

    /**
     * Only logs the unlink outcome; a failure leaves the user's providers as they were.
     */
    private static void unlinkPhoneAuth(Task task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "unlinking phone auth : success");
        } else {
            Exception exp=task.getException();
            Log.d(TAG, "unlinking phone auth : failed:"+(exp!=null?exp.getMessage():"null"));
        }
    }

    /**
     * This show variant commits its own transaction, so the passed transaction, which holds the
     * leftover removal and the back-stack entry, is committed here only when that show throws,
     * with state loss allowed.
     */
    private void showPhoneDialogIfActive(PhoneNumberDialog phoneNumberDialog, FragmentManager fragmentManager,
                                         FragmentTransaction ft) {
        if(isActivityAlive()) {
            try {
                phoneNumberDialog.show(fragmentManager, "PhoneNumberDialog");
            } catch (Exception e) {
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Delegates straight to the BillingManager; the callback receives product details keyed by
     * product id.
     */
    @Override
    public void queryProductDetails(final ResultCallback<Map<String, com.android.billingclient.api.ProductDetails>> callback) {
        billingManager.queryProductDetails(callback);
    }

    /**
     * The BillingManager calls handlePurchase for the finished purchase.
     */
    @Override
    public void purchaseProduct(String productId) {
        billingManager.launchPurchaseFlow(productId, this::handlePurchase);
    }

    /**
     * A purchase must be recorded under a Firebase user, so with no login an anonymous sign-in
     * runs first and the purchase is recorded in its callback. The verification dialog is shown
     * right away in both branches, without waiting for the server write.
     */
    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, "purchaseProduct: purchase::" + purchase.toString());

        if (!serverHelper.isLoggedIn()) {
            serverHelper.signInAnonymously(loginInfo -> completePurchase(purchase, loginInfo));
        } else {
            serverHelper.addPurchaseToServer(purchase);

        }
        Log.d(TAG, "onPurchaseSuccessFul: switched to main thread");

        Log.d(TAG, "onPurchaseSuccessFul: post delayed");
        showVerificationDialog();

    }

    /**
     * The loginInfo from the anonymous sign-in is not read; only the purchase is recorded.
     */
    private void completePurchase(Purchase purchase, LoginInfo loginInfo) {
        serverHelper.addPurchaseToServer(purchase);
    }

    /**
     * Starts a first-round tournament game for the current user. K1/K2 mark team A, playing game
     * G1, and K3/K4 mark team B, playing G2; a user in neither team gets only a log line. Each
     * branch runs the same transaction pattern and then passes the team's uids, picture strings
     * and flags to updateAndStartTournament.
     */
    protected void checkPlayerTeamAndStartGame(TournamentDetails details, ServerLogInHelper serverHelper,
                                               ResultCallback<OPD> callback) {

        if (details == null) {
            Log.d(TAG, "checkPlayerTeamAndStartGame: details is null");
            return;
        }
        if (serverHelper == null) {
            Log.d(TAG, "checkPlayerTeamAndStartGame: ServerLogInHelper is null");
            return;
        }
        FirebaseUser firebaseUser = serverHelper.getAuth().getCurrentUser();
        if (firebaseUser == null) {
            Log.d(TAG, "checkPlayerTeamAndStartGame: firebase user is null");
            return;
        }

        String uid = firebaseUser.getUid();
        if (Objects.equals(details.getK1(), uid) || Objects.equals(details.getK2(), uid)) {
            DatabaseReference realDbRef = serverHelper.getDatabase().getReference();
            // The transaction creates the move state under tourgames/<game id>/mc only when it is
            // absent, with a server-side start timestamp, count 0 and white to move. The second
            // player to arrive aborts, so the state is created once.
            realDbRef.child("tourgames").child(details.getG1Id())
                    .child("mc").runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                    MoveOl mv = currentData.getValue(MoveOl.class);
                    if (mv == null) {
                        mv = new MoveOl();
                        mv.setSt(ServerValue.TIMESTAMP);
                        mv.setC(0);
                        mv.setPt("w");// white players start the game
                        currentData.setValue(mv);
                        return Transaction.success(currentData);
                    }
                    return Transaction.abort();
                }

                @Override
                public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                    Log.d(TAG, "onComplete: Team A comitted:" + committed + " error:" + (error != null ? error.getMessage() : "no") +
                            " cd:" + currentData);
                    try {

                        // Only the player whose transaction committed removes the tournament from
                        // the waiting list, but both players go on to updateAndStartTournament
                        // whether they committed or not.
                        if (error == null && committed) {
                            addWaitingTournament(details.getId());
                        }

                        updateAndStartTournament(
                                serverHelper,
                                details.getK1(),
                                details.getV1(),
                                details.getK2(),
                                details.getV2(),
                                details.getId(),
                                details.getG1Id(),
                                details.isC1(),
                                details.isC2(),
                                opd ->deliverOpd(callback, opd)

                        );

                    } catch (Exception e) {
                        // Exceptions from building the match records, such as malformed picture
                        // strings, are reported here instead of escaping the database callback.
                        String errMsg = "checkPlayerTeamAndStartGame teamA onComplete: Exception:"
                                +e.getMessage();
                        ErrorReporter.getInstance().logError(TAG, errMsg);
                    }
                }
                // Passes the OPD on only when the caller supplied a callback.
                private static void deliverOpd(ResultCallback callback, OPD opd ) {
                    if(callback != null) {
                        callback.onResult(opd);
                    }
                }
            });

        } else if (Objects.equals(details.getK3(), uid) || Objects.equals(details.getK4(), uid)) {

            DatabaseReference realDbRef = serverHelper.getDatabase().getReference();
            // Team B mirrors team A exactly but uses game G2 and the K3/V3/C3 and K4/V4/C4
            // entries.
            realDbRef.child("tourgames").child(details.getG2Id())
                    .child("mc").runTransaction(new Transaction.Handler() {
                @NonNull
                @Override
                public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                    MoveOl mv = currentData.getValue(MoveOl.class);
                    if (mv == null) {
                        mv = new MoveOl();
                        mv.setSt(ServerValue.TIMESTAMP);
                        mv.setC(0);
                        mv.setPt("w"); // white players start the game
                        currentData.setValue(mv);
                        return Transaction.success(currentData);
                    }
                    return Transaction.abort();
                }

                @Override
                public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                    Log.d(TAG, "onComplete: Team B comitted:" + committed + " error:" + (error != null ? error.getMessage() : "") +
                            " cd:" + currentData);

                    try {
                        if (error == null && committed) {
                            addWaitingTournament(details.getId());
                        }

                        updateAndStartTournament(
                                serverHelper,
                                details.getK3(),
                                details.getV3(),
                                details.getK4(),
                                details.getV4(),
                                details.getId(),
                                details.getG2Id(),
                                details.isC3(),
                                details.isC4(),
                                opd->deliverOpd(callback, opd)
                        );
                    } catch (Exception e) {

                        String errMsg = "checkPlayerTeamAndStartGame teamB onComplete: Exception:"
                                +e.getMessage();
                        ErrorReporter.getInstance().logError(TAG, errMsg);
                    }
                }
                private static void deliverOpd(ResultCallback callback, OPD opd ) {
                    if(callback != null) {
                        callback.onResult(opd);
                    }
                }
            });

        } else {
            Log.d(TAG, "else checkPlayerTeamAndStartGame:");
        }
    }
    
    /**
     * Starts the final-round game for a user listed as W1 or W2; any other user gets nothing and
     * no log. The same create-once transaction initialises tourgames/<final game id>/mc, and its
     * completion handler maps the finalists back to their first-round entries.
     */
    protected void checkPlayerAndStartFinalRoundGame(
            TournamentDetails details,
            ServerLogInHelper serverHelper,
            final ResultCallback<OPD> callback
    ) {
        if(details == null) {
            Log.d(TAG, "checkPlayerAndStartFinalRoundGame: tournament detail is null");
            return;
        }
        if(serverHelper == null) {
            Log.d(TAG, "checkPlayerAndStartFinalRoundGame: Server helper is null");
            return;
        }
        FirebaseUser user = serverHelper.getAuth().getCurrentUser();
        if(user == null) {
            Log.d(TAG, "checkPlayerAndStartFinalRoundGame: user is null");
            return;
        }

        String uid = user.getUid();
        if (Objects.equals(details.getW1(), uid) || Objects.equals(details.getW2(), uid)) {
            DatabaseReference realDbRef=serverHelper.getDatabase().getReference();
            realDbRef.child("tourgames").child(details.getGfId())
                    .child("mc").runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                            MoveOl mv = currentData.getValue(MoveOl.class);
                            if (mv == null) {
                                mv = new MoveOl();
                                mv.setSt(ServerValue.TIMESTAMP);
                                mv.setPt("w");// white players start the game
                                currentData.setValue(mv);
                                return Transaction.success(currentData);
                            }
                            return Transaction.abort();
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                            try {

                                // W1 is looked up among team A's K1/K2 and W2 among team B's K3/K4
                                // to recover each finalist's picture string and flag; a W1 that
                                // matches neither leaves n1 values null.
                                String n1Uid= null,
                                        n1PicUrl=null,
                                        n2Uid=null,
                                        n2PicUrl=null;
                                boolean cp1 = false,
                                        cp2 = false;
                                if(Objects.equals(details.getW1(), details.getK1())) {
                                    n1Uid = details.getK1();
                                    n1PicUrl = details.getV1();
                                    cp1 = details.isC1();
                                }
                                else if(Objects.equals(details.getW1(), details.getK2())){
                                    n1Uid = details.getK2();
                                    n1PicUrl = details.getV2();
                                    cp1 = details.isC2();
                                }
                                if(Objects.equals(details.getW2(), details.getK3())) {
                                    n2Uid = details.getK3();
                                    n2PicUrl = details.getV3();
                                    cp2 = details.isC3();
                                }
                                else if(Objects.equals(details.getW2(), details.getK4())){
                                    n2Uid = details.getK4();
                                    n2PicUrl = details.getV4();
                                    cp2 = details.isC4();
                                }
                                else {
                                    n2Uid = n1Uid;
                                    n2PicUrl = n1PicUrl;
                                    cp2 = cp1;
                                }
                                updateAndStartTournament(
                                        serverHelper,
                                        n1Uid,
                                        n1PicUrl,
                                        n2Uid,
                                        n2PicUrl,
                                        details.getId(),
                                        details.getGfId(),
                                        cp1,
                                        cp2,
                                        callback
                                );

                            }catch (Exception e){

                                String msg="ChessActivity.startTournamentBetweenPlayer.onComplete: "+e.getMessage();

                                ErrorReporter.getInstance().logError(TAG,msg);
                            }

                        }
                    });
        }

    }

    /**
     * Builds both players' OPD records for one match and writes the current user's under m2/<uid>;
     * the callback gets that record on success. Nothing is written if the current user is neither
     * n1Uid nor n2Uid.
     */
    private void updateAndStartTournament(
            ServerLogInHelper serverHelper,
            String n1Uid, String n1PicUrl,
            String n2Uid, String n2PicUrl,
            String tournamentId,
            String matchKey,
            boolean cp1,
            boolean cp2,
            final ResultCallback<OPD> callback) {
        Log.d(TAG, "updateAndStartTournament: ");
        if (serverHelper == null) {
            Log.d(TAG, "updateAndStartTournament: login instance is null");
            return;
        }
        FirebaseUser firebaseUser = serverHelper.getAuth().getCurrentUser();
        if (firebaseUser == null) {
            Log.d(TAG, "updateAndStartTournament: firebase user is null");
            return;
        }
        // Each picture string is split on "~" into name, picture, rating and, for buildPlayerMap,
        // an isPV flag. Example: "Ann~pic~1520.5~true" gives name "Ann", picture "pic" and rating
        // 1520.5. Fewer than two parts throws here, which the callers' catch blocks report.
        String[] t1 = n1PicUrl.split("~");
        String[] t2 = n2PicUrl.split("~");
        // Record for the white player (n1): it holds the opponent's (n2's) name, picture, uid and
        // rating.
        OPD opd = new OPD();
        opd.setMt(1);
        opd.settId(tournamentId);
        opd.setPk("w");
        opd.setMk(matchKey);
        opd.setN2(t2[0]);
        opd.setPp2(t2[1]);
        opd.setOpid(n2Uid);
        opd.setCp1(cp1);
        opd.setCp2(cp2);
        try {
            // A missing or unparsable rating falls back to 100; for example "Ann~pic" or
            // "Ann~pic~x" both give 100.
            opd.setOpr(Float.parseFloat(t2[2]));
        } catch (Exception e) {
            Log.d(TAG, "updateAndStartTournament: exp:" + e.getMessage());
            opd.setOpr(100);
        }


        // Record for the black player (n2), built the same way from n1's data.
        OPD opd2 = new OPD();
        opd2.setMt(1);
        opd2.settId(tournamentId);
        opd2.setPk("b");
        opd2.setMk(matchKey);
        opd2.setN1(t1[0]);
        opd2.setPp1(t1[1]);
        opd2.setOpid(n1Uid);
        opd2.setCp1(cp1);
        opd2.setCp2(cp2);
        try {
            opd2.setOpr(Float.parseFloat(t1[2]));
        } catch (Exception e) {
            Log.d(TAG, "updateAndStartTournament: exp:" + e.getMessage());
            opd2.setOpr(100);
        }

        Map<String, Object> pData = new HashMap<>();
        String playerString = null;
        OPD opd3 = null;
        Map<String, Object> player = null;
        // The current user's side picks the record: as n1 they play white and become "p1", as n2
        // they play black and become "p2". Their own split picture string supplies the pl entry.
        if (Objects.equals(n1Uid, firebaseUser.getUid())) {
            pData.put(n1Uid, opd);
            playerString = "p1";
            opd3 = opd;
            player = buildPlayerMap(firebaseUser.getUid(), t1);
        } else if (Objects.equals(n2Uid, firebaseUser.getUid())) {
            pData.put(n2Uid, opd2);
            playerString = "p2";
            opd3 = opd2;
            player = buildPlayerMap(firebaseUser.getUid(), t2);
        }
        if (pData.size() == 0) {
            return;
        }
        // The pl entry is written only when buildPlayerMap produced a map; if it returned null the
        // m2 record is still written below.
        boolean updatePlayerData = (playerString != null && player != null && player.size() > 0);
        OPD finalOpd = opd3;
        if (updatePlayerData) {
            DatabaseReference fsRef = serverHelper.getDatabaseReference();
            DatabaseReference tourDocRef = fsRef.child("tourgames").child(matchKey);
            // This write has no completion listener, so its failure goes unnoticed.
            tourDocRef.child("pl").child(playerString)
                    .updateChildren(player);
        }


        DatabaseReference realDbRef = serverHelper.getDatabase().getReference();

        // updateChildren with the uid as key replaces only that user's entry under m2 and leaves
        // other players' records untouched.
        realDbRef.child("m2").updateChildren(pData, (error, ref) ->
        {

             notifyTournamentUpdated(callback, finalOpd, error, ref);
        });


    }

    /**
     * The callback fires only on success; on a database error nothing is delivered, so the caller
     * never hears of the failure.
     */
    private static void notifyTournamentUpdated(ResultCallback<OPD> callback, OPD opd, DatabaseError error, DatabaseReference ref) {
        if (error == null) {
            Log.d(TAG, "updateAndStartTournament: success");
            if(callback != null) {
                callback.onResult(opd);
            }
        }
    }

    /**
     * Needs at least four "~" parts; Boolean.valueOf gives true only for "true" in any case, so
     * "yes" yields false. With fewer parts the exception is reported and null is returned.
     */
    private Map<String,Object> buildPlayerMap(String uid, String[] playerInfo) {
      try {

          Map<String,Object> updatePlayerData = new HashMap<>();
          updatePlayerData.put("uid",uid);
          updatePlayerData.put("isPV", Boolean.valueOf(playerInfo[3]));
          return updatePlayerData;
      }catch (Exception e){
          String error="BaseGoogleAct.getPlayerAchievements:"+e.getMessage();
          ErrorReporter.getInstance().logError(TAG,error);
      }
      return null;
    }

    /**
     * Looks up the first TourWaiting entry whose id child equals the tournament id and hands it to
     * deleteWaitingTournament. Without the static helper instance it only logs and returns.
     */
    private static void addWaitingTournament(final String tournamentId) {

        ServerLogInHelper helper = ServerLogInHelper.instance;
        if (helper == null) {
            Log.d(TAG, "startTournamentGamesBetween: ServerLogInHelper instance is null");

            return;
        }
        DatabaseReference r = helper.getDatabase().getReference();
        r.child("TourWaiting").orderByChild("id").equalTo(tournamentId).limitToFirst(1).get().addOnCompleteListener(
                (task -> deleteWaitingTournament(r, task))
        );
    }

    private static void deleteWaitingTournament(DatabaseReference r, Task<DataSnapshot> task) {
        try {
            if (task.isSuccessful()) {
                DataSnapshot result = task.getResult();
                Log.d(TAG, "deleteWaitingTournament: " + result);
                //ignore any error just try once
                Map<String,Object> data= (Map)result.getValue();
                if(data != null) {
                    String key = data.keySet().iterator().next();
                    r.child("TourWaiting").child(key)
                            .removeValue();
                }
            } else {
                Log.d(TAG, "deleteWaitingTournament: " + task.getException());
            }
        } catch (Exception e) {

            String error = "deleteWaitingTournament:task complete Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, error);
        }
    }

    /**
     * Shared end point of every sign-in path: the launcher result, signInWithoutLauncher and
     * onConnectedToPlayGames. Any exception, including a null account, is reported instead of
     * thrown.
     */
    protected void connectToFirebase(GoogleSignInAccount googleSignInAccount){
        try {

            Log.d(TAG, "nowConnectToFirebase(): connected to Google APIs");
            Log.d(TAG, "nowConnectToFirebase(): id:"+googleSignInAccount.getId());


            MyUserFireStore user= appSettings.getUserFirestore();
            // Firebase sign-in runs only when a login dialog is waiting for the result or the
            // stored user is missing or lacks permanent auth. Clearing the flag afterwards stops
            // later automatic connects from signing in again.
            if(serverHelper != null && (awaitingLoginResult || user == null || !user.isPermanentAuth())) {
                // The stored loginCallback is passed along and not cleared, so a later call that
                // reaches this line reuses it.
                serverHelper.signInWithPlayGames(googleSignInAccount, loginCallback);
                awaitingLoginResult = false;
            } else {
                Log.d(TAG, "nowConnectToFirebase: can't connect");
            }

        }catch (Exception e){
            String errMsg = "onConnected: exception:"+e.getMessage();
            ErrorReporter.getInstance().logError(TAG, errMsg);
        }

    }

}
