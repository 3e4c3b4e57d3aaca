/*
 * Wraps the views of the tournament detail screen layout in one object, so callers reach them
 * through typed fields instead of repeated lookups. inflate builds the view tree from the layout
 * and hands its root to bind. bind looks up each required child by id in a fixed order, casts it
 * to its widget type and passes them all to the private constructor. It throws a
 * NullPointerException naming the first id it cannot find, so a returned binding has every field
 * set. The root must be a ConstraintLayout, and the container field holds that same root object.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class TournamentDetailBinding {
  /**
   * The root view handed to bind; container below is the same object, so a change made through one
   * is seen through the other.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backImageView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Button createTournamentButton;

  @NonNull
  public final Button deleteTournamentButton;

  @NonNull
  public final ImageView helpImageView;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final RecyclerView waitingTournamentsRecycler;

  @NonNull
  public final Button runningTabButton;

  @NonNull
  public final View topBar;

  @NonNull
  public final Button waitingTabButton;

  @NonNull
  public final Button yourTournamentTabButton;

  /**
   * Private, so bind is the only way to build an instance, and bind has already checked every
   * argument for null.
   */
  private TournamentDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backImageView,
      @NonNull ConstraintLayout container, @NonNull Button createTournamentButton,
      @NonNull Button deleteTournamentButton, @NonNull ImageView helpImageView,
      @NonNull TextView noDataText, @NonNull RecyclerView waitingTournamentsRecycler,
      @NonNull Button runningTabButton, @NonNull View topBar, @NonNull Button waitingTabButton,
      @NonNull Button yourTournamentTabButton) {
    this.rootView = rootView;
    this.backImageView = backImageView;
    this.container = container;
    this.createTournamentButton = createTournamentButton;
    this.deleteTournamentButton = deleteTournamentButton;
    this.helpImageView = helpImageView;
    this.noDataText = noDataText;
    this.waitingTournamentsRecycler = waitingTournamentsRecycler;
    this.runningTabButton = runningTabButton;
    this.topBar = topBar;
    this.waitingTabButton = waitingTabButton;
    this.yourTournamentTabButton = yourTournamentTabButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TournamentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while passing false lets the inflater derive the root's layout parameters from
    // parent without attaching it; attaching is a separate step below.
    View root = inflater.inflate(R.layout.tournamentdetailscreen, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it with no
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup goes through ViewBindings.findChildViewById, which searches beneath rootView. A
   * view that exists under an id but has another widget type fails its cast with
   * ClassCastException instead of the NullPointerException below.
   */
  @NonNull
  public static TournamentDetailBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.backImageView;
      ImageView backImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backImageView == null) {
        break missingId;
      }

      // The root itself serves as container, so nothing is looked up; the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.createTournament;
      Button createTournamentButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (createTournamentButton == null) {
        break missingId;
      }

      id = R.id.deleteTournament;
      Button deleteTournamentButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (deleteTournamentButton == null) {
        break missingId;
      }

      id = R.id.help;
      ImageView helpImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (helpImageView == null) {
        break missingId;
      }

      id = R.id.nodatayet;
      TextView noDataText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      id = R.id.recyclerViewWaitingTour;
      RecyclerView waitingTournamentsRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (waitingTournamentsRecycler == null) {
        break missingId;
      }

      id = R.id.runningTab;
      Button runningTabButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (runningTabButton == null) {
        break missingId;
      }

      id = R.id.topBar1;
      View topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.waitingTab;
      Button waitingTabButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (waitingTabButton == null) {
        break missingId;
      }

      id = R.id.yourTournamentTab;
      Button yourTournamentTabButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (yourTournamentTabButton == null) {
        break missingId;
      }

      return new TournamentDetailBinding((ConstraintLayout) rootView, backImageView, container,
          createTournamentButton, deleteTournamentButton, helpImageView, noDataText,
          waitingTournamentsRecycler, runningTabButton, topBar, waitingTabButton,
          yourTournamentTabButton);
    }
    // Reached only through a break, with id still holding the value of the failed lookup.
    // getResourceName turns it into a name ending in id/help when help is the missing view, so the
    // message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
