/*
 * Gives typed access to the views of the profile stats dialog layout. inflate builds the layout
 * and passes its root to bind. bind looks up every required child by resource ID, casts it to its
 * expected class and, only when all are found, hands them to the private constructor to be stored
 * in public final fields. The stats are split into classic, min10, min5 and tournament sections,
 * each with a container view and counter text views, next to header views such as the coin, gem
 * and rating totals. An instance holds only these view references; callers read the fields
 * directly and use getRoot() for the whole layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorvolio.king.R;
import com.facebook.login.widget.ProfilePictureView;

/**
 * Every field is final and set once by the constructor, so a binding never switches to a different
 * view tree after bind returns; a fresh layout needs a new inflate or bind call.
 */
public final class ProfileStatsDialogBinding {
  /**
   * Kept private and exposed through getRoot(); it is the same view object passed to bind,
   * narrowed to ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final ImageView cancelBtnProfile;

  /**
   * Declared as plain View, so bind accepts any view class under this ID without a cast;
   * mainContainer, min10StatsContainer, min5StatsContainer and tournamentStatsContainer are
   * handled the same way.
   */
  public final View classicStatsContainer;

  public final TextView classicText;

  /**
   * Typed as ProfilePictureView from the imported login widget package, so the view under
   * R.id.friendProfilePicture must be that widget or bind throws ClassCastException.
   */
  public final ProfilePictureView friendProfilePicture;

  public final ImageView loginGoogle;

  public final ImageView loginPlayGames;

  public final View mainContainer;

  public final View min10StatsContainer;

  public final TextView min10Text;

  public final View min5StatsContainer;

  public final TextView min5Text;

  public final ImageView profileImageViewDialog;

  public final TextView totalCoins;

  /**
   * The classic, min10 and min5 sections each have four counters, named totalWin, totalDraw,
   * totalloss and totalLeft plus the mode suffix; the tournament section has only totalTour and
   * totalWinTour.
   */
  public final TextView totalDrawClassic;

  public final TextView totalDrawMin10;

  public final TextView totalDrawMin5;

  public final TextView totalGems;

  public final TextView totalLeftClassic;

  public final TextView totalLeftMin10;

  public final TextView totalLeftMin5;

  public final TextView totalRating;

  public final TextView totalTour;

  public final TextView totalWinClassic;

  public final TextView totalWinMin10;

  public final TextView totalWinMin5;

  public final TextView totalWinTour;

  public final TextView totallossClassic;

  public final TextView totallossMin10;

  public final TextView totallossMin5;

  public final View tournamentStatsContainer;

  public final TextView tournamentText;

  /**
   * Private so that bind is the only way to build a binding, which means every argument has
   * already been checked for null; the arguments follow the order in which the fields are
   * declared.
   */
  private ProfileStatsDialogBinding(ConstraintLayout rootView,
      ImageView cancelBtnProfile, View classicStatsContainer,
      TextView classicText, ProfilePictureView friendProfilePicture,
      ImageView loginGoogle, ImageView loginPlayGames,
      View mainContainer, View min10StatsContainer,
      TextView min10Text, View min5StatsContainer, TextView min5Text,
      ImageView profileImageViewDialog, TextView totalCoins,
      TextView totalDrawClassic, TextView totalDrawMin10,
      TextView totalDrawMin5, TextView totalGems,
      TextView totalLeftClassic, TextView totalLeftMin10,
      TextView totalLeftMin5, TextView totalRating, TextView totalTour,
      TextView totalWinClassic, TextView totalWinMin10,
      TextView totalWinMin5, TextView totalWinTour,
      TextView totallossClassic, TextView totallossMin10,
      TextView totallossMin5, View tournamentStatsContainer,
      TextView tournamentText) {
    this.rootView = rootView;
    this.cancelBtnProfile = cancelBtnProfile;
    this.classicStatsContainer = classicStatsContainer;
    this.classicText = classicText;
    this.friendProfilePicture = friendProfilePicture;
    this.loginGoogle = loginGoogle;
    this.loginPlayGames = loginPlayGames;
    this.mainContainer = mainContainer;
    this.min10StatsContainer = min10StatsContainer;
    this.min10Text = min10Text;
    this.min5StatsContainer = min5StatsContainer;
    this.min5Text = min5Text;
    this.profileImageViewDialog = profileImageViewDialog;
    this.totalCoins = totalCoins;
    this.totalDrawClassic = totalDrawClassic;
    this.totalDrawMin10 = totalDrawMin10;
    this.totalDrawMin5 = totalDrawMin5;
    this.totalGems = totalGems;
    this.totalLeftClassic = totalLeftClassic;
    this.totalLeftMin10 = totalLeftMin10;
    this.totalLeftMin5 = totalLeftMin5;
    this.totalRating = totalRating;
    this.totalTour = totalTour;
    this.totalWinClassic = totalWinClassic;
    this.totalWinMin10 = totalWinMin10;
    this.totalWinMin5 = totalWinMin5;
    this.totalWinTour = totalWinTour;
    this.totallossClassic = totallossClassic;
    this.totallossMin10 = totallossMin10;
    this.totallossMin5 = totallossMin5;
    this.tournamentStatsContainer = tournamentStatsContainer;
    this.tournamentText = tournamentText;
  }

