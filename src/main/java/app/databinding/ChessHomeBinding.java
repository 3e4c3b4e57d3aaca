/*
 * Binds the views of the chess_home layout, whose root is a ScrollView, to typed public fields.
 * inflate creates the view tree and passes its root to bind. bind walks a fixed list of ids in
 * order and casts each view it finds. It then either builds the object through the private
 * constructor or throws, naming the first required id it could not find. Three views may be absent
 * and are stored as null; all others are non-null once construction succeeds.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;

import androidx.viewbinding.ViewBindings;

public final class ChessHomeBinding {
  /**
   * Held privately and exposed through getRootView; bind stores this same object in the scrollView
   * field as well.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView achievement;

  @NonNull
  public final Button addCoinButton;

  @NonNull
  public final Button addGemsButton;

  @NonNull
  public final ImageView backButton;

  /**
   * This can be null, because bind looks it up without checking the result; callers must test it
   * before use.
   */
  @Nullable
  public final ImageView chesslogo;

  /**
   * Kept as a plain View because bind does not cast it, so a caller that needs a specific widget
   * type must cast it itself.
   */
  @NonNull
  public final View coinContainer;

  @NonNull
  public final ImageView coinPiles;

  @NonNull
  public final TextView coinsCount;

  @NonNull
  public final LinearLayout computerPlay;

  @NonNull
  public final FrameLayout frameLayoutFragment;

  @NonNull
  public final LinearLayout friendsPlay;

  @NonNull
  public final ImageView gemesIcon;

  /**
   * Also a plain View with no cast, like coinContainer.
   */
  @NonNull
  public final View gemsContainer;

  @NonNull
  public final TextView gemsCount;

  @NonNull
  public final ImageView handToGetGems;

  @NonNull
  public final ImageView leaderBoard;

  @NonNull
  public final LinearLayout localPlay;

  /**
   * Optional like chesslogo, so it is null when the layout has no view with this id.
   */
  @Nullable
  public final ImageView logo;

  /**
   * Another uncast plain View, required like coinContainer.
   */
  @NonNull
  public final View mainPlayBtnContainer;

  /**
   * Typed as the androidx ConstraintLayout, so the view under mainbgContainer must be of that
   * class.
   */
  @NonNull
  public final ConstraintLayout mainbgContainer;

  /**
   * Not looked up by id: bind puts the root itself here, so this is the same object getRootView
   * returns.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView matchPlayedUserList;

  @NonNull
  public final ImageView onSetting;

  @NonNull
  public final LinearLayout onlinePlay;

  @NonNull
  public final TextView playerNameText;

  @NonNull
  public final FrameLayout profileDpParent;

  @NonNull
  public final ImageView profileImageView;

  @NonNull
  public final TextView puzzleText;

  @NonNull
  public final LinearLayout puzzlebuttonPlay;

  @NonNull
  public final ImageView removeAd;

  @NonNull
  public final ImageView schedulePointImgView;

  @NonNull
  public final TextView schedulePointTextView;

  @NonNull
  public final ImageView themeButton;

  /**
   * Optional and uncast: a plain View that is null when the layout lacks this id.
   */
  @Nullable
  public final View topBarBg;

  @NonNull
  public final LinearLayout tournamentPlay;

  @NonNull
  public final ImageView twoThree;

  @NonNull
  public final ImageView verifiedTick;

  @NonNull
  public final ImageView videoAds;

  /**
   * The parameter order must match the argument order in bind. Many parameters share a type, so
   * swapping two of them still compiles but stores views in the wrong fields.
   */
  private ChessHomeBinding(@NonNull ScrollView rootView, @NonNull ImageView achievement,
      @NonNull Button addCoinButton, @NonNull Button addGemsButton, @NonNull ImageView backButton,
      @Nullable ImageView chesslogo, @NonNull View coinContainer, @NonNull ImageView coinPiles,
      @NonNull TextView coinsCount, @NonNull LinearLayout computerPlay,
      @NonNull FrameLayout frameLayoutFragment, @NonNull LinearLayout friendsPlay,
      @NonNull ImageView gemesIcon, @NonNull View gemsContainer, @NonNull TextView gemsCount,
      @NonNull ImageView handToGetGems, @NonNull ImageView leaderBoard,
      @NonNull LinearLayout localPlay, @Nullable ImageView logo, @NonNull View mainPlayBtnContainer,
      @NonNull ConstraintLayout mainbgContainer, @NonNull ScrollView scrollView,
      @NonNull ImageView matchPlayedUserList, @NonNull ImageView onSetting,
      @NonNull LinearLayout onlinePlay, @NonNull TextView playerNameText,
      @NonNull FrameLayout profileDpParent, @NonNull ImageView profileImageView,
      @NonNull TextView puzzleText, @NonNull LinearLayout puzzlebuttonPlay,
      @NonNull ImageView removeAd, @NonNull ImageView schedulePointImgView,
      @NonNull TextView schedulePointTextView, @NonNull ImageView themeButton, @Nullable View topBarBg,
      @NonNull LinearLayout tournamentPlay, @NonNull ImageView twoThree,
      @NonNull ImageView verifiedTick, @NonNull ImageView videoAds) {
    this.rootView = rootView;
    this.achievement = achievement;
    this.addCoinButton = addCoinButton;
    this.addGemsButton = addGemsButton;
    this.backButton = backButton;
    this.chesslogo = chesslogo;
    this.coinContainer = coinContainer;
    this.coinPiles = coinPiles;
    this.coinsCount = coinsCount;
    this.computerPlay = computerPlay;
    this.frameLayoutFragment = frameLayoutFragment;
    this.friendsPlay = friendsPlay;
    this.gemesIcon = gemesIcon;
    this.gemsContainer = gemsContainer;
    this.gemsCount = gemsCount;
    this.handToGetGems = handToGetGems;
    this.leaderBoard = leaderBoard;
    this.localPlay = localPlay;
    this.logo = logo;
    this.mainPlayBtnContainer = mainPlayBtnContainer;
    this.mainbgContainer = mainbgContainer;
    this.scrollView = scrollView;
    this.matchPlayedUserList = matchPlayedUserList;
    this.onSetting = onSetting;
    this.onlinePlay = onlinePlay;
    this.playerNameText = playerNameText;
    this.profileDpParent = profileDpParent;
    this.profileImageView = profileImageView;
    this.puzzleText = puzzleText;
    this.puzzlebuttonPlay = puzzlebuttonPlay;
    this.removeAd = removeAd;
    this.schedulePointImgView = schedulePointImgView;
    this.schedulePointTextView = schedulePointTextView;
    this.themeButton = themeButton;
    this.topBarBg = topBarBg;
    this.tournamentPlay = tournamentPlay;
    this.twoThree = twoThree;
    this.verifiedTick = verifiedTick;
    this.videoAds = videoAds;
  }

  @NonNull
  public ScrollView getRootView() {
    // Returns the same ScrollView that the scrollView field holds.
    return rootView;
  }

  @NonNull
  public static ChessHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and attaching is always false. This way inflate
    // returns the new root itself, which bind casts to ScrollView; attaching would make it return
    // parent instead.
    View root = inflater.inflate(R.layout.chess_home, parent, false);
    if (attachToParent) {
      // This is reached only when attachToParent is true, so a non-null parent is needed then.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChessHomeBinding bind(@NonNull View rootView) {
    // On the first missing required view, breaks out with its id set.
    // chesslogo, logo and topBarBg are optional.
    int id;
    // Each required lookup first stores its id in id, then breaks on null, so after the block id
    // names the view that failed. Checks run in the order written, so when several views are
    // missing only the earliest is reported. For example, with both coinsCount and videoAds
    // absent, the message names coinsCount.
    missingId: {
      id = R.id.achievement;
      // findChildViewById gives null when no view with the id is found. The cast is checked only
      // at runtime, so a view of another class under this id throws ClassCastException, not the
      // missing-view exception.
      ImageView achievement = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (achievement == null) {
        break missingId;
      }

      id = R.id.addCoinButton;
      Button addCoinButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addCoinButton == null) {
        break missingId;
      }

      id = R.id.addGemsButton;
      Button addGemsButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addGemsButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The id constant is used directly, leaving id unchanged, and this lookup never breaks. A
      // null result flows into the constructor as is.
      ImageView chesslogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.chesslogo);

      id = R.id.coinContainer;
      View coinContainer = ViewBindings.findChildViewById(rootView, id);
      if (coinContainer == null) {
        break missingId;
      }

      id = R.id.coinPiles;
      ImageView coinPiles = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (coinPiles == null) {
        break missingId;
      }

      id = R.id.coinsCount;
      TextView coinsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coinsCount == null) {
        break missingId;
      }

      id = R.id.computerPlay;
      LinearLayout computerPlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (computerPlay == null) {
        break missingId;
      }

      id = R.id.frame_layout_fragment;
      // Field names are camel-case forms of the layout ids, for example frame_layout_fragment
      // becomes frameLayoutFragment and profile_dpParent becomes profileDpParent.
      FrameLayout frameLayoutFragment = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutFragment == null) {
        break missingId;
      }

      id = R.id.friendsPlay;
      LinearLayout friendsPlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (friendsPlay == null) {
        break missingId;
      }

      id = R.id.gemesIcon;
      ImageView gemesIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (gemesIcon == null) {
        break missingId;
      }

      id = R.id.gemsContainer;
      View gemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (gemsContainer == null) {
        break missingId;
      }

      id = R.id.gemsCount;
      TextView gemsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gemsCount == null) {
        break missingId;
      }

      id = R.id.handToGetGems;
      ImageView handToGetGems = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (handToGetGems == null) {
        break missingId;
      }

      id = R.id.leaderBoard;
      ImageView leaderBoard = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leaderBoard == null) {
        break missingId;
      }

      id = R.id.localPlay;
      LinearLayout localPlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (localPlay == null) {
        break missingId;
      }

      // Same optional pattern as chesslogo: no id assignment and no break.
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.logo);

      id = R.id.mainPlayBtnContainer;
      View mainPlayBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainPlayBtnContainer == null) {
        break missingId;
      }

      id = R.id.mainbgContainer;
      // A view under mainbgContainer that is not the androidx ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout mainbgContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainbgContainer == null) {
        break missingId;
      }

      // This takes the root itself rather than a child lookup, so it can never be reported as
      // missing. The cast throws ClassCastException if the root is not a ScrollView.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.matchPlayedUserList;
      ImageView matchPlayedUserList = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (matchPlayedUserList == null) {
        break missingId;
      }

      id = R.id.onSetting;
      ImageView onSetting = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (onSetting == null) {
        break missingId;
      }

      id = R.id.onlinePlay;
      LinearLayout onlinePlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (onlinePlay == null) {
        break missingId;
      }

      id = R.id.playerNameText;
      TextView playerNameText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (playerNameText == null) {
        break missingId;
      }

      id = R.id.profile_dpParent;
      FrameLayout profileDpParent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (profileDpParent == null) {
        break missingId;
      }

      id = R.id.profileImageView;
      ImageView profileImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (profileImageView == null) {
        break missingId;
      }

      id = R.id.puzzleText;
      TextView puzzleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (puzzleText == null) {
        break missingId;
      }

      id = R.id.puzzlebuttonPlay;
      LinearLayout puzzlebuttonPlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (puzzlebuttonPlay == null) {
        break missingId;
      }

      id = R.id.removeAd;
      ImageView removeAd = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (removeAd == null) {
        break missingId;
      }

      id = R.id.schedulePoint_imgView;
      ImageView schedulePointImgView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (schedulePointImgView == null) {
        break missingId;
      }

      id = R.id.schedulePoint_textView;
      TextView schedulePointTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (schedulePointTextView == null) {
        break missingId;
      }

      id = R.id.themeButton;
      ImageView themeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (themeButton == null) {
        break missingId;
      }

      // Optional again and never cast, so topBarBg keeps the plain View type and may be null.
      View topBarBg = ViewBindings.findChildViewById(rootView, R.id.topBarBg);

      id = R.id.tournamentPlay;
      LinearLayout tournamentPlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tournamentPlay == null) {
        break missingId;
      }

      id = R.id.two_three;
      ImageView twoThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (twoThree == null) {
        break missingId;
      }

      id = R.id.verifiedTick;
      ImageView verifiedTick = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (verifiedTick == null) {
        break missingId;
      }

      id = R.id.videoAds;
      ImageView videoAds = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoAds == null) {
        break missingId;
      }

      // scrollView is passed as both the root argument and the scrollView argument, so both fields
      // refer to one object.
      return new ChessHomeBinding(scrollView, achievement, addCoinButton, addGemsButton,
          backButton, chesslogo, coinContainer, coinPiles, coinsCount, computerPlay,
          frameLayoutFragment, friendsPlay, gemesIcon, gemsContainer, gemsCount, handToGetGems,
          leaderBoard, localPlay, logo, mainPlayBtnContainer, mainbgContainer, scrollView,
          matchPlayedUserList, onSetting, onlinePlay, playerNameText, profileDpParent,
          profileImageView, puzzleText, puzzlebuttonPlay, removeAd, schedulePointImgView,
          schedulePointTextView, themeButton, topBarBg, tournamentPlay, twoThree, verifiedTick,
          videoAds);
    }
    // Reached only through a break. getResourceName expands id into its full resource name for the
    // message. Throwing here means no binding is ever built with a required view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
