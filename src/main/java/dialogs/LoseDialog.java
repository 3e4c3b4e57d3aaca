/*
 * Shows a lose-result dialog on top of BaseDialog, filling its text views from the inherited
 * headline, subtitle, message and positiveText. The Bundle constructor reads two flags; the
 * single-argument constructor leaves both false. onCreate picks one of two content states based on
 * dismissable. It then applies hideCancelButton, autoDismiss, hideTitle and puzzleButtonVisible in
 * that order, so later flags can override earlier visibility changes. Each of the four buttons
 * passes its click through bounceAndNotify to a notify method. That method forwards the view to
 * the listener's primary, secondary, tertiary or extra callback when a listener is set.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.BounceAnimator;

import com.dorvolio.king.R;

public class LoseDialog extends BaseDialog {

    public LoseDialog(@NonNull Context context, Bundle bundle) {

        super(context);
        // Missing keys yield false, so a bundle without them behaves like the single-argument
        // constructor. A null bundle throws here.
        puzzleButtonVisible=bundle.getBoolean("puzzleButtonVisiblity",false);
        hideCancelButton=bundle.getBoolean("hidecancelbutton",false);

    }

    /**
     * These fields have no initialisers, so the values the constructor writes after super are not
     * overwritten.
     */
    boolean  puzzleButtonVisible ;

     boolean hideCancelButton;

    public LoseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.losedialog);
        TextView playerName = ((TextView) findViewById(R.id.playerName));
        playerName.setText(headline);
        TextView coinValue = ((TextView) findViewById(R.id.coinValue));
        coinValue.setText(subtitle);

        LinearLayout themeButton = (LinearLayout) findViewById(R.id.themeButton);
        LinearLayout rePlay = (LinearLayout) findViewById(R.id.rePlay);
        LinearLayout reviewButton = (LinearLayout) findViewById(R.id.reviewButton);
        LinearLayout puzzleButton = (LinearLayout) findViewById(R.id.puzzleSolutionButton);
        ImageView videoAdIcon = (ImageView) findViewById(R.id.videoAdIcon);
        // When dismissable, the result message appears in winningReasone. Otherwise the name and
        // the coin row are hidden, and positiveText goes into msgForOffline instead.
        if (dismissable) {
            reviewButton.setVisibility(View.VISIBLE);
            rePlay.setVisibility(View.VISIBLE);
            videoAdIcon.setVisibility(View.VISIBLE);
            TextView winningReasone = (TextView) findViewById(R.id.winningReasone);
            winningReasone.setVisibility(View.VISIBLE);
            winningReasone.setText(message);
        } else {
            playerName.setVisibility(View.GONE);
            findViewById(R.id.coinAndValue).setVisibility(View.GONE);
            TextView msgForOffline = ((TextView) findViewById(R.id.msgForOffline));
            msgForOffline.setVisibility(View.VISIBLE);
            msgForOffline.setText(positiveText);

        }
        // With hideCancelButton set, the dismiss button is made INVISIBLE and bindDismissButton is
        // never called for this dialog.
        if (hideCancelButton) {
            findViewById(R.id.dismissBtn).setVisibility(View.INVISIBLE);
        }
        else {
            bindDismissButton();
        }
        themeButton.setOnClickListener(this::onThemeButtonClick);
        rePlay.setOnClickListener(this::onRePlayButtonClick);
        reviewButton.setOnClickListener(this::onReviewButtonClick);
        puzzleButton.setOnClickListener(this::onPuzzleButtonClick);
        // autoDismiss shows coinAndValue again even if the non-dismissable branch hid it, and
        // relabels backBtn with the ok string.
        if (autoDismiss) {
            findViewById(R.id.coinAndValue).setVisibility(View.VISIBLE);
            TextView backBtn = ((TextView) findViewById(R.id.backBtn));
            backBtn.setText(R.string.ok);
        }
        if (hideTitle) {
            reviewButton.setVisibility(View.INVISIBLE);
        }
        // This only switches the puzzle button on; when the flag is false, the button keeps the
        // layout's visibility.
        if(puzzleButtonVisible){
            puzzleButton.setVisibility(View.VISIBLE);
        }
    }

    private void onThemeButtonClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::notifyThemeSelected);
    }

    private void notifyThemeSelected(View v) {
        if (listener != null) {
            listener.onTertiaryClick(v);
        }
    }

    private void onRePlayButtonClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::notifyReplayRequested);
    }

    private void notifyReplayRequested(View v) {
        if (listener != null) {
            listener.onExtraClick(v);
        }
    }

    private void onReviewButtonClick(View v) {
        BounceAnimator.bounceAndNotify(v, out -> notifyReviewRequested(v, out));
    }

    /**
     * The animator's out view is unused; the listener gets the original review button.
     */
    private void notifyReviewRequested(View anchor, View out) {
        if (listener != null) {
            listener.onPrimaryClick(anchor);
        }
    }

    private void onPuzzleButtonClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::notifyPuzzleRequested);
    }

    /**
     * Puzzle-solution clicks map to the listener's secondary callback.
     */
    private void notifyPuzzleRequested(View anchor) {
        if (listener != null) {
            listener.onSecondaryClick(anchor);
        }
    }
}
