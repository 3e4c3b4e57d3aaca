/*
 * Keeps the signed-in player's account in step with Firebase. Sign-in can go through One Tap
 * Google, Play Games, Facebook, email, phone codes or an anonymous account; when a user is already
 * signed in, the new credential is linked onto that user instead. The auth-state listener drives
 * everything after sign-in: it reconciles profile and stats between localStore and Firestore,
 * registers the messaging token, loads friends, and fetches asset credentials and operator
 * settings. Login results go back once through loginCallback and phone verification through
 * authCallback. localStore and assetManager are read here but never assigned, so their owner must
 * set them before auth callbacks fire.
 */
package app.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.chess.ui.ChessActivity;

import app.download.Downloader;

import com.android.billingclient.api.Purchase;
import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Filter;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import com.facebook.AccessToken;

import friends.ui.PrefsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import model.l.FirebaseTokenDetails;
import model.l.UserFriendRelationInfo;
import model.l.UserRecentInfo;
import model.l.UserStatsFirestore;
import model.o.LoginInfo;
import model.o.MyUserFireStore;
import model.o.UserStatsPendingWrites;

import org.json.JSONObject;

public class ServerLogInHelper {

    private static final String TAG = "ServerLogInHelper";

    /**
     * Filled lazily by the matching getters; the constructor calls every getter, so these five
     * fields are non-null once construction returns.
     */
    private FirebaseAuth firebaseAuth;
    private FirebaseDatabase realtimeDatabase;
    private FirebaseFirestore firestore;
    private FirebaseStorage storage;
    private FirebaseFunctions functions;
    /**
     * Holds true after the auth listener sees a user and false after sign-out; it is null until
     * the first callback, which isLoggedIn reads as logged out.
     */
    private final MutableLiveData<Boolean> loggedInData;
    /**
     * Published only through updateUserStatsLiveData, which writes the same object to localStore
     * first, so the LiveData and the stored copy match.
     */
    private final MutableLiveData<UserStatsFirestore> statsData;
    /**
     * Published only through saveUserProfile, which also stores the profile in localStore.
     */
    private final MutableLiveData<MyUserFireStore> profileData;
    /**
     * Reused across login attempts; it is created from the first non-null context passed to
     * showProgressDialog and keeps that context afterwards.
     */
    ProgressDialog progressDialog;
    /**
     * Each listener is removed before a new one is attached for the same kind of document, and
     * again once fresh server data has been taken from it.
     */
    private ListenerRegistration statsListener, profileListener;
    /**
     * Holds the pending answer for the current login attempt. A later login call overwrites it,
     * and onAuthenticated and reportLoginFailed clear it after answering.
     */
    private callbacks.ResultCallback<LoginInfo> loginCallback;
    /**
     * Set only by sendVerificationCode. While it is set, onAuthenticated treats the next
     * successful credential as a phone confirmation and skips profile setup.
     */
    private callbacks.AuthCallback authCallback;
    /**
     * Points at the most recently constructed helper.
     */
    public static ServerLogInHelper instance;
    /**
     * Built by initSignInClients. signInWithOneTap needs that call to have run first, because it
     * uses signInClient and signInRequest directly.
     */
    private BeginSignInRequest signInRequest;
    private BeginSignInRequest signUpRequest;
    private SignInClient signInClient;
    Downloader assetManager;
    /**
     * Only the latest caller of getUserStatsFirestore receives the document, because each call
     * overwrites this field.
     */
    private DocumentCallback statsCallback;
    PreferenceStore localStore;
    /**
     * Set by onCodeSent and paired with the typed code in verifyCode.
     */
    private String verificationId;
    /**
     * When true, getAuth and getDatabase are pointed at local emulators; Firestore, Functions and
     * Storage are not redirected.
     */
    private boolean useEmulator = false;
    /**
     * Kept from onCodeSent together with verificationId.
     */
    PhoneAuthProvider.ForceResendingToken forceResendingToken;

