/*
 * Attaches click feedback to views: a bounce loaded from R.anim.bounce or a circular reveal, each
 * followed by a ClickCallback. Every entry point shares the static lastClickTime, so an accepted
 * click of either kind blocks all others for 500 ms, and a dropped click's callback never runs.
 * The bounce calls back only after its animation ends, while the reveal plays the click sound
 * before it starts.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorvolio.king.R;

public class BounceAnimator {

    /**
     * Time in ms of the last accepted click; it starts at zero, so the first click always passes.
     */
    private static long lastClickTime;

    private static void playBounceAnimation(View view, final Dialog dialog, final ClickCallback callback, boolean useSound) {
        // Ignores clicks that come within 500 ms of the previous one
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        Context context = view.getContext();
        final Animation bounceAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        bounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting to the current looper defers the callback until the animation's end
                // handling has returned, so the callback runs outside the listener.
                Handler handler = new Handler(Looper.myLooper());
                handler.post(() -> {
                    if (callback != null) {
                        callback.onClicked(view);
                    }
                });
            }
        });
        view.startAnimation(bounceAnim);
        // The sound starts together with the animation, not after it; passing false to bounce
        // plays it silently.
        if (useSound) {
            SoundPlayer.getInstance().playClick();
        }
    }

    public static void playCircularReveal(View v, final ClickCallback callback) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;
        // The reveal grows from the center to the half-diagonal: a 200 by 100 view gives cx 100,
        // cy 50 and a radius of about 111.8 px, which reaches the corners.
        float finalRadius = (float) Math.hypot((double) cx, (double) cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0f, finalRadius);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onClicked(v);
                }
            }
        });
        SoundPlayer.getInstance().playClick();
        anim.start();
    }

    public static void setRevealOnClick(View view, ClickCallback callback) {
        if (view != null) {
            // Replaces any click listener already set on the view.
            view.setOnClickListener((view1) -> {
                revealOnClick(callback, view1);
            });
        } else {
            Log.i("StylableClickView", "onClickCircularAnim=>view is null");
        }
    }

    public static void setBounceOnClick(View view, ClickCallback callback) {
        if (view != null) {
            view.setOnClickListener((view1) -> {
                bounceOnClick(callback, view1);
            });
        } else {
            Log.i(BounceAnimator.class.getName(), "StylableClickView.onClick=>view is null");
        }
    }

    private static void revealOnClick(ClickCallback callback, View view) {
        playCircularReveal(view, callback);
    }

    private static void bounceOnClick(ClickCallback callback, View view) {
        playBounceAnimation(view, (Dialog) null, callback, true);
    }

    public static void bounce(View view, boolean useSound, ClickCallback callback) {
        playBounceAnimation(view, (Dialog) null, callback, useSound);
    }

    /**
     * Same behaviour as bounceOnClick, but called directly instead of from a listener.
     */
    public static void bounceAndNotify(View view, ClickCallback callback) {
        playBounceAnimation(view, (Dialog) null, callback, true);
    }

    public interface ClickCallback {
        void onClicked(View view);
    }
}
