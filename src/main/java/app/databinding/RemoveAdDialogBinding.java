/*
 * Gives typed access to the remove-ad dialog layout, with weekly, monthly and yearly buttons, an
 * edit text, several info texts, a profile image and a cancel image. inflate builds the layout and
 * passes the root to bind. bind resolves eleven children by ID and stores them in public final
 * fields through the private constructor, or it throws, naming the first ID it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorvolio.king.R;

public final class RemoveAdDialogBinding {
  private final ConstraintLayout rootView;

  public final ImageView cancelButton;

  public final EditText editText;

  /**
   * Left as plain View, so bind accepts any view class under R.id.main_container without a cast.
   */
  public final View mainContainer;

  /**
   * The three plan buttons, weeklyBtn, monthlyBtn and yearlyBtn, are typed as Button, so a view of
   * another class under their IDs fails the cast in bind.
   */
  public final Button monthlyBtn;

  public final TextView noAds;

  public final TextView openChat;

  public final ImageView playerProfileImage;

  public final TextView subsInfo;

  public final TextView verificationNeeded;

  public final Button weeklyBtn;

  public final Button yearlyBtn;

  private RemoveAdDialogBinding(ConstraintLayout rootView,
      ImageView cancelButton, EditText editText, View mainContainer,
      Button monthlyBtn, TextView noAds, TextView openChat,
      ImageView playerProfileImage, TextView subsInfo,
      TextView verificationNeeded, Button weeklyBtn, Button yearlyBtn) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.editText = editText;
    this.mainContainer = mainContainer;
    this.monthlyBtn = monthlyBtn;
    this.noAds = noAds;
    this.openChat = openChat;
    this.playerProfileImage = playerProfileImage;
    this.subsInfo = subsInfo;
    this.verificationNeeded = verificationNeeded;
    this.weeklyBtn = weeklyBtn;
    this.yearlyBtn = yearlyBtn;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static RemoveAdDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the returned view is the layout root; parent, if given, only
    // supplies layout params until the optional addView below.
    View root = inflater.inflate(R.layout.remove_ad_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RemoveAdDialogBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // The field names do not follow the IDs exactly: cancelButton is looked up under
      // R.id.cancleButton and editText under R.id.edit_text.
      id = R.id.cancleButton;
      ImageView cancelButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.edit_text;
      // editText must be an EditText; any other class under R.id.edit_text throws
      // ClassCastException instead of the missing-view message.
      EditText editText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.monthlyBtn;
      Button monthlyBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (monthlyBtn == null) {
        break missingId;
      }

      id = R.id.noAds;
      TextView noAds = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noAds == null) {
        break missingId;
      }

      id = R.id.openChat;
      TextView openChat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (openChat == null) {
        break missingId;
      }

      id = R.id.playerProfileImage;
      ImageView playerProfileImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playerProfileImage == null) {
        break missingId;
      }

      id = R.id.subsInfo;
      TextView subsInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subsInfo == null) {
        break missingId;
      }

      id = R.id.verificationNeeded;
      TextView verificationNeeded = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (verificationNeeded == null) {
        break missingId;
      }

      id = R.id.weeklyBtn;
      Button weeklyBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (weeklyBtn == null) {
        break missingId;
      }

      id = R.id.yearlyBtn;
      Button yearlyBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (yearlyBtn == null) {
        break missingId;
      }

      // Reached only when all eleven views were found; the root must be a ConstraintLayout for
      // this cast to succeed.
      return new RemoveAdDialogBinding((ConstraintLayout) rootView, cancelButton, editText,
          mainContainer, monthlyBtn, noAds, openChat, playerProfileImage, subsInfo,
          verificationNeeded, weeklyBtn, yearlyBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If attachToParent was true, inflate has already added the root to parent before this is
    // thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
