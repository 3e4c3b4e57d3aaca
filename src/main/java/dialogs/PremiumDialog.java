/*
 * Shows a full-screen, non-cancelable subscription dialog with three purchase options. The host
 * Context must implement BillingCallbacks, because onAttach casts it. Through that listener the
 * dialog asks for product details to label the buttons, and it starts a purchase by product id. A
 * purchase sets purchaseMade before dismissing, and onDismiss reports that flag to the dismiss
 * callback. The binding exists only between onCreateView and onDestroyView, so showPrices checks
 * it for null in case the product query answers after the view is gone.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import callbacks.ResultCallback;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ImageLoader;
import app.core.PreferenceStore;
import app.databinding.RemoveAdDialogBinding;
import app.chess.ui.ChessActivity;

import billing.BillingCallbacks;
import billing.BillingManager;

import com.android.billingclient.api.ProductDetails;
import com.dorvolio.king.MyApp;

import java.util.Map;

import model.o.MyUserFireStore;

public class PremiumDialog extends DialogFragment {

    private ResultCallback<Boolean> dismissCallback;
    RemoveAdDialogBinding binding;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0);
        dialog.getWindow().setDimAmount(0.7f);
        // Outside touches and the back key are both ignored, so the dialog closes only through its
        // own buttons or an explicit dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = RemoveAdDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Stretches the window to the screen size reported by the ChessActivity singleton.
                // This needs that instance to exist whenever the dialog starts.
                params.width = ChessActivity.getInstance().getScreenWidth();
                params.height = ChessActivity.getInstance().getScreenHeight();
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.cancelButton.setOnClickListener(this::onCloseButtonClick);
        MyUserFireStore user = PreferenceStore.getInstance().getUserFirestore();
        // The avatar loads only when a stored user with a non-null getP exists; otherwise the
        // layout's default image stays.
        if (user != null && user.getP() != null) {
            ImageLoader.loadAvatar(
                    MyApp.getAppContext(),
                    binding.playerProfileImage,
                    AppHelper.getAvatar(user)
            );
        }
        // The listener is set in onAttach, which runs before this. showPrices is passed as the
        // callback that receives the product map.
        if (listener != null) {
            listener.queryProductDetails(this::showPrices);
        }

        binding.yearlyBtn.setOnClickListener(this::onHalfYearlyButtonClick);
        binding.monthlyBtn.setOnClickListener(this::onMonthlyButtonClick);
        binding.weeklyBtn.setOnClickListener(this::onWeeklyButtonClick);
    }

    private void showPrices(Map<String, ProductDetails> productDetailsMap) {
        if (binding != null && getActivity() != null && getContext() != null) {
            // An empty map leaves the buttons' layout text. A non-empty map missing one id passes
            // null to formatPrice for that button.
            if (productDetailsMap.size() > 0) {
                binding.weeklyBtn.setText(BillingManager.formatPrice(productDetailsMap.get("premium_weekly")));
                binding.monthlyBtn.setText(BillingManager.formatPrice(productDetailsMap.get("premium_monthly")));
                binding.yearlyBtn.setText(BillingManager.formatPrice(productDetailsMap.get("premium_half_yearly")));
            }

        }
    }

    /**
     * Takes no arguments; callers configure the dialog afterwards through setDismissCallback.
     */
    public static PremiumDialog newInstance() {
        return new PremiumDialog();
    }

    private BillingCallbacks listener;

    public boolean purchaseMade;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement BillingCallbacks, so the dialog
        // can only be attached to such hosts.
        listener = (BillingCallbacks) context;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding here is why every later use, such as showPrices, checks it for
        // null.
        binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // purchaseMade is only set to true by purchaseProduct, so closing through the cancel
        // button reports whatever value the public field already holds, false by default.
        if (dismissCallback != null) {
            // Notify the callback that dismiss is called
            dismissCallback.onResult(purchaseMade);
        }
    }

    /**
     * Replaces any earlier callback; only one is notified on dismiss.
     */
    public void setDismissCallback(ResultCallback<Boolean> callback) {
        this.dismissCallback = callback;
    }

    private void dismissDialog(View v) {
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved, at the cost of that dismissal not being recorded in the saved state.
        dismissAllowingStateLoss();
    }

    private void onCloseButtonClick(View v) {
        // The close button runs the circular reveal and passes dismissDialog as its callback.
        BounceAnimator.playCircularReveal(v, this::dismissDialog);
    }

    private void purchaseProduct(String id) {
        // The flag must be set before dismissAllowingStateLoss, because onDismiss reads it to
        // report the result. With no listener the flag is still set and the dialog still closes.
        purchaseMade = true;
        if (listener != null) {
            listener.purchaseProduct(id);
        }
        dismissAllowingStateLoss();
    }

    // premium_half_yearly
    private void purchaseHalfYearly(View anchor) {
        // These product id strings must match the map keys read in showPrices so the labels and
        // purchases refer to the same products.
        purchaseProduct("premium_half_yearly");
    }

    private void onHalfYearlyButtonClick(View v) {
        BounceAnimator.playCircularReveal(v, this::purchaseHalfYearly);
    }

    private void purchaseMonthly(View anchor) {
        purchaseProduct("premium_monthly");
    }

    private void onMonthlyButtonClick(View v) {
        BounceAnimator.playCircularReveal(v, this::purchaseMonthly);
    }

    private void purchaseWeekly(View anchor) {
        purchaseProduct("premium_weekly");
    }

    private void onWeeklyButtonClick(View v) {
        BounceAnimator.playCircularReveal(v, this::purchaseWeekly);
    }

}
