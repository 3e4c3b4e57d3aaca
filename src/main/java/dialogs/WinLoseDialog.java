/*
 * Shows a tournament win or lose result from a Bundle and offers a confirm button and a dismiss
 * button. The extras are read in onShow, not onCreate, so setExtras must be called before show;
 * with null extras the layout's own images and texts remain. Only the confirm button runs the
 * ActionCallback, after dismissing.
 */
package dialogs;

import callbacks.ActionCallback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.dorvolio.king.R;

import app.databinding.TournamentWinLooseBinding;

import app.core.BounceAnimator;

public class WinLoseDialog extends Dialog implements DialogInterface.OnShowListener{

    TournamentWinLooseBinding binding;
    private ActionCallback callback;

    private Bundle extras;

    /**
     * Dismisses before calling back, so the callback runs with the dialog closed.
     */
    private void notifyConfirm(View v){
        dismiss();
        if(callback != null){
            callback.onAction();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // With cancel disabled, the two buttons are the only way to close the dialog.
        setCancelable(false);
        // requestWindowFeature must come before setContentView, which is why it precedes the
        // inflate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        binding = TournamentWinLooseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Registered here, onShow runs each time the dialog is shown and reapplies the current
        // extras.
        setOnShowListener(this);

        binding.dismissButton.setOnClickListener(this::onDismissClicked);
        binding.okText.setOnClickListener(this::onConfirmClicked);
    }

    @Override
    public void onShow(DialogInterface dialog) {

        if(extras != null){

            // isWinner is stored as a string; Boolean.parseBoolean is true only for "true" in any
            // letter case, so a missing key or any other value shows the lose screen.
            boolean isWinner = Boolean.parseBoolean(extras.getString("isWinner"));
            String message = extras.getString("message");

            if(isWinner){
                binding.winnerBackground.setImageResource(R.mipmap.winner_bg);
                binding.winnerTitle.setImageResource(R.mipmap.winner);
                binding.statusText.setText(R.string.youWin);
            }else{
                binding.winnerBackground.setImageResource(R.mipmap.lose_bg);
                binding.winnerTitle.setImageResource(R.mipmap.lose);
                binding.statusText.setText(R.string.youLose);
            }

            binding.messageText.setText(message);
        }
    }

    public WinLoseDialog(@NonNull Context context) {
        super(context, R.style.dialogTheme);
    }

    private void dismissDialog(View view) {
        dismiss();
    }

    private void onDismissClicked(View view) {
        BounceAnimator.bounceAndNotify(view, this::dismissDialog);
    }

    private void onConfirmClicked(View view) {
        BounceAnimator.bounceAndNotify(view, this::notifyConfirm);
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }
}
