/*
 * Binds the views of the user profile selection dialog layout to typed fields. inflate produces
 * the tree and passes its root to bind. bind looks up eight required children in a set order,
 * casts each and builds the binding, or throws a NullPointerException naming the first missing id.
 * The root must be a ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class UserProfileSelectionDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelImageView;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final ImageView profileImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View recyclerViewParent;

  @NonNull
  public final Button saveButton;

  /**
   * Typed as AppCompatSpinner, so the view under this id must be that class or a subclass for the
   * cast in bind to succeed.
   */
  @NonNull
  public final AppCompatSpinner countrySpinner;

  private UserProfileSelectionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelImageView, @NonNull View mainContainer,
      @NonNull EditText nameEditText, @NonNull ImageView profileImage,
      @NonNull RecyclerView recyclerView, @NonNull View recyclerViewParent,
      @NonNull Button saveButton, @NonNull AppCompatSpinner countrySpinner) {
    this.rootView = rootView;
    this.cancelImageView = cancelImageView;
    this.mainContainer = mainContainer;
    this.nameEditText = nameEditText;
    this.profileImage = profileImage;
    this.recyclerView = recyclerView;
    this.recyclerViewParent = recyclerViewParent;
    this.saveButton = saveButton;
    this.countrySpinner = countrySpinner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserProfileSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with false lets the root get layout parameters for parent without being
    // attached yet.
    View root = inflater.inflate(R.layout.userprofileselectiondialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserProfileSelectionDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Lookups go through ViewBindings.findChildViewById, which searches beneath rootView rather
    // than the root itself. A view of the wrong type under one of these ids throws
    // ClassCastException instead of the NullPointerException below.
    missingId: {
      id = R.id.cancle;
      ImageView cancelImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelImageView == null) {
        break missingId;
      }

      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      EditText nameEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // recyclerView and recyclerView_parent are separate ids, both required; finding one does not
      // satisfy the other.
      id = R.id.recyclerView_parent;
      View recyclerViewParent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewParent == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.spinnerCountry;
      AppCompatSpinner countrySpinner = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the root cast then fails with
      // ClassCastException if the root is not a ConstraintLayout.
      return new UserProfileSelectionDialogBinding((ConstraintLayout) rootView, cancelImageView,
          mainContainer, nameEditText, profileImage, recyclerView, recyclerViewParent, saveButton,
          countrySpinner);
    }
    // id holds the last value assigned, which is the id whose lookup returned null; its resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
