/*
 * Binds the views of the enterphonenumberdialog layout, rooted at a ConstraintLayout, to typed
 * public fields. inflate creates the tree and hands its root to bind. bind looks up eleven
 * required children in a fixed order. It either passes them to the private constructor or throws a
 * NullPointerException naming the first absent id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;

import androidx.viewbinding.ViewBindings;

public final class EnterPhoneNumberDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the layout id cancle, so search the layout for that spelling, not for cancel.
   */
  @NonNull
  public final ImageView cancel;

  @NonNull
  public final AppCompatSpinner countryCode;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView enterPhoneSuggestion;

  /**
   * Filled from the layout id errortext.
   */
  @NonNull
  public final TextView errorText;

  /**
   * Kept as a plain View, since bind does not cast it.
   */
  @NonNull
  public final View mainContainer;

  /**
   * Filled from the layout id progressbar.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView purchaseCompleted;

  @NonNull
  public final Button sendCodeButton;

  @NonNull
  public final TextView verificationSuccess;

  @NonNull
  public final Button verifyCode;

  /**
   * Arguments must arrive in this order from bind. Several share the TextView or Button type, so a
   * swap compiles but misassigns views.
   */
  private EnterPhoneNumberDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancel, @NonNull AppCompatSpinner countryCode, @NonNull EditText editText,
      @NonNull TextView enterPhoneSuggestion, @NonNull TextView errorText,
      @NonNull View mainContainer, @NonNull ProgressBar progressBar,
      @NonNull TextView purchaseCompleted, @NonNull Button sendCodeButton,
      @NonNull TextView verificationSuccess, @NonNull Button verifyCode) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.countryCode = countryCode;
    this.editText = editText;
    this.enterPhoneSuggestion = enterPhoneSuggestion;
    this.errorText = errorText;
    this.mainContainer = mainContainer;
    this.progressBar = progressBar;
    this.purchaseCompleted = purchaseCompleted;
    this.sendCodeButton = sendCodeButton;
    this.verificationSuccess = verificationSuccess;
    this.verifyCode = verifyCode;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static EnterPhoneNumberDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root rather than parent, which bind must receive to cast
    // it to ConstraintLayout.
    View root = inflater.inflate(R.layout.enterphonenumberdialog, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPhoneNumberDialogBinding bind(@NonNull View rootView) {
    // On the first missing required view, breaks out with its id set.
    int id;
    // A break leaves id set to the id that failed. Lookups go in the order below, so the first
    // absent view in that order is the one reported.
    missingId: {
      id = R.id.cancle;
      ImageView cancel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.countryCode;
      // If the view under countryCode is not an androidx AppCompatSpinner, this throws
      // ClassCastException rather than the missing-view message.
      AppCompatSpinner countryCode = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
      if (countryCode == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.enterPhoneSuggestion;
      TextView enterPhoneSuggestion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (enterPhoneSuggestion == null) {
        break missingId;
      }

      id = R.id.errortext;
      TextView errorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.purchasecompleted;
      TextView purchaseCompleted = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purchaseCompleted == null) {
        break missingId;
      }

      id = R.id.sendCodeButton;
      Button sendCodeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (sendCodeButton == null) {
        break missingId;
      }

      id = R.id.verificationSuccess;
      TextView verificationSuccess = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (verificationSuccess == null) {
        break missingId;
      }

      id = R.id.verifyCode;
      Button verifyCode = (Button) ViewBindings.findChildViewById(rootView, id);
      if (verifyCode == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws ClassCastException.
      return new EnterPhoneNumberDialogBinding((ConstraintLayout) rootView, cancel, countryCode,
          editText, enterPhoneSuggestion, errorText, mainContainer, progressBar, purchaseCompleted,
          sendCodeButton, verificationSuccess, verifyCode);
    }
    // getResourceName turns the failing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
