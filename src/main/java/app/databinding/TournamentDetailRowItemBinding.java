/*
 * Binds one tournament row layout, R.layout.tournamentdetailrowitem, to typed fields so each row's
 * views are resolved once, not on every access. inflate builds the row and passes its root to
 * bind. bind looks up each child in order and builds the binding only when all are present.
 * Otherwise it throws naming the first absent ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class TournamentDetailRowItemBinding {
  /**
   * The row's own ConstraintLayout, which is the view handed to bind. It is not a child found by
   * ID.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from R.id.clickme, which differs from the field name in case.
   */
  @NonNull
  public final TextView clickMe;

  /**
   * R.id.entryValue, like R.id.winValue, is the same constant that the tournament dialog binding
   * uses. Each lookup searches only beneath its own root, so the shared IDs do not interfere.
   */
  @NonNull
  public final TextView entryValue;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button join;

  @NonNull
  public final TextView participantCount;

  @NonNull
  public final TextView tourId;

  @NonNull
  public final TextView tourName;

  /**
   * Typed as plain View and filled from R.id.tourdetailrowitem. Any view class under that ID
   * satisfies bind.
   */
  @NonNull
  public final View tourDetailRowItem;

  @NonNull
  public final TextView winValue;

  /**
   * Private, so an instance exists only after bind has confirmed every view.
   */
  private TournamentDetailRowItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView clickMe, @NonNull TextView entryValue, @NonNull ImageView icon,
      @NonNull Button join, @NonNull TextView participantCount, @NonNull TextView tourId,
      @NonNull TextView tourName, @NonNull View tourDetailRowItem, @NonNull TextView winValue) {
    this.rootView = rootView;
    this.clickMe = clickMe;
    this.entryValue = entryValue;
    this.icon = icon;
    this.join = join;
    this.participantCount = participantCount;
    this.tourId = tourId;
    this.tourName = tourName;
    this.tourDetailRowItem = tourDetailRowItem;
    this.winValue = winValue;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TournamentDetailRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the row root while parent still shapes its
    // LayoutParams. The row joins parent only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.tournamentdetailrowitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TournamentDetailRowItemBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its resource name.
    int id;
    // id holds the ID being looked up, so a break leaves it naming the missing view. A present
    // view of the wrong class instead throws ClassCastException at its cast.
    missingId: {
      id = R.id.clickme;
      TextView clickme = (TextView) ViewBindings.findChildViewById(rootView, R.id.clickme);
      if (clickme == null) {
        break missingId;
      }

      id = R.id.entryValue;
      TextView entryValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.entryValue);
      if (entryValue == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.join;
      Button join = (Button) ViewBindings.findChildViewById(rootView, R.id.join);
      if (join == null) {
        break missingId;
      }

      id = R.id.participantCount;
      TextView participantCount = (TextView) ViewBindings.findChildViewById(rootView, R.id.participantCount);
      if (participantCount == null) {
        break missingId;
      }

      id = R.id.tourId;
      TextView tourId = (TextView) ViewBindings.findChildViewById(rootView, R.id.tourId);
      if (tourId == null) {
        break missingId;
      }

      id = R.id.tourName;
      TextView tourName = (TextView) ViewBindings.findChildViewById(rootView, R.id.tourName);
      if (tourName == null) {
        break missingId;
      }

      id = R.id.tourdetailrowitem;
      View tourdetailrowitem = ViewBindings.findChildViewById(rootView, R.id.tourdetailrowitem);
      if (tourdetailrowitem == null) {
        break missingId;
      }

      id = R.id.winValue;
      TextView winValue = (TextView) ViewBindings.findChildViewById(rootView, R.id.winValue);
      if (winValue == null) {
        break missingId;
      }

      // Arguments go in by position, so their order must match the constructor. Several are
      // TextViews, and a swap would still compile. A top view that is not a ConstraintLayout fails
      // the cast here.
      return new TournamentDetailRowItemBinding((ConstraintLayout) rootView, clickme, entryValue,
          icon, join, participantCount, tourId, tourName, tourdetailrowitem, winValue);
    }
    // Reached only through a break. For example, if clickme through tourName are found but
    // tourdetailrowitem is not, the message ends with a name of the form
    // package:id/tourdetailrowitem.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
