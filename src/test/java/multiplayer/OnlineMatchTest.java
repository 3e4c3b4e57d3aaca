/*
 * Tests online play started from the signed-in home screen, with the opponent played by the test
 * itself writing to the realtime database and Firestore. Setup stores known stats, so every coin,
 * gem and rating change can be checked exactly. Helpers pair a match through the random-match
 * dialog and read the room key from m2/<uid>/mk. For no-clock games they write a waiting request;
 * for timed ones they write a min5 entry. Tests then move on the board and write the opponent's
 * moves, results, draw answers, chat and rematch replies. They check both the database and the
 * dialogs that follow.
 */
package multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static multiplayer.TestSupport.await;
import static multiplayer.TestSupport.click;
import static multiplayer.TestSupport.confirm;
import static multiplayer.TestSupport.dialog;
import static multiplayer.TestSupport.idle;
import static multiplayer.TestSupport.latestDialog;
import static multiplayer.TestSupport.map;
import static multiplayer.TestSupport.move;
import static multiplayer.TestSupport.opponentMove;
import static multiplayer.TestSupport.ref;
import static multiplayer.TestSupport.registerDevice;
import static multiplayer.TestSupport.value;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dorvolio.king.LandscapeActivity;
import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import app.chess.ui.ChessActivity;
import dialogs.DrawDialog;
import dialogs.InfoDialog;
import dialogs.LoseDialog;
import boards.ChessBoardView;
import model.l.UserStatsFirestore;

