/*
 * Shows the wait for an opponent as a full-screen centred text over an optional background bitmap.
 * The host can start a per-second countdown, then either show the opponent's name or remove the
 * screen. Every path that ends the wait cancels the running timer first, so a stale tick never
 * rewrites the text.
 */
package multiplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvolio.king.R;

import model.o.OPD;

/**
 * The "searching / opponent found" screen shown while a match request waits for an opponent.
 */
public class GameResultView extends Fragment {

    private FrameLayout root;
    private TextView statusText;
    /**
     * Kept so that a bitmap set before the view exists is applied in onCreateView.
     */
    private Bitmap background;
    private CountDownTimer countDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new FrameLayout(inflater.getContext());
        statusText = new TextView(inflater.getContext());
        statusText.setGravity(Gravity.CENTER);
        statusText.setText(R.string.searching_opponent);
        root.addView(statusText, new FrameLayout.LayoutParams(-1, -1));
        if (background != null) {
            setBackgroundBitmap(background);
        }
        return root;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        // Before onCreateView, root is null and the bitmap is only stored.
        if (root != null && bitmap != null) {
            root.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /** Counts the wait down on screen. */
    public void startCountdown(long millis) {
        // Cancels any earlier timer first, so two timers never write to the same text.
        cancelCountdown();
        countDown = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                if (statusText != null && isAdded()) {
                    // Shows whole seconds left, rounded down: 29500 ms left shows "29".
                    statusText.setText(getString(R.string.searching_opponent) + " " + left / 1000);
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    public void showOpponent(OPD opd) {
        cancelCountdown();
        if (statusText != null && isAdded() && opd != null) {
            // The name comes from n2 when pk is "w" and from n1 otherwise.
            String name = "w".equals(opd.getPk()) ? opd.getN2() : opd.getN1();
            statusText.setText(getString(R.string.opponent_found, name));
        }
    }

    public void stopSearching() {
        cancelCountdown();
        // A commit after the fragment manager has saved its state throws IllegalStateException, so
        // in that case the screen is left in place.
        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    private void cancelCountdown() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops ticks from reaching a text view that no longer belongs to a live view.
        cancelCountdown();
        super.onDestroyView();
    }
}
