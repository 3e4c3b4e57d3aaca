/*
 * Shows a draw-result dialog on top of BaseDialog. The text given to setDrawMessage is passed to
 * setNegativeText, and onCreate puts negativeText into the playerName view. onCreate reads
 * negativeText only once, so later changes do not reach the screen. The theme, replay and review
 * buttons each pass their click to BounceAnimator.bounceAndNotify along with a notify method. That
 * method forwards the view to the inherited listener when one is set.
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

public class DrawDialog extends BaseDialog {

    public DrawDialog(@NonNull Context context) {
        super(context);
    }

    public void setDrawMessage(String drawMessage) {
        setNegativeText(drawMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawdialog);
        ((TextView) findViewById(R.id.playerName)).setText(negativeText);


        LinearLayout themeButton = (LinearLayout) findViewById(R.id.themeButton);
        LinearLayout rePlay = (LinearLayout) findViewById(R.id.rePlay);
        LinearLayout reviewButton = (LinearLayout) findViewById(R.id.reviewButton);
        ImageView videoAdIcon = (ImageView) findViewById(R.id.videoAdIcon);
        // The review, replay and video-ad views are set VISIBLE only when dismissable is true;
        // otherwise they keep the visibility the layout gives them.
        if (dismissable) {
            reviewButton.setVisibility(View.VISIBLE);
            rePlay.setVisibility(View.VISIBLE);
            videoAdIcon.setVisibility(View.VISIBLE);
        }

        bindDismissButton();
        themeButton.setOnClickListener(this::onThemeButtonClick);
        rePlay.setOnClickListener(this::onRePlayButtonClick);
        reviewButton.setOnClickListener(this::onReviewButtonClick);
        // This runs after the dismissable block, so hideTitle overrides the VISIBLE set there.
        // INVISIBLE keeps the button's space in the layout, and its click listener stays bound.
        if (hideTitle) {
            reviewButton.setVisibility(View.INVISIBLE);
        }
    }

    private void onThemeButtonClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::notifyThemeSelected);
    }

    /**
     * Theme clicks go to the listener's tertiary callback. With no listener, nothing happens
     * beyond the bounceAndNotify call.
     */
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
     * The view handed back by the animator is ignored; the listener gets the review button
     * captured by the lambda in onReviewButtonClick.
     */
    private void notifyReviewRequested(View anchor, View out) {
        if (listener != null) {
            listener.onPrimaryClick(anchor);
        }
    }
}
