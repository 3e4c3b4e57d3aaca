/*
 * Gives typed access to the random match dialog layout, which holds three radio buttons for the
 * no-timer, min5 and min10 options, a spinner, several text views and a dismiss image. inflate
 * builds the layout and hands its root to bind. bind looks up all fourteen children by ID in a
 * fixed order, casts each to its class, and calls the private constructor only when none is
 * missing. Nothing here wires listeners or sets values; the binding only holds references.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorvolio.king.R;

public final class RandomMatchDialogBinding {
  private final ConstraintLayout rootView;

  public final TextView classicText;

  public final ImageView dismissBtn;

  public final TextView infoText;

  public final LinearLayout mainContent;

  /**
   * The three RadioButton fields are looked up independently; nothing in this binding checks that
   * they belong to one group.
   */
  public final RadioButton min10Radio;

  public final TextView min10Text;

  public final TextView min10info;

  public final RadioButton min5Radio;

  public final TextView min5Text;

  public final TextView min5info;

  public final RadioButton noTimerRadio;

  public final TextView onStart;

  /**
   * Typed as AppCompatSpinner, so the view under R.id.spinner must be an AppCompatSpinner or bind
   * throws ClassCastException.
   */
  public final AppCompatSpinner spinner;

  public final TextView titleText;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the fields is ever null.
   */
  private RandomMatchDialogBinding(ConstraintLayout rootView, TextView classicText,
      ImageView dismissBtn, TextView infoText,
      LinearLayout mainContent, RadioButton min10Radio,
      TextView min10Text, TextView min10info, RadioButton min5Radio,
      TextView min5Text, TextView min5info, RadioButton noTimerRadio,
      TextView onStart, AppCompatSpinner spinner, TextView titleText) {
    this.rootView = rootView;
    this.classicText = classicText;
    this.dismissBtn = dismissBtn;
    this.infoText = infoText;
    this.mainContent = mainContent;
    this.min10Radio = min10Radio;
    this.min10Text = min10Text;
    this.min10info = min10info;
    this.min5Radio = min5Radio;
    this.min5Text = min5Text;
    this.min5info = min5info;
    this.noTimerRadio = noTimerRadio;
    this.onStart = onStart;
    this.spinner = spinner;
    this.titleText = titleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This class has no single-argument overload, so callers must pass parent and attachToParent;
   * parent must be non-null when attachToParent is true.
   */
  public static RandomMatchDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the layout's own top view; inflating with attach set to
    // true would return parent, and bind would then search and cast parent instead.
    View root = inflater.inflate(R.layout.randommatchdialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RandomMatchDialogBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.classicText;
      TextView classicText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (classicText == null) {
        break missingId;
      }

      id = R.id.dismissBtn;
      ImageView dismissBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismissBtn == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      // mainContent comes from R.id.main_content and must be a LinearLayout for the cast to
      // succeed.
      id = R.id.main_content;
      LinearLayout mainContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.min10Radio;
      RadioButton min10Radio = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (min10Radio == null) {
        break missingId;
      }

      id = R.id.min10Text;
      TextView min10Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (min10Text == null) {
        break missingId;
      }

      id = R.id.min10info;
      TextView min10info = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (min10info == null) {
        break missingId;
      }

      id = R.id.min5Radio;
      RadioButton min5Radio = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (min5Radio == null) {
        break missingId;
      }

      id = R.id.min5Text;
      TextView min5Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (min5Text == null) {
        break missingId;
      }

      id = R.id.min5info;
      TextView min5info = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (min5info == null) {
        break missingId;
      }

      id = R.id.noTimerRadio;
      RadioButton noTimerRadio = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (noTimerRadio == null) {
        break missingId;
      }

      id = R.id.onStart;
      TextView onStart = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (onStart == null) {
        break missingId;
      }

      id = R.id.spinner;
      AppCompatSpinner spinner = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all fourteen lookups, so a root of another type
      // is reported as ClassCastException, never as a missing view.
      return new RandomMatchDialogBinding((ConstraintLayout) rootView, classicText, dismissBtn,
          infoText, mainContent, min10Radio, min10Text, min10info, min5Radio, min5Text, min5info,
          noTimerRadio, onStart, spinner, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it passes through inflate to the caller without being declared.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
