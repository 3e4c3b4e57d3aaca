/*
 * Shows a tournament win or loss screen built from string arguments: player name, avatar, message
 * and coin amount, with winner or loser artwork. isWinner goes through Boolean.parseBoolean, so
 * anything but "true" in any letter case, a missing value included, selects the loss layout with a
 * "-" prefix and a hidden collect button. Collect starts ChessActivity's coin animation from the
 * button toward the top right and closes the dialog; only the dismiss button reports to
 * DismissListener. A background view spins without end from onViewCreated until onStop clears it.
 */
package dialogs;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.chess.ui.ChessActivity;

import app.core.BounceAnimator;
import app.core.ImageLoader;

import app.databinding.TournamentWinnerDialogBinding;

import com.dorvolio.king.R;

import java.util.ArrayList;
import java.util.List;

public class TournamentWinnerDialog extends DialogFragment {

    TournamentWinnerDialogBinding binding;
    private DismissListener listener;

    public TournamentWinnerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    /**
     * Only this path calls onClosed; collect and the cancel image dismiss without notifying the
     * listener.
     */
    private void onDismissClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * The animation runs first, while binding still holds the collect button whose position it
     * reads.
     */
    private void onCollectClicked(View v) {
        animateCoinsToBalance();
        dismiss();
    }

    /**
     * Coins travel from the collect button's screen position to a point 100 px left of the right
     * edge and 80 px down, e.g. (980, 80) on a 1080 px wide screen. The one-element list and the
     * count 2 go to showCoinAnimations as they are; nothing runs without a ChessActivity instance.
     */
    private void animateCoinsToBalance() {
        if (binding != null) {
            int[] from = new int[2];
            binding.collectCoinButton.getLocationOnScreen(from);

            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int[] toLocation = new int[]{widthPixels - 100, 80};

            List<Object> permissions = new ArrayList<>();
            permissions.add(1);
            if (ChessActivity.getInstance() != null)
                ChessActivity.getInstance().showCoinAnimations(permissions, from, toLocation, 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TournamentWinnerDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window w = getDialog().getWindow();
            // Fills the whole screen in both directions and dims what lies behind.
            WindowManager.LayoutParams layoutParams = w.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            w.setAttributes(layoutParams);
        }
    }

    /**
     * Stops the endless rotation started in onViewCreated before the fragment stops.
     */
    @Override
    public void onStop() {
        if (binding != null) {
            binding.rotatingBackground.clearAnimation();
        }
        super.onStop();
    }

    public void onViewCreated(View savedInstanceState, Bundle bundle) {
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        super.onViewCreated(savedInstanceState, bundle);
        ImageLoader.loadResourceImage(getContext(), binding.playerIcon, R.mipmap.icon);

        binding.dismissButton.setOnClickListener(this::onDismissButtonClicked);
        // In dark theme the container background is the tournament image turned a quarter turn.
        if (ChessActivity.isDarkTheme) {
            // Rotated background (tournament_dialog_bg)
            Matrix matrix = new Matrix();
            matrix.postRotate(90f);
            Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tournament_dialog_bg);
            Bitmap rotated = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
            binding.mainContainer.setBackground(new BitmapDrawable(getResources(), rotated));
            if (!bgBitmap.isRecycled()) bgBitmap.recycle();
        }
        // Animate rotation (continuous 360° rotation)
        ImageLoader.rotateView(binding.rotatingBackground, 0f, 360f, 0.5f, 0.5f, 5000, ValueAnimator.INFINITE);

        // Winner artwork is the default; the loss branch below swaps both images.
        binding.playerInfoBackground.setImageResource(R.mipmap.tournament_winner_screen);
        binding.playerIconCircle.setImageResource(R.mipmap.tournament_winner_profile_circle);

        Bundle args = getArguments();
        if (args != null && binding != null) {
            // Every value arrives as a string; only the coin text's prefix and the artwork depend
            // on isWin.
            String _win = args.getString("isWinner");
            boolean isWin = Boolean.parseBoolean(_win);
            String playerName = args.getString("playerName");
            String playerProfileUri = args.getString("playerProfileUri");
            String coins = args.getString("winloosecoin");
            String msg = args.getString("message");
            binding.playerNameText.setText(playerName);
            ImageLoader.loadAvatar(getContext(), binding.playerIcon, playerProfileUri);
            binding.tournamentMessageText.setText(msg);
            if (isWin) {
                binding.playerInfoBackground.setImageResource(R.mipmap.tournament_winner_screen);
                binding.playerIconCircle.setImageResource(R.mipmap.tournament_winner_profile_circle);
                String winCoinText = "+" + coins;
                binding.coinsCountText.setText(winCoinText);
            } else {
                binding.playerIconCircle.setImageResource(R.mipmap.tournament_looseer_profile_circle);
                binding.playerInfoBackground.setImageResource(R.mipmap.tournament_loose_screen);

                String winCoinText = "-" + coins;
                binding.coinsCountText.setText(winCoinText);
                binding.collectCoinButton.setVisibility(View.INVISIBLE);
            }
        }
        binding.collectCoinButton.setOnClickListener(this::onCollectButtonClicked);
        binding.cancelImageView.setOnClickListener(this::onOkButtonClicked);
    }

    private void onDismissButtonClicked(View view) {
        BounceAnimator.playCircularReveal(view, this::onDismissClicked);
    }

    private void onCollectButtonClicked(View view) {
        BounceAnimator.playCircularReveal(view, this::onCollectClicked);
    }

    private void dismissDialog(View v) {
        dismiss();
    }

    private void onOkButtonClicked(View view) {
        BounceAnimator.playCircularReveal(view, this::dismissDialog);
    }

    /**
     * Only onDismissClicked reads this listener.
     */
    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public interface DismissListener {
        void onClosed();
    }
}
