/*
 * Holds typed references to the views of the tournament rules dialog layout. inflate creates the
 * view tree and passes its root to bind, which finds each required child by id in a fixed order,
 * casts it and hands the set to the private constructor. The first id that resolves to nothing
 * ends the search and raises a NullPointerException carrying that view's resource name, so a
 * returned binding has no null fields. The root must be a ConstraintLayout and is exposed twice,
 * through getRoot and through rootContainer.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class TournamentRuleDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelRuleImageView;

  /**
   * Looked up by id, unlike rootContainer, so it is a separate ConstraintLayout nested under the
   * root.
   */
  @NonNull
  public final ConstraintLayout childMainLayout;

  @NonNull
  public final ConstraintLayout rootContainer;

  @NonNull
  public final TextView createRuleText;

  @NonNull
  public final TextView createTitleText;

  @NonNull
  public final TextView generalRuleText;

  @NonNull
  public final TextView generalTitleText;

  @NonNull
  public final TextView joinRuleText;

  @NonNull
  public final TextView joinTitleText;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final TextView tournamentRuleText;

  private TournamentRuleDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelRuleImageView, @NonNull ConstraintLayout childMainLayout,
      @NonNull ConstraintLayout rootContainer, @NonNull TextView createRuleText,
      @NonNull TextView createTitleText, @NonNull TextView generalRuleText,
      @NonNull TextView generalTitleText, @NonNull TextView joinRuleText,
      @NonNull TextView joinTitleText, @NonNull View mainContainer,
      @NonNull TextView tournamentRuleText) {
    this.rootView = rootView;
    this.cancelRuleImageView = cancelRuleImageView;
    this.childMainLayout = childMainLayout;
    this.rootContainer = rootContainer;
    this.createRuleText = createRuleText;
    this.createTitleText = createTitleText;
    this.generalRuleText = generalRuleText;
    this.generalTitleText = generalTitleText;
    this.joinRuleText = joinRuleText;
    this.joinTitleText = joinTitleText;
    this.mainContainer = mainContainer;
    this.tournamentRuleText = tournamentRuleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TournamentRuleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout parameters matching parent;
    // attaching, when asked for, happens in the next step.
    View root = inflater.inflate(R.layout.tournamentruledialog, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, as addView is called on it
      // unchecked.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TournamentRuleDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss: if both this view and joinTextTitle
      // were absent, the message would name only this one.
      id = R.id.cancleTournamentRule;
      ImageView cancelRuleImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelRuleImageView == null) {
        break missingId;
      }

      id = R.id.childMainConstraint;
      ConstraintLayout childMainLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (childMainLayout == null) {
        break missingId;
      }

      // This cast runs only after the first two ids are found, so a missing one throws before the
      // root's type is checked. Otherwise a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.createRuleTextView;
      TextView createRuleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (createRuleText == null) {
        break missingId;
      }

      id = R.id.createTextTitle;
      TextView createTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (createTitleText == null) {
        break missingId;
      }

      id = R.id.generalRuleTextView;
      TextView generalRuleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (generalRuleText == null) {
        break missingId;
      }

      id = R.id.generalTextTitle;
      TextView generalTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (generalTitleText == null) {
        break missingId;
      }

      id = R.id.joinRuleTextView;
      TextView joinRuleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (joinRuleText == null) {
        break missingId;
      }

      id = R.id.joinTextTitle;
      TextView joinTitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (joinTitleText == null) {
        break missingId;
      }

      id = R.id.main_Container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.tournamnamentRuleTextView;
      TextView tournamentRuleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tournamentRuleText == null) {
        break missingId;
      }

      return new TournamentRuleDialogBinding((ConstraintLayout) rootView, cancelRuleImageView,
          childMainLayout, rootContainer, createRuleText, createTitleText, generalRuleText,
          generalTitleText, joinRuleText, joinTitleText, mainContainer, tournamentRuleText);
    }
    // id still holds the value of the lookup that failed; getResourceName converts it to a
    // readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
