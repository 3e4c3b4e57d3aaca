/*
 * Collects typed references to the views of the tournament win or lose layout. inflate builds the
 * tree from the layout and gives its root to bind. bind looks up each required child in a fixed
 * order, casts it and passes them all to the private constructor. If an id cannot be found, it
 * throws a NullPointerException naming the first one. The root must be a ConstraintLayout, which
 * getRoot returns.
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

public final class TournamentWinLooseBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so callers must cast it themselves to use anything beyond the base View
   * API.
   */
  @NonNull
  public final View backgroundContainer;

  @NonNull
  public final View buttonContainer;

  @NonNull
  public final ImageView dismissButton;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView okText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final ImageView winnerBackground;

  @NonNull
  public final ImageView winnerTitle;

  private TournamentWinLooseBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundContainer, @NonNull View buttonContainer,
      @NonNull ImageView dismissButton, @NonNull View mainContainer, @NonNull TextView messageText,
      @NonNull TextView okText, @NonNull TextView statusText, @NonNull ImageView winnerBackground,
      @NonNull ImageView winnerTitle) {
    this.rootView = rootView;
    this.backgroundContainer = backgroundContainer;
    this.buttonContainer = buttonContainer;
    this.dismissButton = dismissButton;
    this.mainContainer = mainContainer;
    this.messageText = messageText;
    this.okText = okText;
    this.statusText = statusText;
    this.winnerBackground = winnerBackground;
    this.winnerTitle = winnerTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching; with a null parent the inflater has no container to
   * build the root's layout parameters from, so the root gets none until a caller adds it
   * somewhere.
   */
  @NonNull
  public static TournamentWinLooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TournamentWinLooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent is still passed so the root's layout
    // parameters match it.
    View root = inflater.inflate(R.layout.tournamentwinloose, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, in which case a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TournamentWinLooseBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // A view present under one of these ids but of another type throws ClassCastException from its
    // cast, not the NullPointerException below.
    missingId: {
      id = R.id.bg_container;
      View backgroundContainer = ViewBindings.findChildViewById(rootView, id);
      if (backgroundContainer == null) {
        break missingId;
      }

      id = R.id.btn_container;
      View buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.dismissBtn;
      ImageView dismissButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.main_Container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.ok;
      TextView okText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (okText == null) {
        break missingId;
      }

      id = R.id.status;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.winnerBg;
      ImageView winnerBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (winnerBackground == null) {
        break missingId;
      }

      id = R.id.winnertitle;
      ImageView winnerTitle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (winnerTitle == null) {
        break missingId;
      }

      // All nine lookups have succeeded by this point; the only failure left is a
      // ClassCastException if the root is not a ConstraintLayout.
      return new TournamentWinLooseBinding((ConstraintLayout) rootView, backgroundContainer,
          buttonContainer, dismissButton, mainContainer, messageText, okText, statusText,
          winnerBackground, winnerTitle);
    }
    // id holds the value from the lookup that broke out; its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
