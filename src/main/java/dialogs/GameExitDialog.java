/*
 * Exit-confirmation dialog: onCreate sizes its root to 90% of the display width and 70% of its
 * height, fills the ad slot, and wires a sound toggle plus yes and no buttons. Every tap first
 * plays BounceAnimator's circular reveal. Yes and no then dismiss and report to the
 * ConfirmCallback through onConfirm or onCancel. The sound button flips the flag in
 * PreferenceStore and shows the icon for the new state.
 */
package dialogs;

import ads.AdHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.chess.ui.ConfirmCallback;

import app.core.BounceAnimator;
import app.core.PreferenceStore;

import com.dorvolio.king.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GameExitDialog extends Dialog{
    private  ConfirmCallback listener;

    private Activity activity;
    /**
     * Reads the stored flag and writes its opposite, setting the icon to match, so sound on
     * becomes sound_off and off becomes sound_on. Failures are logged and sent to Crashlytics
     * rather than thrown.
     */
    private static void toggleSound(ImageView soundButton, View view) {
        try {
            if (PreferenceStore.getInstance().isSoundOn()) {
                soundButton.setImageResource(R.drawable.sound_off);
                PreferenceStore.getInstance().setSoundOn(false);
            } else {
                soundButton.setImageResource(R.drawable.sound_on);
                PreferenceStore.getInstance().setSoundOn(true);

            }
        } catch (Exception e) {
            Log.d("GameExitDialog", "GameExitDialog: onSOunBtn exception:" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog already closed; a null
     * listener just closes it.
     */
    private void exitGame(View view){
        dismiss();
        if (listener!=null)listener.onConfirm();
    }
    private void stayInGame(View view){
        dismiss();
        if (listener!=null)listener.onCancel();
    }
    /**
     * Only this constructor sets activity, which onCreate needs for the display metrics.
     */
    public GameExitDialog(Activity activity) {
        this(activity,R.style.dialogThemeNew);
        this.activity = activity;
    }

    public GameExitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_exit_dialog);

        final int orientation = getContext().getResources().getConfiguration().orientation;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For a 1080 by 2340 pixel display this gives 972 by 1638; the int cast drops any
        // fraction.
        int dialogWidth = (int)(displaymetrics.widthPixels * 0.9f);
        int dialogHeight = (int)(displaymetrics.heightPixels * 0.7f);
        LinearLayout constraintLayout = findViewById(R.id.main_gameexit);
        // The cast assumes the root's parent in game_exit_dialog is a RelativeLayout; any other
        // parent type throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)constraintLayout.getLayoutParams();
        params.width = dialogWidth;
        params.height = dialogHeight;
        constraintLayout.setLayoutParams(params);
        // Ad failures are caught here so the sound and exit buttons below still get wired.
        try {
            FrameLayout nativeAdPlaceHolder = findViewById(R.id.nativeAdFrameLayout);
            // Landscape uses the template view; portrait and any other orientation load a native
            // ad into the frame.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                AdHelper.showTemplateAd(getContext(),findViewById(R.id.my_template));
            }else {
                AdHelper.showNativeAd(activity,nativeAdPlaceHolder);
            }

        }catch(Exception e){
            Log.d("GameExitDialog", "GameExitDialog: Exception:"+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        ImageView soundBtn = findViewById(R.id.sound_gameexitdialog);
        // Shows the stored state when the dialog opens; toggleSound keeps the icon in step
        // afterward.
        if(PreferenceStore.getInstance().isSoundOn()){
            soundBtn.setImageResource(R.drawable.sound_on);
        }else {
            soundBtn.setImageResource(R.drawable.sound_off);
        }
        soundBtn.setOnClickListener(view -> onSoundClick(soundBtn,view));

        Button yes = findViewById(R.id.exitYes);
        yes.setOnClickListener(this::onYesClick);
        Button no = findViewById(R.id.exitNo);
        no.setOnClickListener(this::onNoClick);
    }

    private static void onSoundClick(ImageView sound,View v) {
        BounceAnimator.playCircularReveal(v, view -> toggleSound(sound,view));
    }

    private void onYesClick(View view){
        BounceAnimator.playCircularReveal(view, this::exitGame);
    }
    private void onNoClick(View view){
        BounceAnimator.playCircularReveal(view, this::stayInGame);
    }

    public GameExitDialog setListener(ConfirmCallback listener) {
        this.listener = listener;
        return this;
    }
}
