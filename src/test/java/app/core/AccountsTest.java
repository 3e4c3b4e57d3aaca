/*
 * Robolectric tests drive ChessActivity's home screen through the TestSupport helpers and cover
 * guest sign-in, account linking, the Google, Facebook and Play Games providers, phone
 * verification, profile editing, the stats dialog and the background stats upload. Before each
 * test the preferences are reset; after it, the WorkManager statics are cleared. Account pickers
 * are answered by feeding result intents back to the activity. Assertions read FirebaseAuth,
 * PreferenceStore, Firestore documents and the home screen's text views.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.await;
import static multiplayer.TestSupport.dialog;
import static multiplayer.TestSupport.freshPreferences;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.startHome;
import static multiplayer.TestSupport.tap;
import static multiplayer.TestSupport.winLevelOne;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.view.View;
import android.widget.TextView;

import com.dorvolio.king.LandscapeActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.PhoneAuthProvider;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.chess.ui.ChessActivity;
import dialogs.ProfileStatsDialog;
import model.l.UserStatsFirestore;
import model.o.MyUserFireStore;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Issue 4 from the home screen: guest sign-in, linking, phone verification, profile edit, stats; issue 14: Google,
 * Facebook and Play Games sign-in from the sign-in options.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void fresh() throws Exception {
        // Each test starts signed out, with the default profile and no pending stats.
        freshPreferences();
    }

    /** WorkManager is a static singleton bound to the app it started with: each test's app starts its own. */
    @After
    public void freshWorkManager() throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            // The two field names must match WorkManagerImpl's private statics; if either is
            // missing, getDeclaredField throws and every test fails in teardown.
            java.lang.reflect.Field f = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static String text(ChessActivity a, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Settings' login button opens the sign-in options. */
    static android.app.Dialog signInOptions(ChessActivity home) throws Exception {
        tap(home.findViewById(R.id.onSetting));
        // While signed out, this button opens the sign-in options; while signed in, the same
        // button signs out, as the linking test shows.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.logout_Button));
        return dialog(home, "SignInOptionDialog").getDialog();
    }

    /** "guest" signs in anonymously. */
    static void signInAsGuest(ChessActivity home) throws Exception {
        tap(signInOptions(home).findViewById(R.id.guestLogin));
    }

    /** The host's account picker, which the app started for its result, returns the account chosen (null: closed). */
    static void choose(ChessActivity home, String extra, String account) {
        // Taking the next started intent consumes it, so each picker can be answered only once.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // A null account answers RESULT_CANCELED with no data; otherwise RESULT_OK carries the
        // account under the given extra.
        if (account == null) shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        else shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(extra, account));
        idle();
    }

    static String provider() {
        // Needs a signed-in user, and reads the first provider entry only.
        return FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(0).getProviderId();
    }

    @Test
    public void guestSignInSeedsTheProfileTheHomeShows() throws Exception {
        ChessActivity home = startHome();
        // While signed out, the home screen shows the default name.
        assertEquals("Chess King", text(home, R.id.playerNameText));

        signInAsGuest(home);

        String uid = FirebaseAuth.getInstance().getUid();
        assertNotNull(uid);
        MyUserFireStore user = PreferenceStore.getInstance().getUserFirestore();
        // A guest is seeded as "Guest" plus 4 digits, with a dp<n>.png avatar and uat 3; across
        // these tests Google gives 0, Play Games 1, Facebook 2 and guest 3.
        assertTrue(user.getN().matches("Guest\\d{4}"));
        assertTrue(user.getP().matches("dp\\d+\\.png"));
        assertEquals(3, user.uat);
        assertEquals(user.getN(), text(home, R.id.playerNameText));
        // The guest seed is 2000 coins, compacted to "2.0 k", and 2 gems.
        assertEquals("2.0 k", text(home, R.id.coinsCount));
        assertEquals("2", text(home, R.id.gemsCount));
    }

    static Map<String, Object> document(String collection, String id) {
        // Calls getResult straight away, so the stored task must already be complete.
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult().getData();
    }

    /** A guest links Play Games (from the leaderboard button): same uid, permanent, 2000 coins reward; then logout. */
    @Test
    public void linkingKeepsTheUidAndGivesTheReward() throws Exception {
        ChessActivity home = startHome();
        signInAsGuest(home);
        String uid = FirebaseAuth.getInstance().getUid();

        tap(home.findViewById(R.id.leaderBoard));
        // As a guest, the leaderboard button starts the Play Games account picker, and the chosen
        // account is linked to the guest.
        choose(home, GoogleSignIn.EXTRA_ACCOUNT, "ann@example.com");

        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(1, PreferenceStore.getInstance().getUserFirestore().uat);
        // 4000 is the guest's 2000 plus the 2000 linking reward.
        assertEquals(4000, PreferenceStore.getInstance().getUserStatsFirestore().getTc());
        assertEquals(1L, ((Number) document("AU", uid).get("uat")).longValue());

        tap(home.findViewById(R.id.onSetting));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.logout_Button));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Chess King", text(home, R.id.playerNameText));
    }

    /** Google one-tap from the sign-in options: the picked account signs in with the Google provider, a new user's grant shows at home. */
    @Test
    public void googleOneTapSignsInANewUser() throws Exception {
        ChessActivity home = startHome();
        android.app.Dialog options = signInOptions(home);
        tap(options.findViewById(R.id.gBtnLogin));
        // One-tap goes through an IntentSender rather than startActivityForResult, so its result
        // is fed back under that request's code.
        ShadowActivity.IntentSenderRequest picker = shadowOf(home).getLastIntentSenderRequest();
        shadowOf(home).callOnActivityResult(picker.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, "ann@example.com"));
        idle();

        assertEquals("google.com", provider());
        // A new Google user gets uat 0 and the new-user grant of 4000 coins and 4 gems.
        assertEquals(0, PreferenceStore.getInstance().getUserFirestore().uat);
        assertEquals("4.0 k", text(home, R.id.coinsCount));
        assertEquals("4", text(home, R.id.gemsCount));
        assertFalse(options.isShowing());
    }

    /** Facebook from the sign-in options: a closed login leaves the user signed out, a chosen account signs in. */
    @Test
    public void facebookSignInAfterACancelledOne() throws Exception {
        ChessActivity home = startHome();
        android.app.Dialog options = signInOptions(home);
        tap(options.findViewById(R.id.login_button));
        // The cancelled picker leaves the user signed out and the options dialog usable for a
        // second try.
        choose(home, LoginManager.EXTRA_ACCOUNT, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        tap(options.findViewById(R.id.login_button));
        choose(home, LoginManager.EXTRA_ACCOUNT, "ann");
        assertEquals("facebook.com", provider());
        assertEquals(2, PreferenceStore.getInstance().getUserFirestore().uat);
    }

    /** Play Games from the sign-in options: signed in, Ranks opens the leaderboards, a level win unlocks its achievement. */
    @Test
    public void playGamesSignInOpensRanksAndRecordsAWin() throws Exception {
        ChessActivity home = startHome();
        android.app.Dialog options = signInOptions(home);
        tap(options.findViewById(R.id.playGamesSignIn));
        choose(home, GoogleSignIn.EXTRA_ACCOUNT, "ann@example.com");
        assertEquals("playgames.google.com", provider());
        assertEquals(1, PreferenceStore.getInstance().getUserFirestore().uat);
        assertFalse(options.isShowing());

        tap(home.findViewById(R.id.leaderBoard));
        // Once signed in, the same button launches the leaderboards intent instead of the sign-in
        // flow.
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS",
                shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        winLevelOne(home);
        // Games.calls records each achievement unlock as "unlock " followed by the achievement id.
        assertTrue(Games.calls.contains("unlock " + home.getString(R.string.achievement_beginner)));
    }

    /** A premium, unverified profile asks for the phone: a wrong code shows the error, the right one verifies. */
    @Test
    public void phoneCodeWrongThenRight() throws Exception {
        ChessActivity home = startHome();
        signInAsGuest(home);
        MyUserFireStore premium = PreferenceStore.getInstance().getUserFirestore();
        // pt 1 with pet Long.MAX_VALUE makes a premium profile that never expires; it is written
        // both to the AU document and through saveUserProfile.
        premium.pt = 1;
        premium.pet = Long.MAX_VALUE;
        Map<String, Object> paid = new java.util.HashMap<>();
        paid.put("pt", premium.pt);
        paid.put("pet", premium.pet);
        FirebaseFirestore.getInstance().collection("AU").document(FirebaseAuth.getInstance().getUid()).set(paid);
        home.getServerHelper().saveUserProfile(premium);
        idle();
        // The phone dialog is looked up only after idle, because it opens once the premium,
        // unverified profile is saved.
        android.app.Dialog phone = dialog(home, "PhoneNumberDialog").getDialog();
        assertTrue(((Spinner) phone.findViewById(R.id.countryCode)).getCount() > 200);

        ((EditText) phone.findViewById(R.id.edit_text)).setText("+15551234567");
        tap(phone.findViewById(R.id.sendCodeButton));
        String right = PhoneAuthProvider.lastSentCode;
        ((EditText) phone.findViewById(R.id.edit_text)).setText(right.equals("000000") ? "111111" : "000000");
        tap(phone.findViewById(R.id.verifyCode));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.errortext).getVisibility());

        ((EditText) phone.findViewById(R.id.edit_text)).setText(right);
        tap(phone.findViewById(R.id.verifyCode));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.verificationSuccess).getVisibility());
        String uid = FirebaseAuth.getInstance().getUid();
        // Verification is checked in three places: the isV and num fields of the AU document, and
        // the verified tick at home.
        assertEquals(true, document("AU", uid).get("isV"));
        assertEquals("+15551234567", document("AU", uid).get("num"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.verifiedTick).getVisibility());
    }

    /** The home avatar opens the profile editor; the new name is saved on the server and shown at home. */
    @Test
    public void profileEditRoundTrip() throws Exception {
        ChessActivity home = startHome();
        signInAsGuest(home);
        tap(home.findViewById(R.id.profileImageView));
        android.app.Dialog edit = dialog(home, "UserProfileSelectionDialog").getDialog();
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("Magnus");
        tap(edit.findViewById(R.id.saveButton));

        // The new name must reach the server, the home text and the preference store alike.
        assertEquals("Magnus", document("AU", FirebaseAuth.getInstance().getUid()).get("n"));
        assertEquals("Magnus", text(home, R.id.playerNameText));
        assertEquals("Magnus", PreferenceStore.getInstance().getUserFirestore().getN());
    }

    /** Own stats come from the synced stats; another user's are read from stats/<uid>. */
    @Test
    public void profileStatsDialogShowsStatsFromTheStore() throws Exception {
        ChessActivity home = startHome();
        signInAsGuest(home);
        UserStatsFirestore mine = PreferenceStore.getInstance().getUserStatsFirestore();
        mine.setEr(1234.5f);
        mine.setT(10);
        mine.setW(4);
        mine.setL(3);
        mine.setD(2);
        home.getServerHelper().updateUserStatsLocally(mine);
        TextView[] own = showStats(home, FirebaseAuth.getInstance().getUid());
        assertEquals("Coins: 2000", own[0].getText().toString());
        // The rating 1234.5 is shown with two decimals.
        assertEquals("Rating: 1234.50", own[1].getText().toString());
        // Left is derived: t 10 minus 4 won, 3 lost and 2 drawn gives 1.
        assertEquals("Won: 4 Lost: 3 Draw: 2 Left: 1", own[2].getText() + " " + own[3].getText() + " " + own[4].getText() + " " + own[5].getText());

        UserStatsFirestore theirs = new UserStatsFirestore();
        theirs.setTc(777);
        theirs.setM5t(5);
        theirs.setM5w(5);
        // Another user's stats come only from stats/otherUid; index 6 is the 5-minute win count,
        // m5w 5.
        FirebaseFirestore.getInstance().collection("stats").document("otherUid").set(theirs);
        TextView[] other = showStats(home, "otherUid");
        assertEquals("Coins: 777", other[0].getText().toString());
        assertEquals("Won: 5", other[6].getText().toString());
    }

    private static TextView[] showStats(ChessActivity home, String uid) {
        ProfileStatsDialog stats = new ProfileStatsDialog();
        stats.setOpponentId(uid);
        // Tagging the dialog with the uid keeps the two dialogs in one test apart.
        stats.show(home.getSupportFragmentManager(), "stats" + uid);
        idle();
        android.app.Dialog d = stats.getDialog();
        // The order of these ids fixes the array indices the test reads.
        int[] ids = {R.id.totalCoins, R.id.totalRating, R.id.totalWinClassic, R.id.totallossClassic,
                R.id.totalDrawClassic, R.id.totalLeftClassic, R.id.totalWinMin5};
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) views[i] = d.findViewById(ids[i]);
        return views;
    }

    /** Leaving the app with pending stats: the worker uploads them to stats/<uid> and clears the flag. */
    @Test
    public void statsSyncClearsThePendingFlag() throws Exception {
        // Built through a controller rather than startHome, so the test can drive pause and stop
        // itself.
        ActivityController<LandscapeActivity> controller = Robolectric.buildActivity(LandscapeActivity.class).setup();
        idle();
        ChessActivity home = controller.get();
        signInAsGuest(home);
        home.addCoins(500);
        // addCoins marks the stats as pending before any upload happens.
        assertTrue(PreferenceStore.getInstance().getPendingUserStats().isPendingWrite());

        // Stopping the activity starts the upload worker; await polls until the pending flag
        // clears.
        controller.pause().stop();
        await(() -> !PreferenceStore.getInstance().getPendingUserStats().isPendingWrite());
        // 2500 is the guest's 2000 coins plus the 500 added.
        assertEquals(2500L, ((Number) document("stats", FirebaseAuth.getInstance().getUid()).get("tc")).longValue());
    }
}