/**
 * Issue 6 from the home screen, signed in: the other player is a second client writing to the same
 * database (its waiting request, its moves as "ft" then "mc", its answers), as its app would.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    private ChessActivity activity;
    private String me;

    @Before
    public void signedInHome() {
        // The Firebase provider is created by hand because Robolectric does not start it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // as Android does at start
        activity = TestSupport.signedInHome("dp1.png");
        me = FirebaseAuth.getInstance().getUid();
        UserStatsFirestore stats = new UserStatsFirestore();
        stats.setTc(10000);
        stats.setTg(20);
        stats.setEr(1200);
        // Starting stats of 10000 coins, 20 gems and rating 1200; the later checks count from
        // these.
        activity.getUserPrefs().setUserStatsFirestore(stats);
    }

    @Test
    public void noClockMatchPlayedToMate() throws Exception {
        String game = pairedNoClockMatch();
        assertEquals("w", value("m2/" + me + "/pk"));
        assertEquals("b", value("m2/p2/pk"));
        assertTrue(activity.getCurrentFragment() instanceof MultiplayerFragment);
        // The 100-coin entry is taken at the start: 10000 − 100 = 9900.
        assertEquals(9900, stats().getTc()); // the entry is taken when the match starts

        click(activity.findViewById(R.id.userHintOnline)); // a hint for 2 gems
        confirm();
        // Once the hint is confirmed, gems go from 20 to 18 in the stored stats.
        await(() -> stats().getTg() == 18);
        ChessBoardView board = activity.findViewById(R.id.chessboard);
        // The hint highlights exactly one move.
        assertEquals(1, board.highlightedMoves.size());
        move(board, "f2", "f3");
        // pt changes to b once this side, playing white, has moved.
        assertEquals("b", value("games1/" + game + "/mc/pt"));
        // Squares are numbered from a1 = 0, so 52 → 36 is e7 to e5; the FEN is the position after
        // that move, as the other client writes it.
        opponentMove("games1/" + game, 52, 36, "rnbqkbnr/pppp1ppp/8/4p3/8/5P2/PPPPP1PP/RNBQKBNR w KQkq e6 0 2");
        move(board, "g2", "g4");
        // 59 → 31 is d8 to h4, which mates white after f3 and g4.
        opponentMove("games1/" + game, 59, 31, "rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3");
        // Gives the app time to see the mate, write the result and show its dialog.
        idle(6000);

        assertEquals(0L, value("games1/" + game + "/rs/i")); // checkmate
        assertEquals("b", value("games1/" + game + "/rs/k")); // the winner, whose app pays it the win coins
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof LoseDialog);
        assertEquals("Opp", ((TextView) result.findViewById(R.id.playerName)).getText().toString());
        assertEquals("100", ((TextView) result.findViewById(R.id.coinValue)).getText().toString()); // the entry lost
        assertEquals(View.GONE, result.findViewById(R.id.puzzleSolutionButton).getVisibility()); // puzzles only
        UserStatsFirestore stats = stats();
        assertEquals(1, stats.getL());
        assertEquals(9900, stats.getTc()); // lost: no win coins
        // Expected score 1 / (1 + 10^((1300 − 1200) / 400)) ≈ 0.36, so the loss costs 16 × 0.36 ≈
        // 5.76: 1200 − 5.76 = 1194.24.
        assertEquals(1194.24f, stats.getEr(), 0.01f); // K=16 against 1300
        assertEquals(true, value("games1/" + game + "/dr/w"));
    }

    @Test
    public void timedMatchFallsBackToTheBotAndTheClockRunsOut() throws Exception {
        startRandomMatch(R.id.min5Radio);
        // This side's min5 entry carries its rating of 1200.
        assertEquals(1200L, value("min5/" + me + "/uer"));
        // 50 s of looper time passes the 45 s wait, so the app starts the bot match on its own.
        idle(50_000); // nobody came within 45 s
        assertEquals(true, value("m2/" + me + "/cp2"));
        String game = (String) value("m2/" + me + "/mk");
        // 300000 ms is the five minutes on clock t1 when the game starts.
        assertEquals(300000L, value("games1/" + game + "/mc/t1"));
        // The bot match leaves the gems at 20, while a paired 5-minute game costs 10.
        assertEquals(20, stats().getTg()); // the bot match costs no gems
        assertEquals(1, stats().getM5t());

        ChessBoardView board = activity.findViewById(R.id.chessboard);
        move(board, "e2", "e4");
        // The move count reaches 2 once the bot has replied to e2-e4.
        await(() -> Long.valueOf(2).equals(value("games1/" + game + "/mc/c"))); // the bot answered
        idle(1000);
        assertEquals("w", value("games1/" + game + "/mc/pt"));
        // t1 has run down while the bot was thinking.
        assertTrue((Long) value("games1/" + game + "/mc/t1") < 300000L);

        // 300 s of looper time is more than the whole clock.
        idle(300_000); // my clock runs out
        assertEquals("w", value("games1/" + game + "/rs/k"));
        assertEquals(2L, value("games1/" + game + "/rs/i"));
        assertEquals(1, stats().getM5l());
        // A loss on time lowers the rating below its starting 1200.
        assertTrue(stats().getEr() < 1200);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoseDialog);
    }

    @Test
    public void myDrawOfferDeclinedThenTheOpponentsAccepted() throws Exception {
        String game = pairedNoClockMatch();
        TextView drawButton = activity.findViewById(R.id.userDrawOffer);
        assertTrue(drawButton.getText().toString().endsWith("(3)")); // the allowance the server's settings gave
        click(drawButton);
        // Confirms the offer in the alert dialog that asks for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2000);
        // One offer used: 3 becomes 2.
        assertTrue(drawButton.getText().toString().endsWith("(2)"));
        // This side's offer is written with i = 101. The replies below use 103 to decline and 101
        // to offer, and this side accepting writes 102.
        assertEquals(101L, value("games1/" + game + "/dnk/i"));
        ref("games1/" + game + "/dnk").setValue(map("c", 1, "k", "b", "i", 103)); // the opponent declines
        idle(2000);
        assertEquals(activity.getString(R.string.rejectdrawrequest), ShadowToast.getTextOfLatestToast());

        ref("games1/" + game + "/dnk").setValue(map("c", 1, "k", "b", "i", 101)); // the opponent offers a draw
        idle(2000);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3000);
        assertEquals(102L, value("games1/" + game + "/dnk/i"));
        assertEquals(1L, value("games1/" + game + "/rs/i")); // a draw
        assertEquals(1, stats().getD());
        // A draw refunds the entry: 9900 goes back to 10000.
        assertEquals(10000, stats().getTc()); // the entry comes back
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof DrawDialog);
    }

    @Test
    public void privateRoomJoinedByIdWithChat() throws Exception {
        // Room 12345678 already holds the friend as pk1 with a rating of 1250, so this side should
        // join as the second player.
        ref("R4/12345678").setValue(map("c", "p2", "pk1", "p2", "pn1", "Friend", "pp1", "dp2.png", "p1r", 1250)); // the friend's room
        click(activity.findViewById(R.id.friendsPlay));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText("12345678");
        ((androidx.appcompat.app.AlertDialog) ask).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // join
        // The id typed into the dialog's first EditText names the friend's room; joining is on the
        // dialog's negative button.
        idle(2000);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.onPlay));
        idle(3000);
        // Joining made 12345678 the match key and gave this side black.
        assertEquals("12345678", value("m2/" + me + "/mk"));
        assertEquals("b", value("m2/" + me + "/pk"));
        assertNotNull(value("games1/12345678/mc"));

        ref("games1/12345678/msg2").setValue(map("k", "w", "m", "Good luck!", "c", 1)); // the friend's quick message floats over the board
        idle(1000);
        assertEquals("Good luck!", ((TextView) activity.findViewById(R.id.float_msg_text2)).getText().toString());

        click(activity.findViewById(R.id.chatIndicator));
        // The chat dialog is a child fragment, found by tag anywhere below the current fragment.
        View chat = ((DialogFragment) find(activity.getCurrentFragment(), "chatdialogmsg")).requireView();
        ((EditText) chat.findViewById(R.id.input_msg_box)).setText("Hello");
        click(chat.findViewById(R.id.custome_msg_button));
        // The typed message is also written as this side's board message, marked b.
        assertEquals("Hello", value("games1/12345678/msg2/m"));
        assertEquals("b", value("games1/12345678/msg2/k"));
        // The chat history is under the chat node id kept in m2; its single entry is read without
        // knowing its generated key.
        Map<?, ?> chats = (Map<?, ?>) value("Chat_Node/" + value("m2/" + me + "/cn") + "/12345678/cmn");
        Map<?, ?> sent = (Map<?, ?>) chats.values().iterator().next();
        assertEquals("Hello", sent.get("message"));
        assertEquals(me, sent.get("uid"));

        // the animated emoji came from the emoji store after sign-in; one is sent over the board
        File emojiDir = new File(MyApp.getEmojiDirPath());
        // Waits until at least 22 emoji files are on disk, so the picker has items to show.
        await(() -> emojiDir.list() != null && emojiDir.list().length >= 22);
        click(activity.findViewById(R.id.emojiIconBtn));
        View picker = ((DialogFragment) find(activity.getCurrentFragment(), "animatedemojidialog")).requireView();
        GridView grid = picker.findViewById(R.id.gridView);
        // Picking the first grid item sends that emoji's file name as the board message.
        grid.performItemClick(grid, 0, 0);
        idle(1000);
        assertTrue(value("games1/12345678/msg2/m").toString().matches("emoji\\d+\\.gif"));

        click(activity.findViewById(R.id.emojiIconBtn));
        activity.recreate(); // the screen turns with the picker open
        idle(3000);
        // recreate builds a new activity, so the instance the app keeps is read instead of the old
        // reference.
        ChessActivity turned = ChessActivity.getInstance();
        picker = ((DialogFragment) find(turned.getCurrentFragment(), "animatedemojidialog")).requireView();
        // The restored picker shows as many emoji as before the turn.
        assertEquals(grid.getCount(), ((GridView) picker.findViewById(R.id.gridView)).getCount());
    }

    @Test
    public void challengeAcceptedOrDeclinedFromItsNotification() throws Exception {
        // Opening from the accept action writes "1" under D for the room and waits there as pk1.
        activity = openFromNotification("11112222", "accept");
        assertEquals("1", value("D/11112222"));
        assertEquals(me, value("R4/11112222/pk1")); // waiting in the challenge's room
        ref("R4/11112222/pk2").setValue("p2"); // the challenger comes in
        idle(3000);
        assertEquals("11112222", value("m2/" + me + "/mk"));
        assertNotNull(activity.findViewById(R.id.chessboard));

        activity = openFromNotification("33334444", "denied");
        // The deny action writes "2" for its room instead.
        assertEquals("2", value("D/33334444"));
    }

    @Test
    public void rematchAcceptedStartsTheGameOnBothSides() throws Exception {
        String room = rematchAfterTheOpponentLeaves(pairedNoClockMatch());
        theOpponentAcceptsAndComesIn(room);
        move(activity.findViewById(R.id.chessboard), "e2", "e4");
        // After white's first move it is black's turn, so the rematch game is running.
        assertEquals("b", value("games1/" + room + "/mc/pt"));
    }

    @Test
    public void rematchAfterATimedMatchAcceptedStartsTheGameOnBothSides() throws Exception {
        String room = rematchAfterTheOpponentLeaves(pairedTimedMatch());
        assertTrue(activity.getCurrentFragment() instanceof MultiplayerFragment); // handed on to the challenge's room
        theOpponentAcceptsAndComesIn(room);
        assertNotNull(activity.findViewById(R.id.chessboard));
    }

    @Test
    public void rematchAfterATimedMatchRefusedShowsTheDenial() throws Exception {
        // Writing "2" under D for the challenge's room is the refusal the app reacts to.
        ref("D/" + rematchAfterTheOpponentLeaves(pairedTimedMatch())).setValue("2"); // the opponent refuses
        idle(2000);
        Dialog denied = latestDialog(androidx.appcompat.app.AlertDialog.class);
        assertEquals(activity.getString(R.string.request_denied_msg),
                ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void opponentsAvatarShowsTheirStats() throws Exception {
        pairedNoClockMatch();
        UserStatsFirestore theirs = new UserStatsFirestore();
        theirs.setW(7);
        // The opponent's stats document is keyed by its uid p2, which the avatar's dialog reads.
        FirebaseFirestore.getInstance().collection("stats").document("p2").set(theirs); // kept by the opponent's app
        click(activity.findViewById(R.id.profiledp2));
        View stats = ((DialogFragment) find(activity.getCurrentFragment(), "statsDialog")).requireView();
        assertEquals(activity.getString(R.string.totalwin, "7"),
                ((TextView) stats.findViewById(R.id.totalWinClassic)).getText().toString());
    }

    @Test
    public void timedMatchGatesAndGemCost() throws Exception {
        // The stored stats object is changed and stored again, so the second store below keeps the
        // rating of 250.
        UserStatsFirestore low = stats();
        low.setEr(250);
        low.setTg(5);
        activity.getUserPrefs().setUserStatsFirestore(low);
        // With a rating of 250 and 5 gems, the timed match is refused with an info dialog and home
        // stays shown.
        chooseTimer(R.id.min5Radio); // rating under 299 and 5 gems: refused
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);

        low.setTg(12);
        activity.getUserPrefs().setUserStatsFirestore(low);
        // Both the refusal and the random-match dialog are closed before trying again with more
        // gems.
        ShadowDialog.getLatestDialog().dismiss();
        dialog(activity, "RandomMatchDialog").dismiss();
        idle(1000);
        String game = pairedTimedMatch(); // 12 gems pay for it
        assertEquals("b", value("m2/" + me + "/pk"));
        // 12 − 10 = 2 gems left.
        assertEquals(2, stats().getTg()); // 10 gems for a 5-minute game

        // Back during a match asks for confirmation; confirming resigns.
        activity.onBackPressed(); // leaving is resigning
        confirm();
        idle(2000);
        // Leaving writes result code 4 with this side's colour, b.
        assertEquals(4L, value("games1/" + game + "/rs/i"));
        assertEquals("b", value("games1/" + game + "/rs/k"));
        // The resignation is rated, taking the rating below 250.
        assertTrue(stats().getEr() < 250); // rated as a loss
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
    }

    // ---- the app's side ----

    private String pairedNoClockMatch() throws Exception {
        startRandomMatch(R.id.noTimerRadio);
        // The waiting request is a tilde-separated string that starts with name and photo.
        assertTrue(value("W4/" + me).toString().startsWith("Me~dp1.png~")); // my waiting request
        // The opponent's request has the same shape, with the current time; the app pairs with it
        // during the idle below.
        ref("W4/p2").setValue("Opp~dp2.png~" + System.currentTimeMillis() + "~1300.0~159~100~180~false");
        idle(3000);
        return (String) value("m2/" + me + "/mk");
    }

    private String pairedTimedMatch() throws Exception {
        // The opponent's min5 entry is written before this side starts, so the app pairs with it
        // instead of waiting for the bot.
        ref("min5/p2").setValue(map("name", "Opp", "img", "dp2.png", "time", 1L, "uer", 300, "entry", 100, "win", 180));
        startRandomMatch(R.id.min5Radio);
        return (String) value("m2/" + me + "/mk");
    }

    /** The opponent leaves the game; I ask for a rematch from the result dialog. Returns the room the challenge names. */
    private String rematchAfterTheOpponentLeaves(String game) throws Exception {
        // The opponent holds whichever colour this side does not.
        String theirs = "w".equals(value("m2/" + me + "/pk")) ? "b" : "w";
        // Writes a result with the opponent's colour and code 4, the same code the app writes when
        // this side leaves.
        ref("games1/" + game + "/rs").setValue(map("c", 1, "k", theirs, "i", 4));
        idle(3000);
        // Pushes to p2 are then started on this device, where the challenge can be read.
        registerDevice("p2");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rePlay));
        // Service starts without a matchId are skipped until the challenge push is reached.
        Intent push = shadowOf(activity.getApplication()).getNextStartedService(); // to the opponent's device
        while (push.getStringExtra("matchId") == null) push = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("rematchchallenge", push.getStringExtra("notificationtype"));
        // su carries the challenger's uid.
        assertEquals(me, push.getStringExtra("su"));
        return push.getStringExtra("matchId");
    }

    /** I wait in the room the challenge named; the opponent accepts and comes in: the game is on for both. */
    private void theOpponentAcceptsAndComesIn(String room) throws Exception {
        assertEquals(me, value("R4/" + room + "/pk1"));
        ref("D/" + room).setValue("1");
        // The opponent fills the room's second seat with its uid, name, photo and rating.
        ref("R4/" + room).updateChildren(map("pk2", "p2", "pn2", "Opp", "pp2", "dp2.png", "p2r", 1300));
        idle(3000);
        assertEquals(room, value("m2/" + me + "/mk"));
        // Both players' m2 entries now name the room.
        assertEquals(room, value("m2/p2/mk"));
    }

    /** The app opened from the challenge notification's accept or deny action. */
    private ChessActivity openFromNotification(String matchId, String action) {
        Intent intent = new Intent(activity, LandscapeActivity.class);
        intent.putExtra("matchId", matchId);
        intent.putExtra("isFriends", "false");
        intent.putExtra(action, true);
        // Builds a new activity from the intent, as Android would when the notification action is
        // tapped.
        ChessActivity opened = Robolectric.buildActivity(LandscapeActivity.class, intent).setup().get();
        idle(3000);
        return opened;
    }

    private void startRandomMatch(int radio) throws Exception {
        chooseTimer(radio);
        // Confirms the random-match choice in the dialog that onStart opened.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.onPlay)); // the casual room's first entry/win
        idle(3000);
    }

    private void chooseTimer(int radio) throws Exception {
        click(activity.findViewById(R.id.onlinePlay));
        DialogFragment dialog = dialog(activity, "RandomMatchDialog");
        click(dialog.requireView().findViewById(radio));
        // onStart moves on once the chosen clock is selected.
        click(dialog.requireView().findViewById(R.id.onStart));
    }

    private static View find(View root, Class<?> type) {
        // Depth first: the root itself, then each child's subtree in order. The first match is
        // returned, or null if none is found.
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A fragment by tag anywhere below the given one. */
    private static Fragment find(Fragment parent, String tag) {
        // Direct children by tag come first; deeper fragments are searched only while nothing has
        // been found.
        Fragment found = parent.getChildFragmentManager().findFragmentByTag(tag);
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (found == null) found = find(child, tag);
        }
        return found;
    }

    private static UserStatsFirestore stats() {
        // Reads the stats the app keeps locally after each change, which the tests compare against
        // the starting values.
        return app.core.PreferenceStore.getInstance().getUserStatsFirestore();
    }
}