    // Reacts to sign-in and sign-out
    private final FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth auth) {
            // Firebase calls this listener when it is registered and on every later sign-in or
            // sign-out, so this branch runs both for a restored session and for a fresh login.
            if (auth.getCurrentUser() != null) {
                dismissProgressDialog();
                // Signed in
                Log.i(TAG, "AuthStateListener::loggedIn");
                loggedInData.setValue(true);
                // syncUserData runs first and reads localStore synchronously; the remaining four
                // calls start independent asynchronous requests whose order of completion is not
                // fixed.
                syncUserData(auth.getCurrentUser());
                requestFcmToken(auth.getCurrentUser());
                fetchFriendList(auth.getCurrentUser());
                fetchAssetsCredential();
                fetchOperatorSettings();
            } else {
                Log.i(TAG, "AuthStateListener::loggedOut");
                // Signed out
                loggedInData.setValue(false);
                // On sign-out a blank profile and zeroed stats replace the cached ones, so
                // observers stop showing the previous user's data and localStore is overwritten
                // too.
                saveUserProfile(new MyUserFireStore());
                UserStatsFirestore stats = new UserStatsFirestore();
                stats.setTc(0);
                stats.setTg(0);
                updateUserStatsLiveData(stats);
            }
        }
    };

    /**
     * Collects friend entries while getFriendListData walks the relation list one document at a
     * time; onFriendListFetched clears it before each new walk.
     */
    ArrayList<UserRecentInfo> recentUsers = new ArrayList<>();



    /**
     * ServerHelper receives this helper as a back-reference. Because getAuth registers
     * authStateListener, auth callbacks can arrive right after construction.
     */
    public ServerLogInHelper() {
        new ServerHelper(this);
        instance = this;
        loggedInData = new MutableLiveData<>();
        statsData = new MutableLiveData<>();
        profileData = new MutableLiveData<>();
        getAuth();
        getDatabase();
        getFirestore();
        getStorage();
        getFunctions();
    }

    /**
     * The token arrives asynchronously and is handled in onFcmTokenReceived for the same user.
     */
    private void requestFcmToken(FirebaseUser currentUser) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> onFcmTokenReceived(currentUser, task));
    }

    /**
     * Only request code 2 is handled; both One Tap launches use it. A canceled result hides the
     * progress dialog, but the switch still runs, and an ApiException from reading the intent is
     * only logged.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "ServerLoginHelper.onActivityResult::reqCode:" + requestCode + " result:" + resultCode);
        if (resultCode == Activity.RESULT_CANCELED) {
            dismissProgressDialog();
        }
        switch (requestCode) {
            case 2:
                try {
                    SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    // Got an ID token from Google. Use it to authenticate
                    // with Firebase.
                    Log.i(TAG, "onActivityResult->onetapsignIN:" + (idToken != null));
                    // Without an ID token nothing more happens here, and loginCallback is not
                    // answered on this path.
                    if (idToken != null) {
                        signInWithGoogleToken(idToken);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                    Log.i(TAG, "onActivityResult->REQ_ONE_TAP->ApiException::" + e.getMessage());
                    // The ApiException status code indicates the detailed failure reason.
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            Log.i(TAG, "One-tap dialog was closed.");
                            break;
                        case CommonStatusCodes.NETWORK_ERROR:
                            Log.i(TAG, "One-tap encountered a network error.");
                            break;
                        default:
                            Log.i(TAG, "Couldn't get credential from result."
                                    + e.getLocalizedMessage());
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Chooses where stats come from. A permanent profile with a pending stats write for this uid
     * pushes the local stats up; a permanent profile without one reads stats from the server. Any
     * other profile publishes only the local copies and makes no server reads.
     */
    private void syncUserData(FirebaseUser fireUser) {
        UserStatsPendingWrites statsPendingWrites = localStore.getPendingUserStats();
        MyUserFireStore localProfile = localStore.getUserFirestore();
        // Before onAuthenticated has stored a profile there is nothing to reconcile, so the method
        // returns.
        if (localProfile == null)
            return;
        // In both permanent branches the profile is read from the server, whatever happens to the
        // stats.
        if (localProfile.isPermanentAuth()) {
            readUserProfile(fireUser.getUid());
            if (statsPendingWrites != null && statsPendingWrites.isPendingWrite() && Objects.equals(fireUser.getUid(), statsPendingWrites.getUid())) {
                updatePendingStatsToFirestore(fireUser.getUid());
            } else {
                readUserStatsFirestore(fireUser.getUid());
            }
        } else {
            saveUserProfile(localProfile);
            updateUserStatsLiveData(localStore.getUserStatsFirestore());
        }
    }

    /**
     * isNewLogin is true after anonymous, credential or email sign-in and false after linking a
     * credential onto the current user. The method answers loginCallback in every case where
     * fireUser is not null.
     */
    public void onAuthenticated(FirebaseUser fireUser, boolean isNewLogin) {
        dismissProgressDialog();
        if (fireUser == null) {
            Log.i(TAG, "onAuthenticationWithFirebase firebase user is null");
            return;
        }

        boolean notifyOnly = false;
        // In the phone path the credential only confirms the number: authCallback is answered once
        // and cleared, and the profile setup below is skipped.
        if (authCallback != null) {
            notifyOnly = true;
            authCallback.onVerified();
            authCallback = null;
        }

        Log.d(TAG, "onAuthenticationWithFirebase: success::");
        if (!notifyOnly) {
            // A new login seeds the local profile from the provider data and seeds starting stats:
            // setTg(4) and setTc(4000) for a permanent account, or 2 and 2000 otherwise. The auth
            // listener later decides whether the server copies override these.
            if (isNewLogin) {
                MyUserFireStore user = getUserFromAuth(fireUser);
                localStore.setUserFirestore(user);
                Log.d(TAG, "onAuthenticationWithFirebaseSuccess: userProfile saved");
                UserStatsFirestore stats = new UserStatsFirestore();
                if (user.isPermanentAuth()) {
                    stats.setTg(4);
                    stats.setTc(4000);
                } else {
                    stats.setTg(2);
                    stats.setTc(2000);
                }
                Log.d(TAG, "onAuthenticationWithFirebaseSuccess: user stats saved");
                localStore.setUserStatsFirestore(stats);
            } else {
                // Linking adds a provider to an existing account, so the stored profile is patched
                // with provider details instead of being replaced.
                updateProfileDetail();
            }
        }

        if (loginCallback != null) {
            LoginInfo info = new LoginInfo();
            info.isLogin = true;
            info.message = "Login success!";
            // Anonymous users get userAuthType 3; every other user keeps the default value from
            // LoginInfo.
            if (fireUser.isAnonymous())
                info.userAuthType = 3;
            loginCallback.onResult(info);
            loginCallback = null;
        }
    }


    //-------------------ONE TAP SIGN IN ----------------------//
    public void initSignInClients(Activity activity) {
        // As built, the two requests are identical; signUpRequest is only used as a second attempt
        // after beginSignIn with signInRequest fails.
        signInClient = Identity.getSignInClient(activity);
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(activity.getString(R.string.default_web_client_id))
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();

        // Sign-up not auth.
        signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(activity.getString(R.string.default_web_client_id))
                        // Show all accounts on the device.
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();
    }

    /**
     * The flow is beginSignIn, then the One Tap UI with request code 2, then handleActivityResult,
     * then signInWithGoogleToken. A failure on the first request falls back to signUpWithOneTap.
     */
    public void signInWithOneTap(Activity activity, callbacks.ResultCallback<LoginInfo> resultCallback) {
        loginCallback = resultCallback;
        showProgressDialog(activity);
        Log.i(TAG, "ServerLoginHelper.signIN started");
        signInClient.beginSignIn(signInRequest)
                .addOnSuccessListener(beginSignInResult -> launchOneTapUi(activity, beginSignInResult))
                .addOnFailureListener(e -> onOneTapFailed(activity, e));
    }

    private void launchOneTapUi(Activity activity, BeginSignInResult result) {
        Log.i(TAG, "ServerLoginHelper.signIN started onSuccess");
        try {
            // Request code 2 is the value handleActivityResult switches on. The progress dialog
            // stays visible here until authentication or cancellation hides it.
            activity.startIntentSenderForResult(
                    result.getPendingIntent().getIntentSender(), 2,
                    null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Log.i(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
            notifyLoginFailed("Couldn't start One Tap UI: " + e.getLocalizedMessage());
        }
    }

    /**
     * The failed sign-in request is not reported to the caller; it only triggers the second
     * attempt with signUpRequest.
     */
    private void onOneTapFailed(Activity activity, Exception e) {
        Log.i(TAG, "failure One Tap UI: " + e.getMessage());
        signUpWithOneTap(activity);
    }

    private void signUpWithOneTap(Activity activity) {
        Log.i(TAG, "ServerLoginHelper.signIN loginWithSingUpRequest");
        signInClient.beginSignIn(signUpRequest)
                .addOnSuccessListener(result -> startOneTapIntent(activity, result))
                .addOnFailureListener(this::onSignUpOneTapFailed);
    }

    /**
     * Unlike launchOneTapUi, this path hides the progress dialog as soon as the UI has been
     * started.
     */
    private void startOneTapIntent(Activity activity, BeginSignInResult result) {
        try {
            activity.startIntentSenderForResult(
                    result.getPendingIntent().getIntentSender(), 2,
                    null, 0, 0, 0);
            dismissProgressDialog();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Log.i(TAG, "Couldn't start sign up One Tap UI: " + e.getLocalizedMessage());
            notifyLoginFailed("Couldn't start sign up One Tap UI: " + e.getLocalizedMessage());
        }
    }

    private void onSignUpOneTapFailed(Exception e) {
        Log.i(TAG, "failure sign up One Tap UI: " + e.getLocalizedMessage());
        notifyLoginFailed("failure sign up One Tap UI: " + e.getLocalizedMessage());
    }

    /**
     * Hides the dialog before answering, so the caller's UI is not covered when it handles the
     * failure.
     */
    private void notifyLoginFailed(String message) {
        dismissProgressDialog();
        reportLoginFailed(message);
    }

    /** Answers the waiting login callback once with isLogin false and the message. */
    private void reportLoginFailed(String message) {
        if (loginCallback != null) {
            LoginInfo info = new LoginInfo();
            info.isLogin = false;
            info.message = message;
            loginCallback.onResult(info);
            loginCallback = null;
        }
    }

    /**
     * The account's server auth code is handed to PlayGamesAuthProvider, and the result continues
     * through signInWithCredentialOrLink. Any exception on the way is answered straight to the
     * callback.
     */
    public void signInWithPlayGames(GoogleSignInAccount account, final callbacks.ResultCallback<LoginInfo> callback) {
        loginCallback = callback;
        Log.d(TAG, "onPlayGamesSignInResultReceived: ");
        try {
            String idToken = account.getServerAuthCode();
            signInWithCredentialOrLink(PlayGamesAuthProvider.getCredential(idToken));
        } catch (Exception e) {
            String error = "onPlayGamesSignInResultReceived: " + e.getMessage();
            if (loginCallback != null) {
                LoginInfo info = new LoginInfo();
                info.isLogin = false;
                info.message = error;
                loginCallback.onResult(info);
            }
        }
    }
    //-------------------------------------------------------------//

    public void signInWithCredentialOrLink(final AuthCredential credential) {
        Log.d(TAG, "authLinkingWithCredential: ");
        if (firebaseAuth.getCurrentUser() != null) {
            firebaseAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(task -> onLinkingWithCredentialResult(credential, task));
        } else {
            signInWithCredential(credential);
        }
    }

    /**
     * All three failure branches end in onLinkingFailed; they differ only in the log line.
     */
    private void onLinkingWithCredentialResult(AuthCredential credential, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            onAuthenticated(user, false);
        } else {
            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                //Any user already associated with the email
                Log.d(TAG, "authLinkingWithCredential: UserCollisionException:" + task.getException().getMessage());
                onLinkingFailed(credential, task.getException());
            } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                Log.d(TAG, "authLinkingWithCredential: InvalidCredentialsException:" + task.getException().getMessage());
                onLinkingFailed(credential, task.getException());
            } else {
                Log.d(TAG, "authLinkingWithCredential: else :" + (task.getException() != null ? task.getException().getMessage() : " null"));
                onLinkingFailed(credential, task.getException());
            }
        }
    }

    /**
     * Notifies both waiting callbacks. authCallback is not cleared here, so a later phone attempt
     * can still report to it.
     */
    private void onLinkingFailed(AuthCredential credential, Exception exception) {
        dismissProgressDialog();
        String info = "onLinkingCredentialFailed: " + (exception != null ? exception.getMessage() : "exception is null");
        ErrorReporter.getInstance().logError(TAG, info);
        if (authCallback != null)
            authCallback.onError(exception);
        reportLoginFailed(info);
    }


    public void signInAnonymously(callbacks.ResultCallback<LoginInfo> callback) {
        loginCallback = callback;
        // The dialog is shown on the ChessActivity instance, not on the caller's context.
        showProgressDialog(ChessActivity.getInstance());
        getAuth().signInAnonymously().addOnCompleteListener(task -> onAnonymousSignInResult(task));
    }

    private void onAnonymousSignInResult(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "signInAnonymously.onComplete: success");
            FirebaseUser user = task.getResult().getUser();
            onAuthenticated(user, true);
        } else {
            Log.d(TAG, "signInAnonymously.onComplete: unsuccess:");
            notifyLoginFailed("signInAnonymously: " + (task.getException() != null ? task.getException().getMessage() : "exception is null"));
        }
    }

    /**
     * signInWithEmail does not set loginCallback; a failure on this path only writes a log line.
     */
    private void onEmailLoginResult(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            onAuthenticated(Objects.requireNonNull(user), true);
        } else {
            Log.d(TAG, "loginWithEmailAndPass: error:" + String.valueOf(task.getException()));
        }
    }


    /**
     * A non-empty cached friend list skips the query entirely. Otherwise, relations where the user
     * is on either side (reqId or uId) are fetched with one OR query.
     */
    private void fetchFriendList(FirebaseUser currentUser) {
        try {
            ArrayList<UserFriendRelationInfo> friendList = PrefsManager.getInstance(MyApp.getAppContext()).getFriendList("friensfcslistbbhdkey");
            if (friendList != null && friendList.size() > 0) {
                Log.d(TAG, "fetchFriendList: no need to fetch Friend Relation Data");
            } else {
                Log.d(TAG, "fetchFriendList: fetching friend relation data...");
                getFirestore().collection("FriendRelation").where(
                        Filter.or(
                                Filter.equalTo("reqId", currentUser.getUid())
                                , Filter.equalTo("uId", currentUser.getUid()))
                ).get().addOnCompleteListener(task -> onFriendListFetched(currentUser, task));
            }
        } catch (Exception e) {
            String info = "fetchFriendList: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }

    /**
     * Each relation document is mapped and the list is cached under the same key fetchFriendList
     * checks. An empty result caches nothing, and recentUsers is still cleared.
     */
    private void onFriendListFetched(FirebaseUser currentUser, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            QuerySnapshot dsList = task.getResult();
            ArrayList<UserFriendRelationInfo> list = new ArrayList<>();
            for (DocumentSnapshot ds : dsList.getDocuments()) {
                ErrorReporter.getInstance().logInfo(TAG, "onComplete: ds:" + ds.getData());
                list.add(ds.toObject(UserFriendRelationInfo.class));
            }
            recentUsers.clear();
            if (list.size() > 0) {
                PrefsManager.getInstance(MyApp.getAppContext()).saveFriendList("friensfcslistbbhdkey", list);
                getFriendListData(list, currentUser);
            }
        } else {
            ErrorReporter.getInstance().logError(TAG, "fetchFriendList.onComplete: unsuccess:" + String.valueOf(task.getException()));
        }
    }


    /**
     * Walks the relation list recursively: it reads the first entry's other party, and
     * onFriendDataFetched removes that entry and calls back here. For example, three relations
     * cause three sequential reads, and the fourth call finds the list empty and saves
     * recentUsers.
     */
    private void getFriendListData(ArrayList<UserFriendRelationInfo> list, FirebaseUser currentUser) {
        try {
            if (list.size() == 0) {
                // An empty walk, or one where every friend document was missing, saves nothing.
                if (recentUsers.size() > 0) {
                    // fetch data finished
                    PrefsManager.getInstance(MyApp.getAppContext()).saveRecentList("uidfavoritelistkeybhbdh", recentUsers);
                }
                return;
            } else if (list.size() > 0 && currentUser != null) {
                final UserFriendRelationInfo temp = list.get(0);
                if (temp != null) {
                    // The friend is whichever side of the relation is not the current user: if the
                    // user is the uId side, the friend is reqId, otherwise uId.
                    String userId = Objects.equals(currentUser.getUid(), temp.getuId()) ? temp.getReqId() : temp.getuId();

                    getFirestore().collection("AU").document(userId).get()
                            .addOnCompleteListener(task -> onFriendDataFetched(temp, list, currentUser, task));
                }
            }
        } catch (Exception e) {
            String info = "getFriendListData: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }
    private void onFriendDataFetched(UserFriendRelationInfo temp, ArrayList<UserFriendRelationInfo> list, FirebaseUser currentUser, Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            ErrorReporter.getInstance().logInfo(TAG, "getFriendListData: id:"+document.getId()
                    +" data:"+document.getData());
            if (document.exists()) {
                MyUserFireStore myUser = document.toObject(MyUserFireStore.class);
                if (myUser != null) {
                    UserRecentInfo recentUser = new UserRecentInfo();
                    // The id is the entry's position in recentUsers, so ids run 0, 1, 2 in fetch
                    // order.
                    recentUser.setId(recentUsers.size());
                    recentUser.setuId(document.getId());
                    recentUser.setName(myUser.getN());
                    recentUser.setPhotoUrl(AppHelper.getAvatar(myUser));
                    recentUser.setStatus(temp.getS());
                    // Type 1 marks a fetched document that is the relation's uId side, and type 2
                    // marks the reqId side.
                    recentUser.setType(Objects.equals(document.getId(),temp.getuId())?1:2);
                    recentUsers.add(recentUser);
                }
            }

            // The head is removed even when the friend document is missing, so the walk still
            // advances. A failed read stops the walk, and the partial list is not saved.
            list.remove(0);
            getFriendListData(list, currentUser);
        } else {
            ErrorReporter.getInstance().logInfo(TAG, "getFriendListData: unsuccess:" + task.getException().getMessage());
        }
    }

    /**
     * A null uid makes readUserProfile fall back to the current user, which also writes an error
     * entry through ErrorReporter.
     */
    private void onPremiumDataAdded(HttpsCallableResult httpsCallableResult) {
        Object data = httpsCallableResult.getData();
        Log.d(TAG, "callable.Success: " + ((Map) data).get("message"));
        // fetch an update user profile detail data
        readUserProfile(null);
    }

    private static void onPremiumDataFailed(Purchase pData, Exception e) {
        Log.e(TAG, "callable.Error: ", e);
        ErrorReporter.getInstance().logError(TAG, "data:" + pData.toString() + " error:" + e.getMessage());
    }

    /**
     * Used only when nobody is signed in; a successful sign-in goes to onAuthenticated with
     * isNewLogin true.
     */
    private void signInWithCredential(AuthCredential credential) {
        Log.d(TAG, "signInWithCredential: ");
        getAuth().signInWithCredential(credential)
                .addOnCompleteListener(task -> onCredentialSignInResult(credential, task));
    }

    private void onCredentialSignInResult(AuthCredential credential, Task<AuthResult> task) {

        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            onAuthenticated(Objects.requireNonNull(user), true);
        } else {
            // All three failure branches end in onSignInFailed and differ only in the log line.
            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                Log.d(TAG, "signInWithCredential: UserCollisionException:" + task.getException().getMessage());
                onSignInFailed(credential, task.getException());
            } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                Log.d(TAG, "signInWithCredential: InvalidCredentialsException:" + task.getException().getMessage());
                onSignInFailed(credential, task.getException());
            } else {
                Log.d(TAG, "signInWithCredential: else ");
                onSignInFailed(credential, task.getException());
            }
        }
    }

    private void onSignInFailed(AuthCredential credential, Exception exception) {
        dismissProgressDialog();
        String info = "onSignInCredentialFailed: " + (exception != null ? exception.getMessage() : "exception is null");
        ErrorReporter.getInstance().logError(TAG, info);
        if (authCallback != null)
            authCallback.onError(exception);
        reportLoginFailed(info);
    }

    private void signInWithGoogleToken(String idToken) {
        Log.i(TAG, "firebaseAuthWithGoogle started");
        // Firebase accepts either token; only the ID token from One Tap is supplied and the access
        // token is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        signInWithCredentialOrLink(credential);
    }

    public void signInWithEmail(String emailId, String password) {
        getAuth().signInWithEmailAndPassword(emailId, password)
                .addOnCompleteListener(task -> onEmailLoginResult(task));
    }

    public void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        signInWithCredentialOrLink(credential);
    }

    /**
     * Only the first product of the purchase is sent. The callable function does the write, and
     * success triggers a profile re-read.
     */
    public void addPurchaseToServer(final Purchase pData) {
        Log.d(TAG, "addPurchaseDataToServer: "+pData.toString());
        Map<String, Object> premiumData = new HashMap<>();
        premiumData.put("orderId", pData.getOrderId());
        premiumData.put("productId", pData.getProducts().get(0));
        premiumData.put("purchaseTime", pData.getPurchaseTime());
        premiumData.put("purchaseToken", pData.getPurchaseToken());
        premiumData.put("isAutoRenewing", pData.isAutoRenewing());
        premiumData.put("purchaseState", pData.getPurchaseState());
        getFunctions()
                .getHttpsCallable("addPremiumData")
                .call(Collections.singletonMap("premiumData", premiumData))
                .addOnSuccessListener(httpsCallableResult-> onPremiumDataAdded(httpsCallableResult))
                .addOnFailureListener(e-> onPremiumDataFailed(pData, e));
    }


    /**
     * Builds a map holding only the fields that are not already reset. With no cached profile, or
     * with nothing to reset, the map is empty and updateUserProfileToServer only logs.
     */
    public void resetPremiumPurchase() {
        try {
            MyUserFireStore user = profileData.getValue();
            Map<String, Object> map = new HashMap<>();
            if (user != null) {
                if (user.pet != 0)
                    map.put("purchaseEndTime", 0);
                if (user.pt != 0)
                    map.put("purchaseTime", 0);
                if (user.isV)
                    map.put("isVerified", false);
            }
            updateUserProfileToServer(map, true);
        } catch (Exception e) {
            String info = "resetPremiumPurchase:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }

    /**
     * Falls back to the stored profile when LiveData is empty, then sends only the values that
     * differ. For example, an already verified user with the same number and country produces an
     * empty map, and nothing is sent.
     */
    public void markPhoneVerified(String phoneNumber) {
        try {
            MyUserFireStore user = profileData.getValue();
            if (user == null)
                user = localStore.getUserFirestore();

            Map<String, Object> map = new HashMap<>();
            if (!user.isV)
                map.put("isVerified", true);

            if (!Objects.equals(phoneNumber, user.num))
                map.put("phoneNumber", phoneNumber);

            String myCountryCode = AppHelper.getSimCountry();
            if (!Objects.equals(myCountryCode, user.getC()))
                map.put("countryCode", myCountryCode);

            updateUserProfileToServer(map, true);

        } catch (Exception e) {
            String info = "onProfileVerificationCompleted:" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }

    /**
     * A null value is ignored so that observers keep their last stats. Otherwise localStore is
     * written before the LiveData, and LiveData.setValue must run on the main thread.
     */
    private void updateUserStatsLiveData(UserStatsFirestore stats) {
        if (stats == null) {
            Log.d(TAG, "updateUserStatsLiveData: user stats is null");
            return;
        }
        localStore.setUserStatsFirestore(stats);
        statsData.setValue(stats);
    }
    /**
     * Compares the stored profile with one rebuilt from the auth providers. The provider values
     * are sent only where the stored one still holds a placeholder. For example, a stored name
     * "Guest0042" plus a valid provider name puts "name" into the map.
     */
    public void updateProfileDetail() {
        try {
            FirebaseUser currentUser = getAuth().getCurrentUser();
            if (currentUser == null || currentUser.getUid() == null || currentUser.getUid().isEmpty()) {
                Log.d(TAG, "updateProfileDetail: firebase user is null");
                return;
            }
            MyUserFireStore user = localStore.getUserFirestore();
            MyUserFireStore fireUser = getUserFromAuth(currentUser);

            if (user != null) {
                // uat 3 is what getUserFromAuth assigns to anonymous sign-ins, so this branch
                // fires when an anonymous profile gains a permanent provider.
                if (user.uat == 3 && fireUser.isPermanentAuth()) {
                    // handle reward
                    ChessActivity.getInstance().onRewardReceived(2000, 2, ServerLogInHelper::showVerifiedReward);
                }
            }

            Map<String, Object> map = new HashMap<>();
            if (user != null) {

                if (fireUser.isValidEmail()) {
                    map.put("email", fireUser.getE());
                }
                if (user.getP().contains("dp") && fireUser.isValidPhoto()) {
                    map.put("photoUrl", fireUser.getP());
                }
                if (user.getN().contains("Guest") && fireUser.isValidName()) {
                    map.put("name", fireUser.getN());
                }

                if (!user.isPermanentAuth() && fireUser.isPermanentAuth())
                    map.put("authType", fireUser.uat);
            }
            // When anything differs, the whole provider-built profile replaces the stored one and
            // is not merged with it.
            if (map.size() > 0) {
                saveUserProfile(fireUser);
            }

            // This runs even with an empty map; updateUserProfileToServer then only logs. A
            // non-empty update re-reads the profile afterwards.
            updateUserProfileToServer(map, true);

        } catch (Exception e) {
            String info = "updateProfileDetailIfPossible: " + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }
    /**
     * Grants the second reward only when the first callback reports true.
     */
    private static void showVerifiedReward(Boolean aBoolean) {
        if (Boolean.TRUE.equals(aBoolean))
            ChessActivity.getInstance().onRewardReceived(2, 1, null);
    }

    public void saveUserProfile(MyUserFireStore user) {
        localStore.setUserFirestore(user);
        profileData.setValue(user);
    }
    /**
     * The display name and photo come from the user first and then from the first provider entry
     * that has them; socialId ends as the last provider's id. An anonymous user gets a guest name
     * and avatar instead, and uat is set only for the four known provider ids.
     */
    private MyUserFireStore getUserFromAuth(FirebaseUser firebaseUser) {
        if (firebaseUser == null) {
            return new MyUserFireStore();
        }

        String displayName = firebaseUser.getDisplayName();
        Uri photoUrl = firebaseUser.getPhotoUrl();
        String socialId = null;

        for (UserInfo profile : firebaseUser.getProviderData()) {
            if (displayName == null)
                displayName = profile.getDisplayName();
            if (photoUrl == null)
                photoUrl = profile.getPhotoUrl();

            // Id of the provider (ex: google.com)
            socialId = profile.getProviderId();
            ErrorReporter.getInstance().logInfo(TAG, "getUserFromAuth: providerId:"+socialId+" name:"+displayName+" uri:"+photoUrl);
        }

        if (displayName == null || displayName.isEmpty())
            displayName = AppHelper.getCurrentUserName();

        // Concatenation turns a null photo into the text "null".
        String imageUrl = photoUrl+"";

        if(firebaseUser.isAnonymous()) {
            long millis = Calendar.getInstance().getTimeInMillis();
            // The guest number is the last four digits of the current time: millis ending in
            // ...0042 gives "Guest0042".
            long nameNumber = millis % 10000;
            displayName = "Guest" + String.format(Locale.ENGLISH, "%04d", nameNumber);
            // nextInt(23) + 1 yields 1 to 23, so the avatar runs from dp1.png to dp23.png.
            imageUrl = "dp"+(new Random().nextInt(23) + 1)+".png";
            socialId = "anonymous";
        }

        MyUserFireStore profile = new MyUserFireStore();

        profile.setE(firebaseUser.getEmail());
        profile.setC(AppHelper.getSimCountry());
        profile.setN(displayName);
        profile.setP(imageUrl);
        if (Objects.equals(socialId, "google.com")) {
            profile.uat = 0;
        } else if (Objects.equals(socialId, "facebook.com")) {
            profile.uat = 2;
        } else if (Objects.equals(socialId, "playgames.google.com")) {
            profile.uat = 1;
        } else if (Objects.equals(socialId, "anonymous")) {
            profile.uat = 3;
        }
        profile.setFi(firebaseUser.getPhoneNumber());
        return profile;
    }

    /**
     * A null or empty uid falls back to the current user and writes an error entry even when the
     * fallback works. Any earlier profile listener is removed before the new one is attached.
     */
    private void readUserProfile(String uId) {
        if (uId == null || uId.isEmpty()) {
            FirebaseUser currentUser = firebaseAuth.getCurrentUser();
            uId = currentUser != null ? currentUser.getUid() : null;
            String info = "readUserProfile: either uid is null or empty uid2:" + uId;
            ErrorReporter.getInstance().logError(TAG, info);
            if (uId == null || uId.isEmpty()) {
                return;
            }
        }
        removeProfileListener();
        // MetadataChanges.INCLUDE makes the listener fire again when data moves from cache to
        // server, so the handler can wait for a server-backed snapshot.
        profileListener = getFirestore().collection("AU").document(uId).addSnapshotListener(MetadataChanges.INCLUDE, this::onUserProfileRead);
    }

    /**
     * Cached snapshots are ignored. A server snapshot is published and ends the listener. A
     * missing document publishes the stored profile; a permanent user also writes it up with
     * refreshUser false and keeps listening until the created document arrives, while any other
     * user stops listening.
     */
    private void onUserProfileRead(DocumentSnapshot value, FirebaseFirestoreException error) {
        if (error == null) {
            if (value != null && value.exists()) {
                if (!value.getMetadata().isFromCache()) {
                    Log.d(TAG, "readUserProfile: getting fresh data::" + value.getData());
                    MyUserFireStore profile = value.toObject(MyUserFireStore.class);
                    if (profile == null)
                        return;
                    saveUserProfile(profile);
                    removeProfileListener();
                }
            } else {
                Log.d(TAG, "readUserProfile: user profile is not available");
                MyUserFireStore fireUser = localStore.getUserFirestore();
                Log.d(TAG, "readUserProfile: writing local "+fireUser.toString());
                saveUserProfile(fireUser);
                if (fireUser.isPermanentAuth()) {
                    updateUserProfileToServer(fireUser.toValidMap(), false);
                } else {
                    removeProfileListener();
                }
            }
        } else {
            Log.d(TAG, "readUserProfile.error: " + error.getMessage());
        }
    }

    private void removeProfileListener() {
        if (profileListener != null) {
            profileListener.remove();
        }
    }

    //// USER STATS METHODS
    public void getUserStatsFirestore(String uid, DocumentCallback callback) {
        this.statsCallback = callback;
        try {
            if (uid != null && !uid.isEmpty())
                getFirestore().collection("stats").document(uid).get().addOnCompleteListener(task -> onUserStatsFetched(task));
        } catch (Exception e) {
            Log.i(TAG, "getUserStatsFirestore: Exception:" + e.getMessage());
        }
    }

    private void onUserStatsFetched(Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            Log.i(TAG, "getUserStatsFirestore: fetched fresh data");
            DocumentSnapshot documentSnapshot = task.getResult();
            if (documentSnapshot.exists()) {
                if (statsCallback != null)
                    statsCallback.onDocument(documentSnapshot);
            }
        } else {
            Exception e = Objects.requireNonNull(task.getException());
            Log.d(TAG, "getUserStatsFirestore onComplete: task unsuccessful::" + e.getMessage());
        }
    }

    public void updateUserStatsFirestore(UserStatsFirestore stats, callbacks.ResultCallback<Boolean> callback) {
        Log.i(TAG, "updateUserStatsFirestore: ");
        // With no user or no stats the method returns without calling the callback.
        if (getAuth().getCurrentUser() == null || stats == null) {
            String info = "updateUserStatsToFirestore: current user is null and data:" + (stats != null ? stats.toString() : "null");
            ErrorReporter.getInstance().logError(TAG, info);
            return;
        }

        FirebaseFirestore db = getFirestore();
        String uid = getAuth().getCurrentUser().getUid();
        if (!uid.isEmpty()) {
            MyUserFireStore user = localStore.getUserFirestore();
            // Only permanent accounts write to the server, merging so that fields absent from
            // toValidMap are kept; any other account gets false at once.
            if (user != null && user.isPermanentAuth())
                db.collection("stats").document(uid)
                        .set(stats.toValidMap(), SetOptions.merge())
                        .addOnCompleteListener(task -> onStatsWritten(callback, task));
            else if(callback != null)
                callback.onResult(false);
        } else {
            Log.d(TAG, "updateUserStatsFirestore: uId is either null or empty");
        }
    }

    private static void onStatsWritten(callbacks.ResultCallback<Boolean> callback, Task<Void> task) {
        boolean success = task.isSuccessful();
        if (callback != null)
            callback.onResult(success);
    }

    /**
     * Like readUserProfile, this uses a snapshot listener that waits for server-backed data,
     * replacing any earlier one.
     */
    private void readUserStatsFirestore(String uId) {
        if (uId == null || uId.isEmpty()) {
            Log.i(TAG, "readUserStatsFirestore: fire user is null");
            return;
        }

        removeStatsListener();
        statsListener = getFirestore().collection("stats").document(uId).addSnapshotListener(MetadataChanges.INCLUDE, (value, error) -> onUserStatsRead(uId, value, error));
    }

    /**
     * A server snapshot is published, ends the listener and clears the pending-write flag for this
     * uid. A missing document makes a permanent user push the stored stats and keep listening; any
     * other user stops. In both cases the stored stats are published if present.
     */
    private void onUserStatsRead(String uId, DocumentSnapshot value, FirebaseFirestoreException error) {
        if (error == null) {
            if (value != null && value.exists()) {
                if (!value.getMetadata().isFromCache()) {
                    Log.d(TAG, "readUserStatsFirestore: fresh data:" + value.getData());
                    UserStatsFirestore stats = value.toObject(UserStatsFirestore.class);
                    if (stats == null)
                        return;
                    updateUserStatsLiveData(stats);
                    removeStatsListener();
                    resetUserStatsPendingWrite(uId);
                }
            } else {
                Log.d(TAG, "readUserStatsFirestore: either value is null or does not exists");
                UserStatsFirestore stats = localStore.getUserStatsFirestore();
                if(localStore.getUserFirestore().isPermanentAuth()){
                    updateUserStatsFirestore(stats, ServerLogInHelper::onEmptyCallback);
                }else{
                    removeStatsListener();
                }

                if (stats != null) {
                    Log.d(TAG, "readUserStatsFirestore: writing local:" + stats.toString());
                    updateUserStatsLiveData(stats);
                }
            }
        } else {
            String info = "readUserStatsFirestore: error:" + error.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }

    /**
     * Used where the result of a stats write is not needed.
     */
    private static void onEmptyCallback(Boolean aBoolean) {
    }

    private void removeStatsListener() {
        if (statsListener != null)
            statsListener.remove();
    }

    /**
     * The record is written back even when nothing changed, including when it is null.
     */
    private void resetUserStatsPendingWrite(String uId) {
        try {
            UserStatsPendingWrites pendingWrites = localStore.getPendingUserStats();
            if (pendingWrites != null && pendingWrites.isPendingWrite() && Objects.equals(uId, pendingWrites.getUid())) {
                pendingWrites.setPendingWrite(false);// reset false
            }
            localStore.setPendingUserStats(pendingWrites);
        } catch (Exception e) {
            Log.d(TAG, "resetUserStatsPendingWrite: " + e.getMessage());
        }
    }

    public void removeAuthListener() {
        if (firebaseAuth != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    /**
     * Removing first keeps the listener from being registered twice. When firebaseAuth is null,
     * getAuth creates it and registers the listener itself.
     */
    public void attachAuthListener() {
        removeAuthListener();
        if (firebaseAuth != null) {
            firebaseAuth.addAuthStateListener(authStateListener);
        } else {
            getAuth();
        }
    }

    /**
     * A token that differs from the stored one resets the synced flag and the stored server token
     * before AppHelper saves the new one for this user.
     */
    private void onFcmTokenReceived(FirebaseUser currentUser, Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();
        FirebaseTokenDetails tokenDetails = localStore.getFirebaseTokenDetails();
        if (!Objects.equals(token, tokenDetails.getToken())) {
            tokenDetails.setUpdatedToServer(false);
            tokenDetails.setServerToken("");
            localStore.setFirebaseTokenDetails(tokenDetails);
        }
        AppHelper.saveToken(token, currentUser, getFirestore());
    }

    /**
     * Asks the server for the asset store's credentials and the live emoji set; the answer (JSON text)
     * goes to fetchLiveEmojiConfig.
     */
    private void fetchAssetsCredential() {
        getFunctions().getHttpsCallable("fetchAssetsCredential").call(new HashMap<String, Object>())
                .addOnSuccessListener(result -> fetchLiveEmojiConfig(String.valueOf(result.getData())))
                .addOnFailureListener(e -> ErrorReporter.getInstance().logError(TAG, "fetchAssetsCredential: " + e.getMessage()));
    }

    /**
     * Reads the operator's settings once: the draw offers a player may make, and whether bots stand in for
     * 5- and 10-minute games and fill tournament seats.
     */
    private void fetchOperatorSettings() {
        // Any missing node or a non-numeric drawOffers throws before anything is stored, so
        // earlier settings stay. The three bot flags count as on only when the stored value is
        // Boolean true.
        getDatabaseReference().child("settings").get().addOnSuccessListener(snapshot -> {
            try {
                Map<?, ?> settings = (Map<?, ?>) snapshot.getValue();
                localStore.setDrawOfferTime(((Number) settings.get("drawOffers")).intValue());
                localStore.setMin5BotPlaying(Boolean.TRUE.equals(settings.get("min5Bot")));
                localStore.setMin10BotPlaying(Boolean.TRUE.equals(settings.get("min10Bot")));
                localStore.setShouldTourPlayWithBot(Boolean.TRUE.equals(settings.get("tourBot")));
            } catch (Exception e) {
                ErrorReporter.getInstance().logError(TAG, "fetchOperatorSettings: " + e.getMessage());
            }
        });
    }

    /**
     * Expects a JSON object whose "accesstoken" holds "token" and "token_key", and whose "emoji"
     * is a string containing JSON with the URL and version. A download is queued only for a newer
     * version: stored 3 and remote 4 downloads, while 4 and 4 does not. A missing key throws after
     * earlier values are already stored.
     */
    public void fetchLiveEmojiConfig(String data) {
        try {
            ErrorReporter.getInstance().logInfo(TAG, "fetchLiveEmoji onSuccess");
            JSONObject mainData = new JSONObject(data);
            JSONObject token = mainData.getJSONObject("accesstoken");
            localStore.setGitAccessToken(token.getString("token"));
            localStore.setAccessTokenKey(token.getInt("token_key"));
            String emoji = mainData.getString("emoji");
            JSONObject localEmojiData = new JSONObject(emoji);
            String url = localEmojiData.getString("emoji_access_url");
            int version = localEmojiData.getInt("version");
            if (version > localStore.getAnimatedEmojiUpdateVersion()) {
                Downloader.DownloadRequest request = new Downloader.DownloadRequest(
                        Downloader.DownloadType.ANIMATEDEMOJI, url, MyApp.getEmojiDirPath(), version, null);
                assetManager.enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().logError(TAG, "fetchAssetsCredential: onSUccess:" + e.getMessage());
        }
    }

    /**
     * A number without a leading "+" returns silently and leaves authCallback unchanged. Otherwise
     * Firebase sends the code, with a 60-second timeout for automatic retrieval.
     */
    public void sendVerificationCode(String phone, Activity activity, callbacks.AuthCallback callback) {
        if (!phone.startsWith("+"))
            return;
        authCallback = callback;
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(firebaseAuth)
                .setPhoneNumber(phone)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(phoneAuthCallbacks)
                .build());
    }

    /**
     * onCodeSent stores what verifyCode needs. Automatic retrieval skips the typed code and goes
     * straight to linking or sign-in.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneAuthCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String vId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            Log.d(TAG, "onCodeSent: verificationId:" + vId);
            verificationId = vId;
            ServerLogInHelper.this.forceResendingToken = forceResendingToken;
            if (authCallback != null)
                authCallback.onCodeSent();
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            Log.d(TAG, "onVerificationCompleted: ");
            signInWithCredentialOrLink(credential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Log.d(TAG, "onVerificationFailed:: " + e.getMessage());
            if (authCallback != null)
                authCallback.onAuthError(e);
        }
    };

    /**
     * Codes shorter than six characters are rejected locally and reported as an auth error; longer
     * input is passed on for Firebase to judge. verificationId must already be set by onCodeSent.
     */
    public void verifyCode(String enteredOtp) {
        if (enteredOtp == null || enteredOtp.isEmpty() || enteredOtp.length() < 6) {
            if (authCallback != null)
                authCallback.onAuthError(new FirebaseException("Verification code is invalid!"));
            return;
        }

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, enteredOtp);
        signInWithCredentialOrLink(credential);
    }

    /**
     * The auth-state listener is registered only when the instance is first created, so repeated
     * calls do not add it again.
     */
    public FirebaseAuth getAuth() {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
            if(useEmulator){
                firebaseAuth.useEmulator("10.0.2.2", 9099);
            }
            firebaseAuth.addAuthStateListener(authStateListener);

        }
        return firebaseAuth;
    }

    public FirebaseDatabase getDatabase() {
        if (realtimeDatabase == null){
            realtimeDatabase = FirebaseDatabase.getInstance();
            if(useEmulator){
                realtimeDatabase.useEmulator("10.0.2.2", 9000);
            }
        }

        return realtimeDatabase;
    }
    public StorageReference getStorageReference() {
        return getStorage().getReference();
    }

    public FirebaseFirestore getFirestore() {
        if (firestore == null)
            firestore = FirebaseFirestore.getInstance();
        return firestore;
    }

    public FirebaseFunctions getFunctions() {
        if (functions == null)
            functions = FirebaseFunctions.getInstance();
        return functions;
    }

    public FirebaseStorage getStorage() {
        if (storage == null)
            storage = FirebaseStorage.getInstance();
        return storage;
    }

    public DatabaseReference getDatabaseReference() {
        return getDatabase().getReference();
    }



    /**
     * Dismisses any showing dialog first. A new dialog is built only the first time, and later
     * contexts are ignored. Show failures, such as a context without a window, are only logged.
     */
    private void showProgressDialog(Context context) {
        dismissProgressDialog();
        try {
            if (context != null) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.show();
            }
        }catch (Exception e){
            Log.i(TAG, "showProgressDialog: Exception:"+e.getMessage());
        }
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        try{
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }catch (Exception e){
            Log.i(TAG, "dismissProgressDialog: Exception:"+e.getMessage());
        }
    }

    public LiveData<Boolean> getLoggedInLiveData() {
        return loggedInData;
    }

    public LiveData<UserStatsFirestore> getStatsLiveData() {
        return statsData;
    }
    public LiveData<MyUserFireStore> getProfileLiveData() {
        return profileData;
    }

    /**
     * A value that was never set counts as logged out.
     */
    public boolean isLoggedIn() {
        return Boolean.TRUE.equals(loggedInData.getValue());
    }

    /**
     * Returns an empty string when nobody is signed in.
     */
    public String getCurrentUid() {
        return getAuth().getCurrentUser()!=null?getAuth().getCurrentUser().getUid():"";
    }

    /**
     * Pushes the stored stats only when a write is pending and belongs to this uid; any other case
     * is logged as info.
     */
    public void updatePendingStatsToFirestore(String uId) {
        try {
            UserStatsPendingWrites pendingWrites = localStore.getPendingUserStats();

            if (pendingWrites != null && pendingWrites.isPendingWrite() && Objects.equals(pendingWrites.getUid(), uId)) {
                updateUserStatsFirestore(pendingWrites.getStats(), success -> onPendingStatsSynced(pendingWrites, uId, success));
            }else{
                String info = "updatePendingStatsToFirestore.else::uid="+uId+
                        " pendingStats{"+(pendingWrites!=null?AppHelper.toJson(pendingWrites):"null")+"}";
                ErrorReporter.getInstance().logInfo(TAG,info);
            }
        } catch (Exception e) {
            String info = "updatePendingStatsToFirestore:" + uId + "::" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }

    /**
     * On failure the record stays pending, so the next sign-in with this uid tries again. The
     * stats are published in both cases.
     */
    private void onPendingStatsSynced(UserStatsPendingWrites pendingWrites, String uId, Boolean aBoolean) {
        if(Boolean.TRUE.equals(aBoolean)) {
            pendingWrites.setPendingWrite(false);
            pendingWrites.setUid(uId);
            localStore.setPendingUserStats(pendingWrites);
        }
        updateUserStatsLiveData(pendingWrites.getStats());
    }

    /**
     * Publishes the stats at once and marks them pending for a later upload. When signed out, the
     * uid from the previous record is kept.
     */
    public void updateUserStatsLocally(UserStatsFirestore stats) {
        Log.i(TAG, "updateUserStatsLocally: ");
        updateUserStatsLiveData(stats);
        UserStatsPendingWrites pendingWrites = localStore.getPendingUserStats();
        if(pendingWrites==null)
            pendingWrites = new UserStatsPendingWrites();
        pendingWrites.setPendingWrite(true);
        pendingWrites.setStats(stats);
        FirebaseUser currentUser = getAuth().getCurrentUser();
        if(currentUser!=null)
            pendingWrites.setUid(currentUser.getUid());

        localStore.setPendingUserStats(pendingWrites);
    }

    public static void updateUserField(String field, callbacks.ResultCallback2<String> call) {
        AppHelper.getFcmTokenFromFirestore(field, call);
    }

    /**
     * Reads the uid from the firebaseAuth field directly. A null or empty map sends nothing and
     * only logs.
     */
    public void updateUserProfileToServer(Map<String, Object> data, boolean refreshUser) {
        try {
            String uId = firebaseAuth.getUid();
            if (data != null && data.size() > 0) {
                getFunctions().getHttpsCallable("updateUserProfile").call(data)
                        .addOnSuccessListener(r -> onProfileUpdated(refreshUser, r))
                        .addOnFailureListener(e -> onProfileUpdateFailed(data, e));
            } else {
                Log.d(TAG, "updateUserProfileToServer no data uid:" + uId);
            }
        } catch (Exception e) {
            String info = "updateUserProfileToServer::" + e.getMessage();
            ErrorReporter.getInstance().logError(TAG, info);
        }
    }

    /**
     * Re-reading attaches a fresh profile listener, so the server result flows back through
     * onUserProfileRead.
     */
    private void onProfileUpdated(boolean refreshUser, HttpsCallableResult r) {
        if (refreshUser) {
            readUserProfile(firebaseAuth.getUid());
        }

    }

    private static void onProfileUpdateFailed(Map<String, Object> data, Exception e) {
        ErrorReporter.getInstance().logError(TAG, "updateUserProfileToServer data:" + data + " error:" + e.getMessage());
    }
}
