/*
 * Shows a message with a dismiss button and an optional button that offers video ads for the coins
 * still missing. The setters only store values, and onCreate reads message, showAdButton and
 * requiredCoins, so call them before the dialog is first shown. The missing amount is
 * requiredCoins minus the tg value of the UserStatsFirestore held by PreferenceStore.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dorvolio.king.R;

import app.databinding.InfoDialogBinding;

import model.l.UserStatsFirestore;

import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.PreferenceStore;

public class InfoDialog extends Dialog {
    InfoDialogBinding binding;
    private boolean showAdButton;
    private String message;

    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    private void dismissDialog(View view) {
        dismiss();
    }

    private void onCancelButtonClicked(View view) {
        BounceAnimator.bounceAndNotify(view, this::dismissDialog);
    }

    /**
     * The dialog closes only when a listener exists; without one, tapping the ad button leaves it
     * open.
     */
    private void onAdConfirmed(View view) {
        if (listener != null) {
            listener.onConfirm();
            dismiss();
        }
    }

    private void onAdButtonClicked(View view) {
        BounceAnimator.bounceAndNotify(view, this::onAdConfirmed);
    }

    /**
     * Stays 0 when setRequiredCoins is never called.
     */
    private int requiredCoins;
    private void updateAdButtonText(){

        // Example: requiredCoins 25 and getTg() 18 give a missing amount of 7, so (7 + 1) / 2 = 4
        // ads and the gems text shows 7; with 8 missing, (8 + 1) / 2 is also 4, since integer
        // division truncates.
        try {
            UserStatsFirestore stats = PreferenceStore.getInstance().getUserStatsFirestore();
            // Number of video ads is half the missing amount, rounded up
            String adText = getContext().getString(R.string.watchNvideoAds, (((int)(requiredCoins-stats.getTg())) + 1)/2);
            String gemsText = getContext().getString(R.string.toGetN, (int)(requiredCoins-stats.getTg()));
            binding.watchvideoAdText.setText(adText);
            binding.gemsText.setText(gemsText);
        }catch (Exception e){
            String tag = "InfoDialog.setTextToAdButton:"+e.getMessage();
            ErrorReporter.getInstance().logError("InfoDialog",tag);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.dialogTheme;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        binding = InfoDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        // Unlike the ad path, a back press or an outside tap closes the dialog without calling the
        // listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        binding.message.setText(message);
        binding.dismissBtn.setOnClickListener(this::onCancelButtonClicked);
        // The click listener is attached even when the button is GONE, but a GONE view cannot be
        // tapped.
        binding.videoAdsButtonToGetGems.setVisibility(showAdButton ? View.VISIBLE : View.GONE);
        binding.videoAdsButtonToGetGems.setOnClickListener(this::onAdButtonClicked);
        updateAdButtonText();
    }

    public InfoDialog(@NonNull Context context) {
        super(context);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequiredCoins(int requiredCoins) {
        this.requiredCoins = requiredCoins;
    }

    public void setShowAdButton(boolean showAdButton) {
        this.showAdButton = showAdButton;
    }
}
