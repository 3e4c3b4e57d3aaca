/*
 * Gives typed access to the views of the tournament winner dialog layout. inflate creates the tree
 * and passes its root to bind, which resolves fourteen child ids one after another and casts each
 * to its widget type. It builds the binding through the private constructor only when all fourteen
 * are found. The first missing id stops the search and is reported by resource name in a
 * NullPointerException, so no field of a returned binding is null. The root must be a
 * ConstraintLayout, returned by getRoot.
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
import androidx.constraintlayout.widget.Guideline;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class TournamentWinnerDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelImageView;

  @NonNull
  public final View coinContainer;

  @NonNull
  public final ImageView coinPilesImage;

  @NonNull
  public final TextView coinsCountText;

  @NonNull
  public final Button collectCoinButton;

  @NonNull
  public final Button dismissButton;

  /**
   * A Guideline is a layout helper that draws nothing, yet it is still a view with an id and is
   * required like the rest.
   */
  @NonNull
  public final Guideline midGuideline;

  @NonNull
  public final View mainContainer;

  @NonNull
  public final ImageView playerIcon;

  @NonNull
  public final ImageView playerIconCircle;

  @NonNull
  public final ImageView playerInfoBackground;

  @NonNull
  public final TextView playerNameText;

  /**
   * Typed as View, so any widget type in the layout satisfies this id.
   */
  @NonNull
  public final View rotatingBackground;

  @NonNull
  public final TextView tournamentMessageText;

  /**
   * Private; bind is the sole caller and has already rejected every missing view, which is why all
   * fields can be non-null.
   */
  private TournamentWinnerDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cancelImageView, @NonNull View coinContainer,
      @NonNull ImageView coinPilesImage, @NonNull TextView coinsCountText,
      @NonNull Button collectCoinButton, @NonNull Button dismissButton,
      @NonNull Guideline midGuideline, @NonNull View mainContainer, @NonNull ImageView playerIcon,
      @NonNull ImageView playerIconCircle, @NonNull ImageView playerInfoBackground,
      @NonNull TextView playerNameText, @NonNull View rotatingBackground,
      @NonNull TextView tournamentMessageText) {
    this.rootView = rootView;
    this.cancelImageView = cancelImageView;
    this.coinContainer = coinContainer;
    this.coinPilesImage = coinPilesImage;
    this.coinsCountText = coinsCountText;
    this.collectCoinButton = collectCoinButton;
    this.dismissButton = dismissButton;
    this.midGuideline = midGuideline;
    this.mainContainer = mainContainer;
    this.playerIcon = playerIcon;
    this.playerIconCircle = playerIconCircle;
    this.playerInfoBackground = playerInfoBackground;
    this.playerNameText = playerNameText;
    this.rotatingBackground = rotatingBackground;
    this.tournamentMessageText = tournamentMessageText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TournamentWinnerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given so the root's layout parameters fit it, while false defers attaching to the
    // explicit addView below.
    View root = inflater.inflate(R.layout.tournamentwinnerdialog, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TournamentWinnerDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // Order matters for the report: if coinsCount and playerName were both missing, the exception
    // would name coinsCount, the earlier of the two.
    missingId: {
      id = R.id.cancleBtn;
      ImageView cancelImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelImageView == null) {
        break missingId;
      }

      id = R.id.coinContainer;
      View coinContainer = ViewBindings.findChildViewById(rootView, id);
      if (coinContainer == null) {
        break missingId;
      }

      id = R.id.coinPiles;
      ImageView coinPilesImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (coinPilesImage == null) {
        break missingId;
      }

      id = R.id.coinsCount;
      TextView coinsCountText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coinsCountText == null) {
        break missingId;
      }

      id = R.id.collectCoinBtn;
      Button collectCoinButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (collectCoinButton == null) {
        break missingId;
      }

      id = R.id.dismissBtn;
      Button dismissButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.guidline50;
      // If a view with this id exists but is not a Guideline, the cast throws ClassCastException.
      Guideline midGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (midGuideline == null) {
        break missingId;
      }

      id = R.id.main_Container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.playerIcon;
      ImageView playerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playerIcon == null) {
        break missingId;
      }

      id = R.id.playerIcon_circle;
      ImageView playerIconCircle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playerIconCircle == null) {
        break missingId;
      }

      id = R.id.playerInfoBg;
      ImageView playerInfoBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playerInfoBackground == null) {
        break missingId;
      }

      id = R.id.playerName;
      TextView playerNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (playerNameText == null) {
        break missingId;
      }

      id = R.id.rotating_bg;
      View rotatingBackground = ViewBindings.findChildViewById(rootView, id);
      if (rotatingBackground == null) {
        break missingId;
      }

      id = R.id.tournamentMsg;
      TextView tournamentMessageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tournamentMessageText == null) {
        break missingId;
      }

      // The root is cast only after all fourteen lookups, so a root that is not a ConstraintLayout
      // gets through every lookup and then fails here with ClassCastException.
      return new TournamentWinnerDialogBinding((ConstraintLayout) rootView, cancelImageView,
          coinContainer, coinPilesImage, coinsCountText, collectCoinButton, dismissButton,
          midGuideline, mainContainer, playerIcon, playerIconCircle, playerInfoBackground,
          playerNameText, rotatingBackground, tournamentMessageText);
    }
    // id still holds the failed lookup; getResourceName maps it to its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
