/*
 * Collects typed references to the online_chess layout's views under a RelativeLayout root, so
 * screen code can use the board, timers, player panels, chat and emoji views, and action buttons
 * as plain fields. inflate creates the tree and hands it to bind. bind looks up each child by id
 * in a fixed order, throws at the first required one that is missing, and otherwise passes all of
 * them to the private constructor. Three LinearLayouts (buttons and the two player name layouts)
 * are fetched without a check and may be null. rootLayout and getRoot both return the root view
 * itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import boards.Chess3dBoardPlay;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class OnlineChessBinding {
    /**
     * Private and returned by getRoot; it is the view passed to bind, cast to RelativeLayout, and
     * the same reference is also stored in rootLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backBtnOnlineChess;

    /**
     * Nullable because bind does not check this lookup; it is null when the bound tree has no view
     * with the buttons id, so callers must test it before use.
     */
    @Nullable
    public final LinearLayout buttons;

    @NonNull
    public final ImageButton chatIndicator;

    @NonNull
    public final ImageView checkView;

    @NonNull
    public final ImageView checkmateView;

    /**
     * Declared as Chess3dBoardPlay, so the cast in bind only succeeds if the layout uses that
     * class for the chessboard id.
     */
    @NonNull
    public final Chess3dBoardPlay chessboard;

    @NonNull
    public final ImageView emojiIconBtn;

    @NonNull
    public final ImageView floatEmojiImageView;

    @NonNull
    public final ImageView floatEmojiImageView2;

    @NonNull
    public final TextView floatMsgText;

    @NonNull
    public final TextView floatMsgText2;

    @NonNull
    public final ImageView frontImg;

    @NonNull
    public final Button hintButton;

    @NonNull
    public final TextView levelInfo;

    @NonNull
    public final LinearLayout mainLayout;

    /**
     * This is the same RelativeLayout as rootView, not a separate child; bind sets it from
     * rootView without a lookup.
     */
    @NonNull
    public final RelativeLayout rootLayout;

    @NonNull
    public final Button newButton;

    @NonNull
    public final Button opponentDpHideShowButton;

    @NonNull
    public final ImageView opponentDpImageView;

    @NonNull
    public final FrameLayout opponentDpParent;

    @NonNull
    public final TextView player1Timer;

    @NonNull
    public final RelativeLayout player1View;

    @NonNull
    public final TextView player2Timer;

    @NonNull
    public final RelativeLayout player2View;

    /**
     * This field is unchecked, like buttons; the two player name layouts can each be null
     * independently of the other.
     */
    @Nullable
    public final LinearLayout playerNameLayout1;

    @Nullable
    public final LinearLayout playerNameLayout2;

    @NonNull
    public final TextView playerNameText1;

    @NonNull
    public final TextView playerNameText2;

    @NonNull
    public final FrameLayout playerParent1;

    @NonNull
    public final FrameLayout playerParent2;

    @NonNull
    public final ImageView profileDp1;

    @NonNull
    public final ImageView profileDp1Verified;

    @NonNull
    public final ImageView profileDp2;

    @NonNull
    public final ImageView profileDp2Verified;

    @NonNull
    public final ProgressBar progressBarHint;

    @NonNull
    public final Button rdoButton;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final Button undoButton;

    @NonNull
    public final Button userDrawOfferButton;

    @NonNull
    public final Button userHintOnlineButton;

    /**
     * The argument order must match the call in bind exactly. Many parameters share a type
     * (ImageView, Button, TextView, FrameLayout), so a swapped pair would still compile and bind
     * the wrong view to a field.
     */
    private OnlineChessBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backBtnOnlineChess,
                               @Nullable LinearLayout buttons, @NonNull ImageButton chatIndicator,
                               @NonNull ImageView checkView, @NonNull ImageView checkmateView,
                               @NonNull Chess3dBoardPlay chessboard, @NonNull ImageView emojiIconBtn,
                               @NonNull ImageView floatEmojiImageView,
                               @NonNull ImageView floatEmojiImageView2, @NonNull TextView floatMsgText,
                               @NonNull TextView floatMsgText2, @NonNull ImageView frontImg,
                               @NonNull Button hintButton, @NonNull TextView levelInfo,
                               @NonNull LinearLayout mainLayout, @NonNull RelativeLayout rootLayout,
                               @NonNull Button newButton,
                               @NonNull Button opponentDpHideShowButton,
                               @NonNull ImageView opponentDpImageView,
                               @NonNull FrameLayout opponentDpParent, @NonNull TextView player1Timer,
                               @NonNull RelativeLayout player1View, @NonNull TextView player2Timer,
                               @NonNull RelativeLayout player2View,
                               @Nullable LinearLayout playerNameLayout1,
                               @Nullable LinearLayout playerNameLayout2, @NonNull TextView playerNameText1,
                               @NonNull TextView playerNameText2, @NonNull FrameLayout playerParent1,
                               @NonNull FrameLayout playerParent2, @NonNull ImageView profileDp1,
                               @NonNull ImageView profileDp1Verified, @NonNull ImageView profileDp2,
                               @NonNull ImageView profileDp2Verified,
                               @NonNull ProgressBar progressBarHint, @NonNull Button rdoButton,
                               @NonNull TextView statusText, @NonNull Button undoButton,
                               @NonNull Button userDrawOfferButton,
                               @NonNull Button userHintOnlineButton) {
        this.rootView = rootView;
        this.backBtnOnlineChess = backBtnOnlineChess;
        this.buttons = buttons;
        this.chatIndicator = chatIndicator;
        this.checkView = checkView;
        this.checkmateView = checkmateView;
        this.chessboard = chessboard;
        this.emojiIconBtn = emojiIconBtn;
        this.floatEmojiImageView = floatEmojiImageView;
        this.floatEmojiImageView2 = floatEmojiImageView2;
        this.floatMsgText = floatMsgText;
        this.floatMsgText2 = floatMsgText2;
        this.frontImg = frontImg;
        this.hintButton = hintButton;
        this.levelInfo = levelInfo;
        this.mainLayout = mainLayout;
        this.rootLayout = rootLayout;
        this.newButton = newButton;
        this.opponentDpHideShowButton = opponentDpHideShowButton;
        this.opponentDpImageView = opponentDpImageView;
        this.opponentDpParent = opponentDpParent;
        this.player1Timer = player1Timer;
        this.player1View = player1View;
        this.player2Timer = player2Timer;
        this.player2View = player2View;
        this.playerNameLayout1 = playerNameLayout1;
        this.playerNameLayout2 = playerNameLayout2;
        this.playerNameText1 = playerNameText1;
        this.playerNameText2 = playerNameText2;
        this.playerParent1 = playerParent1;
        this.playerParent2 = playerParent2;
        this.profileDp1 = profileDp1;
        this.profileDp1Verified = profileDp1Verified;
        this.profileDp2 = profileDp2;
        this.profileDp2Verified = profileDp2Verified;
        this.progressBarHint = progressBarHint;
        this.rdoButton = rdoButton;
        this.statusText = statusText;
        this.undoButton = undoButton;
        this.userDrawOfferButton = userDrawOfferButton;
        this.userHintOnlineButton = userHintOnlineButton;
    }

    /**
     * Returns the same object as the public rootLayout field.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnlineChessBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is forced to false, so the parent only supplies LayoutParams here; the view is
        // added to the parent below, at most once.
        View root = inflater.inflate(R.layout.online_chess, parent, false);
        if (attachToParent) {
            // This calls addView on parent, so attachToParent set to true requires a non-null
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnlineChessBinding bind(@NonNull View rootView) {
        // id is set before each required lookup so the throw after the block can name the id that
        // failed. The unchecked lookups leave it unchanged because they never lead to the throw.
        int id;
        // A break from any check skips the return and goes to the throw; finishing the block
        // returns a binding with all 36 required children set.
        missingId: {
            id = R.id.backBtn_online_chess;
            // findChildViewById searches below rootView for the id and returns null when it is
            // absent. If the view exists but is not an ImageView, the cast throws
            // ClassCastException instead of the missing-id error.
            ImageView backBtnOnlineChess = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (backBtnOnlineChess == null) {
                break missingId;
            }

            // Optional view: may be null, not checked
            LinearLayout buttons = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.buttons);

            // id is reassigned here after the unchecked buttons lookup, so a failure on
            // chatIndicator reports chatIndicator and not backBtn_online_chess.
            id = R.id.chatIndicator;
            ImageButton chatIndicator = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (chatIndicator == null) {
                break missingId;
            }

            id = R.id.checkView;
            ImageView checkView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (checkView == null) {
                break missingId;
            }

            id = R.id.checkmateView;
            ImageView checkmateView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (checkmateView == null) {
                break missingId;
            }

            id = R.id.chessboard;
            // Because this is a custom view type, a chessboard element of any other class fails at
            // the cast, before the null check runs.
            Chess3dBoardPlay chessboard = (Chess3dBoardPlay) ViewBindings.findChildViewById(rootView, id);
            if (chessboard == null) {
                break missingId;
            }

            id = R.id.emojiIconBtn;
            ImageView emojiIconBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (emojiIconBtn == null) {
                break missingId;
            }

            id = R.id.float_emoji_IMageView;
            ImageView floatEmojiImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (floatEmojiImageView == null) {
                break missingId;
            }

            id = R.id.float_emoji_IMageView2;
            ImageView floatEmojiImageView2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (floatEmojiImageView2 == null) {
                break missingId;
            }

            id = R.id.float_msg_text;
            TextView floatMsgText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (floatMsgText == null) {
                break missingId;
            }

            id = R.id.float_msg_text2;
            TextView floatMsgText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (floatMsgText2 == null) {
                break missingId;
            }

            id = R.id.frontimg;
            ImageView frontImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (frontImg == null) {
                break missingId;
            }

            // Some layout ids differ from their field names (hint to hintButton, newb to
            // newButton, rdo to rdoButton, frontimg to frontImg, main to mainLayout), so search by
            // id when tracing a field back to the layout.
            id = R.id.hint;
            Button hintButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (hintButton == null) {
                break missingId;
            }

            id = R.id.levelInfo;
            TextView levelInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (levelInfo == null) {
                break missingId;
            }

            // The view with the main id is a child LinearLayout and is separate from rootLayout.
            id = R.id.main;
            LinearLayout mainLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            // This cast runs before the remaining lookups. If the root is not a RelativeLayout, it
            // throws ClassCastException here, but only after the fourteen checks above have
            // passed.
            RelativeLayout rootLayout = (RelativeLayout) rootView;

            // Checked lookups resume after the cast using the same pattern.
            id = R.id.newb;
            Button newButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (newButton == null) {
                break missingId;
            }

            id = R.id.opponentdpHideShowButton;
            Button opponentDpHideShowButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (opponentDpHideShowButton == null) {
                break missingId;
            }

            id = R.id.opponentdpImageView;
            ImageView opponentDpImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (opponentDpImageView == null) {
                break missingId;
            }

            // The opponent picture group is three separate required views: the toggle button, the
            // image and its FrameLayout container. Each one has its own check.
            id = R.id.opponentdpParent;
            FrameLayout opponentDpParent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (opponentDpParent == null) {
                break missingId;
            }

            id = R.id.player1Timer;
            TextView player1Timer = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (player1Timer == null) {
                break missingId;
            }

            id = R.id.player1View;
            RelativeLayout player1View = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (player1View == null) {
                break missingId;
            }

            id = R.id.player2Timer;
            TextView player2Timer = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (player2Timer == null) {
                break missingId;
            }

            id = R.id.player2View;
            RelativeLayout player2View = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (player2View == null) {
                break missingId;
            }

            // Optional views: may be null, not checked
            LinearLayout playerNameLayout1 =
                    (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.playerNameLayout1);
            // Both name layouts are fetched before the text views. A missing layout leaves its
            // field null, while the matching playerNameText lookup below is still required.
            LinearLayout playerNameLayout2 =
                    (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.playerNameLayout2);

            // id is set again because the two unchecked lookups above left it at R.id.player2View,
            // the last checked id.
            id = R.id.playerNameText1;
            TextView playerNameText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (playerNameText1 == null) {
                break missingId;
            }

            id = R.id.playerNameText2;
            TextView playerNameText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (playerNameText2 == null) {
                break missingId;
            }

            id = R.id.playerParent1;
            FrameLayout playerParent1 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (playerParent1 == null) {
                break missingId;
            }

            id = R.id.playerParent2;
            FrameLayout playerParent2 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (playerParent2 == null) {
                break missingId;
            }

            id = R.id.profiledp1;
            ImageView profileDp1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (profileDp1 == null) {
                break missingId;
            }

            // Each verified badge is checked separately from its profile image, so a layout that
            // has profiledp1 but not profiledp1Verified still fails.
            id = R.id.profiledp1Verified;
            ImageView profileDp1Verified = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (profileDp1Verified == null) {
                break missingId;
            }

            id = R.id.profiledp2;
            ImageView profileDp2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (profileDp2 == null) {
                break missingId;
            }

            id = R.id.profiledp2Verified;
            ImageView profileDp2Verified = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (profileDp2Verified == null) {
                break missingId;
            }

            id = R.id.progressBarHint;
            ProgressBar progressBarHint = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBarHint == null) {
                break missingId;
            }

            id = R.id.rdo;
            Button rdoButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (rdoButton == null) {
                break missingId;
            }

            id = R.id.status;
            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.undo;
            Button undoButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (undoButton == null) {
                break missingId;
            }

            id = R.id.userDrawOffer;
            Button userDrawOfferButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (userDrawOfferButton == null) {
                break missingId;
            }

            // This is the last required lookup; passing it means every checked id was found.
            id = R.id.userHintOnline;
            Button userHintOnlineButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (userHintOnlineButton == null) {
                break missingId;
            }

            // rootView is cast again for the first argument and rootLayout holds the same
            // reference, so two constructor slots get one object. The optional layouts are passed
            // as possibly null.
            return new OnlineChessBinding((RelativeLayout) rootView, backBtnOnlineChess, buttons,
                    chatIndicator, checkView, checkmateView, chessboard, emojiIconBtn,
                    floatEmojiImageView, floatEmojiImageView2, floatMsgText, floatMsgText2, frontImg,
                    hintButton, levelInfo, mainLayout, rootLayout, newButton,
                    opponentDpHideShowButton, opponentDpImageView, opponentDpParent, player1Timer,
                    player1View, player2Timer, player2View, playerNameLayout1, playerNameLayout2,
                    playerNameText1, playerNameText2, playerParent1, playerParent2, profileDp1,
                    profileDp1Verified, profileDp2, profileDp2Verified, progressBarHint, rdoButton,
                    statusText, undoButton, userDrawOfferButton, userHintOnlineButton);
        }
        // Example: if only player1Timer is missing, the eighteen checks before it pass, id holds
        // R.id.player1Timer, and the message ends with that id's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // bind throws instead of returning a partial binding, so every non-null-annotated field of
        // a returned instance is set.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
