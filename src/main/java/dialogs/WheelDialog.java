/*
 * Runs a daily prize wheel in a dimmed, non-cancelable dialog. The last spin's day of month is
 * kept in PreferenceStore: when it differs from today Play spins at once, and when it matches Play
 * first shows a rewarded video, after which a shown ad enables one spin. A spin stores today's
 * day, turns the wheel for four seconds while the pointer rocks, then dismisses the dialog and
 * awards gems or coins for where the wheel stopped.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import androidx.fragment.app.Fragment;

import app.chess.ui.ChessActivity;

import app.databinding.WheelDialogBinding;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.PreferenceStore;
import app.core.SoundPlayer;

import com.dorvolio.king.R;

import java.util.Calendar;
import java.util.Objects;

import multiplayer.HomeFragment;

import utils.RandomUtil;

public class WheelDialog extends Dialog {
    public WheelDialog(Context context) {
        super(context);
    }
    /**
     * Taken from ChessActivity in onCreate; it holds the day of month of the last spin.
     */
    private PreferenceStore prefs;
    /**
     * Set to null when the window detaches, so the ad callbacks check it before touching views.
     */
    WheelDialogBinding binding;
    /**
     * True when a spin may run without an ad, either because today differs from the stored spin
     * day or because an ad was just shown; false means Play must show a rewarded video first.
     */
    boolean adPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup comes before super.onCreate: a transparent background behind the layout,
        // with the screen behind dimmed at 0.8.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0.8f);
        super.onCreate(savedInstanceState);
        binding = WheelDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        prefs = ChessActivity.getInstance().getUserPrefs();
        binding.cancelButton.setOnClickListener(this::onCloseBtnClicked);
        binding.playButton.setOnClickListener(this::onPlayClicked);
        // Example: stored day 14 and today 15 make adPending true, so Play spins for free; stored
        // 15 on day 15 makes it false and switches the button to the video prompt.
        adPending = !Objects.equals(prefs.getFreeWheelSpinDate(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        if(!adPending) {
            binding.videoAdIcon.setVisibility(View.VISIBLE);
            binding.playButton.setText(R.string.watch_video_ads);
        } else {
            binding.videoAdIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        binding = null;
    }

    private void onCloseBtnClicked(View v) {
        BounceAnimator.playCircularReveal(v, this::onDismissClicked);
    }

    private void onDismissClicked(View v) {
        dismiss();
    }

    /**
     * Animates the button with onPlayInner as its follow-up; when an ad is due the video icon gets
     * the same reveal. Exceptions are logged instead of thrown.
     */
    private void onPlayClicked(View v) {
        try {
            BounceAnimator.playCircularReveal(v, this::onPlayInner);
            if(!adPending)
                BounceAnimator.playCircularReveal(binding.videoAdIcon, null);
        } catch (Exception e) {
            String error = "WheelDialog.btnPlay: " + e.getMessage();
            ErrorReporter.getInstance().logError("WheelDialog", error);
        }
    }

    private void onPlayInner(View v) {
        onPlayButtonClick();
    }

    /**
     * adPending is set before the binding check, so a spin is granted even if the views are gone;
     * with views present the ad icon gives way to a plain Play button.
     */
    private void enablePlay() {
        adPending = true;
        if (binding == null)
            return;
        binding.videoAdIcon.setVisibility(View.GONE);
        binding.playButton.setVisibility(View.VISIBLE);
        binding.playButton.setText(R.string.play);
    }

    /**
     * Only a true result on a live dialog schedules enablePlay, 100 ms later on the main handler.
     */
    private void onAdShown(Boolean adShown) {
        Log.d("WheelDialog", "onPlayButtonClick: adShown:" + adShown);
        if(Boolean.TRUE.equals(adShown) && binding != null){
            ChessActivity.getInstance().getMainHandler().postDelayed(this::enablePlay, 100);
        }
    }

    /**
     * With a spin available, hides Play, stores today's day and spins; otherwise shows a rewarded
     * video first.
     */
    private void onPlayButtonClick() {
        try {
            if(adPending) {
                if (binding != null)
                    binding.playButton.setVisibility(View.INVISIBLE);
                prefs.setFreeWheelSpinDate(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                spinWheel();
            } else
                AppHelper.showRewardedVideo(this::onAdShown);
        } catch (Exception e) {
            String error = "onPlayButtonClick:" + e.getMessage();
            ErrorReporter.getInstance().logError("WheelDialog", error);
        }
    }

    // Awards the prize for the wheel's stop angle and returns its amount
    private int calculatePrize(int degree) {
        // Six 60-degree sectors alternate gems (type 1, via addGems) and coins (type 2, via
        // addCoins): 0-59 gives 1 gem, 60-119 gives 2000 coins, 120-179 gives 2 gems, 180-239
        // gives 1000 coins, 240-299 gives 4 gems and 300-359 gives 500 coins.
        Log.d("WheelDialog", "getPrize: degree:" + degree);
        int prizeAmount;
        int typeOfPrize;
        if (degree < 60) {
            prizeAmount = 1;
            typeOfPrize = 1;
        } else if (degree < 120) {
            prizeAmount = 2000;
            typeOfPrize = 2;
        } else if (degree < 180) {
            prizeAmount = 2;
            typeOfPrize = 1;
        } else if (degree < 240) {
            prizeAmount = 1000;
            typeOfPrize = 2;
        } else if (degree < 300) {
            prizeAmount = 4;
            typeOfPrize = 1;
        } else {
            prizeAmount = 500;
            typeOfPrize = 2;
        }
        try{
            if(typeOfPrize==2)
                ChessActivity.getInstance().addCoins(prizeAmount);
            else
                ChessActivity.getInstance().addGems(prizeAmount);
            // The reward dialog appears only when the current fragment is a HomeFragment; the
            // currency is added either way.
            Fragment currentFragment = ChessActivity.getInstance().getCurrentFragment();
            if(currentFragment instanceof HomeFragment)
                ((HomeFragment) currentFragment).showRewardDialog(prizeAmount,typeOfPrize, null);
        }catch (Exception e){
            String error = "WheelDialog.getPrize: " + e.getMessage();
            ErrorReporter.getInstance().logError("WheelDialog", error);
        }
        return prizeAmount;
    }

    private void showPrize(int degree) {
        // Reduces the total rotation to one turn; for example 850 becomes 130, which falls in the
        // 2-gem sector.
        int prizeAmount = calculatePrize(degree % 360);
        Log.d("WheelDialog", "showPrize: " + prizeAmount);
    }

    private void spinWheel() {
        // Two full turns plus RandomUtil.nextInt(360), so only the part beyond the two turns
        // decides the prize.
        int degree = 720 + RandomUtil.nextInt(360);
        RotateAnimation rotateAnimation = new RotateAnimation(0, degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(4000);
        // Keeps the wheel at its final angle, the same angle later used to pick the prize.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());

        // When the spin ends, close the dialog and award the prize
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Waits 900 ms on the main handler before closing the dialog and awarding.
                ChessActivity.getInstance().getMainHandler().postDelayed(() -> handleResult(degree), 900);
            }

            private void handleResult(int degree2) {
                // Dismisses first, then awards the prize from the same degree the wheel was
                // rotated by.
                dismiss();
                showPrize(degree2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Start the animation on the wheel image
        binding.wheelImage.startAnimation(rotateAnimation);
        // A repeat count of 15 means 16 runs of 200 ms in reverse mode, so the pointer rocks for
        // about 3.2 seconds while the wheel turns for 4.
        int repeatPointerCount = 15;
        // The pivot at 0.35 of the height makes the pointer rock about a point above its centre.
        RotateAnimation rotateAnimation2 = new RotateAnimation(0, -30,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.35f);
        rotateAnimation2.setDuration(200);
        rotateAnimation2.setRepeatMode(Animation.REVERSE);
        rotateAnimation2.setRepeatCount(repeatPointerCount);
        binding.wheelPointerImage.startAnimation(rotateAnimation2);
        SoundPlayer.getInstance().playWheel();
    }
}