  /**
   * Returns the root that bind received, or that inflate created; every child field lives
   * somewhere beneath it.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because parent.addView is called on it
   * otherwise.
   */
  public static ProfileStatsDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so that root is the layout's own top view;
    // inflating with attach set to true would return parent instead. A non-null parent still
    // supplies layout params for the root.
    View root = inflater.inflate(R.layout.profilestatsnewdialog, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind then throws for a missing child, the root stays
      // added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already inflated view of this layout, not only one from inflate; rootView must be
   * a ConstraintLayout, but that cast runs only at construction, after all lookups have succeeded.
   */
  public static ProfileStatsDialogBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // The label shares its name with the String local declared after the block; Java keeps labels
    // in a separate namespace, so the two do not clash. id always holds the ID being checked, so
    // after a break it names the missing view.
    missingId: {
      // Field names do not always match resource names: cancelBtnProfile is looked up under
      // R.id.cancle_btn_profile, and each stats container under an ID ending in StatsConatiner.
      id = R.id.cancle_btn_profile;
      // A view found under the ID but of another class throws ClassCastException here and never
      // reaches the missing-view message.
      ImageView cancelBtnProfile = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelBtnProfile == null) {
        break missingId;
      }

      id = R.id.classicStatsConatiner;
      View classicStatsContainer = ViewBindings.findChildViewById(rootView, id);
      if (classicStatsContainer == null) {
        break missingId;
      }

      id = R.id.classicText;
      TextView classicText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (classicText == null) {
        break missingId;
      }

      id = R.id.friendProfilePicture;
      ProfilePictureView friendProfilePicture =
          (ProfilePictureView) ViewBindings.findChildViewById(rootView, id);
      if (friendProfilePicture == null) {
        break missingId;
      }

      id = R.id.loginGoogle;
      ImageView loginGoogle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (loginGoogle == null) {
        break missingId;
      }

      id = R.id.loginPlayGames;
      ImageView loginPlayGames = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (loginPlayGames == null) {
        break missingId;
      }

      // IDs are searched only among the views under rootView, so the same resource name used in
      // another layout does not mix in views from that tree.
      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.min10StatsConatiner;
      View min10StatsContainer = ViewBindings.findChildViewById(rootView, id);
      if (min10StatsContainer == null) {
        break missingId;
      }

      id = R.id.min10Text;
      TextView min10Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (min10Text == null) {
        break missingId;
      }

      id = R.id.min5StatsConatiner;
      View min5StatsContainer = ViewBindings.findChildViewById(rootView, id);
      if (min5StatsContainer == null) {
        break missingId;
      }

      id = R.id.min5Text;
      TextView min5Text = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (min5Text == null) {
        break missingId;
      }

      // profileImageViewDialog comes from R.id.profileImageView_dialog; the underscore in the
      // resource name becomes camel case in the field.
      id = R.id.profileImageView_dialog;
      ImageView profileImageViewDialog = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (profileImageViewDialog == null) {
        break missingId;
      }

      id = R.id.totalCoins;
      TextView totalCoins = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalCoins == null) {
        break missingId;
      }

      id = R.id.totalDrawClassic;
      TextView totalDrawClassic = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalDrawClassic == null) {
        break missingId;
      }

      id = R.id.totalDrawMin10;
      TextView totalDrawMin10 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalDrawMin10 == null) {
        break missingId;
      }

      id = R.id.totalDrawMin5;
      TextView totalDrawMin5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalDrawMin5 == null) {
        break missingId;
      }

      id = R.id.totalGems;
      TextView totalGems = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalGems == null) {
        break missingId;
      }

      id = R.id.totalLeftClassic;
      TextView totalLeftClassic = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalLeftClassic == null) {
        break missingId;
      }

      id = R.id.totalLeftMin10;
      TextView totalLeftMin10 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalLeftMin10 == null) {
        break missingId;
      }

      id = R.id.totalLeftMin5;
      TextView totalLeftMin5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalLeftMin5 == null) {
        break missingId;
      }

      id = R.id.totalRating;
      TextView totalRating = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalRating == null) {
        break missingId;
      }

      id = R.id.totalTour;
      TextView totalTour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalTour == null) {
        break missingId;
      }

      id = R.id.totalWinClassic;
      TextView totalWinClassic = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalWinClassic == null) {
        break missingId;
      }

      id = R.id.totalWinMin10;
      TextView totalWinMin10 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalWinMin10 == null) {
        break missingId;
      }

      id = R.id.totalWinMin5;
      TextView totalWinMin5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalWinMin5 == null) {
        break missingId;
      }

      id = R.id.totalWinTour;
      TextView totalWinTour = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalWinTour == null) {
        break missingId;
      }

      id = R.id.totallossClassic;
      TextView totallossClassic = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totallossClassic == null) {
        break missingId;
      }

      id = R.id.totallossMin10;
      TextView totallossMin10 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totallossMin10 == null) {
        break missingId;
      }

      id = R.id.totallossMin5;
      TextView totallossMin5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totallossMin5 == null) {
        break missingId;
      }

      id = R.id.tournamentStatsConatiner;
      View tournamentStatsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tournamentStatsContainer == null) {
        break missingId;
      }

      id = R.id.tournamentText;
      TextView tournamentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tournamentText == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups succeeded; the ConstraintLayout cast is the last
      // check and throws ClassCastException for a root of another type.
      return new ProfileStatsDialogBinding((ConstraintLayout) rootView, cancelBtnProfile,
          classicStatsContainer, classicText, friendProfilePicture, loginGoogle, loginPlayGames,
          mainContainer, min10StatsContainer, min10Text, min5StatsContainer, min5Text,
          profileImageViewDialog, totalCoins, totalDrawClassic, totalDrawMin10, totalDrawMin5,
          totalGems, totalLeftClassic, totalLeftMin10, totalLeftMin5, totalRating, totalTour,
          totalWinClassic, totalWinMin10, totalWinMin5, totalWinTour, totallossClassic,
          totallossMin10, totallossMin5, tournamentStatsContainer, tournamentText);
    }
    // Reached only through a break. If classicText is missing, for example, id is
    // R.id.classicText and the message ends with its package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // inflate passes this exception straight through; NullPointerException is unchecked, so
    // callers are not forced to declare or catch it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
