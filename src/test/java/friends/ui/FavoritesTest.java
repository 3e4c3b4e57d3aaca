/*
 * Tests the recent-players and favourites screens, with this one device playing both players. Each
 * test signs one player in, registers a device for the other uid, fills the lists PrefsManager
 * keeps, and clicks buttons on rows of the two pager tabs. settle then waits for the sender's own
 * list to change and runs the messaging service for each push Android queued. The receiver's
 * entries, kept under the sender's uid in the same list, then change too. Results are read back
 * from the stored favourites, the row buttons' texts, the Firestore FriendRelation collection and
 * the database paths a challenge writes.
 */
package friends.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.ref;
import static multiplayer.TestSupport.registerDevice;
import static multiplayer.TestSupport.value;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chess.ui.ChessActivity;
import model.l.UserFriendRelationInfo;
import model.l.UserRecentInfo;
import multiplayer.MultiplayerFragment;
import notifications.MyFirebaseMessagingService;

/**
 * Recent players and favourites from the home screen. Both players' phones are this device: the
 * push service delivers to its messaging service, and each side's entries are keyed by the other
 * player's uid, so one store holds both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Key of the stored favourites list; favourite and status search only this list.
     */
    private static final String FAVOURITES = "uidfavoritelistkeybhbdh";
    private ActivityController<LandscapeActivity> controller;
    private ChessActivity activity;
    /**
     * Uid of the signed-in player, set by signIn; the other side's entries in the shared list are
     * found under it.
     */
    private String me;

    @Before
    public void start() {
        // Both Firebase singletons are reset before the activity starts, so each test begins with
        // fresh instances.
        FirebaseAuth.reset();
        FirebaseFirestore.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // Android creates it at process start
        controller = Robolectric.buildActivity(LandscapeActivity.class).setup();
        activity = controller.get();
        // The favourites, recent and friend-relation lists are emptied after setup, so only
        // entries a test saves itself appear on screen.
        for (String key : Arrays.asList(FAVOURITES, "uidreceklistkey")) PrefsManager.getInstance().saveRecentList(key, new ArrayList<>());
        PrefsManager.getInstance().saveFriendList("friensfcslistbbhdkey", new ArrayList<>());
        idle(1000);
    }

    @After
    public void stop() {
        // Tears the activity down in lifecycle order after each test.
        controller.pause().stop().destroy();
    }

    private void signIn(String email) {
        activity.getServerHelper().signInWithEmail(email, "secret1");
        // Gives the sign-in time to finish before the uid is read; me stays null if it has not.
        idle(500);
        me = FirebaseAuth.getInstance().getUid();
    }

    /**
     * Lets the sender's reply arrive, then has Android run the messaging service for each push
     * delivered to the other phone.
     */
    private static void settle(BooleanSupplier sent, BooleanSupplier received) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // First waits up to 500 rounds, each a 20 ms sleep plus looper time, for the sender's side
        // to reach the expected state.
        for (int i = 0; i < 500 && !sent.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        // Then runs at least 15 rounds even if the receiver already matches, so late pushes are
        // still delivered, and stops after 500 rounds.
        for (int i = 0; i < 500 && (i < 15 || !received.getAsBoolean()); i++) {
            Thread.sleep(20);
            idle(100);
            // Drains every queued service start. Robolectric only records these starts, so each
            // intent for the messaging service is run here by creating the service and calling its
            // start command.
            for (Intent push; (push = shadowOf(app).getNextStartedService()) != null; ) {
                if (push.getComponent().getClassName().equals(MyFirebaseMessagingService.class.getName()))
                    Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
            }
        }
        // The final assertion fails when either wait ran out of rounds.
        idle(2000); // the favourites screen reloads 1.5 s after an event
        assertTrue(sent.getAsBoolean() && received.getAsBoolean());
    }

    /**
     * Builds a list entry with the given uid, name, id, status and type, and a fixed photo name.
     */
    private static UserRecentInfo user(String uid, String name, int id, int status, int type) {
        UserRecentInfo info = new UserRecentInfo();
        info.setuId(uid);
        info.setName(name);
        info.setPhotoUrl("dp1.png");
        info.setId(id);
        info.setStatus(status);
        info.setType(type);
        return info;
    }

    private static UserRecentInfo favourite(String uid) {
        for (UserRecentInfo info : PrefsManager.getInstance().getRecentList(FAVOURITES))
            if (uid.equals(info.getuId())) return info;
        return null;
    }

    /**
     * Returns -1 when the uid has no favourites entry, a value no status wait in these tests
     * expects.
     */
    private static int status(String uid) {
        UserRecentInfo info = favourite(uid);
        return info == null ? -1 : info.getStatus();
    }

    /** Home "matchPlayedUserList", then the given tab of the pager; returns that tab's list. */
    private RecyclerView openTab(int page) {
        activity.findViewById(R.id.matchPlayedUserList).performClick();
        idle(500);
        ((ViewPager) activity.findViewById(R.id.viewpager_recentmatch)).setCurrentItem(page);
        idle(500);
        RecyclerView list = null;
        for (androidx.fragment.app.Fragment f : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            // Page 0 takes the list of a RecentUserFragment, and any other page takes the list of
            // a fragment that is not one. If several fragments match, the last one wins; null
            // comes back when none does.
            if (f instanceof RecentUserFragment == (page == 0)) list = f.requireView().findViewById(R.id.recyclerList_recentmatchplayed);
        }
        return list;
    }

    private static View row(RecyclerView list, String name) {
        // A RecyclerView has no child rows until it is measured and laid out; 1000 × 2000 px
        // leaves room for the few rows these tests store.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name_recent_textview)).getText().toString())) return row;
        }
        // Returns null when no laid-out row shows the name, so the caller's findViewById would
        // throw.
        return null;
    }

    @Test
    public void favouriteRequestFromRecentListArrivesAsPushOnTheOthersFavourites() throws Exception {
        signIn("alice@example.com");
        registerDevice("uid-bob");
        // Bob starts as a recent opponent with status 0 and type 0.
        PrefsManager.getInstance().saveRecentList("uidreceklistkey", new ArrayList<>(List.of(user("uid-bob", "Bob", 1, 0, 0))));

        // Tab 0 is the recent list; the row's add button sends the favourite request.
        row(openTab(0), "Bob").findViewById(R.id.addFavorite_recent_user_item).performClick();
        // Waits until Bob's entry in the sender's list reaches 8, and until the entry under
        // Alice's own uid, written when the push reached Bob's side, also reaches 8.
        settle(() -> status("uid-bob") == 8, () -> status(me) == 8);

        // the sender's side: Bob pending (8, type 2); Bob's side: Alice's request (8, type 1)
        assertEquals(2, favourite("uid-bob").getType());
        assertEquals(1, favourite(me).getType());
        // Closes the screen, so openTab below opens it fresh and reloads the stored lists.
        activity.getCurrentFragment().requireView().findViewById(R.id.closebtn).performClick();
        idle(500);
        RecyclerView favourites = openTab(1);
        // The request's entry is found by the name it carried.
        View request = row(favourites, favourite(me).getName());
        assertEquals("Accept", ((Button) request.findViewById(R.id.chat_favorite_user_item)).getText().toString());
        assertEquals("Pending", ((Button) row(favourites, "Bob").findViewById(R.id.chat_favorite_user_item)).getText().toString());
    }

    @Test
    public void acceptRejectBlockAndRemoveChangeBothSides() throws Exception {
        signIn("bob@example.com");
        // Pushes addressed to Alice are then started on this device, where settle runs them.
        registerDevice("uid-alice");
        // {button on Alice's request in Bob's favourites, status both sides end with}
        int[][] answers = {{R.id.play_favorite_user_item, 6}, {R.id.remove_favorite_user_item, 7}, {R.id.chat_favorite_user_item, 5}};
        // Each round restores the same pending request first, so one button's outcome does not
        // feed the next. Pressed on this request, remove ends at 7 on both sides, while pressed on
        // an accepted friend at the end it deletes both entries.
        for (int[] answer : answers) {
            // Alice asked Bob: her request in Bob's list, Bob pending in hers, the relation both kept
            PrefsManager.getInstance().saveRecentList(FAVOURITES, new ArrayList<>(List.of(user("uid-alice", "Alice", 1, 8, 1), user(me, "Bob", 2, 8, 2))));
            UserFriendRelationInfo relation = new UserFriendRelationInfo();
            relation.setuId(me);
            relation.setReqId("uid-alice");
            relation.setS(8);
            PrefsManager.getInstance().saveFriendList("friensfcslistbbhdkey", new ArrayList<>(List.of(relation)));

            // Tab 1 is the favourites list; answer[0] picks which button is pressed on Alice's
            // row.
            row(openTab(1), "Alice").findViewById(answer[0]).performClick();
            // Alice's entry and the entry under Bob's own uid must both end at answer[1], for
            // example 6 after the play button.
            settle(() -> status("uid-alice") == answer[1], () -> status(me) == answer[1]);
            activity.getCurrentFragment().requireView().findViewById(R.id.closebtn).performClick();
            idle(500);
        }
        // After the three rounds a single FriendRelation document is left, holding the last
        // round's 5.
        List<DocumentSnapshot> friends = FirebaseFirestore.getInstance().collection("FriendRelation").get().getResult().getDocuments();
        assertEquals(1, friends.size());
        assertEquals(5L, ((Number) friends.get(0).getData().get("s")).longValue());
        // The stored relation has gained an id.
        assertNotNull(PrefsManager.getInstance().getFriendList("friensfcslistbbhdkey").get(0).getId());

        // play a friend: the challenge goes to Alice's phone; she accepts and comes into its room
        row(openTab(1), "Alice").findViewById(R.id.play_favorite_user_item).performClick();
        // The challenge push is queued as a started service, like the favourite pushes.
        idle(3000);
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (push.getStringExtra("matchId") == null) push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("rematchchallenge", push.getStringExtra("notificationtype"));
        String room = push.getStringExtra("matchId");
        // The challenger waits as pk1 of the room the push names.
        assertEquals(me, value("R4/" + room + "/pk1"));
        // Writes Alice's side as her app would on accepting: "1" under D for the room, then her
        // uid as pk2.
        ref("D/" + room).setValue("1");
        ref("R4/" + room + "/pk2").setValue("uid-alice");
        idle(3000);
        assertEquals(room, value("m2/" + me + "/mk"));
        assertTrue(activity.getCurrentFragment() instanceof MultiplayerFragment);
        assertNotNull(activity.findViewById(R.id.chessboard));
        // Pops every fragment back to home, so the favourites screen can be opened again.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        idle(500);

        // Bob's relation with Carol comes first in his list; removing Alice leaves it
        UserFriendRelationInfo carol = new UserFriendRelationInfo();
        carol.setuId(me);
        carol.setReqId("uid-carol");
        carol.setS(5);
        ArrayList<UserFriendRelationInfo> stored = PrefsManager.getInstance().getFriendList("friensfcslistbbhdkey");
        // Carol comes first, so the removal must pick Alice's relation by its content rather than
        // taking the first entry.
        stored.add(0, carol);
        PrefsManager.getInstance().saveFriendList("friensfcslistbbhdkey", stored);
        row(openTab(1), "Alice").findViewById(R.id.remove_favorite_user_item).performClick();
        // Waits until the entry is gone on both sides; favourite returns null for a missing uid.
        settle(() -> favourite("uid-alice") == null, () -> favourite(me) == null);
        List<UserFriendRelationInfo> left = PrefsManager.getInstance().getFriendList("friensfcslistbbhdkey");
        assertEquals(1, left.size());
        assertEquals("uid-carol", left.get(0).getReqId());
        // The removal also deleted the FriendRelation document.
        assertTrue(FirebaseFirestore.getInstance().collection("FriendRelation").get().getResult().getDocuments().isEmpty());
    }
}
