/*
 * Builds the end-of-game dialog. onCreate shows or hides its texts and buttons using flags and
 * strings inherited from BaseDialog, then connects the three buttons to the inherited listener.
 * Each click first goes through BounceAnimator.bounceAndNotify, and the callback passed to it
 * calls onPrimaryClick, onTertiaryClick or onExtraClick. The layout flags are read in onCreate, so
 * they must be set before the dialog is created; hideButtons is read again at click time to pick
 * the replay action.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvolio.king.R;

import app.core.BounceAnimator;

public class GameOverDialog extends BaseDialog {

    /**
     * Forwards the review button's own view to onPrimaryClick; with no listener set, the tap only
     * animates.
     */
    private void notifyReviewAction(View view, View view2) {
        if(listener != null) {
            listener.onPrimaryClick(view);
        }
    }

    /**
     * Reached from the theme button through onThemeClicked.
     */
    private void onNextClicked(View view) {
        if(listener != null) {
            listener.onTertiaryClick(view);
        }
    }

    /**
     * When hideButtons is set, the replay button is the next-level button (onTertiaryClick).
     * onCreate relabels it to nextLevel only in the non-dismissable branch.
     */
    private void onRetryClicked(View view) {
        if(listener != null) {
            if (hideButtons) {
                listener.onTertiaryClick(view);
            } else {
                listener.onExtraClick(view);
            }
        }
    }

    private void onThemeClicked(View view) {
        BounceAnimator.bounceAndNotify(view,this::onNextClicked);
    }

    private void onRePlayClicked(View view) {
        BounceAnimator.bounceAndNotify(view,this::onRetryClicked);
    }

    private void onReviewClicked(View view) {
        BounceAnimator.bounceAndNotify(view,v -> notifyReviewAction(view,v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.windialog);
        TextView playerName = (TextView) findViewById(R.id.playerName);
        playerName.setText(headline);
        TextView coinValue = (TextView) findViewById(R.id.coinValue);
        coinValue.setText(subtitle);
        LinearLayout themeButton = (LinearLayout) findViewById(R.id.themeButton);
        LinearLayout rePlayButton = (LinearLayout) findViewById(R.id.rePlay);
        LinearLayout reviewButton = (LinearLayout) findViewById(R.id.reviewButton);
        TextView winningReasone = (TextView) findViewById(R.id.winningReasone);

        TextView msgForOffline = (TextView) findViewById(R.id.msgForOffline);

        ImageView adIcon = (ImageView) findViewById(R.id.videoAdIcon);

        // The two branches are exclusive, but the autoDismiss block below runs afterwards and
        // overrides them, for example hiding the replay button that this branch made visible.
        if(dismissable) {
            reviewButton.setVisibility(View.VISIBLE);
            rePlayButton.setVisibility(View.VISIBLE);

            adIcon.setVisibility(View.VISIBLE);

            winningReasone.setVisibility(View.VISIBLE);
            winningReasone.setText(message);


        }else{
            findViewById(R.id.coinAndValue).setVisibility(View.GONE);
            playerName.setVisibility(View.GONE);
            msgForOffline.setVisibility(View.VISIBLE);
            msgForOffline.setText(positiveText);
            if(hideButtons) {
                // Assumes the replay button's first child is a TextView; a layout with another
                // first child would throw ClassCastException here.
                TextView buttonText = (TextView) rePlayButton.getChildAt(0);
                buttonText.setText(R.string.nextLevel);
            }

        }

        // Coming after the dismissable branch, its GONE and text settings win over whatever that
        // branch set; the back button is relabelled with the ok string.
        if(autoDismiss) {
            rePlayButton.setVisibility(View.GONE);
            findViewById(R.id.coinAndValue).setVisibility(View.GONE);
            playerName.setVisibility(View.GONE);
            winningReasone.setVisibility(View.VISIBLE);
            winningReasone.setText(message);
            TextView backBtn = (TextView) findViewById(R.id.backBtn);
            backBtn.setText(R.string.ok);
        }

        bindDismissButton();


        themeButton.setOnClickListener(this::onThemeClicked);

        rePlayButton.setOnClickListener(this::onRePlayClicked);

        reviewButton.setOnClickListener(this::onReviewClicked);

        // INVISIBLE rather than GONE keeps the review button's space, so the other buttons do not
        // shift; an invisible view receives no taps even though its listener is attached.
        if(hideTitle){
            reviewButton.setVisibility(View.INVISIBLE);
        }


    }

    public GameOverDialog(@NonNull Context context) {
        super(context);
    }
}
