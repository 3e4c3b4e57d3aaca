/*
 * Gives typed, direct references to the views of the sign-in options layout, so callers read
 * fields instead of searching the tree themselves. inflate builds the tree from
 * R.layout.signin_options_fragment and passes its root to bind. bind can also be called on a tree
 * that is already inflated. bind resolves each child by ID and hands them all to the private
 * constructor. Every field is final and set once there, so a returned binding never holds a null
 * view and never searches the tree again.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class SignInOptionsBinding {
  /**
   * The top of the hierarchy. It is the view handed to bind, cast to ConstraintLayout, and is not
   * found by ID, so no missing-view check covers it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adviseText;

  /**
   * Typed as plain View, as is barrierView1, so any view class under that ID satisfies bind and no
   * cast can fail for it.
   */
  @NonNull
  public final View barrierView;

  @NonNull
  public final View barrierView1;

  @NonNull
  public final ImageView cancle;

  @NonNull
  public final EditText emailEditTextSignIn;

  @NonNull
  public final ImageView gBtnLogin;

  @NonNull
  public final Button guestLogin;

  @NonNull
  public final Button loginBtnSignIn;

  /**
   * Filled from R.id.login_button. The field name and the layout ID differ, so renaming the ID in
   * the layout means changing bind, not this field.
   */
  @NonNull
  public final ImageView loginButton;

  @NonNull
  public final ImageView loginLogo;

  @NonNull
  public final View mainContainer;

  /**
   * Filled from R.id.or.
   */
  @NonNull
  public final TextView orText;

  /**
   * Filled from R.id.passEditTextSingnIn. The lookup in bind must keep that ID exactly as the
   * layout spells it.
   */
  @NonNull
  public final EditText passEditTextSignIn;

  @NonNull
  public final ImageView playGamesSignIn;

  @NonNull
  public final LinearLayout playGamesSignInCustom;

  @NonNull
  public final TextView playGamesUserName;

  /**
   * Private, so bind is the only caller and runs it only after every lookup has returned non-null.
   */
  private SignInOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView adviseText,
      @NonNull View barrierView, @NonNull View barrierView1, @NonNull ImageView cancle,
      @NonNull EditText emailEditTextSignIn, @NonNull ImageView gBtnLogin,
      @NonNull Button guestLogin, @NonNull Button loginBtnSignIn, @NonNull ImageView loginButton,
      @NonNull ImageView loginLogo, @NonNull View mainContainer, @NonNull TextView orText,
      @NonNull EditText passEditTextSignIn, @NonNull ImageView playGamesSignIn,
      @NonNull LinearLayout playGamesSignInCustom, @NonNull TextView playGamesUserName) {
    this.rootView = rootView;
    this.adviseText = adviseText;
    this.barrierView = barrierView;
    this.barrierView1 = barrierView1;
    this.cancle = cancle;
    this.emailEditTextSignIn = emailEditTextSignIn;
    this.gBtnLogin = gBtnLogin;
    this.guestLogin = guestLogin;
    this.loginBtnSignIn = loginBtnSignIn;
    this.loginButton = loginButton;
    this.loginLogo = loginLogo;
    this.mainContainer = mainContainer;
    this.orText = orText;
    this.passEditTextSignIn = passEditTextSignIn;
    this.playGamesSignIn = playGamesSignIn;
    this.playGamesSignInCustom = playGamesSignInCustom;
    this.playGamesUserName = playGamesUserName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignInOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. The inflater still uses parent to
    // build the root's LayoutParams but returns the root itself rather than the parent, which is
    // then added by hand. If attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.signin_options_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignInOptionsBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its resource name.
    int id;
    // id always holds the ID of the lookup in progress, so a break out of the labelled block
    // leaves it naming the view that came back null. Lookups run in field order and stop at the
    // first gap, so only one missing view is ever reported.
    missingId: {
      id = R.id.adviseText;
      // A view that exists under this ID but is of another class fails the cast with
      // ClassCastException, not with the missing-view message. The same holds for every typed
      // lookup below.
      TextView adviseText = (TextView) ViewBindings.findChildViewById(rootView, R.id.adviseText);
      if (adviseText == null) {
        break missingId;
      }

      id = R.id.barrierView;
      View barrierView = ViewBindings.findChildViewById(rootView, R.id.barrierView);
      if (barrierView == null) {
        break missingId;
      }

      id = R.id.barrierView1;
      View barrierView1 = ViewBindings.findChildViewById(rootView, R.id.barrierView1);
      if (barrierView1 == null) {
        break missingId;
      }

      id = R.id.cancle;
      ImageView cancle = (ImageView) ViewBindings.findChildViewById(rootView, R.id.cancle);
      if (cancle == null) {
        break missingId;
      }

      id = R.id.emailEditTextSignIn;
      EditText emailEditTextSignIn = (EditText) ViewBindings.findChildViewById(rootView, R.id.emailEditTextSignIn);
      if (emailEditTextSignIn == null) {
        break missingId;
      }

      id = R.id.gBtnLogin;
      ImageView gBtnLogin = (ImageView) ViewBindings.findChildViewById(rootView, R.id.gBtnLogin);
      if (gBtnLogin == null) {
        break missingId;
      }

      id = R.id.guestLogin;
      Button guestLogin = (Button) ViewBindings.findChildViewById(rootView, R.id.guestLogin);
      if (guestLogin == null) {
        break missingId;
      }

      id = R.id.loginBtnSignIn;
      Button loginBtnSignIn = (Button) ViewBindings.findChildViewById(rootView, R.id.loginBtnSignIn);
      if (loginBtnSignIn == null) {
        break missingId;
      }

      id = R.id.login_button;
      ImageView loginButton = (ImageView) ViewBindings.findChildViewById(rootView, R.id.login_button);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginlogo;
      ImageView loginLogo = (ImageView) ViewBindings.findChildViewById(rootView, R.id.loginlogo);
      if (loginLogo == null) {
        break missingId;
      }

      id = R.id.main_container;
      View mainContainer = ViewBindings.findChildViewById(rootView, R.id.main_container);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.or;
      TextView orText = (TextView) ViewBindings.findChildViewById(rootView, R.id.or);
      if (orText == null) {
        break missingId;
      }

      id = R.id.passEditTextSingnIn;
      EditText passEditTextSingnIn = (EditText) ViewBindings.findChildViewById(rootView, R.id.passEditTextSingnIn);
      if (passEditTextSingnIn == null) {
        break missingId;
      }

      id = R.id.playGamesSignIn;
      ImageView playGamesSignIn = (ImageView) ViewBindings.findChildViewById(rootView, R.id.playGamesSignIn);
      if (playGamesSignIn == null) {
        break missingId;
      }

      id = R.id.playGamesSignIn_custom;
      LinearLayout playGamesSignInCustom = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.playGamesSignIn_custom);
      if (playGamesSignInCustom == null) {
        break missingId;
      }

      id = R.id.playGamesUserName;
      TextView playGamesUserName = (TextView) ViewBindings.findChildViewById(rootView, R.id.playGamesUserName);
      if (playGamesUserName == null) {
        break missingId;
      }

      // The root cast runs only after all child lookups pass. A top view that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new SignInOptionsBinding((ConstraintLayout) rootView, adviseText, barrierView,
          barrierView1, cancle, emailEditTextSignIn, gBtnLogin, guestLogin, loginBtnSignIn,
          loginButton, loginLogo, mainContainer, orText, passEditTextSingnIn, playGamesSignIn,
          playGamesSignInCustom, playGamesUserName);
    }
    // Reached only through a break. Example: if adviseText through emailEditTextSignIn are found
    // but gBtnLogin is not, id is R.id.gBtnLogin and the message ends with the full resource name,
    // of the form package:id/gBtnLogin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
