/*
 * Wraps an AlertDialog builder: callers set the message, buttons and cancelability, then show2
 * builds and shows a dialog from that builder. The built dialog is kept so that isShowing and
 * dismiss act on the most recent one. Settings changed after show2 only affect the next show2.
 * Each builder button slot holds one button, so a later call for the same slot replaces the
 * earlier one.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dorvolio.king.R;

public class MessageDialogHelper {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    private static void dismissClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private static void invokeCallback(DialogButtonCallback callback, DialogInterface dialogInterface, int which) {
        if (callback != null) {
            callback.onButtonClicked(dialogInterface);
        }
    }

    private static void invokeCallbackAndDismiss(DialogButtonCallback callback, DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (callback != null) {
            callback.onButtonClicked(dialogInterface);
        }
    }

    private static void dismissIfNotNull(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    public MessageDialogHelper(Context ctx) {
        builder = new AlertDialog.Builder(ctx);
        this.builder.setTitle(R.string.appMessage);
        // Every dialog gets this dismissing OK in the neutral slot unless addDismissButton or
        // addPositiveButton later replaces it.
        this.builder.setNeutralButton(R.string.ok, (dialogInterface, i) -> dismissIfNotNull(dialogInterface, i));

    }

    public void addDismissButton(int stringId) {
        builder.setNeutralButton(stringId, (dialogInterface, i1) -> dismissClick( dialogInterface,  i1));
    }

    public void addPositiveButton(int stringId, DialogButtonCallback callback) {
        // Uses the neutral slot, so it replaces the default OK. The dialog is dismissed before the
        // callback runs, and a null callback just dismisses.
        builder.setNeutralButton(stringId, (dialogInterface, i1) -> invokeCallbackAndDismiss(callback, dialogInterface,  i1));
    }

    public void addNegativeButton(int stringId, DialogButtonCallback callback) {
        // Uses the builder's positive slot and only runs the callback, which is skipped when it is
        // null.
        builder.setPositiveButton(stringId, (dialogInterface, i1) -> invokeCallback(callback, dialogInterface, i1));
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show2() {
        // Builds a new dialog on each call; after that, dismiss and isShowing no longer reach the
        // previous one.
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface DialogButtonCallback {
        void onButtonClicked(DialogInterface dialog);
    }

}
