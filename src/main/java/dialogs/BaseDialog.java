/*
 * Base Android dialog that keeps headline, message, subtitle, button texts and display flags in
 * protected fields for subclasses to read. Subclasses fill these fields through plain setters, and
 * one ButtonListener serves their buttons and the back key. onCreate makes the dialog
 * non-cancellable, and setCloseable later turns cancel, outside-touch cancel and back-key
 * dismissal on or off together. Subclasses call bindDismissButton once their layout holds a
 * dismissBtn view, so a tap bounces the icon and then dismisses.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dorvolio.king.R;

import app.core.BounceAnimator;
import app.core.ErrorReporter;

public class BaseDialog extends Dialog {

    protected String headline = "";
    protected String message;
    protected String subtitle = "";
    protected String positiveText = "";
    protected String negativeText = "";
    protected boolean dismissable;
    /**
     * Receives the back-key event from onKeyDown; the click callbacks are left for subclasses to
     * invoke.
     */
    protected ButtonListener listener;
    protected boolean hideTitle = false;
    protected boolean hideButtons = false;
    protected boolean autoDismiss;

    public interface ButtonListener {
        void onPrimaryClick(View v);

        void onSecondaryClick(View v);

        void onTertiaryClick(View v);

        void onExtraClick(View v);

        void onBackKey(int pressedKey);

        void onDismissAction(View view);
    }

    public BaseDialog(@NonNull Context context) {
        super(context, R.style.dialogTheme);
    }

    /**
     * onCreate resets both cancel flags to false, so a call made before the dialog is first
     * created keeps only the closeable field, which drives back-key dismissal. Call it after
     * creation to get touch and cancel behaviour too.
     */
    public void setCloseable(boolean isCloseable) {
        closeable = isCloseable;
        setCancelable(closeable);
        setCanceledOnTouchOutside(closeable);
    }

    private boolean closeable = false;

    /**
     * Must run after setContentView, since findViewById searches the current layout; a missing
     * view throws on setOnClickListener and is only logged, under the tag as written.
     */
    protected void bindDismissButton() {
        try {
            ImageView dismissBtn = findViewById(R.id.dismissBtn);
            dismissBtn.setOnClickListener(this::bindDismissClick);
        } catch (Exception e) {
            String message = "setDismissDialogBtn: " + e.getMessage();
            ErrorReporter.getInstance().logError("GameOverDialog", message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (closeable) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onBackKey(KeyEvent.KEYCODE_BACK);
                }
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismissOnClick(View v) {
        dismiss();
    }

    /**
     * Dismissal waits for BounceAnimator to notify, so the bounce plays first.
     */
    private void bindDismissClick(View v) {
        BounceAnimator.bounceAndNotify(v, this::dismissOnClick);
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
